/*
 * Shows news items for one feed, or only the preferred items, read back from the local database.
 * onCreate reads the feed name, language, URL and preferred flag from the launching intent, shows
 * a progress dialog and starts LoadDataTask. The task saves a fresh download of the feed when the
 * network is up and the preferred flag is off, then reads the stored items and turns each into a
 * map of strings. onPostExecute moves the task's DAO into the database field and calls
 * onDataReady, which binds title and date to the list and dismisses the dialog. The preferred
 * button and onDestroy close that shared DAO.
 */
package it.sylenix.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import it.sylenix.data.DatabaseDAO;
import it.sylenix.data.RSSItemLocal;
import it.sylenix.photographerlibrary.R;
import it.sylenix.utils.EasyTracker;
import it.sylenix.utils.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSItem;
import org.mcsoxford.rss.RSSReader;

public class NewsListActivity extends Activity {
	/**
	 * Intent extra keys read in onCreate; NewsSourcesActivity and this screen's own preferred
	 * button fill them when starting the screen.
	 */
	public static String NEWS_FEED_NAME_PARAM = "NEWS_FEED_NAME_PARAM";
	public static String NEWS_FEED_LANGUAGE_PARAM = "NEWS_FEED_LANGUAGE_PARAM";
	public static String NEWS_FEED_URL_PARAM = "NEWS_FEED_URL_PARAM";
	public static String NEWS_FEED_OPEN_PREFERRED_LIST_PARAM = "NEWS_FEED_OPEN_PREFERRED_LIST_PARAM";
	/**
	 * Request code used when a detail is opened from the preferred list; onActivityResult reloads
	 * only on this code.
	 */
	private static int VIEW_PREFERRED_DETAIL = 1;

	private ProgressDialog processDialog = null;
	private String newsFeedName = "";
	private String newsFeedLanguage = "";
	private String newsFeedUrl = "";
	private boolean openPreferredList = false;
	/**
	 * DAO of the most recent finished LoadDataTask, or null until the first one reaches
	 * onPostExecute.
	 */
	private DatabaseDAO database = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.news_list);

		// Indeterminate and not cancelable. It stays up until onDataReady dismisses it in its
		// finally block, or onDestroy does.
		processDialog = ProgressDialog.show(this, getString(R.string.working),
				getString(R.string.loading_data), true, false);

		Intent i = getIntent();
		// Launched from the sources screen's preferred button, only the preferred flag is set, so
		// name, language and URL stay null here.
		newsFeedName = i.getStringExtra(NEWS_FEED_NAME_PARAM);
		newsFeedLanguage = i.getStringExtra(NEWS_FEED_LANGUAGE_PARAM);
		newsFeedUrl = i.getStringExtra(NEWS_FEED_URL_PARAM);
		openPreferredList = i.getBooleanExtra(
				NEWS_FEED_OPEN_PREFERRED_LIST_PARAM, false);

		TextView descrView = (TextView) this.findViewById(R.id.description_view);
		// A name "Foo" with the preferred flag gives "Foo - " plus the preferreds string; a null
		// name without the flag gives just the all_news string.
		descrView
				.setText((newsFeedName == null ? getString(R.string.all_news)
						: newsFeedName)
						+ (openPreferredList ? " - "
								+ getString(R.string.preferreds) : ""));

		Button btnPreferred = (Button) findViewById(R.id.btnPref);
		if (openPreferredList) {
			// INVISIBLE keeps the button's space in the layout while hiding it on a list that
			// already shows preferred items.
			btnPreferred.setVisibility(View.INVISIBLE);
		} else {
			btnPreferred.setVisibility(View.VISIBLE);
		}
		// Opens a new instance of this screen for the same feed with the preferred flag forced to
		// true, closing the current DAO first.
		btnPreferred.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						NewsListActivity.class);
				intent.putExtra(NEWS_FEED_NAME_PARAM, newsFeedName);
				intent.putExtra(NEWS_FEED_LANGUAGE_PARAM, newsFeedLanguage);
				intent.putExtra(NEWS_FEED_URL_PARAM, newsFeedUrl);
				intent.putExtra(NEWS_FEED_OPEN_PREFERRED_LIST_PARAM, true);
				if (database != null) {
					database.closeDb();
				}
				startActivity(intent);
			}
		});
		// doInBackground never reads this argument; it takes the feed from the fields set above.
		new LoadDataTask().execute("Any parameters my download task needs here");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only details started from the preferred list use this request code, so only those
		// returns rerun the load task, whatever the result code.
		if (requestCode == VIEW_PREFERRED_DETAIL) {
			new LoadDataTask()
					.execute("Any parameters my download task needs here");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		if (processDialog != null) {
			processDialog.dismiss();
		}
		if (database != null) {
			database.closeDb();
		}
		super.onDestroy();
	}

	/**
	 * Runs the download and database read off the UI thread; the Object result is the list of
	 * maps, cast back in onPostExecute.
	 */
	private class LoadDataTask extends AsyncTask<String, Void, Object> {
		private DatabaseDAO dao;

		@Override
		protected Object doInBackground(String... args) {
			// Each run opens its own DAO. onPostExecute hands it to the field that onDestroy and
			// the preferred button close.
			dao = new DatabaseDAO(getApplicationContext());
			Log.i("Photographer", "Background loading data started");
			String uri = newsFeedUrl;
			String name = newsFeedName;

			// download data only if the user doesn't want to see preferred news
			if (Utils.isNetworkAvailable(getApplicationContext())
					&& !openPreferredList) {
				RSSReader reader = new RSSReader();
				try {
					RSSFeed feed = reader.load(uri);
					List<RSSItem> rssItems = feed.getItems();
					dao.saveNews(name, uri, rssItems,
							getApplicationContext());
				} catch (Exception e) {
					Log.e("Photographer", "News download failed: " + uri, e);
				}
			}

			// get news saved in the DB
			List<RSSItemLocal> rssItemsLocal = dao.getNews(uri,
					openPreferredList);

			List<Map<String, String>> data = new ArrayList<Map<String, String>>();
			Map<String, String> datum;

			// A null result from getNews leaves data empty, giving an empty list instead of an
			// error.
			if (rssItemsLocal != null) {
				for (RSSItemLocal rssItem : rssItemsLocal) {
					// Uses the device's locale date format, fetched again for each item.
					DateFormat dateFormat = android.text.format.DateFormat
							.getDateFormat(getApplicationContext());
					// Two is only the initial capacity; the map grows to hold its nine keys.
					datum = new HashMap<String, String>(2);
					datum.put("feedName", rssItem.getFeedName());
					datum.put("fromUrl", rssItem.getFromUrl());
					datum.put("title", rssItem.getTitle());
					datum.put("description", rssItem.getDescription());
					datum.put("content", rssItem.getContent());
					datum.put("link", rssItem.getLink().toString());
					// "date" keeps the raw value as a decimal string for the detail screen, while
					// "dateAsStr" is the same instant, read as milliseconds by new Date, in the
					// short display format.
					datum.put("date", String.valueOf(rssItem.getDate()));
					datum.put("dateAsStr",
							dateFormat.format(new Date(rssItem.getDate())));
					datum.put("preferred", rssItem.getPreferred());
					data.add(datum);
				}
			}
			return data;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A screen destroyed meanwhile gets nothing, and the DAO is closed here.
			if (isDestroyed()) {
				dao.closeDb();
				return;
			}
			// The previous run's DAO is closed before being replaced, so the field holds one open
			// DAO at a time.
			if (database != null) {
				database.closeDb();
			}
			database = dao;
			// Pass the result data back to the main activity
			List<Map<String, String>> data = (List<Map<String, String>>) result;
			NewsListActivity.this.onDataReady(data);
		}
	}

	@SuppressWarnings("unchecked")
	private void onDataReady(List<Map<String, String>> data) {
		try {

			String[] from = new String[] { "title", "dateAsStr" };
			int[] to = new int[] { R.id.newsTitle, R.id.newsDate };

			SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(),
					data, R.layout.news_list_detail, from, to);

			ListView itemList = (ListView) findViewById(R.id.newsList);
			itemList.setAdapter(adapter);
			itemList.setOnItemClickListener(new ListView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// getItem returns the map at that position from data, which holds HashMaps, so
					// the cast holds.
					HashMap<String, Object> settingMap = (HashMap<String, Object>) ((SimpleAdapter) parent
							.getAdapter()).getItem(position);

					if (settingMap != null) {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								NewsDetailActivity.class);
						intent.putExtra(NewsDetailActivity.NEWS_DATA_TYPE_PARAM,
								"NEWS");
						intent.putExtra(
								NewsDetailActivity.NEWS_FEED_NAME_PARAM,
								(String) settingMap.get("feedName"));
						intent.putExtra(
								NewsDetailActivity.NEWS_FEED_FROM_URL_PARAM,
								(String) settingMap.get("fromUrl"));
						intent.putExtra(NewsDetailActivity.NEWS_TITLE_PARAM,
								(String) settingMap.get("title"));
						intent.putExtra(NewsDetailActivity.NEWS_DATE_PARAM,
								(String) settingMap.get("date"));
						// From the preferred list the detail is opened for a result, so returning
						// triggers a reload in onActivityResult.
						if (openPreferredList) {
							startActivityForResult(intent, VIEW_PREFERRED_DETAIL);
						} else {
							startActivity(intent);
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

	@Override
	protected void onResume() {
		// Hands this activity to Utils each time it returns to the foreground.
		Utils.setContext(this);
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		// activityStart here is paired with activityStop in onStop.
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.activityStop(this);
	}
}
