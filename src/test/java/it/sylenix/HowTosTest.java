/*
 * Robolectric tests for the how-tos, poses and settings screens, run through the statically
 * imported Screens helpers and DatabaseDAO. A category gallery is opened with a rotary-knob step.
 * Clicking an item leads to the subcategory grid, then to a subcategory's settings screen and its
 * editor. The static helpers build the intents, read adapters and simulate swipes, and NewsTest
 * reuses gallery and items. Tests that open settings directly call loadHowTos first so that the
 * how-tos data exists. The counts and names asserted here come from that loaded data: 11
 * subcategories, 3 of them under landscapes.
 */
package it.sylenix;

import static it.sylenix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.sylenix.activities.CategoryActivity;
import it.sylenix.activities.ChangeSettingsActivity;
import it.sylenix.activities.DisplayText;
import it.sylenix.activities.ImageAdapterSwipe;
import it.sylenix.activities.InfiniteGallery;
import it.sylenix.activities.NotesActivity;
import it.sylenix.activities.SubCategoryActivity;
import it.sylenix.activities.SubcategorySettingsActivity;
import it.sylenix.data.DataJson;
import it.sylenix.data.DatabaseDAO;
import it.sylenix.data.ImageData;
import it.sylenix.data.Settings;
import it.sylenix.data.SubCategory;
import it.sylenix.photographerlibrary.R;
import it.sylenix.rotaryknob.RotaryKnobView;

@RunWith(RobolectricTestRunner.class)
public class HowTosTest {

	/**
	 * Starts CategoryActivity for the given knob step and blocks until the gallery reports itself
	 * enabled. Callers read counts and items only after this, so they see whatever the gallery
	 * holds once it has enabled itself.
	 */
	static InfiniteGallery gallery(int rotaryItem) throws InterruptedException {
		Intent intent = new Intent(app(), CategoryActivity.class).putExtra(CategoryActivity.PARAM_ROTARY_ITEM_SELECTED, rotaryItem);
		final CategoryActivity categories = start(CategoryActivity.class, intent);
		final InfiniteGallery gallery = (InfiniteGallery) categories.findViewById(R.id.main_gallery);
		waitUntil(() -> gallery.isEnabled());
		return gallery;
	}

	/**
	 * The cast throws ClassCastException if the gallery uses another adapter. The list keeps
	 * adapter order, which is why the how-tos test searches it by name instead of assuming a
	 * position.
	 */
	static List<ImageData> items(InfiniteGallery gallery) {
		return ((ImageAdapterSwipe) gallery.getAdapter()).getImageDataList();
	}

	/**
	 * The first argument is the subcategory to show, and the varargs are the ordered names the
	 * screen can swipe through. For example, ("waterfall", "night_sky", "sunset", "waterfall")
	 * opens waterfall as the last of three. The array is copied into an ArrayList because
	 * putStringArrayListExtra takes that type.
	 */
	static SubcategorySettingsActivity settingsOf(String subCategory, String... names) {
		Intent intent = new Intent(app(), SubcategorySettingsActivity.class)
				.putExtra(SubcategorySettingsActivity.SUBCATEGORY_NAME_FILTER_PARAM, subCategory)
				.putStringArrayListExtra(SubcategorySettingsActivity.SUBCATEGORY_NAMES, new ArrayList<String>(Arrays.asList(names)));
		return start(SubcategorySettingsActivity.class, intent);
	}

	/**
	 * Collects the settingName label of every row in display order. Tests compare whole lists, so
	 * both row order and row presence matter.
	 */
	static List<String> rowNames(SubcategorySettingsActivity settings) {
		ListView list = (ListView) settings.findViewById(R.id.settingsList);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < count(list); i++) {
			names.add(rowText(list, i, R.id.settingName));
		}
		return names;
	}

	@Test
	public void howTosReachASubcategorysSettingsFromTheGallery() throws Exception {
		// The scan below assumes a "landscapes" item exists; without one, get runs past the end
		// and throws IndexOutOfBoundsException.
		InfiniteGallery gallery = gallery(RotaryKnobView.MENU_STEP_HOW_TOS);
		assertEquals(3, count(gallery));
		int landscapes = 0;
		while (!items(gallery).get(landscapes).getName().equals("landscapes")) {
			landscapes++;
		}
		click(gallery, landscapes);
		// The gallery click must launch the grid with the category filter. The test then starts
		// that same intent itself to continue.
		Intent toGrid = started((android.app.Activity) gallery.getContext(), SubCategoryActivity.class);
		assertEquals("landscapes", toGrid.getStringExtra(SubCategoryActivity.CATEGORY_NAME_FILTER_PARAM));

		SubCategoryActivity grid = start(SubCategoryActivity.class, toGrid);
		GridView gridView = (GridView) grid.findViewById(R.id.gridview);
		assertEquals(3, count(gridView));
		// The tips text reaches the WebView through loadDataWithBaseURL, so the shadow's last call
		// holds the full HTML and its base URL.
		ShadowWebView tips = shadowOf((android.webkit.WebView) grid.findViewById(R.id.infoView));
		String page = tips.getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("golden hour") && page.contains("#C3D4CC"));
		// Cuts the inline script from the first "$(document)" to the last "</script>" and checks
		// bracket balance. The first replaceAll keeps only "{" and "(", the second only "}" and
		// ")", so "f(){}" gives 2 and 2. Only the totals are compared, not nesting order, and the
		// script itself is the failure message.
		String script = page.substring(page.indexOf("$(document)"), page.lastIndexOf("</script>"));
		assertEquals(script, script.replaceAll("[^{(]", "").length(), script.replaceAll("[^})]", "").length());
		assertEquals("file:///android_asset/", tips.getLastLoadDataWithBaseURL().baseUrl);
		// The greedy leading ".*" makes the group capture the src of the last script tag. Opening
		// it from assets throws IOException if the file is not bundled. With no such tag, the page
		// is returned unchanged and the open fails.
		app().getAssets().open(page.replaceAll("(?s).*<script src=\"([^\"]+)\".*", "$1")).close();

		click(gridView, 1); // ordered by description: Night sky, Sunset, Waterfall
		SubcategorySettingsActivity settings = follow(grid, SubcategorySettingsActivity.class);
		assertEquals("Sunset", text(settings, R.id.description_view));
		assertEquals(Arrays.asList("Description", "Mode", "Aperture", "Shutter speed", "ISO", "Tripod", "My notes"), rowNames(settings));
		// Opening a subcategory's settings also writes the LCD texts into default shared
		// preferences: the main entry becomes the description, and DISPLAY_TEXT_4 gets the value
		// f/11.
		assertEquals("Sunset", PreferenceManager.getDefaultSharedPreferences(app()).getString(DisplayText.DISPLAY_TEXT_MAIN, ""));
		assertEquals("f/11", PreferenceManager.getDefaultSharedPreferences(app()).getString(DisplayText.DISPLAY_TEXT_4, ""));
	}

	@Test
	public void posesListOnlyThePosesCategories() throws Exception {
		InfiniteGallery gallery = gallery(RotaryKnobView.MENU_STEP_POSES);
		// Only two categories appear for the poses step, and each must be of data type POSES with
		// a "posing_" name.
		assertEquals(2, count(gallery));
		for (ImageData item : items(gallery)) {
			assertEquals("POSES", item.getDataType());
			assertTrue(item.getName().startsWith("posing_"));
		}
	}

	@Test
	public void editingThenRestoringSettings() throws Exception {
		loadHowTos();
		SubcategorySettingsActivity settings = settingsOf("sunset", "sunset");
		ImageView edit = (ImageView) settings.findViewById(R.id.btnEditSettings);
		// Sunset starts unpersonalized, so the button shows the plain edit drawable.
		assertEquals(R.drawable.edit, shadowOf(edit.getDrawable()).getCreatedFromResId());

		edit.performClick();
		// The editor is launched for a result. The test starts it from the recorded intent, and
		// returnTo later hands the editor's result back, after save has finished it.
		Intent toEditor = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals("sunset", toEditor.getStringExtra(NotesActivity.SUBCATEGORY_NAME_FILTER_PARAM));
		ChangeSettingsActivity editor = start(ChangeSettingsActivity.class, toEditor);
		assertEquals("1/250", ((EditText) editor.findViewById(R.id.editShutterSpeed)).getText().toString());
		((EditText) editor.findViewById(R.id.editShutterSpeed)).setText("1/30");
		((Spinner) editor.findViewById(R.id.spinnerFilter)).setSelection(0); // codes in order: B, N
		editor.findViewById(R.id.btnSaveSettings).performClick();
		assertTrue(editor.isFinishing());
		// Returning makes the settings screen refresh. Its icon switches to edited, and the
		// Polarizing filter row appears because the chosen filter is not the N code.
		returnTo(settings, toEditor, editor);

		assertEquals(R.drawable.edited, shadowOf(edit.getDrawable()).getCreatedFromResId());
		assertTrue(rowNames(settings).contains("Polarizing filter"));
		// The database holds the edit. The mode and tripod fields, left untouched in the editor,
		// keep the values the loaded data gave sunset.
		Settings saved = new DatabaseDAO(app()).getSettings("sunset");
		assertTrue(saved.isPersonalized());
		assertEquals("1/30", saved.getShutterSpeed());
		assertEquals("A/Av", saved.getPriorityMode());
		assertEquals("P", saved.getTripodRequired());

		// A second editor round shows the saved 1/30, and restoring puts back the loaded 1/250 and
		// the plain edit icon.
		edit.performClick();
		Intent again = shadowOf(settings).getNextStartedActivityForResult().intent;
		ChangeSettingsActivity restorer = start(ChangeSettingsActivity.class, again);
		assertEquals("1/30", ((EditText) restorer.findViewById(R.id.editShutterSpeed)).getText().toString());
		restorer.findViewById(R.id.btnRestoreSettings).performClick();
		returnTo(settings, again, restorer);
		assertEquals(R.drawable.edit, shadowOf(edit.getDrawable()).getCreatedFromResId());
		assertEquals("1/250", new DatabaseDAO(app()).getSettings("sunset").getShutterSpeed());
	}

	/**
	 * Scans the content view's children from last to first, so the most recently added visible
	 * ShowcaseView wins. Returns null when none is shown.
	 */
	static ShowcaseView help(android.app.Activity screen) {
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
		for (int i = content.getChildCount() - 1; i >= 0; i--) {
			if (content.getChildAt(i) instanceof ShowcaseView && content.getChildAt(i).isShown()) {
				return (ShowcaseView) content.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void helpOverlayShowsOnTheFirstVisitOnly() throws Exception {
		// Both galleries open within one test, so the first visit's record still holds for the
		// second, which must not show the overlay.
		InfiniteGallery first = gallery(RotaryKnobView.MENU_STEP_HOW_TOS);
		assertNotNull(help((android.app.Activity) first.getContext()));
		InfiniteGallery second = gallery(RotaryKnobView.MENU_STEP_HOW_TOS);
		assertNull(help((android.app.Activity) second.getContext()));

		SubcategorySettingsActivity settings = settingsOf("sunset", "sunset");
		for (int step = 0; step < 3; step++) { // the list, the edit button, the picture
			help(settings).hide();
			// Idling the main looper for two seconds lets whatever the screen schedules after a
			// hide run before the next lookup. If help returned null, the next hide would throw
			// NullPointerException.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		}
		assertNull(help(settings));
		// After the three steps, no overlay remains, and a fresh settings screen shows none
		// either.
		assertNull(help(settingsOf("sunset", "sunset")));
	}

	@Test
	public void reloadIsNeededOnlyForANewerDumpOrAnotherLanguage() {
		DatabaseDAO db = new DatabaseDAO(app());
		// A database with nothing recorded always needs a reload.
		assertTrue(db.isReloadHowTosDBNecessary(1));
		db.loadFromJson(new DataJson());
		assertTrue("version 0 never suppresses a reload", db.isReloadHowTosDBNecessary(1));
		// Once version 1 is recorded, only a larger dump version asks for a reload: 1 gives false,
		// 2 gives true.
		db.updateHowTosVersion(1);
		assertFalse(db.isReloadHowTosDBNecessary(1));
		assertTrue(db.isReloadHowTosDBNecessary(2));
		java.util.Locale before = java.util.Locale.getDefault();
		try {
			// Locale.setDefault is JVM-wide and is restored in finally. The first check under the
			// new language returns true, and the second false, so the first check records the
			// language.
			java.util.Locale.setDefault(java.util.Locale.ITALY);
			assertTrue(db.isReloadHowTosDBNecessary(1));
			assertFalse(db.isReloadHowTosDBNecessary(1));
		} finally {
			java.util.Locale.setDefault(before);
		}
	}

	@Test
	public void subcategoryFilterCombinesCategoryAndExclusions() throws Exception {
		loadHowTos();
		DatabaseDAO db = new DatabaseDAO(app());
		// Null arguments apply no filter, and all 11 subcategories return.
		assertEquals(11, db.getSubCategories(null, null).size());
		assertEquals(3, db.getSubCategories("landscapes", null).size());
		// The category filter and the exclusion list combine, so excluding the only requested
		// category leaves nothing.
		assertEquals(0, db.getSubCategories("landscapes", Arrays.asList("landscapes")).size());
		for (SubCategory s : db.getSubCategories(null, Arrays.asList("posing_couples", "posing_women"))) {
			assertFalse(s.getCategoryName().startsWith("posing_"));
		}
		// Excluding the two posing categories leaves 7 of 11, so 4 subcategories belong to them.
		assertEquals(7, db.getSubCategories(null, Arrays.asList("posing_couples", "posing_women")).size());
	}

	@Test
	public void settingsRowsShowOnlyWhatTheSubcategoryNeeds() throws Exception {
		loadHowTos();
		// Waterfall shows both the Tripod and Polarizing filter rows, while outdoor_portrait has
		// neither.
		assertEquals(Arrays.asList("Description", "Mode", "Aperture", "Shutter speed", "ISO", "Tripod", "Polarizing filter", "My notes"),
				rowNames(settingsOf("waterfall", "waterfall")));
		assertEquals(Arrays.asList("Description", "Mode", "Aperture", "Shutter speed", "ISO", "My notes"),
				rowNames(settingsOf("outdoor_portrait", "outdoor_portrait")));
		// After blank values, including one passed as a single space, and N codes are saved, every
		// row but My notes disappears, so a blank counts as empty.
		new DatabaseDAO(app()).updatePersonalSetting("outdoor_portrait", "", " ", "", "", "", "N", "N");
		assertEquals(Arrays.asList("My notes"), rowNames(settingsOf("outdoor_portrait", "outdoor_portrait")));
	}

	/**
	 * Sends down, move and up with one shared down time at y = 50, so they form one gesture. It
	 * covers 290 pixels in 40 ms for the values used below.
	 */
	static void fling(View image, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	@Test
	public void swipingWrapsAroundTheSubcategories() throws Exception {
		loadHowTos();
		SubcategorySettingsActivity last = settingsOf("waterfall", "night_sky", "sunset", "waterfall");
		// A right-to-left fling on the last name, waterfall, wraps to the first, night_sky. The
		// current screen finishes instead of stacking.
		fling(last.findViewById(R.id.settingImage), 300, 10);
		assertEquals("night_sky", started(last, SubcategorySettingsActivity.class).getStringExtra(SubcategorySettingsActivity.SUBCATEGORY_NAME_FILTER_PARAM));
		assertTrue(last.isFinishing());

		SubcategorySettingsActivity first = settingsOf("night_sky", "night_sky", "sunset", "waterfall");
		// A left-to-right fling on the first name wraps back to the last one.
		fling(first.findViewById(R.id.settingImage), 10, 300);
		assertEquals("waterfall", started(first, SubcategorySettingsActivity.class).getStringExtra(SubcategorySettingsActivity.SUBCATEGORY_NAME_FILTER_PARAM));
	}
}
