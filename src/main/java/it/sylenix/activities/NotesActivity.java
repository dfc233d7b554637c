/*
 * Lists the notes of one subcategory and lets the user add, edit and delete them. The subcategory
 * name from the intent drives both the title, taken from the subcategory's description, and the
 * notes query in onDataReady. Add and edit open AddNoteActivity for a result, and a return with
 * either request code rebuilds the whole list from the database through onDataReady, reusing the
 * DAO opened in onCreate. A long press asks for confirmation, then deletes the note in the
 * database and drops its row from the in-memory list without a reload.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import it.sylenix.data.DatabaseDAO;
import it.sylenix.data.Note;
import it.sylenix.data.SubCategory;
import it.sylenix.photographerlibrary.R;
import it.sylenix.utils.EasyTracker;
import it.sylenix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotesActivity extends Activity {
	public static String SUBCATEGORY_NAME_FILTER_PARAM = "SUBCATEGORY_NAME_FILTER_PARAM";
	public static String SUBCATEGORY_DESCRIPTION_FILTER_PARAM = "SUBCATEGORY_DESCRIPTION_FILTER_PARAM";
	/**
	 * Request codes for AddNoteActivity; onActivityResult treats both the same way.
	 */
	public static int ADD_NOTE = 1;
	public static int EDIT_NOTE = 2;
	private DatabaseDAO database = null;
	private String subCategoryNameFilter = "";
	private String subCategoryDescrFilter = "";

	@Override
	protected void onResume() {
		super.onResume();
		Utils.setContext(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.notes);

		Intent i = getIntent();
		subCategoryNameFilter = i.getStringExtra(SUBCATEGORY_NAME_FILTER_PARAM);
		subCategoryDescrFilter = i
				.getStringExtra(SUBCATEGORY_DESCRIPTION_FILTER_PARAM);

		Button addNote = (Button) findViewById(R.id.btnAddNote);
		addNote.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), AddNoteActivity.class);
				intent.putExtra(AddNoteActivity.SUBCATEGORY_NAME_FILTER_PARAM,
						subCategoryNameFilter);
				startActivityForResult(intent, ADD_NOTE);
			}
		});

		DatabaseDAO db = new DatabaseDAO(getApplicationContext());
		setData(db, subCategoryNameFilter);

	}

	/**
	 * Forwards unchanged to onDataReady.
	 */
	public void setData(DatabaseDAO _db, String subCategoryNameFilter) {
		onDataReady(_db, subCategoryNameFilter);
	}

	/**
	 * Builds a new list, adapter and listeners on every call, so the handlers always close over
	 * the current resultList and adapter.
	 */
	public void onDataReady(DatabaseDAO _db, String subCategoryNameFilter) {
		this.database = _db;

		// recupero nome e descrizione della subcaterogy a cui si riferiscono le
		// note
		SubCategory subCategory = database.getSubCategory(subCategoryNameFilter);

		// setto il titolo della pagina
		TextView descr = (TextView) this.findViewById(R.id.description_view);
		// The title shows the subcategory's description, not its name.
		descr.setText(subCategory.getDescription());

		// recupero le note di quella subcategory
		List<Note> notes = database.getNotes(subCategoryNameFilter);
		final List<HashMap<String, Object>> resultList = new ArrayList<HashMap<String, Object>>();

		// preparo la lista dei risultati
		for (Note n : notes) {
			HashMap<String, Object> settingMap = new HashMap<String, Object>();
			// The click handlers cast "id" back to Integer, so the value stored here must box to
			// Integer.
			settingMap.put("id", n.getId());
			settingMap.put("subCategoryName", subCategory.getName());
			settingMap.put("subCategoryDescription",
					subCategory.getDescription());
			settingMap.put("note", n.getNote());
			resultList.add(settingMap);
		}

		// Keys and view ids pair by index, so all four values appear in each note_list_detail row.
		String[] from = new String[] { "id", "subCategoryName",
				"subCategoryDescription", "note" };
		int[] to = new int[] { R.id.noteId, R.id.noteSubCategoryName,
				R.id.noteSubCategoryDescription, R.id.noteDescription };

		final SimpleAdapter adapter = new SimpleAdapter(
				getApplicationContext(), resultList,
				R.layout.note_list_detail, from, to);

		ListView listView = (ListView) findViewById(R.id.notesList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				@SuppressWarnings("unchecked")
				HashMap<String, Object> settingMap = (HashMap<String, Object>) ((SimpleAdapter) parent
						.getAdapter()).getItem(position);

				// Unboxes the stored Integer for the intent extra.
				int noteId = (Integer) settingMap.get("id");
				String subCategoryName = (String) settingMap
						.get("subCategoryName");
				String note = (String) settingMap.get("note");

				// Edit sends the note's id and text besides the subcategory name; the add button
				// sends only the name.
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						AddNoteActivity.class);
				intent.putExtra(AddNoteActivity.SUBCATEGORY_NAME_FILTER_PARAM,
						subCategoryName);
				intent.putExtra(AddNoteActivity.NOTE_ID_PARAM, noteId);
				intent.putExtra(AddNoteActivity.NOTE_PARAM, note);
				startActivityForResult(intent, EDIT_NOTE);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long arg3) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> settingMap = (HashMap<String, Object>) ((SimpleAdapter) parent
						.getAdapter()).getItem(position);

				// Declared final, as is position, so the dialog's button listener can use them
				// after this method returns.
				final int noteId = (Integer) settingMap.get("id");
				new AlertDialog.Builder(NotesActivity.this)
						.setMessage(
								NotesActivity.this
										.getString(R.string.delete_the_note))
						.setCancelable(false)
						.setPositiveButton(
								NotesActivity.this.getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									// Removing by position works because resultList is the
									// adapter's backing list in the same order: with notes A, B,
									// C, a long press on B at position 1 deletes B's id and leaves
									// A, C shown.
									public void onClick(
											DialogInterface dialog, int id) {
										// delete note on the DB
										database.deleteNote(noteId);
										// remove note from the list
										resultList.remove(position);
										adapter.notifyDataSetChanged();
									}
								})
						.setNegativeButton(
								NotesActivity.this.getString(R.string.no), null)
						.show();

				// Returning true consumes the long press, so the normal click that opens the
				// editor does not also fire.
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked, so a cancelled add or edit also reloads the list.
		if (requestCode == ADD_NOTE || requestCode == EDIT_NOTE) {
			onDataReady(database, subCategoryNameFilter);
		}
		super.onActivityResult(requestCode, resultCode, data);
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
