/*
 * Normalises HTML through Jsoup, so a fragment comes back wrapped in a complete document.
 */
package it.sylenix.web;

import org.jsoup.Jsoup;

public class HtmlParser {

	/**
	 * Parses an HTML fragment or page and returns it as one well-formed page, html, head and body
	 * included.
	 */
	public static String parsePage(String html) {
		return Jsoup.parse(html).outerHtml();
	}
}
