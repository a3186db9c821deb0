/*
 * Plays whole games through the UI. startGame goes from the app start, through menu row 0 and the
 * game-type dialog, into a QuestionActivity. To find the right answer, the tests look up the shown
 * question's text in questions.db, so they do not depend on which random question appears. The
 * helpers build on each other (choice, answer, play, clearRound), and after the clicks the tests
 * check scores, progress, jokers and resume state through QuizDB.dbHelper.
 */
package net.ixtalio.freeplayquiz.football;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameTest extends AppTest {

	/**
	 * CHOICES are the radio buttons a player checks on the question screen; ANSWERS are the result
	 * screen's text views, each carrying a tick or cross icon.
	 */
	static final int[] CHOICES = { R.id.question_answer_1, R.id.question_answer_2, R.id.question_answer_3 };
	static final int[] ANSWERS = { R.id.question_answer_1_text, R.id.question_answer_2_text, R.id.question_answer_3_text };

	/** Starts the app, then a new game of the checked type from the main menu's dialog. */
	static ActivityController<QuestionActivity> startGame(int type) {
		// Row 0 starts no activity by itself: it shows the game-type dialog, and that dialog's
		// positive button starts the game intent, which is then built into the QuestionActivity.
		MainMenuListActivity menu = startApp().get();
		MainMenuTest.click(menu, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) dialog.findViewById(type)).setChecked(true);
		MainMenuTest.press(dialog, AlertDialog.BUTTON_POSITIVE);
		return Robolectric.buildActivity(QuestionActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String rightAnswer(Activity a) {
		// Opens questions.db read-only, where column answer1 holds the right answer. If two rows
		// shared the same question text, the first row would win.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(DB_DIR, "questions.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT answer1 FROM Question WHERE question=?", new String[] { text(a, R.id.question_text) });
		c.moveToFirst();
		String answer = c.getString(0);
		c.close();
		db.close();
		return answer;
	}

	/** A shown answer button that holds the right answer, or a wrong one. */
	static RadioButton choice(Activity a, boolean right) {
		// Buttons a joker has hidden are skipped. The method returns null when no visible button
		// fits, for example when a wrong one is asked for after jokers have left only the right
		// answer.
		String answer = rightAnswer(a);
		for (int id : CHOICES) {
			RadioButton b = (RadioButton) a.findViewById(id);
			if (b.getVisibility() == View.VISIBLE && answer.equals(b.getText().toString()) == right) return b;
		}
		return null;
	}

	static void answer(Activity a, boolean right) {
		// Checking a button enables the answer button, and this first click shows the result
		// screen rather than the next question.
		choice(a, right).setChecked(true);
		a.findViewById(R.id.next_question_button).performClick();
	}

	static void play(Activity a, boolean right) {
		// The second click leaves the result screen for the next question, or for the round-clear
		// screen after the tenth.
		answer(a, right);
		a.findViewById(R.id.next_question_button).performClick();
	}

	static void clearRound(Activity a) {
		// Ten right answers always pass the round, and next_round_button then starts the following
		// one.
		for (int i = 0; i < 10; i++) play(a, true);
		a.findViewById(R.id.next_round_button).performClick();
	}

	/** The options menu's item of that id, as the screen prepares it, or null. */
	static MenuItem selectMenuItem(Activity a, int id) {
		// A fresh menu is built on each call so that its items match the current state; for
		// example, joker item 0 is missing in continuous play or when none can be used. The idle
		// lets toasts and dialogs that were posted appear.
		RoboMenu menu = new RoboMenu(a);
		a.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(id);
		if (item != null) a.onOptionsItemSelected(item);
		idle();
		return item;
	}

	static int hidden(Activity a) {
		int n = 0;
		// Jokers hide wrong answers by setting their buttons to GONE, so this count equals the
		// number of answers removed.
		for (int id : CHOICES) if (a.findViewById(id).getVisibility() == View.GONE) n++;
		return n;
	}

	static int icon(Activity a, int id) {
		// Index 0 is the left compound drawable, and the resource id it was created from tells
		// tick from cross.
		Drawable d = ((TextView) a.findViewById(id)).getCompoundDrawables()[0];
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void roundOfTenWithFiveRightIsPassedAndLeadsToTheNextRound() {
		QuestionActivity game = startGame(R.id.game_type_round).get();
		assertEquals("Round 1", text(game, R.id.question_round_number));
		assertEquals("Question 1 of 10", text(game, R.id.question_number));
		View answerButton = game.findViewById(R.id.next_question_button);
		// The answer button stays disabled until some choice is checked.
		assertFalse(answerButton.isEnabled());
		choice(game, true).setChecked(true);
		assertTrue(answerButton.isEnabled());
		String right = rightAnswer(game);
		answerButton.performClick();
		assertEquals("Correct!", text(game, R.id.question_number));
		for (int id : ANSWERS) {
			assertEquals(View.VISIBLE, game.findViewById(id).getVisibility());
			assertEquals(right.equals(text(game, id)) ? R.drawable.tick : R.drawable.cross, icon(game, id));
		}
		answerButton.performClick();
		// Together with the first right answer, i from 1 to 4 gives four more right answers and i
		// from 5 to 9 gives wrong ones, so the round ends at 5 of 10, which passes.
		for (int i = 1; i < 10; i++) play(game, i < 5);
		assertEquals("You scored 5 out of 10", text(game, R.id.round_clear_score));
		assertEquals("Round cleared!", text(game, R.id.round_clear_text));
		// Round progress is written only when the next round is taken: 0 before the click and 5
		// after, one for each right answer.
		assertEquals(0, QuizDB.dbHelper.getProgress());
		game.findViewById(R.id.next_round_button).performClick();
		assertEquals(5, QuizDB.dbHelper.getProgress());
		assertEquals(1, QuizDB.dbHelper.getMaximumRoundsCleared());
		assertEquals("Round 2", text(game, R.id.question_round_number));
		assertEquals("Question 1 of 10", text(game, R.id.question_number));
	}

	@Test
	public void nextRoundAsksNoneOfTheQuestionsJustAnsweredRight() {
		QuestionActivity game = startGame(R.id.game_type_round).get();
		Set<Integer> round = new HashSet<Integer>();
		// mOrderedQuestions holds the ids asked in the current round.
		for (int id : ReflectionHelpers.<int[]>getField(game, "mOrderedQuestions")) round.add(id);
		// Ten more questions stay unanswered; all others are answered already.
		for (int id = 1, left = 10; id <= QuizDB.dbHelper.getTotalQuestions(); id++)
			if (!round.contains(id) && left-- <= 0) QuizDB.dbHelper.clearQuestion(id);
		// clearRound answers all ten right, which marks them as answered, so the next round can
		// only draw from the ten still left unanswered.
		clearRound(game);
		for (int id : ReflectionHelpers.<int[]>getField(game, "mOrderedQuestions")) assertFalse(round.contains(id));
	}

	@Test
	public void roundWithFourRightIsLostAndCannotBeResumed() {
		ActivityController<QuestionActivity> controller = startGame(R.id.game_type_round);
		QuestionActivity game = controller.get();
		// With i below 4 there are four right answers, one short of passing. Losing hides the
		// next-round button, and pausing then must store neither a resumable game nor any
		// progress.
		for (int i = 0; i < 10; i++) play(game, i < 4);
		assertEquals("Round lost. Better luck next time!", text(game, R.id.round_clear_text));
		assertEquals(View.GONE, game.findViewById(R.id.next_round_button).getVisibility());
		controller.pause();
		assertFalse(QuizDB.dbHelper.getGameCanResume());
		assertEquals(0, QuizDB.dbHelper.getProgress());
	}

	@Test
	public void continuousPlayMarksEachRightAnswerAndHasNoJokers() {
		QuestionActivity game = startGame(R.id.game_type_continuous).get();
		// Continuous play offers no joker item, and it counts each right answer as soon as it is
		// given, so right, wrong and right leave progress at 2.
		assertNull(selectMenuItem(game, 0));
		answer(game, true);
		assertEquals(1, QuizDB.dbHelper.getProgress());
		assertEquals("1 of 130 answered", text(game, R.id.quiz_progress));
		game.findViewById(R.id.next_question_button).performClick();
		assertEquals("Question 2", text(game, R.id.question_number));
		play(game, false);
		play(game, true);
		assertEquals(2, QuizDB.dbHelper.getProgress());
	}

	@Test
	public void jokersHideWrongAnswersTwoAQuestionOneMoreEachRound() {
		QuestionActivity game = startGame(R.id.game_type_round).get();
		// Round 1 allows one joker, which hides one wrong answer. After three cleared rounds,
		// round 4 allows four, so two uses leave 3 and then 2. The second use on the same question
		// hides the other wrong answer, and a third is not offered, because only the right answer
		// is left.
		selectMenuItem(game, 0);
		assertEquals("Joker used: 1 joker left", ShadowToast.getTextOfLatestToast());
		assertEquals(1, hidden(game));
		for (int r = 0; r < 3; r++) clearRound(game);
		selectMenuItem(game, 0);
		assertEquals("Joker used: 3 jokers left", ShadowToast.getTextOfLatestToast());
		selectMenuItem(game, 0);
		assertEquals("Joker used: 2 jokers left", ShadowToast.getTextOfLatestToast());
		assertEquals(2, hidden(game));
		assertTrue(choice(game, true).getVisibility() == View.VISIBLE);
		assertNull(selectMenuItem(game, 0));
	}

	@Test
	public void countdownAnswersByItselfAfterTenSeconds() throws Exception {
		// The countdown setting is saved before the game starts. Real sleeps are used here: at 9
		// seconds the question is still open. Since pausing and resuming does not restart the
		// count, 2 more seconds pass ten and the question is answered as wrong.
		prefs().edit().putBoolean(PrefsActivity.PREF_COUNTDOWN, true).commit();
		ActivityController<QuestionActivity> controller = startGame(R.id.game_type_round);
		QuestionActivity game = controller.get();
		Thread.sleep(9000);
		idle();
		assertEquals("Question 1 of 10", text(game, R.id.question_number));
		assertEquals(320, ((ImageView) game.findViewById(R.id.question_title)).getDrawable().getIntrinsicWidth());
		controller.pause().resume();
		Thread.sleep(2000);
		idle();
		assertEquals("Wrong!", text(game, R.id.question_number));
	}

	@Test
	public void answersHiddenShowOnlyTheChosenOne() {
		// With answers hidden, the chosen answer alone appears in the first text view with its
		// tick or cross, and the other two views are GONE.
		prefs().edit().putBoolean(PrefsActivity.PREF_SHOW_ANSWERS, false).commit();
		QuestionActivity game = startGame(R.id.game_type_round).get();
		String wrong = choice(game, false).getText().toString();
		answer(game, false);
		assertEquals(wrong, text(game, R.id.question_answer_1_text));
		assertEquals(R.drawable.cross, icon(game, R.id.question_answer_1_text));
		assertEquals(View.GONE, game.findViewById(R.id.question_answer_2_text).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.question_answer_3_text).getVisibility());
		game.findViewById(R.id.next_question_button).performClick();
		answer(game, true);
		assertEquals(R.drawable.tick, icon(game, R.id.question_answer_1_text));
	}

	static ShadowMediaPlayer.State state(int sound) {
		// Players are matched to sounds by index, because GameRes.mSoundResources and the
		// processor's mPlayer array share one order; the method returns null when the sound is not
		// listed.
		MediaPlayer[] players = ReflectionHelpers.getField(GameRes.mSoundProcessor, "mPlayer");
		for (int i = 0; i < players.length; i++)
			if (GameRes.mSoundResources[i] == sound) return shadowOf(players[i]).getState();
		return null;
	}

	@Test
	public void soundsPlayOnlyWithSoundOn() {
		// Runs once with sound off and once with it on, each time in a new game. Off, none of the
		// start, right, wrong and joker sounds may be STARTED; on, all four must be.
		registerSounds(GameRes.mSoundResources);
		for (boolean on : new boolean[] { false, true }) {
			prefs().edit().putBoolean(PrefsActivity.PREF_SOUND, on).commit();
			QuestionActivity game = startGame(R.id.game_type_round).get();
			play(game, true);
			play(game, false);
			selectMenuItem(game, 0);
			for (int sound : new int[] { R.raw.whistle_start, R.raw.applause, R.raw.incorrect, R.raw.joker })
				assertEquals(on, state(sound) == ShadowMediaPlayer.State.STARTED);
		}
	}

	@Test
	public void leftGameResumesOnTheSameQuestionWithItsAnswerChecked() {
		ActivityController<QuestionActivity> controller = startGame(R.id.game_type_round);
		QuestionActivity game = controller.get();
		play(game, true);
		// A wrong answer is checked on question 2 but not submitted, so destroying the activity
		// must save that selection.
		RadioButton checked = choice(game, false);
		checked.setChecked(true);
		String question = text(game, R.id.question_text);
		controller.pause().stop().destroy();
		assertTrue(QuizDB.dbHelper.getGameCanResume());

		MainMenuListActivity menu = Robolectric.buildActivity(MainMenuListActivity.class).setup().get();
		// Row 1 becomes the resume row once a game can be resumed.
		QuestionActivity resumed = Robolectric.buildActivity(QuestionActivity.class, MainMenuTest.click(menu, 1)).setup().get();
		assertEquals(question, text(resumed, R.id.question_text));
		assertEquals("Question 2 of 10", text(resumed, R.id.question_number));
		// The score of 1 is the right answer given to question 1.
		assertEquals("Score: 1 of 10", text(resumed, R.id.quiz_progress));
		assertTrue(((RadioButton) resumed.findViewById(checked.getId())).isChecked());
		assertTrue(resumed.findViewById(R.id.next_question_button).isEnabled());
	}

	@Test
	public void recreatedGameKeepsItsAnswerScreen() {
		ActivityController<QuestionActivity> controller = startGame(R.id.game_type_round);
		answer(controller.get(), true);
		String question = text(controller.get(), R.id.question_text);
		// After recreation the result screen must remain, rather than the game going back to the
		// open question.
		controller.recreate();
		assertEquals("Correct!", text(controller.get(), R.id.question_number));
		assertEquals(question, text(controller.get(), R.id.question_text));
	}

	@Test
	public void randomQuestionsFillFromAnsweredOnesWhenUnansweredRunOut() {
		startApp();
		// Marking ids 1 to 125 answered leaves five unanswered. A request for ten returns those
		// five first (ids above 125), then five distinct answered ones, with no zero ids and no
		// repeats.
		for (int id = 1; id <= 125; id++) QuizDB.dbHelper.clearQuestion(id);
		int[] ids = QuizDB.dbHelper.getRandomUnansweredQuestionIds(10);
		Set<Integer> seen = new HashSet<Integer>();
		for (int i = 0; i < 10; i++) {
			assertEquals(i < 5, ids[i] > 125);
			assertNotEquals(0, ids[i]);
			seen.add(ids[i]);
		}
		assertEquals(10, seen.size());
	}
}
