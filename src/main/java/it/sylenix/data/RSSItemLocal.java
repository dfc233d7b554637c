/*
 * Mutable record of one feed item: where it came from, its link, text and time, and whether the
 * user marked it as preferred.
 */
package it.sylenix.data;

/**
 * A news or tutorial item as the NEWS and TUTORIALS tables store it.
 */
public class RSSItemLocal {

	/**
	 * The two flag values for preferred. Compare against them with equals, since they are plain
	 * strings.
	 */
	public static final String PREFERRED = "Y";
	public static final String NOT_PREFERRED = "N";

	private String feedName;
	private String fromUrl;
	private String link;
	private String title;
	private String description;
	private String content;
	/**
	 * A plain long, whereas Tutorial keeps its date as a java.util.Date.
	 */
	private long date;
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

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getPreferred() {
		return preferred;
	}

	public void setPreferred(String preferred) {
		this.preferred = preferred;
	}
}
