/*
 * Opens the progress, settings and help screens as a user would, from main menu rows, then checks
 * what they draw, store or show. Row numbers here follow the resume flag, which moves Progress
 * from row 1 to row 2.
 */
package net.ixtalio.freeplayquiz.football;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Canvas;
import android.preference.CheckBoxPreference;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {

	/**
	 * Starts the app first, then builds the screen from the intent the row started, so the row has
	 * to start an activity and not open a dialog.
	 */
	static <T extends Activity> T open(Class<T> screen, int row) {
		MainMenuListActivity menu = startApp().get();
		return Robolectric.buildActivity(screen, MainMenuTest.click(menu, row)).setup().get();
	}

	/** The lines the progress screen draws, as the screen would draw it. */
	static String drawn(Activity progress) {
		// Draws the content view's first child on a shadow canvas. The canvas description records
		// the drawn bitmaps, such as progress_bg, and each drawn text is joined with '|' so whole
		// lines can be matched.
		Canvas canvas = screen();
		((ViewGroup) progress.findViewById(android.R.id.content)).getChildAt(0).draw(canvas);
		ShadowCanvas shadow = shadowOf(canvas);
		StringBuilder lines = new StringBuilder(shadow.getDescription());
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) lines.append('|').append(shadow.getDrawnTextEvent(i).text);
		return lines.toString();
	}

	@Test
	public void progressShowsAnsweredAndRoundsAndResetsThroughItsMenu() {
		startApp();
		// Three answered questions, two cleared rounds and a resumable game are set up; the
		// resumable game is why Progress is at row 2.
		for (int id = 1; id <= 3; id++) QuizDB.dbHelper.clearQuestion(id);
		QuizDB.dbHelper.setMaximumRoundsCleared(2);
		QuizDB.dbHelper.setGameCanResume(true);
		ProgressActivity progress = open(ProgressActivity.class, 2);
		String lines = drawn(progress);
		assertTrue(lines, lines.contains("progress_bg"));
		assertTrue(lines, lines.contains("|3 of 130 questions|"));
		assertTrue(lines, lines.contains("|Most rounds cleared: 2"));

		// Item 0 is reset, and confirming it clears progress, rounds and the resume flag. The next
		// drawing then shows 0 questions and leaves out the rounds line entirely.
		GameTest.selectMenuItem(progress, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Reset progress", MainMenuTest.title(confirm));
		MainMenuTest.press(confirm, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Progress reset", ShadowToast.getTextOfLatestToast());
		assertEquals(0, QuizDB.dbHelper.getProgress());
		assertEquals(0, QuizDB.dbHelper.getMaximumRoundsCleared());
		assertFalse(QuizDB.dbHelper.getGameCanResume());
		lines = drawn(progress);
		assertTrue(lines, lines.contains("|0 of 130 questions|"));
		assertFalse(lines, lines.contains("Most rounds"));
	}

	@Test
	public void countdownCheckedInSettingsIsTakenByTheNextGame() {
		// Settings is at row 2 here because nothing is resumable. List item 2 is the countdown
		// checkbox, and clicking it writes to the shared preferences that the next game reads.
		PrefsActivity settings = open(PrefsActivity.class, 2);
		idle();
		CheckBoxPreference countdown = (CheckBoxPreference) settings.findPreference(PrefsActivity.PREF_COUNTDOWN);
		assertFalse(countdown.isChecked());
		settings.getListView().performItemClick(null, 2, 2);
		assertTrue(countdown.isChecked());
		assertTrue(prefs().getBoolean(PrefsActivity.PREF_COUNTDOWN, false));
		ActivityController<QuestionActivity> game = GameTest.startGame(R.id.game_type_round);
		assertEquals(320, ((ImageView) game.get().findViewById(R.id.question_title)).getDrawable().getIntrinsicWidth());
		game.pause();
	}

	@Test
	public void helpShowsTheHelpTextAsHtml() {
		// The help text is rendered from HTML, so the tags such as <b> must not appear in the
		// shown text.
		HelpViewActivity help = open(HelpViewActivity.class, 3);
		String text = GameTest.text(help, R.id.help_text);
		assertTrue(text, text.startsWith("How to play"));
		assertTrue(text, text.contains("Jokers"));
		assertFalse(text, text.contains("<b>"));
	}
}
