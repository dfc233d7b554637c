/*
 * Edits one note tied to a subcategory name. The intent carries that name, an optional id of an
 * existing note and its current text. On save, the editor text decides through DatabaseDAO whether
 * to create, update or delete the note, and then the activity closes. The DAO is opened in
 * onCreate and closed in onDestroy.
 */
package it.sylenix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import it.sylenix.data.DatabaseDAO;
import it.sylenix.photographerlibrary.R;
import it.sylenix.utils.EasyTracker;
import it.sylenix.utils.Utils;

public class AddNoteActivity extends Activity {

	public static String SUBCATEGORY_NAME_FILTER_PARAM = "SUBCATEGORY_NAME_FILTER_PARAM";
	public static String NOTE_ID_PARAM = "NOTE_ID_PARAM";
	public static String NOTE_PARAM = "NOTE_PARAM";

	private DatabaseDAO database = null;

	@Override
	protected void onResume() {
		super.onResume();
		// Hands this activity to Utils each time it comes back to the foreground.
		Utils.setContext(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_note);
		
		final Intent intent = this.getIntent();
		final String subCategoryNameFilter = intent.getStringExtra(SUBCATEGORY_NAME_FILTER_PARAM);
		// A missing id defaults to 0, and any id not above 0 is treated as a new note.
		final int noteId = intent.getIntExtra(NOTE_ID_PARAM, 0);
		final String note = intent.getStringExtra(NOTE_PARAM);
		// Only non-blank text is prefilled, and LinkMovementMethod lets links inside it be tapped.
		if (note != null && note.trim().length() > 0) {
			((TextView) findViewById(R.id.editNote)).setText(note);
			((TextView) findViewById(R.id.editNote)).setMovementMethod(LinkMovementMethod.getInstance());
		}

		database = new DatabaseDAO(getApplicationContext());
		View btnSave = findViewById(R.id.btnSaveNote);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text is not trimmed, so whitespace-only input counts as non-empty and is
				// saved.
				String note = ((TextView) findViewById(R.id.editNote)).getText().toString();
				// update note
				if (noteId > 0) {
					// user deleted all text, delete note in db
					if (note.length() == 0) {
						// Clearing all text of an existing note removes it.
						database.deleteNote(noteId);
					}
					// otherwise update note in db
					else if (note.length() > 0) {
						int ret = database.updateNote(noteId, note);
						// A result of 0 or less means no row was changed, so the text is stored as
						// a new note under the same subcategory instead of being lost.
						if (ret <= 0) {
							// note not found in db, add new note
							database.createNote(subCategoryNameFilter, note);
						}
					}
				}
				// saving new note
				else {
					// An empty new note is simply not saved.
					if (note.length() > 0) {
						database.createNote(subCategoryNameFilter, note);
					}
				}
				// Closes in every case, whether or not anything was written, and sets no result.
				finish();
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
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
