/*
 * Mutable holder with the same fields as RSSItemLocal, except that the date is a java.util.Date
 * instead of a long.
 */
package it.sylenix.data;

import java.util.Date;

/**
 * A row of the TUTORIALS table.
 */
public class Tutorial {

	private String feedName;
	private String fromUrl;
	private String link;
	private String title;
	private String description;
	private String content;
	/**
	 * The setter and getter keep the caller's reference rather than a copy, so changing the Date
	 * afterwards changes this tutorial too.
	 */
	private Date date;
	private String preferred;

	public String getFeedName() {
		return feedName;
	}

	public void setFeedName(String feedName) {
		this.feedName = feedName;
	}

	public String getFromUrl() {
		return fromUrl;
	}

	public void setFromUrl(String fromUrl) {
		this.fromUrl = fromUrl;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getPreferred() {
		return preferred;
	}

	public void setPreferred(String preferred) {
		this.preferred = preferred;
	}
}
