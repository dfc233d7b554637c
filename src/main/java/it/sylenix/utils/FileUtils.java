/*
 * Downloads small text files into the app's files directory under names derived from their URLs,
 * so later reads can locate them through getTempFile alone.
 */
package it.sylenix.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

	/**
	 * The file in the app's files directory that holds the text downloaded from url, whether or not
	 * it exists yet.
	 */
	public static File getTempFile(Context context, String url) {
		return new File(context.getFilesDir(), url.replaceAll("[^A-Za-z0-9.]", "_"));
	}

	/**
	 * Downloads the text at url into getTempFile. On any failure no file is left behind.
	 */
	public static void downloadTextFile(Context context, String url) {
		File f = getTempFile(context, url);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each give up after 10 seconds, which lands in the catch.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			try {
				it.sylenix.images.Utils.CopyStream(is, os);
			} finally {
				os.close();
				is.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			Log.w("downloadTextFile", url + ": " + e);
			// Removes a partial or older copy, so the file exists only after a complete download.
			f.delete();
		}
	}
}
