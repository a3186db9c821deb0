/*
 * Static helpers for an Android app. They read and write whole byte arrays in app-private storage
 * and at the external storage root, list external directories, read assets as text, and split
 * strings. They also word-wrap text to a pixel width with a Paint, give font metrics, a random int
 * and package or device info. The methods share no state; wrap builds on wrapToString, which uses
 * splitString to split both lines and words. Each file reader loads the whole file into memory,
 * copying it chunk by chunk into a ByteArrayOutputStream.
 */
package net.ixtalio.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class IxtalioTools {

	/**
	 * Writes with Context.MODE_PRIVATE, so the file is private to this app and an existing file of
	 * that name is replaced.
	 */
	public final static void saveByteArrayToFile(Context context,
			String filename, byte[] data) throws IOException,
			FileNotFoundException, NullPointerException {
		saveByteArrayToFile(context, filename, data, Context.MODE_PRIVATE);
	}

	/**
	 * mode goes straight to openFileOutput, so Context.MODE_APPEND, for example, adds to an
	 * existing file. Each catch rethrows what it caught, so callers get the original
	 * FileNotFoundException, IOException or NullPointerException.
	 */
	public final static void saveByteArrayToFile(Context context,
			String filename, byte[] data, int mode) throws IOException,
			FileNotFoundException, NullPointerException {
		// NullPointerExceptions are caused if a variable dereferences
		// a null object - need to catch this case

		try {
			FileOutputStream ostream;
			// Checking data before opening means a null array fails without creating or truncating
			// the file.
			if (data != null) {
				ostream = context.openFileOutput(filename, mode);
				try {
					ostream.write(data);
				} finally {
					ostream.close();
				}
			} else {
				throw new NullPointerException("data is null");
			}

		} catch (FileNotFoundException fnfe) {
			throw fnfe;
		} catch (IOException ioe) {
			throw ioe;
		} catch (NullPointerException npe) {
			throw npe;
		}
	}

	public final static byte[] loadByteArrayFromFile(Context context,
			String filename) throws FileNotFoundException, IOException {
		byte[] data;

		try {

			// Throws FileNotFoundException when no such file exists in the app's private files
			// directory.
			FileInputStream istream = context.openFileInput(filename);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			byte buf[] = new byte[128];
			int r;
			// read returns -1 only at end of file, and r bytes of each chunk are appended, so a
			// 300-byte file takes reads of 128, 128 and 44.
			while ((r = istream.read(buf)) > -1)
				baos.write(buf, 0, r);

			istream.close();

			data = baos.toByteArray();

		} catch (FileNotFoundException fnfe) {
			throw fnfe;
		} catch (IOException ioe) {
			throw ioe;
		}

		return data;

	}

	public static byte[] loadByteArrayFromExternalFile(String filename)
			throws FileNotFoundException, IOException {

		try {
			String state = Environment.getExternalStorageState();

			// Reading works on read-only media too; any other storage state makes the method
			// return null rather than throw.
			if (state.equals(Environment.MEDIA_MOUNTED)
					|| state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
				File sdroot = Environment.getExternalStorageDirectory();

				// filename is resolved against the external storage root and may include
				// subdirectories.
				File sdfile = new File(sdroot, filename);

				FileInputStream fis = new FileInputStream(sdfile);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				byte buf[] = new byte[128];
				int r;
				while ((r = fis.read(buf)) > -1)
					baos.write(buf, 0, r);

				fis.close();

				byte[] data = baos.toByteArray();

				return data;
			} else {
				return null;
			}

		} catch (FileNotFoundException fnfe) {
			throw fnfe;
		} catch (IOException ioe) {
			throw ioe;
		}

	}

	public static void saveByteArrayToExternalFile(String filename, byte[] data)
			throws FileNotFoundException, IOException, NullPointerException {

		try {

			String state = Environment.getExternalStorageState();

			// Writing needs read-write media; in any other state the method returns without
			// writing and without an error.
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				File sdroot = Environment.getExternalStorageDirectory();

				File sdfile = new File(sdroot, filename);

				// FileOutputStream truncates an existing file, so its previous content is
				// replaced.
				FileOutputStream fos = new FileOutputStream(sdfile);
				try {
					fos.write(data);
				} finally {
					fos.close();
				}

			}

		} catch (FileNotFoundException fnfe) {
			throw fnfe;
		} catch (IOException ioe) {
			throw ioe;
		} catch (NullPointerException npe) {
			throw npe;
		}

	}

	public static String[] getExternalStorageFileList(String path) {
		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)
				|| state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			File sdroot = Environment.getExternalStorageDirectory();

			File sdpath = new File(sdroot, path);

			// File.list returns null when the path is not a directory or cannot be read, so
			// callers must handle null here as well as for unmounted storage.
			return sdpath.list();

		} else
			return null;

	}

	/**
	 * If getDeviceId throws a SecurityException, it is swallowed and the empty string is returned;
	 * getDeviceId itself may also return null.
	 */
	public static String getIMEI(Context context) {

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String s = "";

		try {
			s = tm.getDeviceId();
		} catch (java.lang.SecurityException se) {
		}

		return s;
	}

	/**
	 * Splits instring at each occurrence of sep, in order. Empty pieces from leading or adjacent
	 * separators are kept, but a trailing empty piece is not. With sep ",", "a,,b" gives [a, "",
	 * b] and "a," gives [a]. Empty or whitespace-only input gives an empty vector.
	 */
	public static Vector<String> splitString(String sep, String instring) {

		Vector<String> subsequences = new Vector<String>();

		String s = instring;
		// loop starts at the input length, or 0 for blank input, and drops by one per separator
		// found, capping the number of splits.
		int num = 0, l = s.trim().length(), loop = l == 0 ? 0 : s.length();

		int septkl = sep.length();

		while (loop != 0) {
			num = s.indexOf(sep);

			if (num >= 0) {
				subsequences.addElement(s.substring(0, num));
				// Skips the whole separator, so multi-character separators are removed entirely.
				s = s.substring(num + septkl, s.length());
				--loop;
			} else {
				// The remainder after the last separator is added only if non-empty, which is why
				// a trailing separator adds nothing.
				if (s.length() > 0)
					subsequences.addElement(s);
				break;
			}
		}

		return subsequences;
	}

	/**
	 * Greedily packs space-separated words into lines that stay under maxwidth pixels as measured
	 * by paint, joins the lines with newlines and ends with one. Each input line is trimmed and
	 * wrapped on its own, so existing breaks and blank lines are kept. A word wider than maxwidth
	 * is not split and stays alone on its line.
	 */
	public static String wrapToString(String instring, Paint paint, int maxwidth) {

		StringBuffer wrapstring = new StringBuffer("");

		// breaks the input text to lines
		Vector<String> vLines = splitString("\n", instring);

		int nLines = vLines.size();

		// Measured once and reused as the gap between words on the same line.
		int spaceWidth = (int) paint.measureText(" ");

		for (int i = 0; i < nLines; i++) {

			Vector<String> vWords = splitString(" ", vLines.elementAt(i)
					.trim());

			// lineWidth is 0 only before a line's first word, which is how that word is told apart
			// and kept from getting a leading space.
			int lineWidth = 0;

			int nWords = vWords.size();

			for (int j = 0; j < nWords; j++) {

				String curWord = vWords.elementAt(j);

				int wordWidth = (int) paint.measureText(curWord);

				// The first word of a line never breaks it. With space 5, maxwidth 100, line at 60
				// and word 40: 60+5+40 = 105 >= 100, so the word starts a new line.
				if (lineWidth > 0 && lineWidth + spaceWidth + wordWidth >= maxwidth) {
					// Restarts at the moved word's width, not zero, since that word already
					// occupies the new line.
					lineWidth = wordWidth;

					wrapstring.append((char) 10);/*
												 * soft break char - will left
												 * align
												 */

					wrapstring.append(curWord);
				} else {
					if (lineWidth > 0) {
						wrapstring.append(' ');
						lineWidth += spaceWidth;
					}
					wrapstring.append(curWord);
					lineWidth += wordWidth;
				}

			}

			// Closes every input line, so the result ends with a newline, whose empty trailing
			// piece wrap's split then drops.
			wrapstring.append("\n");
		}

		return wrapstring.toString();

	}

	/**
	 * Returns one element per wrapped line; a blank input line becomes an empty string.
	 */
	public static Vector<String> wrap(String instring, Paint paint, int maxwidth) {

		String wrapstring = wrapToString(instring, paint, maxwidth);

		return splitString("\n", wrapstring);
	}

	/**
	 * ascent is negative (above the baseline), so its absolute value plus descent is the line
	 * height: ascent -15 and descent 4 give 19.
	 */
	public static int fontHeight(Paint p) {
		Paint.FontMetricsInt fmi = p.getFontMetricsInt();
		return Math.abs(fmi.ascent) + fmi.descent;
	}

	/**
	 * The distance from a line's top to its baseline, the y offset to add when drawing text from
	 * the top; ascent -15 gives 15.
	 */
	public static int fontBaseline(Paint p) {
		Paint.FontMetricsInt fmi = p.getFontMetricsInt();
		return Math.abs(fmi.ascent);
	}

	/**
	 * Math.random lies in [0, 1), so a positive range gives 0 to range-1 (range 10 gives 0..9),
	 * and range 0 always gives 0.
	 */
	public static int random(int range) {
		return (int) (Math.random() * range);
	}

	/**
	 * Returns the package's versionName, or "?" if the lookup of this app's own package fails.
	 */
	public static String getVersionNumber(Context context) {
		// retrieve version number
		String versionNumber = "?";
		try {

			PackageInfo packageInf = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);

			versionNumber = packageInf.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("getVersionNumber()", "Package name not found", e);
		}

		return versionNumber;
	}

	/**
	 * Reads a whole asset and decodes it with the platform default charset; any failure is logged
	 * and null is returned instead of an exception.
	 */
	public static String loadText(Context context, String filename) {

		String text = null;

		try {
			InputStream inputStream = context.getAssets().open(filename);

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];

			int length = 0;
			// Ends at -1 at end of stream; a read of 0 bytes also ends the loop.
			while ((length = inputStream.read(buffer)) > 0) {
				bytes.write(buffer, 0, length);
			}
			inputStream.close();
			text = bytes.toString();
		} catch (Exception e) {
			Log.e("loadText()", "Unable to open "+filename);
		}

		return text;
	}
}
