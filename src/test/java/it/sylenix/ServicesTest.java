package it.sylenix;

import static it.sylenix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.sylenix.activities.SubCategoryActivity;
import it.sylenix.photographerlibrary.R;
import it.sylenix.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	@Test
	public void shareAndContactUsOpenTheirChoosers() {
		loadHowTos();
		SubCategoryActivity screen = start(SubCategoryActivity.class,
				new Intent(app(), SubCategoryActivity.class).putExtra(SubCategoryActivity.CATEGORY_NAME_FILTER_PARAM, "portraits"));

		shadowOf(screen).clickMenuItem(R.id.menu_share);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Photographer", share.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals(screen.getString(R.string.app_description), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(screen.getString(R.string.share_text) + "\n" + Utils.SHARE_LINK, share.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(screen).clickMenuItem(R.id.menu_contact_us);
		chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals("Contact us", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@vendor.example", mail.getDataString());
	}
}
