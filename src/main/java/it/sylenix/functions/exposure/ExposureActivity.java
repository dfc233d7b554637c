/*
 * Shows an exposure calculator where the user picks a light level, an aperture and an ISO from
 * spinners filled from ExpUtils lookup tables. On request it shows the shutter speed that
 * ExpUtils.getShutterSpeed derives from the three mapped numbers. The last picks are kept in the
 * default SharedPreferences and restored in the next onCreate if they still match a spinner entry.
 * Any change of selection clears the shown results, so results only describe the current picks.
 * The calculation and the hand-off to Utils.saveDisplayTexts run only when Utils.isOwnedFunction
 * reports the feature as owned.
 */
package it.sylenix.functions.exposure;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import it.sylenix.activities.DisplayText;
import it.sylenix.photographerlibrary.R;
import it.sylenix.utils.EasyTracker;
import it.sylenix.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ExposureActivity extends Activity {
	
	/**
	 * Preference keys for the three spinner labels chosen at the last calculation; they store the
	 * label text, not the mapped number.
	 */
	private static String SAVED_EXP_LIGHT_LEVEL = "SAVED_EXP_LIGHT_LEVEL";
	private static String SAVED_EXP_APERTURE = "SAVED_EXP_APERTURE";
	private static String SAVED_EXP_ISO = "SAVED_EXP_ISO";

    @Override
	public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.exposure);

        // An empty string means nothing has been saved yet, and the restore checks below skip it.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String savedLightLevel = pref.getString(SAVED_EXP_LIGHT_LEVEL, "");
        String savedAperture = pref.getString(SAVED_EXP_APERTURE, "");
        String savedIso = pref.getString(SAVED_EXP_ISO, "");
        
        // Fills the static ExpUtils tables that are read right below; both the spinners and the
        // later lookups depend on this running first.
        ExpUtils.initValues();
        
        Spinner lightLevelSpinner = (Spinner) findViewById(R.id.spinnerLightLevel);
        // Light level labels keep the map's own iteration order, while the aperture and ISO lists
        // below are sorted.
        List<String> lightLevelKeys = new ArrayList<String>();
        for (Map.Entry<String, Double> entry : ExpUtils.lightLevelValues.entrySet()) {
        	String key = entry.getKey();
        	lightLevelKeys.add(key);
		}
        ArrayAdapter<String> lightLevelAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lightLevelKeys);
        lightLevelAdapter.setDropDownViewResource(R.layout.multi_line_spinner);
        lightLevelSpinner.setAdapter(lightLevelAdapter);
        lightLevelSpinner.requestFocus();
        // A saved label is restored only if it is still one of the offered keys; otherwise the
        // spinner stays on its first entry.
        if (!Utils.isEmpty(savedLightLevel) && lightLevelKeys.contains(savedLightLevel)) {
        	lightLevelSpinner.setSelection(lightLevelKeys.indexOf(savedLightLevel));
        }
        // Each selection change blanks the results, so a shown shutter speed never belongs to
        // other inputs.
        lightLevelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				removeResults();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        
        Spinner spinnerAperture = (Spinner) findViewById(R.id.spinnerAperture);
        List<String> fKeys = new ArrayList<String>();
        for (Map.Entry<String, Double> entry : ExpUtils.fNumberValues.entrySet()) {
        	String key = entry.getKey();
        	fKeys.add(key);
		}
        // Sorts by string comparison, character by character, not by numeric value.
        Collections.sort(fKeys);
        ArrayAdapter<String> fAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fKeys);
        spinnerAperture.setAdapter(fAdapter);
        if (!Utils.isEmpty(savedAperture) && fKeys.contains(savedAperture)) {
        	spinnerAperture.setSelection(fKeys.indexOf(savedAperture));
        }
        spinnerAperture.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				removeResults();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        
        Spinner isoSpinner = (Spinner) findViewById(R.id.spinnerISO);
        List<String> isoKeys = new ArrayList<String>();
        for (Map.Entry<String, Double> entry : ExpUtils.isoValues.entrySet()) {
        	String key = entry.getKey();
        	isoKeys.add(key);
		}
        Collections.sort(isoKeys);
        ArrayAdapter<String> isoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, isoKeys);
        isoSpinner.setAdapter(isoAdapter);
        isoSpinner.requestFocus();
        if (!Utils.isEmpty(savedIso) && isoKeys.contains(savedIso)) {
        	isoSpinner.setSelection(isoKeys.indexOf(savedIso));
        }
        isoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				removeResults();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        
        Button btnCalc = (Button) findViewById(R.id.btnCalculate);
        btnCalc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard if a view in the main layout has focus; with no focused
				// view there is no window token to pass, so the call is skipped.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
				View view = layout.findFocus();
				if(view != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				
				// Old results are cleared first, so if the feature is not owned the screen shows
				// no stale values.
				removeResults();
	            if (Utils.isOwnedFunction("exp_calculator", true)) {
					// The selected items are keys taken from these same maps, so each lookup finds
					// a value, which is unboxed to a double.
					double lightLevelValue = ExpUtils.lightLevelValues.get((String) lightLevelSpinner.getSelectedItem());
					double apertureValue = ExpUtils.fNumberValues.get((String) spinnerAperture.getSelectedItem());
					double isoValue = ExpUtils.isoValues.get((String) isoSpinner.getSelectedItem());
					
					// Only the shutterSpeed entry of the returned map is read.
					Map<String, String> expValues = ExpUtils.getShutterSpeed(lightLevelValue, apertureValue, isoValue);
					
					TextView apertureText = (TextView) findViewById(R.id.apertureResultText);
					TextView shutterSpeedText = (TextView) findViewById(R.id.shutterSpeedResultText);
					
					// The aperture result repeats the chosen label unchanged; only the shutter
					// speed is computed.
					apertureText.setText((String) spinnerAperture.getSelectedItem());
					shutterSpeedText.setText(expValues.get("shutterSpeed"));
					
					// Packs the function name, plus the aperture and the shutter speed each with
					// its short label, into a DisplayText passed to Utils.saveDisplayTexts.
					DisplayText displayText = new DisplayText();
					displayText.setDisplayTextMain(getString(R.string.exposure_function_name));
					displayText.setDisplayLabel3(getString(R.string.exp_aperture_abbreviato));
					displayText.setDisplayText3(apertureText.getText().toString());
					displayText.setDisplayLabel5(getString(R.string.exp_shutter_speed_abbreviato));
					displayText.setDisplayText5(shutterSpeedText.getText().toString());
					Utils.saveDisplayTexts(displayText, getBaseContext());
	            } else {
	            	Utils.showBuyOnMarketMessage("exp_calculator");
	            }
	            
		        // Runs in both branches, so the current picks are saved even when the calculation
		        // was refused.
		        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		        SharedPreferences.Editor editor = pref.edit();
		        editor.putString(SAVED_EXP_LIGHT_LEVEL, (String) lightLevelSpinner.getSelectedItem());
		        editor.putString(SAVED_EXP_APERTURE, (String) spinnerAperture.getSelectedItem());
		        editor.putString(SAVED_EXP_ISO, (String) isoSpinner.getSelectedItem());
		        // commit writes synchronously and its boolean result is ignored; the backup
		        // request comes after it, so the backup sees the new values.
		        editor.commit();
		        Utils.requestBackup();
			}
		});
	}
    
    /**
     * Looks up both result views again on each call and blanks them; every spinner listener calls
     * it, and so does the button before a new calculation.
     */
    private void removeResults() {
    	TextView apertureText = (TextView) findViewById(R.id.apertureResultText);
    	TextView shutterSpeedText = (TextView) findViewById(R.id.shutterSpeedResultText);
    	
		apertureText.setText("");
		shutterSpeedText.setText("");
    }
    
    @Override
    protected void onResume() {
    	// Registers this activity with Utils on every resume, before the superclass call.
    	Utils.setContext(this);
    	super.onResume();
    }
    
	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so each visible period of the screen is reported
		// once.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
