/*
 * Helpers that move image data. They provide a buffered stream copy, used by getImageFileFromAsset
 * and by FileUtils, and extract the first image source from HTML with Jsoup.
 */
package it.sylenix.images;

import android.content.Context;
import android.util.Log;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		// Copies in 8192-byte chunks until read returns -1. Neither stream is closed here, so
		// callers must close both.
		byte[] bytes = new byte[8192];
		int count;
		while ((count = is.read(bytes)) != -1) {
			os.write(bytes, 0, count);
		}
	}

	/**
	 * The src of the first img of the HTML, or null when it has none.
	 */
	public static String getFirstImageFromHtmlContent(String html) {
		// A null input parses as an empty document, which has no img and so gives null. img tags
		// without a src are skipped.
		Element img = Jsoup.parse(html == null ? "" : html).selectFirst("img[src]");
		return img == null ? null : img.attr("src");
	}

	/**
	 * Copies the bundled image assets/images/<imageName> into the cache directory, so that Picasso can
	 * load it as a file. Returns null when there is no such asset.
	 */
	public static File getImageFileFromAsset(String imageName, Context context) {
		// The cache copy keeps the asset's relative path and is rewritten on every call.
		File file = new File(context.getCacheDir(), "images/" + imageName);
		InputStream is = null;
		try {
			is = context.getAssets().open("images/" + imageName);
			file.getParentFile().mkdirs();
			OutputStream os = new FileOutputStream(file);
			CopyStream(is, os);
			os.close();
		} catch (IOException e) {
			Log.e("getImageFileFromAsset", imageName + ": " + e.getMessage());
			// Any read or write error, including a missing asset, makes the result null.
			file = null;
		} finally {
			if (is != null) try { is.close(); } catch (IOException e) { }
		}
		return file;
	}
}
