/*
 * Replacement for the RSS reader library that no registry here serves: it fetches an RSS 2.0 feed
 * over HTTP and hands the XML to jsoup's XML parser. Only what this app calls.
 */
package org.mcsoxford.rss;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RSSReader {

	/**
	 * Failures come out as IOException, where the library's load throws its own RSSReaderException
	 * or RSSFault.
	 */
	public RSSFeed load(String uri) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try (InputStream is = conn.getInputStream()) {
			return parse(is, uri);
		} finally {
			conn.disconnect();
		}
	}

	static RSSFeed parse(InputStream is, String uri) throws IOException {
		Document doc = Jsoup.parse(is, null, uri, Parser.xmlParser());
		if (doc.selectFirst("rss > channel") == null) {
			throw new IOException("Not an RSS feed: " + uri);
		}
		List<RSSItem> items = new ArrayList<RSSItem>();
		for (Element item : doc.select("channel > item")) {
			items.add(new RSSItem(text(item, "title"), text(item, "link"), text(item, "description"),
					text(item, "content|encoded"), parseDate(text(item, "pubDate"))));
		}
		return new RSSFeed(items);
	}

	private static String text(Element item, String tag) {
		Element e = item.selectFirst(tag);
		return e == null ? null : e.text();
	}

	/**
	 * RFC 822 dates, with or without the day name; null when missing or unreadable.
	 */
	static Date parseDate(String date) {
		if (date == null) {
			return null;
		}
		for (String format : new String[] { "EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss zzz" }) {
			try {
				return new SimpleDateFormat(format, Locale.US).parse(date.trim());
			} catch (ParseException e) {
			}
		}
		return null;
	}
}
