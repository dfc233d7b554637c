/*
 * Lets the user filter subcategories by a part of their description and open the settings screen
 * of one. onCreate opens a DAO, loads the bundled JSON data into the database when
 * isReloadHowTosDBNecessary asks for it, and onDataReady then reads subcategories into
 * allSubCategories and shows them. Each text change refills resultList from allSubCategories with
 * a case-insensitive match and binds a new adapter. A click sends the chosen name plus the names
 * of every loaded subcategory to SubcategorySettingsActivity.
 */
package it.sylenix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;

import it.sylenix.data.DataJson;
import it.sylenix.data.DatabaseDAO;
import it.sylenix.data.SubCategory;
import it.sylenix.photographerlibrary.R;
import it.sylenix.utils.EasyTracker;
import it.sylenix.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SearchSubCategoryActivity extends Activity {
	private ListView searchList;
	private EditText searchText;
	/**
	 * Filtered subcategories, cleared and refilled on each text change.
	 */
	private List<SubCategory> resultList = new ArrayList<SubCategory>();
	int textlength = 0;
	private DatabaseDAO database;
	private SimpleAdapter adapter;
	/**
	 * Full result of the database read; every filter runs against this list, not against the
	 * previous filter's result.
	 */
	private List<SubCategory> allSubCategories = new ArrayList<SubCategory>();

	@Override
	protected void onResume() {
		super.onResume();
		Utils.setContext(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search_sub_category);

		DatabaseDAO db = new DatabaseDAO(getApplicationContext());
		// Search can be the first screen to read the database, so it loads the bundled data as the
		// categories screen's load task does.
		DataJson data = new DataJson();
		String jsonDataStr = Utils.getJsonDataStringFromAsset(this);
		if (jsonDataStr != null && jsonDataStr.length() > 0) {
			data = new Gson().fromJson(jsonDataStr, DataJson.class);
		}
		// Must finish before setData, since the list is read from the database right after.
		if (db.isReloadHowTosDBNecessary(data.getVersion())) {
			db.loadFromJson(data);
		}
		setData(db);

		searchText = (EditText) findViewById(R.id.searchText);
		searchText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Matches on description only: typing " Light " trims to "light" and matches "Low
				// Light"; empty text matches every item, since contains("") is true.
				resultList.clear();
				for (SubCategory subCat : allSubCategories) {
					if (subCat.getDescription().toLowerCase()
							.contains(searchText.getText().toString().trim().toLowerCase())) {
						resultList.add(subCat);
					}
				}
				populateListView(resultList);
			}

		});

		searchList = (ListView) findViewById(R.id.searchSubCatList);
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// The map comes from the adapter currently bound, so position refers to the
				// filtered rows.
				HashMap<String, Object> subcatMap = (HashMap<String, Object>) ((SimpleAdapter) parent
						.getAdapter()).getItem(position);
				// Names come from allSubCategories, so the full set is sent whatever the filter
				// shows.
				ArrayList<String> subcategoryNames = new ArrayList<String>();
				for (SubCategory subcat : allSubCategories) {
					subcategoryNames.add(subcat.getName());
				}

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						SubcategorySettingsActivity.class);
				intent.putExtra(
						SubcategorySettingsActivity.SUBCATEGORY_NAME_FILTER_PARAM,
						(String) subcatMap.get("name"));
				intent.putStringArrayListExtra(
						SubcategorySettingsActivity.SUBCATEGORY_NAMES,
						subcategoryNames);
				startActivity(intent);
			}
		});
	}

	public void setData(DatabaseDAO _db) {
		onDataReady(_db);
	}

	public void onDataReady(DatabaseDAO _db) {

		this.database = _db;
		// A null DAO leaves allSubCategories empty and the list unbound.
		if (database != null) {

			// The six posing names are passed as getSubCategories' second argument; the result
			// becomes the base for every search.
			allSubCategories = database.getSubCategories(
					null,
					Arrays.asList("posing_couples", "posing_men",
							"posing_women", "posing_children",
							"posing_groups", "posing_wedding"));
			populateListView(allSubCategories);
		}

	}

	/**
	 * Builds a fresh list of maps and a new adapter on each call, replacing the adapter field and
	 * the list's adapter.
	 */
	private void populateListView(List<SubCategory> subCategories) {
		final List<HashMap<String, Object>> resultList = new ArrayList<HashMap<String, Object>>();

		for (SubCategory s : subCategories) {
			HashMap<String, Object> settingMap = new HashMap<String, Object>();
			settingMap.put("image", s.getImageName());
			settingMap.put("name", s.getName());
			settingMap.put("description", s.getDescription());
			resultList.add(settingMap);
		}

		String[] from = new String[] { "image", "name", "description" };
		int[] to = new int[] { R.id.subcatImage, R.id.subcatName,
				R.id.subcatDescription };

		adapter = new SimpleAdapter(getApplicationContext(), resultList,
				R.layout.subcategory_search_list_detail, from, to);

		ListView listView = (ListView) findViewById(R.id.searchSubCatList);
		listView.setAdapter(adapter);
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
