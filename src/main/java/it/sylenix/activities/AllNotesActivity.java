/*
 * Lists every subcategory that has at least one note, together with its note count. Tapping a row
 * opens NotesActivity for that subcategory, and on return the list is rebuilt from the same DAO so
 * the counts stay current. When no subcategory has notes, a dialog tells the user, and either
 * dismissing or cancelling it closes the activity. The DAO created in onCreate is kept in a field
 * and closed in onDestroy.
 */
package it.sylenix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import it.sylenix.data.DatabaseDAO;
import it.sylenix.data.SingleSetting;
import it.sylenix.data.SubCategory;
import it.sylenix.photographerlibrary.R;
import it.sylenix.utils.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllNotesActivity extends Activity {

	/**
	 * Request code matched in onActivityResult to know when to refresh.
	 */
	private static int OPEN_NOTES = 1;
	private DatabaseDAO database = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_notes);

		DatabaseDAO db = new DatabaseDAO(this.getApplicationContext());
		// The loading runs on the calling thread, and the same method is reused later for
		// refreshes.
		onDataReady(db);
	}

	public void onDataReady(DatabaseDAO db) {

		database = db;

		TextView descr = (TextView) findViewById(R.id.description_view);
		descr.setText(getString(R.string.all_notes));

		List<SingleSetting> notesList = new ArrayList<SingleSetting>();
		// One getNotesCount query runs per subcategory, so the work grows with the number of
		// subcategories.
		List<SubCategory> subCategories = database.getSubCategories(null, null);

		for (SubCategory s : subCategories) {
			int notesCount = database.getNotesCount(s.getName());
			// Subcategories with no notes are left out of the list.
			if (notesCount > 0) {
				SingleSetting setting = new SingleSetting();
				setting.setSubCategoryName(s.getName());
				setting.setSubCategoryDescription(s.getDescription());
				setting.setName(s.getDescription());
				// For example, a count of 1 gives "1 " plus the singular string, and a count of 3
				// gives "3 " plus the plural string.
				setting.setValue("" + notesCount + " " + (notesCount > 1 ? getString(R.string.notes) : getString(R.string.note)));
				setting.setImageRes(R.drawable.notes_in_setting);
				notesList.add(setting);
			}
		}

		// The dialog does not stop the code below, so an empty adapter is still set behind it.
		if (notesList.size() == 0) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle(getString(R.string.notes)); // Set Alert dialog title here
			alert.setMessage(getString(R.string.no_notes_found)); // Message here				
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() { // Positive button
						public void onClick(DialogInterface dialog, int whichButton) {
							AllNotesActivity.this.finish();
						}
					});
			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					AllNotesActivity.this.finish();
				}
			});

			alert.show(); // Showing Alert Message
		}

		// SimpleAdapter binds by key, so from[i] fills view to[i]. The two subcategory keys also
		// carry the name and description to the click handler.
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (SingleSetting s : notesList) {
			HashMap<String, Object> settingMap = new HashMap<String, Object>();
			settingMap.put("image", s.getImageRes());
			settingMap.put("name", s.getName());
			settingMap.put("value", s.getValue());
			settingMap.put("subCategoryName", s.getSubCategoryName());
			settingMap.put("subCategoryDescription", s.getSubCategoryDescription());
			data.add(settingMap);
		}

		String[] from = new String[] { "image", "name", "value", "subCategoryName", "subCategoryDescription" };
		int[] to = new int[] { R.id.settingImage, R.id.settingName, R.id.settingValue, R.id.subCategoryName, R.id.subCategoryDescription };

		SimpleAdapter adapter = new SimpleAdapter(this.getApplicationContext(), data, R.layout.all_notes_list_detail, from, to);
		ListView listView = (ListView) findViewById(R.id.notesList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> settingMap = (HashMap<String, Object>) (((SimpleAdapter) parent.getAdapter()).getItem(position));
				if (settingMap != null) {
					Intent intent = new Intent();
					intent.setClass(AllNotesActivity.this.getApplicationContext(), NotesActivity.class);
					intent.putExtra(NotesActivity.SUBCATEGORY_NAME_FILTER_PARAM, (String) settingMap.get("subCategoryName"));
					intent.putExtra(NotesActivity.SUBCATEGORY_DESCRIPTION_FILTER_PARAM, (String) settingMap.get("subCategoryDescription"));
					// Started for a result so that returning from note editing triggers a refresh.
					startActivityForResult(intent, OPEN_NOTES);
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == OPEN_NOTES) {
			// A fresh adapter replaces the old one. If all notes were deleted meanwhile, the empty
			// dialog appears again.
			onDataReady(database);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		if (database != null) {
			// Closes the DAO opened in onCreate, which every refresh has reused.
			database.closeDb();
		}
		super.onDestroy();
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

}
