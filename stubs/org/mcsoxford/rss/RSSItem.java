/*
 * Replacement for the RSS reader library: one item of a feed. Content is the item's content:encoded.
 */
package org.mcsoxford.rss;

import android.net.Uri;

import java.util.Date;

/**
 * Has no thumbnails or categories, which the library's RSSItem also offers.
 */
public class RSSItem {

	private final String title;
	private final String link;
	private final String description;
	private final String content;
	private final Date pubDate;

	RSSItem(String title, String link, String description, String content, Date pubDate) {
		this.title = title;
		this.link = link;
		this.description = description;
		this.content = content;
		this.pubDate = pubDate;
	}

	public String getTitle() {
		return title;
	}

	public Uri getLink() {
		return link == null ? null : Uri.parse(link);
	}

	public String getDescription() {
		return description;
	}

	public String getContent() {
		return content;
	}

	public Date getPubDate() {
		return pubDate;
	}
}
