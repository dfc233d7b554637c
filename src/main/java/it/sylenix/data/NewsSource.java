/*
 * One news feed: its display name, feed URL and the language code of its content.
 */
package it.sylenix.data;

import java.util.Locale;

public class NewsSource {

	private String name;
	private String url;
	private String language;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * The language code as a name in the device's language, e.g. "it" gives "Italian".
	 */
	public String getLanguageDescription() {
		// The language must be set first, because new Locale throws on null. An unrecognised code
		// comes back unchanged.
		return new Locale(language).getDisplayLanguage();
	}
}
