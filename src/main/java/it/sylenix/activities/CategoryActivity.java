/*
 * Shows a gallery of categories for the item picked on the rotary knob. While a non-cancelable
 * progress dialog blocks input, a background task either reimports the bundled JSON data when its
 * version requires it or downloads the tutorials RSS feed into the database. onPostExecute hands
 * the DAO to onDataReady, which fills the gallery, routes taps to either the tutorial detail or
 * the subcategory screen, and shows a one-time help overlay whose state is kept in shared
 * preferences. The DAO is closed in onDestroy.
 */
package it.sylenix.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.gson.Gson;

import it.sylenix.data.DataJson;
import it.sylenix.data.DatabaseDAO;
import it.sylenix.data.ImageData;
import it.sylenix.data.Tutorial;
import it.sylenix.photographerlibrary.R;
import it.sylenix.rotaryknob.RotaryKnobView;
import it.sylenix.utils.EasyTracker;
import it.sylenix.utils.Utils;

import java.util.List;
import java.util.Locale;

import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSItem;
import org.mcsoxford.rss.RSSReader;

public class CategoryActivity extends Activity {
	public static String PARAM_ROTARY_ITEM_SELECTED = "PARAM_ROTARY_ITEM_SELECTED";
	
	public static String SHOW_HELP_ON_CATEGORY_PARAM = "SHOW_HELP_ON_CATEGORY_PARAM";

	private InfiniteGallery mainGallery;
	/**
	 * Stays -1 only until onCreate reads the intent, where a missing extra gives 0.
	 */
	private int rotaryMenuItem = -1;
	/**
	 * The rotary item's name, passed to ImageAdapterSwipe to pick what the gallery shows.
	 */
	private String dataTypeToLoad = "";
	
	/**
	 * The preference defaults to true, so help appears on the first visit until showHelp stores
	 * false.
	 */
	private boolean showActivityHelp = true;
	/**
	 * Prevents a second showcase from stacking on a visible one, and is reset when it hides.
	 */
	private boolean showingHelp = false;

	private ProgressDialog processDialog = null;

	private DatabaseDAO database = null;

	@Override
	protected void onResume() {
		super.onResume();
		Utils.setContext(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity if it is destroyed while
		// loading.
		if (processDialog != null) {
			processDialog.dismiss();
		}
		if (database != null) {
			database.closeDb();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categories_activity);
		mainGallery = (InfiniteGallery) findViewById(R.id.main_gallery);
		// Taps are blocked until onDataReady sets the adapter and re-enables the gallery.
		mainGallery.setEnabled(false);
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		showActivityHelp = preferences.getBoolean(SHOW_HELP_ON_CATEGORY_PARAM, true);

		Intent intent = getIntent();
		rotaryMenuItem = intent.getIntExtra(PARAM_ROTARY_ITEM_SELECTED, 0);
		dataTypeToLoad = RotaryKnobView.getRotaryName(rotaryMenuItem);

		// Indeterminate and not cancelable. It stays up until LoadDataTask.onPostExecute or
		// onDestroy dismisses it.
		processDialog = ProgressDialog.show(CategoryActivity.this, getString(R.string.working), getString(R.string.loading_data), true, false);
		// doInBackground never reads this string argument.
		new LoadDataTask().execute("Any parameters my download task needs here");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_photographer, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unknown item ids fall through to the superclass, which decides the returned flag.
		boolean handled = true;
		if (item.getItemId() == R.id.menu_search) {
			startSearchActivity();
		} else if (item.getItemId() == R.id.menu_share) {
			Utils.share();
		} else if (item.getItemId() == R.id.menu_contact_us) {
			Utils.contactUs();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void startSearchActivity() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), SearchSubCategoryActivity.class);
		startActivity(intent);
	}

	/**
	 * Runs on the UI thread from onPostExecute, and from then on this DAO is owned by the
	 * activity.
	 */
	public void onDataReady(DatabaseDAO db) {
		database = db;
		mainGallery.setAdapter(new ImageAdapterSwipe(CategoryActivity.this.getApplicationContext(), database, ImageData.TYPE_CATEGORY, dataTypeToLoad, null));
		mainGallery.setEnabled(true);
		mainGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				List<ImageData> imageDataList = ((ImageAdapterSwipe) parent.getAdapter()).getImageDataList();
				// A position equal to the list size wraps to the first item. For example, with 5
				// items, position 5 opens item 0, and every other position is used as is.
				ImageData clickedImageData = imageDataList.get((position == imageDataList.size() ? 0 : position));
				// Tutorial entries are looked up by their description to fetch the feed fields
				// that the detail screen needs.
				if (clickedImageData.getDataType().equalsIgnoreCase("TUTORIALS")) {
					Tutorial tutorial = database.getTutorial(clickedImageData.getDescription());
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), NewsDetailActivity.class);
					intent.putExtra(NewsDetailActivity.NEWS_DATA_TYPE_PARAM, "TUTORIALS");
					intent.putExtra(NewsDetailActivity.NEWS_FEED_NAME_PARAM, tutorial.getFeedName());
					intent.putExtra(NewsDetailActivity.NEWS_FEED_FROM_URL_PARAM, tutorial.getFromUrl());
					intent.putExtra(NewsDetailActivity.NEWS_TITLE_PARAM, tutorial.getTitle());
					intent.putExtra(NewsDetailActivity.NEWS_DATE_PARAM, tutorial.getDate());
					startActivity(intent);
				}
				else {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), SubCategoryActivity.class);
					intent.putExtra(SubCategoryActivity.CATEGORY_NAME_FILTER_PARAM, clickedImageData.getName());
					startActivity(intent);					
				}
			}
		});
		// Help appears at most once per install, because showHelp stores false right away.
		if (showActivityHelp) {
			showHelp();
		}
	}
	
	private void showHelp() {
		if (!showingHelp) {
			showingHelp = true;
		    new ShowcaseView.Builder(this)
			.setStyle(R.style.CustomShowcaseTheme)
		    .setTarget(new ViewTarget(mainGallery))
		    .setContentTitle(R.string.help_how_tos_main_gallery_title)
		    .setContentText(R.string.help_how_tos_main_gallery_text)
		    .hideOnTouchOutside()
		    .setShowcaseEventListener(new OnShowcaseEventListener() {
				@Override
				public void onShowcaseViewShow(ShowcaseView showcaseView) {
				}
				@Override
				public void onShowcaseViewHide(ShowcaseView showcaseView) {
					showingHelp = false;
				}
				@Override
				public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
				}
			})
		    .build();
		    // The flag is saved as soon as the overlay is built, not when the user hides it, so
		    // closing the activity early still counts as shown.
		    showActivityHelp = false;
		    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
		    editor.putBoolean(SHOW_HELP_ON_CATEGORY_PARAM, showActivityHelp);
		    // commit writes synchronously, so the flag is stored before the method returns.
		    editor.commit();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	private class LoadDataTask extends AsyncTask<String, Void, Object> {

		@Override
		protected Object doInBackground(String... args) {

			Log.i("Photographer", "Background loading data started");

			// This DAO is returned to onPostExecute and becomes the activity's database, closed in
			// onDestroy; if the activity was destroyed meanwhile, onPostExecute closes it.
			DatabaseDAO database = new DatabaseDAO(getApplicationContext());
			// the tutorials item loads the tutorials feed instead of the bundled data
			if (RotaryKnobView.MENU_STEP_TUTORIALS != rotaryMenuItem) {

				// If the asset string is null or empty, this default DataJson is kept and its
				// version still decides whether to reload.
				DataJson data = new DataJson();
				String jsonDataStr = Utils.getJsonDataStringFromAsset(CategoryActivity.this);
				if (jsonDataStr != null && jsonDataStr.length() > 0) {
					Gson gson = new Gson();
					data = gson.fromJson(jsonDataStr, DataJson.class);
				}
				// The reimport happens only when the DAO reports it is needed for this version, so
				// repeat visits skip it.
				if (database.isReloadHowTosDBNecessary(data.getVersion())) {
					database.loadFromJson(data);
				}
			} else {
				TutorialFeed tutorialFeed = new TutorialFeed();

				String uri = tutorialFeed.getUrl();
				String name = tutorialFeed.getName();
				// When offline, nothing is fetched and the gallery shows whatever tutorials the
				// database already holds.
				if (Utils.isNetworkAvailable(CategoryActivity.this.getApplicationContext())) {
					RSSReader reader = new RSSReader();
					try {
						RSSFeed feed = reader.load(uri);
						List<RSSItem> rssItems = feed.getItems();
						database.saveTutorials(name, uri, rssItems, CategoryActivity.this.getApplicationContext());
					} catch (Exception e) {
						// Any failure while loading or saving the feed is logged and swallowed,
						// and the gallery still opens.
						Log.e("Photographer", "Tutorials download failed: " + uri, e);
					}
				}

			}

			return database;
		}

		@Override
		protected void onPostExecute(Object result) {
			DatabaseDAO db = (DatabaseDAO) result;
			// Without this check, the dialog dismissal and the gallery setup would run on an
			// activity that is already gone.
			if (isDestroyed()) {
				db.closeDb();
				return;
			}
			if (CategoryActivity.this.processDialog != null) {
				CategoryActivity.this.processDialog.dismiss();
			}
			
			onDataReady(db);
		}

	}

	private class TutorialFeed {

		private String url = null;
		private String name = null;

		/**
		 * getDisplayLanguage names the language in the default locale's own language, so only an
		 * Italian locale matches "italiano" and every other locale gets the English feed, both
		 * under the same name.
		 */
		public TutorialFeed() {
			// try gets Locale
			String actualLanguage = Locale.getDefault().getDisplayLanguage();
			if ("italiano".equalsIgnoreCase(actualLanguage)) {
				url = "http://blog-it.example/feeds/posts/default?alt=rss";
				name = "Tutorial";
			} else {
				// Blog in english
				url = "http://blog-en.example/feeds/posts/default?alt=rss";
				name = "Tutorial";
			}
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

}
