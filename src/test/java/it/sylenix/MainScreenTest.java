package it.sylenix;

import static it.sylenix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.vending.licensing.util.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import it.sylenix.activities.AllNotesActivity;
import it.sylenix.activities.CategoryActivity;
import it.sylenix.activities.Constants;
import it.sylenix.activities.DisplayText;
import it.sylenix.activities.NewsSourcesActivity;
import it.sylenix.activities.PhotographerActivity;
import it.sylenix.functions.FunctionsListActivity;
import it.sylenix.photographerlibrary.R;
import it.sylenix.rotaryknob.RotaryKnobView;
import it.sylenix.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void nothingBought() {
		Constants.ownedSkus.clear();
		for (String sku : new String[] { "full_app", "ad_banner_remover", "dof_calculator", "exp_calculator", "timelapse_calculator" }) {
			IabHelper.setBought(sku, false);
		}
	}

	@Test
	public void selectingKnobItemsOpensTheirScreens() {
		PhotographerActivity main = start(PhotographerActivity.class);
		RotaryKnobView knob = (RotaryKnobView) main.findViewById(R.id.rotaryKnob);
		int[] galleries = { RotaryKnobView.MENU_STEP_HOW_TOS, RotaryKnobView.MENU_STEP_TUTORIALS, RotaryKnobView.MENU_STEP_POSES };
		for (int item : galleries) {
			knob.setActualStep(item);
			assertEquals(item, started(main, CategoryActivity.class).getIntExtra(CategoryActivity.PARAM_ROTARY_ITEM_SELECTED, -1));
		}
		knob.setActualStep(RotaryKnobView.MENU_STEP_FUNCTIONS);
		started(main, FunctionsListActivity.class);
		knob.setActualStep(RotaryKnobView.MENU_STEP_NOTES);
		started(main, AllNotesActivity.class);
		knob.setActualStep(RotaryKnobView.MENU_STEP_NEWS);
		started(main, NewsSourcesActivity.class);
	}

	@Test
	public void lcdShowsTheSavedTextsAndTheItemUnderTheKnob() {
		DisplayText saved = new DisplayText();
		saved.setDisplayTextMain("DOF");
		saved.setDisplayLabel1("HYP");
		saved.setDisplayText1("10.47m");
		Utils.saveDisplayTexts(saved, app());
		PhotographerActivity main = start(PhotographerActivity.class);
		assertEquals("DOF", text(main, R.id.displayTextMain));
		assertEquals("HYP", text(main, R.id.displayLabel1));
		assertEquals("10.47m", text(main, R.id.displayText1));

		View knob = main.findViewById(R.id.rotaryKnob);
		long t = SystemClock.uptimeMillis();
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 0, 0));
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 100, 0));
		String over = RotaryKnobView.getRotaryName(((RotaryKnobView) knob).getActualStep());
		assertEquals(over, text(main, R.id.displayTextMain));
		assertEquals("", text(main, R.id.displayText1));
		assertNull("turning opens nothing", shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void buyRequestIsAnsweredUnpaid() {
		PhotographerActivity main = start(PhotographerActivity.class);
		idle();
		ViewGroup banner = (ViewGroup) main.findViewById(R.id.linearLayoutAdBanner);
		ImageView removeAds = (ImageView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
		assertEquals(R.drawable.remove_ads, shadowOf(removeAds.getDrawable()).getCreatedFromResId());

		removeAds.performClick();
		Intent buy = started(main, PhotographerActivity.class);
		assertTrue(buy.getBooleanExtra(Constants.BUY_SOMETHING_PARAMETER, false));
		assertEquals("ad_banner_remover", buy.getStringExtra(Constants.BUY_SKU_PARAMETER));

		start(PhotographerActivity.class, buy);
		assertEquals(main.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
		assertFalse(Constants.ownedSkus.get("ad_banner_remover"));
		assertFalse(Utils.isOwnedFunction("ad_banner_remover", false));
	}

	@Test
	public void noBannerOnceTheAdsAreRemoved() {
		IabHelper.setBought("ad_banner_remover", true);
		PhotographerActivity main = start(PhotographerActivity.class);
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.linearLayoutAdBanner)).getChildCount());
	}
}
