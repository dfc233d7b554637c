/*
 * Shows one news or tutorial item as HTML in a WebView, with buttons to open its link and to mark
 * it preferred. onCreate reads the item keys from the intent, sets the header, shows a blocking
 * progress dialog and starts LoadDataTask, which reads the item through a new DatabaseDAO on a
 * worker thread. On the UI thread onPostExecute stores that DAO in database and then calls
 * onDataReady, which renders the HTML, wires the buttons and dismisses the dialog. onDestroy
 * dismisses the dialog and closes the DAO once the task has handed it over.
 */
package it.sylenix.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import it.sylenix.data.DatabaseDAO;
import it.sylenix.data.RSSItemLocal;
import it.sylenix.photographerlibrary.R;
import it.sylenix.utils.EasyTracker;
import it.sylenix.utils.Utils;
import it.sylenix.web.HtmlParser;

import java.text.DateFormat;
import java.util.Date;

public class NewsDetailActivity extends Activity {

	/**
	 * Intent extra keys; onCreate reads the data type, feed name, feed URL, title and date.
	 */
	public static String NEWS_DATA_TYPE_PARAM = "NEWS_DATA_TYPE_PARAM";
	public static String NEWS_FEED_NAME_PARAM = "NEWS_FEED_NAME_PARAM";
	public static String NEWS_FEED_FROM_URL_PARAM = "NEWS_FEED_FROM_URL_PARAM";
	public static String NEWS_TITLE_PARAM = "NEWS_TITLE_PARAM";
	public static String NEWS_DESCRIPTION_PARAM = "NEWS_DESCRIPTION_PARAM";
	public static String NEWS_CONTENT_PARAM = "NEWS_CONTENT_PARAM";
	public static String NEWS_LINK_PARAM = "NEWS_LINK_PARAM";
	public static String NEWS_DATE_PARAM = "NEWS_DATE_PARAM";

	/**
	 * Stays null until LoadDataTask finishes; the preferred button writes through it and onDestroy
	 * closes it.
	 */
	private DatabaseDAO database = null;
	private ProgressDialog processDialog = null;
	private boolean showNewsButtons = true;

	private int screenHeight = 0;
	private int screenWidth = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // must be called before setContentView(...)
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);

		Intent i = getIntent();
		String newsDataType = i.getStringExtra(NEWS_DATA_TYPE_PARAM);
		String newsFeedName = i.getStringExtra(NEWS_FEED_NAME_PARAM);
		String newsFeedFromUrlName = i.getStringExtra(NEWS_FEED_FROM_URL_PARAM);
		String newsTitle = i.getStringExtra(NEWS_TITLE_PARAM);
		String newsDate = i.getStringExtra(NEWS_DATE_PARAM);

		TextView descr = ((TextView) findViewById(R.id.description_view));
		// Tutorials hide the web and preferred buttons and use the item title as header; news
		// items use the feed name.
		if ("TUTORIALS".equals(newsDataType)) {
			Button btnWeb = ((Button) findViewById(R.id.btnWeb));
			btnWeb.setVisibility(View.GONE);
			Button btnPreferred = ((Button) findViewById(R.id.btnPref));
			btnPreferred.setVisibility(View.GONE);
			descr.setText(newsTitle);
		} else {
			descr.setText(newsFeedName);
		}

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenHeight = displaymetrics.heightPixels;
		screenWidth = displaymetrics.widthPixels;

		// Indeterminate and not cancelable; it is dismissed in the finally blocks of the
		// onDataReady methods, or in onDestroy.
		processDialog = ProgressDialog.show(this, getString(R.string.working), getString(R.string.loading_data), true, false);

		// Argument order matters: doInBackground reads type, feed URL, title and date from indexes
		// 0 to 3.
		new LoadDataTask().execute(new String[] { newsDataType, newsFeedFromUrlName, newsTitle, newsDate });

	}

	/**
	 * Content is shown when present, else the description; blankifNULL turns a null into an empty
	 * page instead of failing. For example, empty content and description "<p>Hi</p>" render
	 * "<p>Hi</p>" plus the image style.
	 */
	private void onDataReady(final RSSItemLocal data) {
		try {
			WebView webView = (WebView) findViewById(R.id.infoView);
			String html;
            if (Utils.isEmpty(data.getContent())) {
                html = Utils.blankifNULL(data.getDescription());
            } else {
                html = Utils.blankifNULL(data.getContent());
            }
			webView.setWebChromeClient(new WebChromeClient());
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
			webView.setScrollbarFadingEnabled(true);
        	webView.getSettings().setBuiltInZoomControls(true);
        	// The item HTML goes through HtmlParser.parsePage first and modifyHtml second, so the
        	// image style is added to the parsed page.
        	String parsedHtml = HtmlParser.parsePage(html);
        	parsedHtml = modifyHtml(parsedHtml);
        	// The page is passed as UTF-8 text/html data with no base URL and no history URL.
        	webView.loadDataWithBaseURL(null, parsedHtml, "text/html", "utf-8", null);
        	webView.setVisibility(View.VISIBLE);
			// Starts the reader at the top of the page.
			webView.scrollTo(0, 0);
			Button btnWeb = ((Button) findViewById(R.id.btnWeb));
			btnWeb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the item link in whatever app handles ACTION_VIEW for that URI.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getLink()));
					startActivity(i);
				}

			});
			// The button background mirrors the stored flag; the comparison ignores case, so a
			// value matching PREFERRED in any letter case counts as preferred.
			final Button btnPreferred = ((Button) findViewById(R.id.btnPref));
			// is data item already preferred?
			if (data.getPreferred().equalsIgnoreCase(RSSItemLocal.PREFERRED)) {
				btnPreferred.setBackgroundResource(R.drawable.preferred);
			} else {
				btnPreferred.setBackgroundResource(R.drawable.add_to_prefs);
			}
			// Each tap reads the flag again from data, so the in-memory item tracks the state
			// across repeated toggles.
			btnPreferred.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// is data item already preferred?
					if (data.getPreferred().equalsIgnoreCase(RSSItemLocal.PREFERRED)) {
						// The row is matched by feed URL, title and date; only a positive count of
						// updated rows changes the button and the in-memory flag and shows a
						// toast, so a write that matches nothing leaves the screen as it was.
						int result = database.setNewsPreferred(data.getFromUrl(), data.getTitle(), data.getDate(), RSSItemLocal.NOT_PREFERRED);
						if (result > 0) {
							btnPreferred.setBackgroundResource(R.drawable.add_to_prefs);
							data.setPreferred(RSSItemLocal.NOT_PREFERRED);
							Utils.createToastAlert(getApplicationContext(), getString(R.string.removed_from_preferreds), Toast.LENGTH_SHORT);
						}
					} else {
						int result = database.setNewsPreferred(data.getFromUrl(), data.getTitle(), data.getDate(), RSSItemLocal.PREFERRED);
						if (result > 0) {
							btnPreferred.setBackgroundResource(R.drawable.preferred);
							data.setPreferred(RSSItemLocal.PREFERRED);
							Utils.createToastAlert(getApplicationContext(), getString(R.string.added_to_preferreds), Toast.LENGTH_SHORT);
						}
					}
				}
			});
		} finally {
			// Runs even when rendering throws, so an exception while rendering does not leave the
			// non-cancelable dialog on screen.
			if (processDialog != null) {
				processDialog.dismiss();
			}
		}
	}
	
	/**
	 * Appends a style block that stretches every img to the WebView width; "<p>a</p>" becomes
	 * "<p>a</p> <style type='text/css'> img { width:100%;} </style>". The style sits after the
	 * content but still applies to the whole document.
	 */
	private String modifyHtml(String html) {
		String css = " <style type='text/css'> img { width:100%;} </style>";
		html += css;
		return html;
	}

	private void onDataReadyOLD(final RSSItemLocal data) {
		try {
			WebView wv = (WebView) findViewById(R.id.infoView);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setLoadWithOverviewMode(false);
			wv.getSettings().setUseWideViewPort(true);
			wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
			wv.setScrollbarFadingEnabled(true);
        	wv.getSettings().setBuiltInZoomControls(true);
        	wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM); 
        	wv.setWebViewClient(new WebViewClient());
        	
        	double dpWidth = Utils.getDpFromPixel((screenWidth - 50), this.getApplicationContext() );
        	
        	DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this.getApplicationContext());

        	String content = "<html>"+
					"\t<head>"+
					"      <link href=\"www/css/photoswipe.css\" type=\"text/css\" rel=\"stylesheet\" />"+ 
					"       <script src=\"www/js/klass.min.js\"></script>"+
					"\t\t<script src=\"www/js/jquery-1.8.1.min.js\"></script>"+
					"\t\t<script src=\"www/js/code.photoswipe.jquery-3.0.5.min.js\"></script>"+ 
					"\t</head>"+
        			"<body>"+
					"<b>"+data.getTitle()+"</b><br>"+
		        	"<i>"+dateFormat.format(new Date(data.getDate()))+"</i><br><br>"+
		        	(Utils.isEmpty(data.getContent()) ? (Utils.blankifNULL(data.getDescription()))+"<a href='"+data.getLink()+"'>"+getString(R.string.continua)+"</a>" : Utils.blankifNULL(data.getContent()))+
					"<br>"+
					"</body>"+
					"<script type=\"text/javascript\" charset=\"utf-8\">"+
					"\t$(document).ready(function(){"+
					"\t\tvar max_width = "+dpWidth+";"+
					"     var imgNum = 0; "+
					"\t\t$(\"img\").each(function(i) {"+
					"         imgNum++; "+
					"         var w = $(this).width(); "+
					"         var h = $(this).height(); "+
					"         if (w > max_width) { "+
					"\t\t\t\tw = max_width;" +
					"\t\t\t\th = Math.ceil($(this).height() / $(this).width() * max_width);" +
					"\t\t\t}" +
					"\t\t\t$(this).css({ height: h, width: w });" +
					"         var linkId = 'img_link' + imgNum; " +
					"         $(this).wrap(\"<a class='slideImage' id='\"+ linkId + \"' href='\" + this.src + \"'/>\"); " +
					"\t\t});"+
					"     var options = {}; "+
					"\t    $('.slideImage').photoSwipe(options); " +
					" });"+
					"</script>"+
					"</html>";
			wv.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);

			Button btnWeb = ((Button) findViewById(R.id.btnWeb));
			btnWeb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getLink()));
					startActivity(i);
				}

			});
			final Button btnPreferred = ((Button) findViewById(R.id.btnPref));
			// is data item already preferred?
			if (data.getPreferred().equalsIgnoreCase(RSSItemLocal.PREFERRED)) {
				btnPreferred.setBackgroundResource(R.drawable.preferred);
			} else {
				btnPreferred.setBackgroundResource(R.drawable.add_to_prefs);
			}
			btnPreferred.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// is data item already preferred?
					if (data.getPreferred().equalsIgnoreCase(RSSItemLocal.PREFERRED)) {
						int result = database.setNewsPreferred(data.getFromUrl(), data.getTitle(), data.getDate(), RSSItemLocal.NOT_PREFERRED);
						if (result > 0) {
							btnPreferred.setBackgroundResource(R.drawable.add_to_prefs);
							data.setPreferred(RSSItemLocal.NOT_PREFERRED);
							Utils.createToastAlert(getApplicationContext(), getString(R.string.removed_from_preferreds), Toast.LENGTH_SHORT);
						}
					} else {
						int result = database.setNewsPreferred(data.getFromUrl(), data.getTitle(), data.getDate(), RSSItemLocal.PREFERRED);
						if (result > 0) {
							btnPreferred.setBackgroundResource(R.drawable.preferred);
							data.setPreferred(RSSItemLocal.PREFERRED);
							Utils.createToastAlert(getApplicationContext(), getString(R.string.added_to_preferreds), Toast.LENGTH_SHORT);
						}
					}
				}

			});

		} finally {
			if (processDialog != null) {
				processDialog.dismiss();
			}
		}
	}

	/**
	 * Loads the item off the UI thread and passes both the item and its DAO back to the activity.
	 */
	private class LoadDataTask extends AsyncTask<String, Void, Object> {
		/**
		 * Opened in doInBackground and owned by the task until onPostExecute either closes it or
		 * hands it to database.
		 */
		private DatabaseDAO dao;

		@Override
		protected Object doInBackground(String... args) {
			// Created on the worker thread; onPostExecute hands it to the field that onDestroy
			// closes.
			dao = new DatabaseDAO(getApplicationContext());	
			Log.i("Photographer", "Background loading data started");
			String newsDataType = args[0];
			String newsFeedFromUrl = args[1];
			String newsFeedTitle = args[2];
			String newsFeedDate = args[3];
			RSSItemLocal rssItem;
			// The type test ignores case here. Tutorials are looked up by title alone; news by
			// feed URL, title and the date, which must be a decimal long such as "1500000000000",
			// or Long.valueOf throws NumberFormatException on the worker thread.
			if (newsDataType.equalsIgnoreCase("TUTORIALS")) { //...from tutorial
				rssItem = dao.getTutorialDetail(newsFeedTitle);
			} else { // from news
				rssItem = dao.getNewsDetail(newsFeedFromUrl, newsFeedTitle, Long.valueOf(newsFeedDate));
			}
			return rssItem;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A screen destroyed meanwhile gets nothing, and the DAO is closed here.
			if (isDestroyed()) {
				dao.closeDb();
				return;
			}
			// Set before onDataReady so the preferred button has a DAO to write through and
			// onDestroy will close it.
			database = dao;
			RSSItemLocal data = (RSSItemLocal) result;
			onDataReady(data);
		}

	}

	@Override
	protected void onDestroy() {
		// If the task is still running, database is still null here and the task closes its own
		// DAO in onPostExecute.
		if (processDialog != null) processDialog.dismiss();
		if (database != null) database.closeDb();
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop for screen tracking.
		EasyTracker.getInstance(this).activityStart(this); // Add this method to tracking
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this); // Add this method to tracking
	}
	
}
