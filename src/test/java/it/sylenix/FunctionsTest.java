/*
 * Robolectric tests for the calculators and their purchase gate. Screen tests start the main
 * screen, turn its knob to the functions step and open rows 0 to 3 of the functions list (depth of
 * field, exposure, time lapse, print size). They then fill in the inputs, press calculate and
 * check both the shown results and the LCD texts saved to the default shared preferences.
 * Ownership lives in the static Constants and in IabHelper's bought flags, both reset before every
 * test, and purchases go back through PhotographerActivity with the buy extras. The remaining
 * tests call the calculation helpers directly with traced numbers.
 */
package it.sylenix;

import static it.sylenix.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.google.android.vending.licensing.util.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import it.sylenix.activities.Constants;
import it.sylenix.activities.DisplayText;
import it.sylenix.activities.InAppPurchaseActivity;
import it.sylenix.activities.PhotographerActivity;
import it.sylenix.functions.FunctionsListActivity;
import it.sylenix.functions.dof.DepthOfFieldActivity;
import it.sylenix.functions.dof.DofUtils;
import it.sylenix.functions.exposure.ExpUtils;
import it.sylenix.functions.exposure.ExposureActivity;
import it.sylenix.functions.printSize.PrintSizeActivity;
import it.sylenix.functions.printSize.PrintSizeUtils;
import it.sylenix.functions.timelapse.TimeLapseActivity;
import it.sylenix.functions.timelapse.TimeLapseUtils;
import it.sylenix.photographerlibrary.R;
import it.sylenix.rotaryknob.RotaryKnobView;
import it.sylenix.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {

	/**
	 * The SKUs reset before each test. main_upgrade, which the main screen also queries, is not
	 * among them and so is not reset here.
	 */
	static final String[] SKUS = { "full_app", "ad_banner_remover", "dof_calculator", "exp_calculator", "timelapse_calculator" };

	/**
	 * Constants is static and survives between tests. Without this reset, a purchase or a
	 * paid-package flag from one test would unlock calculators in the next.
	 */
	@Before
	public void nothingBought() {
		Constants.ownedSkus.clear();
		Constants.bFreeApplication = true;
		for (String sku : SKUS) {
			IabHelper.setBought(sku, false);
		}
	}

	/** Opens the functions list from the main screen's knob. */
	static FunctionsListActivity functions() {
		// Main queries the inventory in its onCreate, so bought flags must be set before this call
		// to take effect.
		PhotographerActivity main = start(PhotographerActivity.class);
		((RotaryKnobView) main.findViewById(R.id.rotaryKnob)).setActualStep(RotaryKnobView.MENU_STEP_FUNCTIONS);
		// Putting the knob on the functions step must have made main start FunctionsListActivity,
		// which follow hands back.
		return follow(main, FunctionsListActivity.class);
	}

	static <T extends Activity> T open(FunctionsListActivity functions, int row, Class<T> screen) {
		click((ListView) functions.findViewById(R.id.functionsList), row);
		return follow(functions, screen);
	}

	static void select(Activity screen, int spinnerId, String itemStart) {
		Spinner spinner = (Spinner) screen.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			// Labels are matched by prefix because they carry padding, as in "f/  8" or "  100".
			if (((String) spinner.getItemAtPosition(i)).startsWith(itemStart)) {
				spinner.setSelection(i);
				// Lets pending selection callbacks run before the next step reads the screen.
				idle();
				return;
			}
		}
		fail(itemStart + " not offered");
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String saved(String key) {
		// Missing keys read as "", the same default the main screen uses for its LCD slots.
		return PreferenceManager.getDefaultSharedPreferences(app()).getString(key, "");
	}

	/**
	 * 50 mm at f/8 focused at 3 m, entered and shown in metres.
	 */
	static void fillDof(DepthOfFieldActivity dof) {
		select(dof, R.id.spinnerCameras, "Canon 1Ds, 5D");
		type(dof, R.id.focalLength, "50");
		select(dof, R.id.spinnerAperture, "f/  8");
		type(dof, R.id.subjectDistance, "3");
		select(dof, R.id.spinnerUnits, "m");
		select(dof, R.id.spinnerOutputUnits, "m");
		dof.findViewById(R.id.btnCalculate).performClick();
	}

	@Test
	public void aCalculatorNotOwnedAsksTheMainScreenToBuyIt() {
		FunctionsListActivity functions = functions();
		ListView list = (ListView) functions.findViewById(R.id.functionsList);
		// Row 0's icon must be the disabled mark while the calculator is not owned.
		ImageView mark = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.functionDisabledImage);
		assertEquals(R.drawable.disabled_function, shadowOf(mark.getDrawable()).getCreatedFromResId());

		DepthOfFieldActivity dof = open(functions, 0, DepthOfFieldActivity.class);
		fillDof(dof);
		// Calculating without owning the calculator sends the user to the main screen with the SKU
		// instead of computing. The near limit therefore stays empty, although the inputs are
		// already saved.
		Intent buy = started(dof, PhotographerActivity.class);
		assertEquals("dof_calculator", buy.getStringExtra(Constants.BUY_SKU_PARAMETER));
		assertEquals("", text(dof, R.id.nearFocusLimitText));
		assertEquals("the inputs are kept", "50", saved("dof_focal_length"));
		// Relaunching main with that intent does not complete the purchase, so the calculator
		// stays locked.
		start(PhotographerActivity.class, buy);
		assertFalse(Utils.isOwnedFunction("dof_calculator", true));
	}

	@Test
	public void ownedCalculatorsComputeAndSaveTheirLcdTexts() {
		for (String sku : SKUS) {
			// Every single SKU is bought except full_app, so each calculator opens through its own
			// SKU.
			IabHelper.setBought(sku, !sku.equals("full_app"));
		}
		FunctionsListActivity functions = functions();

		DepthOfFieldActivity dof = open(functions, 0, DepthOfFieldActivity.class);
		fillDof(dof);
		// The hyperfocal distance is 50²/(1000·8·0.03) + 0.05 = 10.42 + 0.05 = 10.47 m, which the
		// screen also stores in LCD text 1.
		assertEquals("2.33m", text(dof, R.id.nearFocusLimitText));
		assertEquals("4.21m", text(dof, R.id.farFocusLimitText));
		// 4.21 minus 2.33 would be 1.88, so the 1.87 shows that the depth is taken from the limits
		// before they are rounded.
		assertEquals("1.87m", text(dof, R.id.dofText));
		assertEquals("10.47m", text(dof, R.id.hyperfocalDistance));
		assertEquals("DOF", saved(DisplayText.DISPLAY_TEXT_MAIN));
		assertEquals("10.47m", saved(DisplayText.DISPLAY_TEXT_1));
		type(dof, R.id.focalLength, ".");
		dof.findViewById(R.id.btnCalculate).performClick();
		// A lone dot is not a number, so a toast reports the error, yet the typed text is still
		// saved.
		assertEquals(dof.getString(R.string.number_format_error), ShadowToast.getTextOfLatestToast());
		assertEquals(".", saved("dof_focal_length"));

		ExposureActivity exposure = open(functions, 1, ExposureActivity.class);
		select(exposure, R.id.spinnerLightLevel, "+15");
		select(exposure, R.id.spinnerAperture, "f/ 16");
		select(exposure, R.id.spinnerISO, "  100");
		// +15 EV at f/16 and ISO 100 gives t = 16²/2^15 = 1/128 s, shown as the nearest speed,
		// 1/125 s, and saved to LCD text 5.
		exposure.findViewById(R.id.btnCalculate).performClick();
		assertEquals("1/125s", text(exposure, R.id.shutterSpeedResultText));
		assertEquals("1/125s", saved(DisplayText.DISPLAY_TEXT_5));

		TimeLapseActivity timeLapse = open(functions, 2, TimeLapseActivity.class);
		select(timeLapse, R.id.spinnerTlCalcType, "Playback time");
		select(timeLapse, R.id.spinnerEachInterval, "One image");
		select(timeLapse, R.id.spinnerFPS, "PAL 25fps");
		select(timeLapse, R.id.spinnerRecTimeUnits, "hours");
		((SeekBar) timeLapse.findViewById(R.id.seekBarRecordTime)).setProgress(100);
		select(timeLapse, R.id.SpinnerIntervalUnits, "seconds");
		((SeekBar) timeLapse.findViewById(R.id.seekBarInterval)).setProgress(500);
		select(timeLapse, R.id.SpinnerPlayBackTimeUnits, "seconds");
		// Progress counts hundredths of the chosen unit, so 100 is 1 hour and 500 is 5 seconds.
		// That gives 3600/5 = 720 frames and 720/25 fps = 28.8 s, shown as 28.
		timeLapse.findViewById(R.id.btnCalculateTimeLapse).performClick();
		assertEquals("28", text(timeLapse, R.id.playBackTimeResultText));
		assertEquals("720", text(timeLapse, R.id.framesResultText));
		assertEquals("720", saved(DisplayText.DISPLAY_TEXT_2));
		// LCD text 3 keeps the recording time as hours and minutes.
		assertEquals("01:00h", saved(DisplayText.DISPLAY_TEXT_3));

		PrintSizeActivity print = open(functions, 3, PrintSizeActivity.class);
		type(print, R.id.megapixels, "6");
		// Typing megapixels fills the pixel fields at once: 6 MP on a 3:2 frame is 3000 × 2000.
		assertEquals("3000", text(print, R.id.widthPX));
		assertEquals("2000", text(print, R.id.heightPX));
		select(print, R.id.SpinnerDpi, "300 dpi");
		select(print, R.id.SpinnerUnitaMisuraOutput, "cm");
		print.findViewById(R.id.btnCalculate).performClick();
		// 3000 px / 300 dpi = 10 in, × 2.54 = 25.4 cm; 2000 / 300 × 2.54 = 16.93 cm.
		assertEquals("25.4 cm", text(print, R.id.widthResultText));
		assertEquals("16.93 cm", text(print, R.id.heightResultText));
		assertEquals("Print size", saved(DisplayText.DISPLAY_TEXT_MAIN));
	}

	@Test
	public void printSizeIsFree() {
		// Runs with nothing bought, so print size needs no purchase.
		PrintSizeActivity print = open(functions(), 3, PrintSizeActivity.class);
		type(print, R.id.widthPX, "720");
		type(print, R.id.heightPX, "360");
		// 720 × 360 = 259 200 px, or 0.2592 MP; at 72 dpi, 720 px is 10.0 inches.
		assertEquals("0.2592", text(print, R.id.megapixels));
		select(print, R.id.SpinnerDpi, "72 dpi");
		select(print, R.id.SpinnerUnitaMisuraOutput, "inch");
		print.findViewById(R.id.btnCalculate).performClick();
		assertEquals("10.0 inch", text(print, R.id.widthResultText));
	}

	@Test
	public void purchaseListShowsOnlyWhatIsNotOwnedAndBuysThroughTheMainScreen() {
		IabHelper.setBought("dof_calculator", true);
		PhotographerActivity main = start(PhotographerActivity.class);
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// The purchases entry is added after the items inflated from the menu resource, which puts
		// it at index 3 here.
		android.view.MenuItem purchasesItem = menu.getItem(3);
		assertEquals("Purchases", purchasesItem.getTitle().toString());
		shadowOf(main).clickMenuItem(purchasesItem.getItemId());
		InAppPurchaseActivity purchases = follow(main, InAppPurchaseActivity.class);
		ListView list = (ListView) purchases.findViewById(R.id.InAppList);
		// The six SKUs queried by main, minus the owned dof_calculator, leave 5 rows.
		assertEquals(5, count(list));
		for (int i = 0; i < count(list); i++) {
			assertNotEquals("dof_calculator", rowText(list, i, R.id.inAppTitle));
		}
		click(list, 0);
		Intent buy = started(purchases, PhotographerActivity.class);
		assertTrue(buy.getBooleanExtra(Constants.BUY_SOMETHING_PARAMETER, false));
		String sku = rowText(list, 0, R.id.inAppTitle);
		assertEquals(sku, buy.getStringExtra(Constants.BUY_SKU_PARAMETER));
		// The relaunched main tries the purchase, fails and shows the not-completed toast, so
		// ownership stays false.
		start(PhotographerActivity.class, buy);
		assertEquals(main.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
		assertFalse(Constants.ownedSkus.get(sku));
	}

	@Test
	public void ownershipFollowsTheFreeAppFullAppAndSingleSkus() {
		Utils.setContext(app());
		// With the free package and nothing owned, no calculator is unlocked.
		assertFalse(Utils.isOwnedFunction("dof_calculator", true));
		assertFalse(Utils.isOwnedFunction("dof_calculator", false));
		Constants.ownedSkus.put("dof_calculator", true);
		// Owning a single SKU unlocks that calculator only, not any other.
		assertTrue(Utils.isOwnedFunction("dof_calculator", true));
		assertFalse(Utils.isOwnedFunction("exp_calculator", true));
		Constants.ownedSkus.put("full_app", true);
		// When the second argument is true, owning full_app unlocks every calculator.
		assertTrue(Utils.isOwnedFunction("exp_calculator", true));
		Constants.ownedSkus.clear();
		Constants.bFreeApplication = false;
		// A paid package unlocks everything even with no SKU owned.
		assertTrue(Utils.isOwnedFunction("exp_calculator", true));
	}

	@Test
	public void depthOfFieldBeforeAtAndBeyondTheHyperfocalDistance() {
		Utils.setContext(app());
		// The arguments are distance, focal length in mm, two unit factors, aperture, and then the
		// c of the hyperfocal formula below. 3 m at 50 mm and f/8 gives a near limit of 2.33 m and
		// a far limit of 4.21 m.
		Map<String, String> near = DofUtils.getDeepOfFieldValues(3, 50, 1, 1, 7.9999, 0.030);
		assertEquals("2.33", near.get("near"));
		assertEquals("4.21", near.get("far"));
		// 300 at unit factor 0.01 is again 3 m, and the depth of 1.8736 m comes back as 187.36
		// hundredths.
		assertEquals("187.36", DofUtils.getDeepOfFieldValues(300, 50, 0.01, 0.01, 7.9999, 0.030).get("dof"));

		// h = 10²/(1000·1·0.1) + 10/1000 = 1 + 0.01 = 1.01 m.
		double h = ((10.0 * 10.0) / (1000 * (1.0 * 0.1))) + (10.0 / 1000);
		Map<String, String> at = DofUtils.getDeepOfFieldValues(h, 10, 1, 1, 1.0, 0.1);
		// Focused at h, the near limit is h/2 = 0.505, shown as 0.51. The far limit and the depth
		// are unbounded, written as infinity and infinite.
		assertEquals("0.51", at.get("near"));
		assertEquals("infinity", at.get("far"));
		assertEquals("infinite", at.get("dof"));
		Map<String, String> beyond = DofUtils.getDeepOfFieldValues(2 * h, 10, 1, 1, 1.0, 0.1);
		// Beyond h, the near limit is about h·s/(h+s) = 1.01·2.02/3.03 ≈ 0.67.
		assertEquals("0.67", beyond.get("near"));
		assertEquals("infinity", beyond.get("far"));
		assertEquals("1.01", beyond.get("hyper"));
	}

	@Test
	public void exposurePicksTheNearestShutterSpeedUpToBothEnds() {
		Utils.setContext(app());
		// The test fills the exposure tables before any lookup.
		ExpUtils.initValues();
		assertEquals("1/125s", ExpUtils.getShutterSpeed(15, 15.9999, 100).get("shutterSpeed"));
		// EV 30 at f/1 asks for far less than 1/8000 s, so the fastest speed is returned.
		assertEquals("1/8000s", ExpUtils.getShutterSpeed(30, 1.0, 100).get("shutterSpeed"));
		// EV 0 at f/1.4142 gives t = 2/2^0 = 2 s.
		assertEquals("2s", ExpUtils.getShutterSpeed(0, 1.4142, 100).get("shutterSpeed"));
		// f/128 at EV -6 needs 16384·64 = 2^20 s even at ISO 100, longer at ISO 12, which is
		// beyond any speed, so "--" is returned.
		assertEquals("--", ExpUtils.getShutterSpeed(-6, 127.999, 12).get("shutterSpeed"));
	}

	@Test
	public void timeLapseComputesEachOfItsThreeQuantities() {
		double h = TimeLapseUtils.ORA, s = TimeLapseUtils.SECONDO;
		// One frame every 5 s for 1 hour is 720 frames, or 28.8 s at 25 fps.
		Map<String, Double> playback = TimeLapseUtils.getTimeLapse(0, 25, TimeLapseUtils.CALC_TYPE_PLAYBACK_TIME, 1, h, 5, s, 0, s);
		assertEquals(28.8, playback.get("playback"), 1e-9);
		assertEquals(720, playback.get("frames"), 0);
		// With the first argument 1, a 28.8 s playback at a 4 s interval gives 1.0 hour. The next
		// call turns the same hour and playback back into 4 s.
		Map<String, Double> record = TimeLapseUtils.getTimeLapse(1, 25, TimeLapseUtils.CALC_TYPE_RECORD_TIME, 0, h, 4, s, 28.8, s);
		assertEquals(1.0, record.get("recordTime"), 1e-9);
		Map<String, Double> interval = TimeLapseUtils.getTimeLapse(1, 25, TimeLapseUtils.CALC_TYPE_INTERVAL, 1, h, 0, s, 28.8, s);
		assertEquals(4.0, interval.get("interval"), 1e-9);
		// Zero fps yields 0 rather than an infinite playback.
		assertEquals(0.0, TimeLapseUtils.getTimeLapse(0, 0, TimeLapseUtils.CALC_TYPE_PLAYBACK_TIME, 1, h, 5, s, 0, s).get("playback"), 0);
	}

	@Test
	public void timeLapseSeekBarsStepByUnit() {
		// Progress counts hundredths of the unit, so 137 is 1.37. Snapping moves hours to the
		// nearest quarter (1.25, shown as 01:15), minutes to the nearest half (1.5) and days to
		// whole units.
		assertEquals(1.25, TimeLapseUtils.getSeekBarValue(137, TimeLapseUtils.ORA, true), 0);
		assertEquals(1.37, TimeLapseUtils.getSeekBarValue(137, TimeLapseUtils.ORA, false), 1e-9);
		assertEquals(1.5, TimeLapseUtils.getSeekBarValue(137, TimeLapseUtils.MINUTO, true), 0);
		assertEquals(3.0, TimeLapseUtils.getSeekBarValue(3, TimeLapseUtils.GIORNO, true), 0);
		// 1.5 h is 150 hundredths, while weeks take whole steps, so 2.9 becomes 2.
		assertEquals(150, TimeLapseUtils.getSeekBarProgress(1.5, TimeLapseUtils.ORA));
		assertEquals(2, TimeLapseUtils.getSeekBarProgress(2.9, TimeLapseUtils.SETTIMANA));
		// Hours go up to 1200 hundredths, which is 12 h; months go up to 12 steps.
		assertEquals(1200, TimeLapseUtils.getSeekBarMaxValue(TimeLapseUtils.ORA));
		assertEquals(12, TimeLapseUtils.getSeekBarMaxValue(TimeLapseUtils.MESE));
		assertEquals("01:15", TimeLapseUtils.getSeekBarValueAsString(137, TimeLapseUtils.ORA, true));
	}

	@Test
	public void printSizeConvertsPixelsMegapixelsAndPrintSizes() {
		// 6 MP on a 3:2 frame is 3000 × 2000, which converts back to 6.0. A factor of 2.54 prints
		// in cm and 1.0 in inches, e.g. 2000/300 = 6.67 in.
		Map<String, Integer> dimensions = PrintSizeUtils.calculateDimensions(6);
		assertEquals(3000, (int) dimensions.get("width"));
		assertEquals(2000, (int) dimensions.get("height"));
		assertEquals(6.0, PrintSizeUtils.calculateMegapixels(3000, 2000), 0);
		Map<String, Double> sizes = PrintSizeUtils.calculatePrintSizes(3000, 2000, 300, 2.54);
		assertEquals(25.4, sizes.get("width"), 0);
		assertEquals(16.93, sizes.get("height"), 0);
		assertEquals(6.67, PrintSizeUtils.calculatePrintSizes(3000, 2000, 300, 1.0).get("height"), 0);
	}
}
