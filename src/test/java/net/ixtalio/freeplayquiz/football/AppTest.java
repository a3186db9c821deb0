package net.ixtalio.freeplayquiz.football;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What every app test shares: the device's database folder, emptied, and the app started from its launcher. */
public abstract class AppTest {

	static final File DB_DIR = new File("/data/data/net.ixtalio.freeplayquiz.football/databases");

	@Before
	public void emptyDevice() {
		DB_DIR.mkdirs();
		for (File f : DB_DIR.listFiles()) f.delete();
		GameRes.purgeResources();
	}

	/** A canvas of the screen's size. */
	static Canvas screen() {
		return new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
	}

	/** Draws n frames of the view, as the screen would. */
	static void frames(View v, int n) {
		Canvas c = screen();
		for (int i = 0; i < n; i++) v.draw(c);
	}

	static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(PrefsActivity.PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Registers the raw sounds with Robolectric's MediaPlayer, so that MediaPlayer.create makes them. */
	public static void registerSounds(int... sounds) {
		for (int sound : sounds)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://net.ixtalio.freeplayquiz.football/" + sound),
					new ShadowMediaPlayer.MediaInfo());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts Quiz, taps through both splash images and returns the main menu that it opens. */
	static ActivityController<MainMenuListActivity> startApp() {
		Quiz quiz = Robolectric.buildActivity(Quiz.class).setup().get();
		View splash = quiz.getSplashScreenView();
		frames(splash, 60);
		tap(splash);
		frames(splash, 60);
		tap(splash);
		frames(splash, 30);
		Intent menu = shadowOf(quiz).getNextStartedActivity();
		return Robolectric.buildActivity(MainMenuListActivity.class, menu).setup();
	}
}
