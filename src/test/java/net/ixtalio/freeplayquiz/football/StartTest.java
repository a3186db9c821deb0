/*
 * Covers the Quiz start activity: the state its splash view moves through on drawn frames, taps,
 * keys, trackball and elapsed time, and the database setup at start. quiz.db is copied once and
 * then kept, together with its progress. questions.db is copied again only when the version stored
 * in shared preferences is below 3.
 */
package net.ixtalio.freeplayquiz.football;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	/**
	 * Reads the view's private mSplashScreenState field.
	 */
	static int state(View splash) {
		return ReflectionHelpers.<Integer>getField(splash, "mSplashScreenState");
	}

	@Test
	public void splashCopiesDatabasesThenOpensMainMenu() {
		MainMenuListActivity menu = startApp().get();
		assertTrue(new File(DB_DIR, "quiz.db").exists());
		assertTrue(new File(DB_DIR, "questions.db").exists());
		assertEquals(QuizDB.dbHelper.getTotalQuestions(), QuestionsDB.dbHelper.getTotalQuestions());
		assertEquals("New game", menu.getListView().getAdapter().getItem(0));
	}

	@Test
	public void splashTakesTapsKeysAndTrackballOnlyWhileHeld() {
		ActivityController<Quiz> quiz = Robolectric.buildActivity(Quiz.class).setup();
		View splash = quiz.get().getSplashScreenView();
		// A tap in state 0 is ignored, and 26 frames reach state 1. In state 1 neither the back
		// key nor a trackball press moves it on, but releasing the trackball gives state 2. Then
		// 52 frames reach 4, and DPAD_CENTER gives 5.
		tap(splash);
		assertEquals(0, state(splash));
		frames(splash, 26);
		assertEquals(1, state(splash));
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		splash.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(1, state(splash));
		splash.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(2, state(splash));
		frames(splash, 52);
		assertEquals(4, state(splash));
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(5, state(splash));
		quiz.pause().stop().destroy();
	}

	@Test
	public void heldImageMovesOnAfterFourSeconds() throws Exception {
		ActivityController<Quiz> quiz = Robolectric.buildActivity(Quiz.class).setup();
		View splash = quiz.get().getSplashScreenView();
		frames(splash, 26);
		// Three seconds are not enough to leave state 1. Polling for up to three more seconds must
		// see state 2 with no input, and after the next frames, state 5.
		Thread.sleep(3000);
		assertEquals(1, state(splash));
		for (int i = 0; i < 60 && state(splash) == 1; i++) Thread.sleep(50);
		assertEquals(2, state(splash));
		frames(splash, 52);
		for (int i = 0; i < 100 && state(splash) == 4; i++) Thread.sleep(50);
		assertEquals(5, state(splash));
		Thread.sleep(300);
		quiz.pause().resume();
		quiz.pause().stop().destroy();
	}

	@Test
	public void existingQuizDbIsKeptAtNextStart() {
		Robolectric.buildActivity(Quiz.class).setup();
		// Question 1 is marked and the helper closed. The second start must keep the existing
		// quiz.db, so progress is still 1.
		QuizDB.dbHelper.clearQuestion(1);
		QuizDB.dbHelper.close();
		Robolectric.buildActivity(Quiz.class).setup();
		assertEquals(1, QuizDB.dbHelper.getProgress());
	}

	@Test
	public void questionsDbIsCopiedAgainOnlyBelowVersion3() {
		Robolectric.buildActivity(Quiz.class).setup();
		QuestionsDB.dbHelper.close();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(DB_DIR, "questions.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// The question table is emptied. A second start keeps that empty copy while the stored
		// version is not below 3, whereas a stored version of "2" copies the database again,
		// restoring at least 100 questions.
		db.execSQL("DELETE FROM Question");
		db.close();
		Robolectric.buildActivity(Quiz.class).setup();
		assertEquals(0, QuestionsDB.dbHelper.getTotalQuestions());
		prefs().edit().putString("DatabaseVersion", "2").commit();
		Robolectric.buildActivity(Quiz.class).setup();
		assertTrue(QuestionsDB.dbHelper.getTotalQuestions() >= 100);
	}
}
