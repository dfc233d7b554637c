/*
 * Computes how large a photo prints. The user enters megapixels or a pixel width and height, picks
 * a dpi and an output unit, and the button shows the print width and height from
 * PrintSizeUtils.calculatePrintSizes. Text watchers keep the megapixel field and the two pixel
 * fields in step: megapixels produce a 3:2 pair of dimensions, and the pixel pair produces
 * megapixels again. The bCalculating flag, shared by all three watchers, stops a field written by
 * one watcher from starting another conversion. At each calculation the megapixels, dpi label and
 * unit label are stored in the default SharedPreferences, and onCreate restores them.
 */
package it.sylenix.functions.printSize;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import it.sylenix.activities.DisplayText;
import it.sylenix.photographerlibrary.R;
import it.sylenix.utils.EasyTracker;
import it.sylenix.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PrintSizeActivity extends Activity {
	
	/**
	 * Preference keys; the dpi and unit entries hold spinner labels, while the megapixel entry
	 * holds the raw field text.
	 */
	private static String SAVED_MEGAPIXELS = "SAVED_MEGAPIXELS";
	private static String SAVED_DPI = "SAVED_DPI";
	private static String SAVED_UM_OUTPUT = "SAVED_UM_OUTPUT";
	
	/**
	 * True while a watcher is updating other fields. setText notifies the other fields' watchers
	 * at once on the same thread, and they return early while this is true instead of converting
	 * back.
	 */
	private boolean bCalculating = false;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, which Android requires for window feature requests.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.print_size_calculator);
        
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String savedMegapixels = pref.getString(SAVED_MEGAPIXELS, "");
        String savedDpi = pref.getString(SAVED_DPI, "");
        String savedUmOutput = pref.getString(SAVED_UM_OUTPUT, "");
        
        // Builds the dpi and unit tables that the spinners and the button read below, so it must
        // run before them.
        PrintSizeUtils.initValues();
        
        final TextView megapixels = (TextView) findViewById(R.id.megapixels);
        final TextView widthPx = (TextView) findViewById(R.id.widthPX);
        final TextView heightPx = (TextView) findViewById(R.id.heightPX);

        // Turns megapixels into a pixel width and height; for 6 megapixels, calculateDimensions
        // gives a width of 3000 and a height of about 2000.
        megapixels.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(!bCalculating) {
					try {
						bCalculating = true;
						// Any edit to an input makes the shown print size out of date.
						removeResults();
						
						try {
							// Text that is not yet a number, such as an empty field or a lone
							// minus sign, throws NumberFormatException; the exception is
							// swallowed, so the pixel fields keep their old values.
							double megapx = Double.parseDouble(megapixels.getText().toString());
							
							Map<String, Integer> dimensions = PrintSizeUtils.calculateDimensions(megapx);
							
							int wPx = dimensions.get("width");
							int hPx = dimensions.get("height");
							
							widthPx.setText(String.valueOf(wPx));
							heightPx.setText(String.valueOf(hPx));
						} catch (NumberFormatException e) { }
					} finally {
						// Cleared in finally, so an unexpected exception cannot leave all three
						// watchers disabled.
						bCalculating = false;
					}
				}
			}
        });
        
        // Recalculates megapixels only when both pixel fields parse; for example, 3000 by 2000
        // gives 6.0.
        widthPx.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(!bCalculating) {
					try {
						bCalculating = true;
						removeResults();
						
						try {
							// If either field is empty or not an integer, the parse throws and the
							// megapixel field keeps its previous text.
							int wPx = Integer.parseInt(widthPx.getText().toString());
							int hPx = Integer.parseInt(heightPx.getText().toString());
							
							double megaPx = PrintSizeUtils.calculateMegapixels(wPx, hPx);
							
							// String.valueOf of a double shows a decimal part, so 6 megapixels
							// appears as 6.0.
							megapixels.setText(String.valueOf(megaPx));
						} catch (NumberFormatException e) {}
					} finally {
						bCalculating = false;
					}
				}
			}
        });
        
        // Same logic as the width watcher, so editing either dimension updates the megapixel
        // figure.
        heightPx.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(!bCalculating) {
					try {
						bCalculating = true;
						removeResults();
						
						try {
							int wPx = Integer.parseInt(widthPx.getText().toString());
							int hPx = Integer.parseInt(heightPx.getText().toString());
							
							double megaPx = PrintSizeUtils.calculateMegapixels(wPx, hPx);
							
							megapixels.setText(String.valueOf(megaPx));
						} catch (NumberFormatException e) {}
					} finally {
						bCalculating = false;
					}
				}
			}
        });
        // Restored after the watchers are attached, so setting the saved text also fills the width
        // and height fields through the megapixel watcher.
        if (!Utils.isEmpty(savedMegapixels)) {
        	megapixels.setText(savedMegapixels);
        }
        
        Spinner dpiSpinner = (Spinner) findViewById(R.id.SpinnerDpi);
        List<String> dpiKeys = new ArrayList<String>();
        // dpiValues is a TreeMap ordered by dpi number, so the labels come out from lowest to
        // highest dpi.
        for (Map.Entry<String, Double> entry : PrintSizeUtils.dpiValues.entrySet()) {
        	String key = entry.getKey();
        	dpiKeys.add(key);
		}
        ArrayAdapter<String> dpiAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dpiKeys);
        dpiAdapter.setDropDownViewResource(R.layout.multi_line_spinner);
        dpiSpinner.setAdapter(dpiAdapter);
        dpiSpinner.requestFocus();
        // A saved label is used only if it is still among the offered labels; otherwise the first
        // entry stays selected.
        if (!Utils.isEmpty(savedDpi) && dpiKeys.contains(savedDpi)) {
        	dpiSpinner.setSelection(dpiKeys.indexOf(savedDpi));
        }
        dpiSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				removeResults();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        
        Spinner spinnerOutputUnits = (Spinner) findViewById(R.id.SpinnerUnitaMisuraOutput);
        List<String> uKeys = new ArrayList<String>();
        for (Map.Entry<String, Double> entry : PrintSizeUtils.unitsValues.entrySet()) {
        	String key = entry.getKey();
        	uKeys.add(key);
		}
        // Sorted as strings, which puts cm before inch.
        Collections.sort(uKeys);
        ArrayAdapter<String> uAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, uKeys);
        spinnerOutputUnits.setAdapter(uAdapter);
        if (!Utils.isEmpty(savedUmOutput) && uKeys.contains(savedUmOutput)) {
        	spinnerOutputUnits.setSelection(uKeys.indexOf(savedUmOutput));
        }
        spinnerOutputUnits.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				removeResults();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        
        final TextView widthResult = (TextView) findViewById(R.id.widthResultText);
        final TextView heightResult = (TextView) findViewById(R.id.heightResultText);
        
        Button btnCalc = (Button) findViewById(R.id.btnCalculate);
        btnCalc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard when a view in the main layout has focus; without one
				// there is no window token to pass.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
				View view = layout.findFocus();
				if(view != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				
				removeResults();
				
				try {
					// Empty fields count as 0, so empty pixel fields give a 0 by 0 print size
					// instead of an error; text that still is not numeric throws and leads to the
					// toast below.
					double megapixelsValue = Double.valueOf(Utils.isEmpty(megapixels.getText().toString()) ? "0" : megapixels.getText().toString());
					int widthValue = Integer.valueOf(Utils.isEmpty(widthPx.getText().toString()) ? "0" : widthPx.getText().toString());
					int heightValue = Integer.valueOf(Utils.isEmpty(heightPx.getText().toString()) ? "0" : heightPx.getText().toString());
					// Spinner items are keys of these same tables, so both lookups find a value.
					double dpiValue = PrintSizeUtils.dpiValues.get((String) dpiSpinner.getSelectedItem());
					String outputUnitsDescr = (String) spinnerOutputUnits.getSelectedItem();
					double outputUnitsValue = PrintSizeUtils.unitsValues.get(outputUnitsDescr);
					
					// Only the pixel width and height feed the print size; megapixels are read
					// only for the saved display text. For 3000 pixels at 300 dpi in cm, the width
					// is 3000 / 300 * 2.54 = 25.4.
					Map<String, Double> results = PrintSizeUtils.calculatePrintSizes(widthValue, heightValue, dpiValue, outputUnitsValue);
					
					String widthRes = String.valueOf(results.get("width"));
					String heightRes = String.valueOf(results.get("height"));
					
					// Each result is shown with the unit label appended after a space, for example
					// 25.4 cm.
					widthResult.setText(widthRes + ' ' + outputUnitsDescr);
					heightResult.setText(heightRes + ' ' + outputUnitsDescr);
					
					// Collects the megapixels, the dpi and both results, each with its label, into
					// a DisplayText for Utils.saveDisplayTexts.
					DisplayText displayText = new DisplayText();
					displayText.setDisplayTextMain(getString(R.string.print_size_function_name));
					displayText.setDisplayLabel1(getString(R.string.print_size_megapixels));
					displayText.setDisplayText1(megapixelsValue + "");
					displayText.setDisplayLabel2(getString(R.string.print_size_dpi));
					displayText.setDisplayText2(dpiValue + "");
					displayText.setDisplayLabel3(getString(R.string.print_size_width_result_abbreviato));
					displayText.setDisplayText3(widthResult.getText().toString());
					displayText.setDisplayLabel5(getString(R.string.print_size_height_result_abbreviato));
					displayText.setDisplayText5(heightResult.getText().toString());
					Utils.saveDisplayTexts(displayText, getBaseContext());
				} catch (NumberFormatException e) {
					// A parse failure shows a long toast and leaves the results blank, since they
					// were cleared before the try.
					Utils.createToastAlert(getApplicationContext(), getString(R.string.number_format_error), Toast.LENGTH_LONG);
				}
				
				// Reached after both success and failure, so the raw megapixel text is saved even
				// when it did not parse.
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		        SharedPreferences.Editor editor = pref.edit();
		        editor.putString(SAVED_MEGAPIXELS, megapixels.getText().toString());
		        editor.putString(SAVED_DPI, (String) dpiSpinner.getSelectedItem());
		        editor.putString(SAVED_UM_OUTPUT, (String) spinnerOutputUnits.getSelectedItem());
		        // commit writes synchronously; the backup request comes after it, so the backup
		        // sees the stored values.
		        editor.commit();
				Utils.requestBackup();
			}
		});
	}
    
    /**
     * Blanks only the two result views; the pixel and megapixel inputs are left unchanged.
     */
    private void removeResults() {
		TextView widthResult = (TextView) findViewById(R.id.widthResultText);
		TextView heightResult = (TextView) findViewById(R.id.heightResultText);

		widthResult.setText("");
		heightResult.setText("");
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
		// Paired with activityStop in onStop, so each visible period is reported once.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
