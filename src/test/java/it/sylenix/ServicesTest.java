/*
 * Checks the options menu that the main screen and the categories screen share. Search opens the
 * search screen; share and contact us each start a chooser wrapping a send intent with fixed
 * extras. The first test turns the rotary knob to the how-tos and waits for the categories
 * screen's background load, then repeats the menu check there. The second searches on a fresh
 * database and checks how the filter matches and what it passes to the settings screen.
 */
package it.sylenix;

import static it.sylenix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.sylenix.activities.CategoryActivity;
import it.sylenix.activities.PhotographerActivity;
import it.sylenix.activities.SearchSubCategoryActivity;
import it.sylenix.activities.SubcategorySettingsActivity;
import it.sylenix.photographerlibrary.R;
import it.sylenix.rotaryknob.RotaryKnobView;
import it.sylenix.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	@Test
	public void menusSearchShareAndContactUsFromTheMainScreenAndAfterTheFirstLoad() throws Exception {
		PhotographerActivity main = start(PhotographerActivity.class);
		menuWorks(main);

		((RotaryKnobView) main.findViewById(R.id.rotaryKnob)).setActualStep(RotaryKnobView.MENU_STEP_HOW_TOS);
		CategoryActivity categories = follow(main, CategoryActivity.class);
		// The gallery is enabled only after the categories screen's background load finishes, so
		// the looper is polled until it is.
		waitUntil(() -> categories.findViewById(R.id.main_gallery).isEnabled());
		menuWorks(categories);
	}

	@Test
	public void searchFromTheMainScreenOnAFreshInstallNarrowsTheHowTosAndOpensTheSettings() {
		PhotographerActivity main = start(PhotographerActivity.class);
		shadowOf(main).clickMenuItem(R.id.menu_search);
		SearchSubCategoryActivity search = follow(main, SearchSubCategoryActivity.class);
		ListView list = (ListView) search.findViewById(R.id.searchSubCatList);
		// Nothing has run the categories screen's load on this fresh install, yet the list already
		// holds the 7 how-tos.
		assertEquals("the how-tos, without the poses", 7, count(list));
		EditText text = (EditText) search.findViewById(R.id.searchText);
		// The filter is applied as the text changes, so the list is read again after each edit.
		text.setText("zzz");
		assertEquals(0, count((ListView) search.findViewById(R.id.searchSubCatList)));
		// A leading space and capitals still match both portrait rows, so the filter trims the
		// query and ignores case.
		text.setText(" PORTRAIT");
		list = (ListView) search.findViewById(R.id.searchSubCatList);
		assertEquals(2, count(list));
		assertEquals("Indoor portrait", rowText(list, 0, R.id.subcatDescription));
		assertEquals("Outdoor portrait", rowText(list, 1, R.id.subcatDescription));
		// Row 1 passes its name key and the whole list of 7 names, not only the 2 rows that
		// matched.
		click(list, 1);
		Intent toSettings = started(search, SubcategorySettingsActivity.class);
		assertEquals("outdoor_portrait", toSettings.getStringExtra(SubcategorySettingsActivity.SUBCATEGORY_NAME_FILTER_PARAM));
		assertEquals(7, toSettings.getStringArrayListExtra(SubcategorySettingsActivity.SUBCATEGORY_NAMES).size());
	}

	private static void menuWorks(Activity screen) {
		shadowOf(screen).clickMenuItem(R.id.menu_search);
		// Consumes the search start, so the next getNextStartedActivity returns the share chooser
		// instead.
		started(screen, SearchSubCategoryActivity.class);

		shadowOf(screen).clickMenuItem(R.id.menu_share);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the real share intent in EXTRA_INTENT, so the share's action and
		// extras are read from the inner intent.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Photographer", share.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals(screen.getString(R.string.app_description), share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The share text is share_text followed by the link on a new line.
		assertEquals(screen.getString(R.string.share_text) + "\n" + Utils.SHARE_LINK, share.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(screen).clickMenuItem(R.id.menu_contact_us);
		chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals("Contact us", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Contact us sends through ACTION_SENDTO with a mailto data URI, so only mail apps can
		// handle it.
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@vendor.example", mail.getDataString());
	}
}
