/*
 * Drives the notes feature through the app's own screens under Robolectric and checks the database
 * rows behind them. Before each test the bundled how-tos are loaded, so the "sunset" subcategory
 * exists. The first test goes from the empty all-notes screen, through sunset's settings, to its
 * notes screen. There it adds, edits and long-press deletes notes, then checks the count shown
 * back in settings and in the all-notes list. The other tests run the editor or DatabaseDAO
 * directly. write and save both run the editor; write also passes its result back to the notes
 * screen before the test reads that screen's list again.
 */
package it.sylenix;

import static it.sylenix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import it.sylenix.activities.AddNoteActivity;
import it.sylenix.activities.AllNotesActivity;
import it.sylenix.activities.NotesActivity;
import it.sylenix.activities.SubcategorySettingsActivity;
import it.sylenix.data.DatabaseDAO;
import it.sylenix.photographerlibrary.R;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

	@Before
	public void bundledData() {
		// Runs before every test so the screens started on "sunset" find that how-to and its
		// description in the database.
		loadHowTos();
	}

	/**
	 * Opens the editor from the intent the notes screen asked to start, types the text and saves.
	 * It then hands the editor's result code and intent back to notes, as onActivityResult would
	 * get them. returnTo asserts the editor is finishing, so saving must finish it.
	 */
	static void write(NotesActivity notes, Intent toEditor, String text) {
		AddNoteActivity editor = start(AddNoteActivity.class, toEditor);
		((EditText) editor.findViewById(R.id.editNote)).setText(text);
		editor.findViewById(R.id.btnSaveNote).performClick();
		returnTo(notes, toEditor, editor);
	}

	/**
	 * Opens settings filtered to "sunset", with a name list holding only that one name.
	 */
	static SubcategorySettingsActivity sunsetSettings() {
		return start(SubcategorySettingsActivity.class, new Intent(app(), SubcategorySettingsActivity.class)
				.putExtra(SubcategorySettingsActivity.SUBCATEGORY_NAME_FILTER_PARAM, "sunset")
				.putStringArrayListExtra(SubcategorySettingsActivity.SUBCATEGORY_NAMES, new ArrayList<String>(Arrays.asList("sunset"))));
	}

	@Test
	public void addEditAndDeleteNotesThroughTheScreens() {
		// No notes exist yet, so the all-notes screen shows a dialog instead of a list, and its
		// positive button finishes the screen.
		AllNotesActivity none = start(AllNotesActivity.class);
		AlertDialog noNotes = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(none.getString(R.string.no_notes_found), shadowOf(noNotes).getMessage().toString());
		noNotes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(none.isFinishing());

		SubcategorySettingsActivity settings = sunsetSettings();
		ListView rows = (ListView) settings.findViewById(R.id.settingsList);
		// The notes row is the last row of the settings list, and its value reads "<count> - click
		// here": 0 before any note is written.
		int notesRow = count(rows) - 1;
		assertEquals("0 - click here", rowText(rows, notesRow, R.id.settingValue));
		click(rows, notesRow);
		// Clicking the row only records a start for a result; the test builds NotesActivity itself
		// from that intent and keeps the intent so returnTo can match the result to it later.
		Intent toNotes = shadowOf(settings).getNextStartedActivityForResult().intent;
		NotesActivity notes = start(NotesActivity.class, toNotes);
		assertEquals("Sunset", text(notes, R.id.description_view));

		notes.findViewById(R.id.btnAddNote).performClick();
		// Each press of Add starts the editor for a result, and write opens it from that recorded
		// intent.
		write(notes, shadowOf(notes).getNextStartedActivityForResult().intent, "Bring a graduated filter");
		notes.findViewById(R.id.btnAddNote).performClick();
		write(notes, shadowOf(notes).getNextStartedActivityForResult().intent, "Wait for the clouds");
		ListView list = (ListView) notes.findViewById(R.id.notesList);
		assertEquals(2, count(list));
		// Newest notes come first: the second note written sits at row 0 and the first at row 1.
		assertEquals("Wait for the clouds", rowText(list, 0, R.id.noteDescription));

		// Row 1 is the first note, so the editor receives "Bring a graduated filter" in
		// NOTE_PARAM; saving new text replaces that note in place at row 1.
		click(list, 1);
		Intent toEdit = shadowOf(notes).getNextStartedActivityForResult().intent;
		assertEquals("Bring a graduated filter", toEdit.getStringExtra(AddNoteActivity.NOTE_PARAM));
		write(notes, toEdit, "Bring a ND filter");
		list = (ListView) notes.findViewById(R.id.notesList);
		assertEquals("Bring a ND filter", rowText(list, 1, R.id.noteDescription));

		// A real long press on the first row: held for a second, then lifted.
		shadowOf(notes).clearNextStartedActivities();
		// Lets pending layout run, so row 0 exists as a child view with a height before its middle
		// is taken as the touch point.
		idle();
		float y = list.getChildAt(0).getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// Both events share the down time, so they form one gesture. The one-second pause before
		// the up event is longer than Android's long-press timeout, so the list reads it as a long
		// press.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull("the press opens no editor", shadowOf(notes).getNextStartedActivity());
		AlertDialog delete = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(notes.getString(R.string.delete_the_note), shadowOf(delete).getMessage().toString());
		// Confirming removes row 0, "Wait for the clouds", which leaves the edited note as the
		// only row.
		delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, count(list));
		assertEquals("Bring a ND filter", rowText(list, 0, R.id.noteDescription));

		// Finishing notes satisfies returnTo's isFinishing check; its result then reaches
		// settings, whose notes row now reads 1.
		notes.finish();
		returnTo(settings, toNotes, notes);
		assertEquals("1 - click here", rowText(rows, count(rows) - 1, R.id.settingValue));

		// The all-notes screen lists one row per subcategory that has notes, showing its display
		// name and a count: one note here gives "1 note".
		AllNotesActivity all = start(AllNotesActivity.class);
		ListView allList = (ListView) all.findViewById(R.id.notesList);
		assertEquals(1, count(allList));
		assertEquals("Sunset", rowText(allList, 0, R.id.settingName));
		assertEquals("1 note", rowText(allList, 0, R.id.settingValue));
		// Clicking a row opens the notes screen for that subcategory by its name key, "sunset",
		// not by its display name.
		click(allList, 0);
		assertEquals("sunset", shadowOf(all).getNextStartedActivityForResult().intent.getStringExtra(NotesActivity.SUBCATEGORY_NAME_FILTER_PARAM));
	}

	/**
	 * Opens the editor straight on "sunset" without going through the notes screen. A noteId above
	 * 0 makes it an edit of that row, with "old text" as the previous text; 0 makes a new note.
	 * Every save must finish the editor, even when nothing is stored.
	 */
	static void save(String text, int noteId) {
		Intent intent = new Intent(app(), AddNoteActivity.class).putExtra(AddNoteActivity.SUBCATEGORY_NAME_FILTER_PARAM, "sunset");
		if (noteId > 0) {
			intent.putExtra(AddNoteActivity.NOTE_ID_PARAM, noteId).putExtra(AddNoteActivity.NOTE_PARAM, "old text");
		}
		AddNoteActivity editor = start(AddNoteActivity.class, intent);
		((EditText) editor.findViewById(R.id.editNote)).setText(text);
		editor.findViewById(R.id.btnSaveNote).performClick();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void savingANoteHandlesEmptyTextAndMissingNotes() {
		// A DAO of the test's own reads back what the editor wrote.
		DatabaseDAO db = new DatabaseDAO(app());
		save("", 0);
		assertEquals("a new empty note saves nothing", 0, db.getNotesCount("sunset"));

		save("kept", 0);
		// It is the only "sunset" note, so index 0 is the one just saved.
		int id = db.getNotes("sunset").get(0).getId();
		// Saving empty text over an existing note deletes its row instead of storing an empty
		// note.
		save("", id);
		assertEquals("an emptied note is deleted", 0, db.getNotesCount("sunset"));

		// id now names a deleted row; the editor stores the text as a new note instead of failing,
		// so the count goes back to 1.
		save("back again", id);
		assertEquals("an edit of a missing note is saved as new", 1, db.getNotesCount("sunset"));
		assertEquals("back again", db.getNotes("sunset").get(0).getNote());
	}

	@Test
	public void noteCountIsPerSubcategory() {
		DatabaseDAO db = new DatabaseDAO(app());
		// Counts are kept per subcategory name: two notes for sunset, one for waterfall, and 0 for
		// a name with no notes or for null.
		db.createNote("sunset", "a");
		db.createNote("sunset", "b");
		db.createNote("waterfall", "c");
		assertEquals(2, db.getNotesCount("sunset"));
		assertEquals(1, db.getNotesCount("waterfall"));
		assertEquals(0, db.getNotesCount("night_sky"));
		assertEquals(0, db.getNotesCount(null));
	}
}
