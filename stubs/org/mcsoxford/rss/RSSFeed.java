/*
 * Replacement for the RSS reader library: the items of one parsed feed.
 */
package org.mcsoxford.rss;

import java.util.List;

/**
 * Keeps only the items, not the channel's title, link or description that the library's feed
 * carries.
 */
public class RSSFeed {

	private final List<RSSItem> items;

	RSSFeed(List<RSSItem> items) {
		this.items = items;
	}

	public List<RSSItem> getItems() {
		return items;
	}
}
