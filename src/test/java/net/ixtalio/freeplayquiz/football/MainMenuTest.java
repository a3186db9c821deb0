/*
 * Checks how the main menu's rows depend on the stored resume flag. Without a resumable game, rows
 * 0 to 4 open New game, Progress, Settings, Help and About. With one, row 1 becomes Resume game,
 * Progress moves to row 2, and New game asks for confirmation first.
 */
package net.ixtalio.freeplayquiz.football;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends AppTest {

	/**
	 * The click is made with a null view, idle runs the work it posted, and the result is the next
	 * started intent, or null when the row opened a dialog instead.
	 */
	static Intent click(MainMenuListActivity menu, int row) {
		ListView list = menu.getListView();
		list.performItemClick(null, row, row);
		idle();
		return shadowOf(menu).getNextStartedActivity();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void rowsWithoutResumeOpenTheirScreens() {
		MainMenuListActivity menu = startApp().get();
		assertEquals(5, menu.getListView().getAdapter().getCount());
		assertEquals(ProgressActivity.class.getName(), click(menu, 1).getComponent().getClassName());
		assertEquals(HelpViewActivity.class.getName(), click(menu, 3).getComponent().getClassName());

		click(menu, 2);
		// Settings is started for a result with request code 123, and any result, even a canceled
		// one, brings up the "Settings modified" toast.
		ShadowActivity.IntentForResult settings = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(PrefsActivity.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(123, settings.requestCode);
		shadowOf(menu).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Settings modified", ShadowToast.getTextOfLatestToast());

		// New game opens the type dialog instead of an activity, so no intent is started.
		assertEquals(null, click(menu, 0));
		AlertDialog gameType = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Game type", title(gameType));
		((RadioButton) gameType.findViewById(R.id.game_type_round)).setChecked(true);
		press(gameType, AlertDialog.BUTTON_POSITIVE);
		Intent game = shadowOf(menu).getNextStartedActivity();
		assertEquals(QuestionActivity.class.getName(), game.getComponent().getClassName());
		// A new game carries gameAction 1, and the round type carries gameType 0; resuming, tested
		// below, sends gameAction 0.
		assertEquals(1, game.getIntExtra("gameAction", -1));
		assertEquals(0, game.getIntExtra("gameType", -1));
	}

	@Test
	public void rowsWithResumeAskBeforeANewGame() {
		ActivityController<MainMenuListActivity> controller = startApp();
		// The flag is only read when the menu resumes, which is why the pause and resume follow to
		// rebuild the rows.
		QuizDB.dbHelper.setGameCanResume(true);
		controller.pause().resume();
		MainMenuListActivity menu = controller.get();
		assertEquals("Resume game", menu.getListView().getAdapter().getItem(1));
		Intent resume = click(menu, 1);
		assertEquals(QuestionActivity.class.getName(), resume.getComponent().getClassName());
		assertEquals(0, resume.getIntExtra("gameAction", -1));
		assertEquals(ProgressActivity.class.getName(), click(menu, 2).getComponent().getClassName());

		click(menu, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New game", title(confirm));
		// Negative leaves the confirmation as the latest dialog with no type dialog after it,
		// while positive goes on to the game-type dialog.
		press(confirm, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(confirm, ShadowAlertDialog.getLatestAlertDialog());
		press(confirm, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Game type", title(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void aboutShowsVersionAndReturnsAfterRecreation() {
		ActivityController<MainMenuListActivity> controller = startApp();
		click(controller.get(), 4);
		String about = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The about message must begin with the app's name and version lines, and after recreation
		// the same dialog must be showing again with the same message.
		assertTrue(about, about.startsWith("Football Quiz\nVersion 1.0\n\n"));
		controller.recreate();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again.isShowing());
		assertEquals(about, shadowOf(again).getMessage().toString());
	}
}
