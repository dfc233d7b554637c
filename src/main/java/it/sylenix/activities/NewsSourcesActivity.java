/*
 * Lists the news sources stored in the database and opens NewsListActivity either for one chosen
 * source or for the preferred items. onCreate wires the preferred button, opens a DAO and passes
 * it straight to onDataReady on the UI thread. onDataReady calls createAllNewsSources, reads every
 * source and binds language, language description, name and URL of each to a list row. The DAO is
 * kept in a field and closed in onDestroy and before the preferred button leaves the screen.
 */
package it.sylenix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import it.sylenix.data.DatabaseDAO;
import it.sylenix.data.NewsSource;
import it.sylenix.photographerlibrary.R;
import it.sylenix.utils.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsSourcesActivity extends Activity {
	private DatabaseDAO database = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.news_sources_list);

		Button btnPreferred = (Button) findViewById(R.id.btnPref);
		btnPreferred.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						NewsListActivity.class);
				// Only the preferred flag is sent, so the news list shows its all-news title with
				// no feed URL.
				intent.putExtra(
						NewsListActivity.NEWS_FEED_OPEN_PREFERRED_LIST_PARAM,
						true);
				if (database != null) {
					database.closeDb();
				}
				startActivity(intent);
			}
		});

		DatabaseDAO db = new DatabaseDAO(getApplicationContext());
		onDataReady(db);
	}

	/**
	 * Must run after setContentView, since it looks up views; it does the database work
	 * synchronously on the calling thread.
	 */
	public void onDataReady(DatabaseDAO _db) {
		this.database = _db;

		TextView descr = (TextView) this.findViewById(R.id.description_view);
		descr.setText(getString(R.string.title_activity_news));

		// Runs before the read below so the list has sources to show.
		database.createAllNewsSources();
		
		// Leggo dal database la lista di fonti d'informazione da visualizzare a
		// schermo.
		List<NewsSource> newsSourcesList = database.getNewsSources(null);

		// Preparo la lista
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// Each source becomes a map whose keys match the from array; SimpleAdapter puts each value
		// into the view at the same index in to, e.g. "name" into newsSourceName.
		for (NewsSource s : newsSourcesList) {
			HashMap<String, Object> newsSourceMap = new HashMap<String, Object>();
			newsSourceMap.put("language", s.getLanguage());
			newsSourceMap.put("languageDescr", s.getLanguageDescription());
			newsSourceMap.put("name", s.getName());
			newsSourceMap.put("url", s.getUrl());
			data.add(newsSourceMap);
		}

		String[] from = new String[] { "language", "languageDescr", "name",
				"url" };
		int[] to = new int[] { R.id.newsSourceLanguage,
				R.id.newsSourceLanguageDescr, R.id.newsSourceName,
				R.id.newsSourceUrl };

		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(),
				data, R.layout.news_source_list_detail, from, to);

		ListView listView = (ListView) findViewById(R.id.newsSourcesList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				@SuppressWarnings("unchecked")
				HashMap<String, Object> settingMap = (HashMap<String, Object>) ((SimpleAdapter) parent
						.getAdapter()).getItem(position);

				// Passes the chosen source's name, language and URL, which NewsListActivity reads
				// in onCreate.
				if (settingMap != null) {

					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							NewsListActivity.class);
					intent.putExtra(NewsListActivity.NEWS_FEED_NAME_PARAM,
							(String) settingMap.get("name"));
					intent.putExtra(NewsListActivity.NEWS_FEED_LANGUAGE_PARAM,
							(String) settingMap.get("language"));
					intent.putExtra(NewsListActivity.NEWS_FEED_URL_PARAM,
							(String) settingMap.get("url"));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (database != null) {
			database.closeDb();
		}
		super.onDestroy();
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
