/*
 * Robolectric tests for news and tutorials feeds against a local JDK HttpServer that answers every
 * path with the RSS text held in served. A response can be stalled until the held latch opens. The
 * setup starts the server on a free loopback port and points feedUrl at it. Teardown releases the
 * latch, stops the server and clears the JVM proxy properties. The tests cover RSSReader parsing,
 * DatabaseDAO saving rules, the list and detail screens, and HtmlParser.
 */
package it.sylenix;

import static it.sylenix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mcsoxford.rss.RSSItem;
import org.mcsoxford.rss.RSSReader;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import it.sylenix.activities.InfiniteGallery;
import it.sylenix.activities.NewsDetailActivity;
import it.sylenix.activities.NewsListActivity;
import it.sylenix.activities.NewsSourcesActivity;
import it.sylenix.data.DatabaseDAO;
import it.sylenix.data.RSSItemLocal;
import it.sylenix.photographerlibrary.R;
import it.sylenix.rotaryknob.RotaryKnobView;
import it.sylenix.web.HtmlParser;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * The first item has an entity-escaped description plus content:encoded. The second has a
	 * CDATA description starting with an image, no content:encoded, and a pubDate with no weekday
	 * and a +0200 offset.
	 */
	static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel><title>Local</title>\n"
			+ "<item><title>Golden hour</title><link>http://news.example/golden</link>"
			+ "<description>Short &lt;b&gt;tip&lt;/b&gt;</description>"
			+ "<content:encoded><![CDATA[<p>Shoot <i>early</i></p><img src=\"http://news.example/sun.jpg\">]]></content:encoded>"
			+ "<pubDate>Tue, 10 Jun 2014 08:30:00 +0000</pubDate></item>\n"
			+ "<item><title>Night sky</title><link>http://news.example/night</link>"
			+ "<description><![CDATA[<img src=\"http://news.example/stars.jpg\"><p>Stars</p>]]></description>"
			+ "<pubDate>9 Jun 2014 21:00:00 +0200</pubDate></item>\n"
			+ "</channel></rss>";

	HttpServer server;
	String feedUrl;
	/**
	 * Both fields are volatile because the test thread writes them and the server's handler thread
	 * reads them. A count of 0 makes await return at once, and a test installs a latch of 1 to
	 * hold responses back.
	 */
	volatile String served = FEED;
	volatile CountDownLatch held = new CountDownLatch(0);

	@Before
	public void serveFeed() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				held.await();
			} catch (InterruptedException e) {
			}
			// The body is read from served at request time, so a change to served affects only
			// later requests.
			byte[] body = served.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/rss+xml");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// The context is "/", so the path here only names the feed; any path gets the same body.
		feedUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/feed.xml";
	}

	@After
	public void stop() {
		// Opens the latch first so that a handler still blocked on it can finish. The proxy
		// properties set by the tutorials test are JVM-wide and must not leak into other tests.
		held.countDown();
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Blocks until the detail's WebView has been handed its HTML.
	 */
	static ShadowWebView pageOf(NewsDetailActivity detail) throws InterruptedException {
		final ShadowWebView page = shadowOf((WebView) detail.findViewById(R.id.infoView));
		waitUntil(() -> page.getLastLoadDataWithBaseURL() != null);
		return page;
	}

	@Test
	public void aBodyThatIsNotAFeedLeavesTheSavedNewsListed() throws Exception {
		Intent toNews = new Intent(app(), NewsListActivity.class).putExtra(NewsListActivity.NEWS_FEED_NAME_PARAM, "Local")
				.putExtra(NewsListActivity.NEWS_FEED_URL_PARAM, feedUrl);
		final ListView list = (ListView) start(NewsListActivity.class, toNews).findViewById(R.id.newsList);
		waitUntil(() -> count(list) == 2);
		// Later requests get an empty body, which is not a feed; the reopened list must still show
		// the two items saved before.
		served = "";
		final ListView again = (ListView) start(NewsListActivity.class, toNews).findViewById(R.id.newsList);
		waitUntil(() -> count(again) == 2);
	}

	@Test
	public void leavingTheListWhileItLoadsClosesTheDialogAndStillSavesTheFeed() throws Exception {
		// The held latch stalls the response, so the loading dialog is still up when the activity
		// is torn down.
		held = new CountDownLatch(1);
		Intent toNews = new Intent(app(), NewsListActivity.class).putExtra(NewsListActivity.NEWS_FEED_URL_PARAM, feedUrl);
		ActivityController<NewsListActivity> news = Robolectric.buildActivity(NewsListActivity.class, toNews).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Destroying the activity dismisses the dialog. Once the latch opens, the fetch still
		// completes and stores both items.
		news.pause().stop().destroy();
		assertFalse(loading.isShowing());
		held.countDown();
		final DatabaseDAO db = new DatabaseDAO(app());
		waitUntil(() -> db.getNews(feedUrl, false).size() == 2);
		db.closeDb();
	}

	@Test
	public void feedReachesTheListAndTheDetailAndPreferredItemsTheirList() throws Exception {
		NewsSourcesActivity sources = start(NewsSourcesActivity.class);
		ListView sourceList = (ListView) sources.findViewById(R.id.newsSourcesList);
		// There are eight built-in sources; the first row's language label reads English.
		assertEquals(8, count(sourceList));
		assertEquals("English", rowText(sourceList, 0, R.id.newsSourceLanguageDescr));
		click(sourceList, 0);
		Intent toNews = started(sources, NewsListActivity.class);
		assertTrue(toNews.getStringExtra(NewsListActivity.NEWS_FEED_URL_PARAM).startsWith("http://feeds."));

		// The sources' hosts are out of reach here: the list reads the same feed from this machine.
		toNews.putExtra(NewsListActivity.NEWS_FEED_URL_PARAM, feedUrl);
		// Both items are listed in feed order.
		NewsListActivity news = start(NewsListActivity.class, toNews);
		final ListView list = (ListView) news.findViewById(R.id.newsList);
		waitUntil(() -> count(list) == 2);
		assertEquals("Golden hour", rowText(list, 0, R.id.newsTitle));
		assertEquals("Night sky", rowText(list, 1, R.id.newsTitle));

		click(list, 0);
		NewsDetailActivity detail = follow(news, NewsDetailActivity.class);
		String page = pageOf(detail).getLastLoadDataWithBaseURL().data;
		// The detail page is the item's content wrapped in html and ending with an image-width
		// style rule. The web button opens the item's link, and the preferred button reports the
		// addition in a toast.
		assertTrue(page, page.startsWith("<html>") && page.contains("<p>Shoot <i>early</i></p>") && page.endsWith("img { width:100%;} </style>"));
		detail.findViewById(R.id.btnWeb).performClick();
		assertEquals("http://news.example/golden", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.btnPref).performClick();
		assertEquals(detail.getString(R.string.added_to_preferreds), ShadowToast.getTextOfLatestToast());

		// The list's preferred button opens another NewsListActivity of preferred items only, with
		// its own preferred button hidden.
		news.findViewById(R.id.btnPref).performClick();
		NewsListActivity preferred = follow(news, NewsListActivity.class);
		assertEquals(View.INVISIBLE, preferred.findViewById(R.id.btnPref).getVisibility());
		final ListView preferredList = (ListView) preferred.findViewById(R.id.newsList);
		waitUntil(() -> count(preferredList) == 1);
		assertEquals("Golden hour", rowText(preferredList, 0, R.id.newsTitle));
	}

	@Test
	public void tutorialsFeedReachesTheGalleryAndTheDetail() throws Exception {
		// The tutorials gallery fetches from its own fixed address. Pointing the JVM HTTP proxy at
		// the local server makes clients that honour these properties receive FEED instead.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		InfiniteGallery gallery = HowTosTest.gallery(RotaryKnobView.MENU_STEP_TUTORIALS);
		assertEquals(2, count(gallery));
		// The second item's image URL comes from the img tag inside its description, since it has
		// no content.
		assertEquals("http://news.example/stars.jpg", HowTosTest.items(gallery).get(1).getImageUrl());

		click(gallery, 0);
		NewsDetailActivity detail = follow((android.app.Activity) gallery.getContext(), NewsDetailActivity.class);
		assertTrue(pageOf(detail).getLastLoadDataWithBaseURL().data.contains("Shoot"));
		// A tutorial's detail hides the preferred button and shows the item title as its
		// description.
		assertEquals(View.GONE, detail.findViewById(R.id.btnPref).getVisibility());
		assertEquals("Golden hour", text(detail, R.id.description_view));
	}

	/**
	 * Each call is a fresh request and parse, so every use below gets new RSSItem objects.
	 */
	List<RSSItem> items() throws Exception {
		return new RSSReader().load(feedUrl).getItems();
	}

	@Test
	public void readerParsesDatesLinksAndContent() throws Exception {
		List<RSSItem> items = items();
		assertEquals(2, items.size());
		// Both values are epoch milliseconds in UTC, so the second item's +0200 offset is
		// converted.
		assertEquals(1402389000000L, items.get(0).getPubDate().getTime());
		assertEquals(1402340400000L, items.get(1).getPubDate().getTime());
		assertEquals("http://news.example/golden", items.get(0).getLink().toString());
		// Entities in the description are unescaped. The CDATA content stays as HTML, and an item
		// without content:encoded yields null content.
		assertEquals("Short <b>tip</b>", items.get(0).getDescription());
		assertTrue(items.get(0).getContent().startsWith("<p>Shoot <i>early</i></p>"));
		assertNull(items.get(1).getContent());
	}

	@Test
	public void savingNewsKeepsPreferredItemsAndDropsTheRestOfThatSource() throws Exception {
		DatabaseDAO db = new DatabaseDAO(app());
		db.saveNews("A", "a", items(), app());
		db.saveNews("B", "b", items(), app());
		db.setNewsPreferred("a", "Night sky", items().get(1).getPubDate().getTime(), RSSItemLocal.PREFERRED);
		// Saving the same source again replaces its items instead of appending them.
		db.saveNews("A", "a", items(), app());
		assertEquals("a saved feed is not duplicated", 2, db.getNews("a", false).size());

		// An empty save for source a drops its items except the one marked preferred, found by
		// source, title and publish time; source b is untouched.
		db.saveNews("A", "a", Collections.<RSSItem>emptyList(), app());
		List<RSSItemLocal> left = db.getNews("a", false);
		assertEquals(1, left.size());
		assertEquals("Night sky", left.get(0).getTitle());
		assertEquals(2, db.getNews("b", false).size());
	}

	@Test
	public void savingTutorialsDropsUnpreferredTutorialsOfEverySource() throws Exception {
		DatabaseDAO db = new DatabaseDAO(app());
		db.saveTutorials("A", "a", items(), app());
		// Saving tutorials for b drops the unpreferred tutorials of every source, so a's Night sky
		// is gone and Golden hour now belongs to b.
		db.saveTutorials("B", "b", new ArrayList<RSSItem>(items().subList(0, 1)), app());
		assertNull(db.getTutorial("Night sky"));
		assertEquals("b", db.getTutorial("Golden hour").getFromUrl());
	}

	@Test
	public void htmlParserReturnsOneWellFormedPage() {
		String page = HtmlParser.parsePage("<p>one<p>two <b>bold");
		// The unclosed p and b tags come back closed inside html, head and body; the pattern
		// allows any whitespace between tags.
		assertTrue(page, page.matches("(?s)<html>\\s*<head></head>\\s*<body>\\s*<p>one</p>\\s*<p>two <b>bold</b></p>\\s*</body>\\s*</html>"));
	}
}
