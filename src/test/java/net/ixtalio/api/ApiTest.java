/*
 * Exercises the IxtalioTools helpers and SimpleSoundManager on Robolectric's shadowed Android
 * framework. Each test first sets the shadow state it depends on, such as the external storage
 * state, the phone's device id or the media registered for a raw resource. It then checks the
 * helpers' return values or the state the shadows record.
 */
package net.ixtalio.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.ixtalio.freeplayquiz.football.AppTest;
import net.ixtalio.freeplayquiz.football.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

	/**
	 * This is the application context Robolectric builds for each test, and the private-file,
	 * telephony and sound code all read through it.
	 */
	final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void privateFilesSaveLoadAndRefuseNullKeepingTheOldFile() throws Exception {
		IxtalioTools.saveByteArrayToFile(context, "state", new byte[] { 1, 2, 3 });
		// Saving null must throw NullPointerException and must leave the bytes from the earlier
		// save in place, so a failed save does not empty the stored file.
		try {
			IxtalioTools.saveByteArrayToFile(context, "state", null);
			fail();
		} catch (NullPointerException expected) {
		}
		assertArrayEquals(new byte[] { 1, 2, 3 }, IxtalioTools.loadByteArrayFromFile(context, "state"));
	}

	@Test
	public void externalFilesFollowTheStorageState() throws Exception {
		// When storage is mounted, a write can be read back, and listing the empty folder name
		// must give exactly the one saved file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		IxtalioTools.saveByteArrayToExternalFile("a.bin", new byte[] { 7 });
		assertArrayEquals(new byte[] { 7 }, IxtalioTools.loadByteArrayFromExternalFile("a.bin"));
		assertEquals(Arrays.asList("a.bin"), Arrays.asList(IxtalioTools.getExternalStorageFileList("")));

		// When storage is read-only, the save of 8 must be skipped without an exception, so the 7
		// written earlier is still what loads.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		IxtalioTools.saveByteArrayToExternalFile("a.bin", new byte[] { 8 });
		assertArrayEquals(new byte[] { 7 }, IxtalioTools.loadByteArrayFromExternalFile("a.bin"));

		// When storage is removed, both the load and the listing return null instead of throwing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(IxtalioTools.loadByteArrayFromExternalFile("a.bin"));
		assertNull(IxtalioTools.getExternalStorageFileList(""));
	}

	@Test
	public void splitKeepsInnerEmptyPiecesAndWrapBreaksByMeasuredWidth() {
		// "a,,b," splits into a, an empty piece and b: the empty piece between the two commas is
		// kept, but the trailing comma adds no last piece. In the wrap at width 8, "aaa bbb" is 7
		// units and fits, while adding " ccc" would make 11, so ccc starts a new line, and the
		// newline puts dd on its own line.
		assertEquals(Arrays.asList("a", "", "b"), IxtalioTools.splitString(",", "a,,b,"));
		// Robolectric's Paint measures one unit a character.
		assertEquals(Arrays.asList("aaa bbb", "ccc", "dd"), IxtalioTools.wrap("aaa bbb ccc\ndd", new Paint(), 8));
	}

	@Test
	public void randomGivesEveryValueBelowItsRange() {
		// A thousand draws of random(2) must hit both 0 and 1 and nothing else, so the range
		// starts at 0 and excludes its bound.
		Set<Integer> seen = new HashSet<Integer>();
		for (int i = 0; i < 1000; i++) seen.add(IxtalioTools.random(2));
		assertEquals(new HashSet<Integer>(Arrays.asList(0, 1)), seen);
	}

	@Test
	public void imeiIsEmptyWithoutThePermission() {
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// While the permission is granted, the shadow's device id comes back unchanged; once
		// READ_PHONE_STATE is revoked, getIMEI must return an empty string rather than null or an
		// exception.
		shadowOf(phone).setDeviceId("490154203237518");
		assertEquals("490154203237518", IxtalioTools.getIMEI(context));
		shadowOf(phone).setReadPhoneStatePermission(false);
		assertEquals("", IxtalioTools.getIMEI(context));
	}

	/**
	 * Drains the main looper first, so that any work queued on it has run before the position is
	 * read.
	 */
	static int position(SimpleSoundManager manager) {
		shadowOf(Looper.getMainLooper()).idle();
		return manager.getSoundPosition(R.raw.applause);
	}

	@Test
	public void soundManagerPlaysPausesStopsAndReleases() {
		// loadSounds makes one player per id in array order, which is why index 0 of mPlayer is
		// applause and index 1 is joker.
		int[] sounds = { R.raw.applause, R.raw.joker };
		AppTest.registerSounds(sounds);
		SimpleSoundManager manager = new SimpleSoundManager(context, sounds);
		manager.loadSounds();
		MediaPlayer[] players = ReflectionHelpers.getField(manager, "mPlayer");
		MediaPlayer applause = players[0], joker = players[1];

		manager.playSoundFromPosition(R.raw.applause, 500);
		assertEquals(State.STARTED, shadowOf(applause).getState());
		assertEquals(500, position(manager));
		manager.pauseSounds();
		assertEquals(State.PAUSED, shadowOf(applause).getState());
		// After a pause, playSound resumes at 500 instead of rewinding, whereas playSoundFromStart
		// below goes back to 0.
		manager.playSound(R.raw.applause);
		assertEquals(500, position(manager));
		manager.stopSound(R.raw.applause);
		assertEquals(State.STOPPED, shadowOf(applause).getState());
		manager.playSoundFromStart(R.raw.applause);
		assertEquals(0, position(manager));
		// R.raw.silence is not among the manager's sounds, so playing it must touch no player, and
		// joker stays merely PREPARED.
		manager.playSound(R.raw.silence);
		assertEquals(State.PREPARED, shadowOf(joker).getState());
		manager.stopSounds();
		assertEquals(State.STOPPED, shadowOf(applause).getState());
		manager.releaseSounds();
		assertEquals(State.END, shadowOf(applause).getState());
		// Once the players are released they are in END; playing again must not throw, and the
		// position reads 0.
		manager.playSound(R.raw.applause);
		assertEquals(0, position(manager));
	}
}
