/*
 * Robolectric tests for the main screen and its RotaryKnobView. They check that knob steps open
 * their screens and that the LCD text views show saved DisplayText values or the name under the
 * knob. Other tests cover the ad banner's buy request and the LCD and banner layout after a
 * print-size calculation. nothingBought runs before each test and resets the static purchase state
 * in Constants and IabHelper. That state lives in statics, and one test here sets a SKU as bought.
 */
package it.sylenix;

import static it.sylenix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.vending.licensing.util.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import it.sylenix.activities.AllNotesActivity;
import it.sylenix.activities.CategoryActivity;
import it.sylenix.activities.Constants;
import it.sylenix.activities.DisplayText;
import it.sylenix.activities.NewsSourcesActivity;
import it.sylenix.activities.PhotographerActivity;
import it.sylenix.functions.FunctionsListActivity;
import it.sylenix.functions.printSize.PrintSizeActivity;
import it.sylenix.photographerlibrary.R;
import it.sylenix.rotaryknob.RotaryKnobView;
import it.sylenix.utils.Utils;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void nothingBought() {
		// Empties the owned map and marks every known SKU unbought, so that the earlier buy in
		// noBannerOnceTheAdsAreRemoved cannot hide the banner in a later test.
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
			// Setting the step alone launches the screen. The -1 default makes a missing extra
			// fail the comparison.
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
		// Texts saved before start are the ones the LCD shows.
		Utils.saveDisplayTexts(saved, app());
		PhotographerActivity main = start(PhotographerActivity.class);
		assertEquals("DOF", text(main, R.id.displayTextMain));
		assertEquals("HYP", text(main, R.id.displayLabel1));
		assertEquals("10.47m", text(main, R.id.displayText1));

		View knob = main.findViewById(R.id.rotaryKnob);
		long t = SystemClock.uptimeMillis();
		// A drag from (100, 0) to (200, 100) with no ACTION_UP turns the knob. The main LCD entry
		// then names the step now under it, the first value is cleared, and no screen opens.
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 0, 0));
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 100, 0));
		String over = RotaryKnobView.getRotaryName(((RotaryKnobView) knob).getActualStep());
		assertEquals(over, text(main, R.id.displayTextMain));
		assertEquals("", text(main, R.id.displayText1));
		assertNull("turning opens nothing", shadowOf(main).getNextStartedActivity());

		((RotaryKnobView) knob).setActualStep(RotaryKnobView.MENU_STEP_HOW_TOS);
		// Starts at radius r straight below the centre, 90 degrees with y pointing down, and moves
		// to 70 degrees. For a knob 200 wide, x = 100 and r = 50, so the move ends about 17.1
		// right and 47.0 down from the centre.
		float x = knob.getWidth() / 2f, y = knob.getHeight() / 2f, r = x / 2;
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, x, y + r, 0));
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_MOVE,
				x + r * (float) Math.cos(Math.toRadians(70)), y + r * (float) Math.sin(Math.toRadians(70)), 0));
		assertEquals("20 degrees back from the first item is still over it", RotaryKnobView.MENU_STEP_HOW_TOS, ((RotaryKnobView) knob).getActualStep());
	}

	@Test
	public void buyRequestIsAnsweredUnpaid() {
		PhotographerActivity main = start(PhotographerActivity.class);
		// idle lets pending main-thread work run, so the banner holds its remove-ads image before
		// the lookup.
		idle();
		ViewGroup banner = (ViewGroup) main.findViewById(R.id.linearLayoutAdBanner);
		ImageView removeAds = (ImageView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
		assertEquals(R.drawable.remove_ads, shadowOf(removeAds.getDrawable()).getCreatedFromResId());

		removeAds.performClick();
		Intent buy = started(main, PhotographerActivity.class);
		assertTrue(buy.getBooleanExtra(Constants.BUY_SOMETHING_PARAMETER, false));
		assertEquals("ad_banner_remover", buy.getStringExtra(Constants.BUY_SKU_PARAMETER));

		// Starting the buy intent in the test environment ends with the not-completed toast.
		start(PhotographerActivity.class, buy);
		assertEquals(main.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
		// assertFalse on the returned Boolean unboxes it, so the key must have been stored as
		// false; an absent key would throw NullPointerException.
		assertFalse(Constants.ownedSkus.get("ad_banner_remover"));
		assertFalse(Utils.isOwnedFunction("ad_banner_remover", false));
	}

	/**
	 * NATIVE graphics mode gives real text measurement, line counts and drawing, which the width,
	 * line and bitmap checks below rely on.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void afterAPrintSizeCalculationTheLcdKeepsOneLineAnEntryAndTheBannerStaysOnScreen() throws Exception {
		// Position 3 of the functions list is the print-size screen. 6000 x 4000 pixels at 200 dpi
		// gives 6000 / 200 = 30.0 inches wide, which the LCD shows below.
		PrintSizeActivity print = FunctionsTest.open(FunctionsTest.functions(), 3, PrintSizeActivity.class);
		FunctionsTest.type(print, R.id.widthPX, "6000");
		FunctionsTest.type(print, R.id.heightPX, "4000");
		FunctionsTest.select(print, R.id.SpinnerDpi, "200 dpi");
		FunctionsTest.select(print, R.id.SpinnerUnitaMisuraOutput, "inch");
		print.findViewById(R.id.btnCalculate).performClick();

		PhotographerActivity main = start(PhotographerActivity.class);
		idle();
		assertEquals("Megapixels", text(main, R.id.displayLabel1));
		assertEquals("30.0 inch", text(main, R.id.displayText3));
		int[] lcd = { R.id.displayTextMain, R.id.displayLabel1, R.id.displayText1, R.id.displayLabel2, R.id.displayText2,
				R.id.displayLabel3, R.id.displayText3, R.id.displayLabel5, R.id.displayText5 };
		// Each LCD entry must stay on one line. Its text, measured with the view's own paint, must
		// fit the width minus both paddings.
		for (int id : lcd) {
			TextView entry = (TextView) main.findViewById(id);
			String shown = entry.getText().toString();
			assertEquals(shown, 1, entry.getLineCount());
			assertTrue(shown + " fits", entry.getPaint().measureText(shown)
					<= entry.getWidth() - entry.getTotalPaddingLeft() - entry.getTotalPaddingRight());
		}

		View decor = main.getWindow().getDecorView();
		View banner = main.findViewById(R.id.linearLayoutAdBanner);
		int[] at = new int[2];
		banner.getLocationInWindow(at);
		// The banner's bottom edge must lie within the window's height.
		assertTrue("the banner is on screen", at[1] + banner.getHeight() <= decor.getHeight());
		int bannerHeight = banner.getHeight();
		// Re-measuring at its current width with an unconstrained height must give the height it
		// was laid out with, so the banner was not squeezed.
		banner.measure(View.MeasureSpec.makeMeasureSpec(banner.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		assertEquals("the banner is whole", banner.getMeasuredHeight(), bannerHeight);
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		// Writes a screenshot of the whole window. FileOutputStream throws if the target directory
		// does not exist.
		try (FileOutputStream out = new FileOutputStream("target/main-after-print-size.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void noBannerOnceTheAdsAreRemoved() {
		IabHelper.setBought("ad_banner_remover", true);
		PhotographerActivity main = start(PhotographerActivity.class);
		// With the remover bought before start, the banner container is left empty.
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.linearLayoutAdBanner)).getChildCount());
	}
}
