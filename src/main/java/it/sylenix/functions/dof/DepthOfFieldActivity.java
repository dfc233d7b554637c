/*
 * Depth-of-field calculator screen. onCreate fills four spinners from the DofUtils maps: circle of
 * confusion per camera, f-numbers, and one units map shared by the input-distance and output
 * spinners. It then restores the last inputs from the default SharedPreferences. The Calculate
 * button parses the fields, passes the mapped numbers to DofUtils.getDeepOfFieldValues, shows the
 * near, far, depth and hyperfocal results with the output unit label, and stores them through
 * Utils.saveDisplayTexts. Whatever the outcome, the current inputs are then written back under the
 * same keys and a backup is requested, and the next onCreate reads those keys.
 */
package it.sylenix.functions.dof;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class DepthOfFieldActivity extends Activity{

	//shared preferences keys
	private static String SAVED_CAMERA = "dof_camera";
	/**
	 * These keys hold the spinner label or field text exactly as shown, not parsed numbers, and
	 * restoring matches labels against the current key lists.
	 */
	private static String SAVED_APERTURE = "dof_aperture";
	private static String SAVED_DISTANCE_UNITS = "dof_distance_units";
	private static String SAVED_OUTPUT_UNITS = "dof_output_units";
	private static String SAVED_FOCAL_LENGTH = "dof_focal_length";
	private static String SAVED_SUBJECT_DISTANCE = "dof_subject_distance";

	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.depth_of_field);
        
        //retrieve the saved settings if any
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// An empty default marks a value that was never saved, and each restore below is skipped
		// when Utils.isEmpty reports it empty.
		String savedCamera = preferences.getString(SAVED_CAMERA, "");
		String savedAperture = preferences.getString(SAVED_APERTURE, "");
		String savedDistanceUnits = preferences.getString(SAVED_DISTANCE_UNITS, "");
		String savedOutputUnits = preferences.getString(SAVED_OUTPUT_UNITS, "");
		String savedFocalLength = preferences.getString(SAVED_FOCAL_LENGTH, "");
		String savedSubjectDistance = preferences.getString(SAVED_SUBJECT_DISTANCE, "");
		
        
		//initialize the fixed values
		DofUtils.initValues();
		
		//sensor type 
		Spinner cameraSpinner = (Spinner) findViewById(R.id.spinnerCameras);
		List<String> cocKeys = new ArrayList<String>();

		Set<Entry<String, Double>> set = DofUtils.cocValues.entrySet();
        Iterator<Entry<String, Double>> i = set.iterator();
        while(i.hasNext()){
            Map.Entry<String, Double> me = i.next();
            String key = me.getKey();
            cocKeys.add(key);
        }

        // Keys sort as Strings, character by character, so numeric text orders "11" before "2".
        // Spinner positions follow this sorted list.
        Collections.sort(cocKeys);
		
		ArrayAdapter<String> cocAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, cocKeys);
		cameraSpinner.setAdapter(cocAdapter);
		cameraSpinner.requestFocus();

		// A saved camera is reselected only if it is still a key. indexOf on the sorted list
		// equals the adapter position because the adapter wraps that same list.
		if(!Utils.isEmpty(savedCamera) && cocKeys.contains(savedCamera)){
			cameraSpinner.setSelection(cocKeys.indexOf(savedCamera));
		}
		
		//focal length
		final TextView focalLength = (TextView) findViewById(R.id.focalLength);
		// The saved raw text is restored even if it failed to parse on the last calculation.
		if(!Utils.isEmpty(savedFocalLength)){
			focalLength.setText(savedFocalLength);
		}
		
		//subject distance
		final TextView distanceLength = (TextView) findViewById(R.id.subjectDistance);
		if(!Utils.isEmpty(savedSubjectDistance)){
			distanceLength.setText(savedSubjectDistance);
		}
		
		//aperture
		Spinner spinnerAperture = (Spinner) findViewById(R.id.spinnerAperture);
		List<String> fKeys = new ArrayList<String>();

		Set<Entry<String, Double>> setf = DofUtils.fNumberValues.entrySet();
        Iterator<Entry<String, Double>> itf = setf.iterator();
        while(itf.hasNext()){
            Map.Entry<String, Double> mef = itf.next();
            String key = mef.getKey();
            fKeys.add(key);
        }

        Collections.sort(fKeys);
		
		ArrayAdapter<String> fAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fKeys);
		spinnerAperture.setAdapter(fAdapter);

		if(!Utils.isEmpty(savedAperture) && fKeys.contains(savedAperture)){
			spinnerAperture.setSelection(fKeys.indexOf(savedAperture));
		}
		
		//subject distance units
		Spinner spinnerDistanceUnits = (Spinner) findViewById(R.id.spinnerUnits);
		List<String> uKeys = new ArrayList<String>();

		Set<Entry<String, Double>> setu = DofUtils.unitsValues.entrySet();
        Iterator<Entry<String, Double>> itu = setu.iterator();
        while(itu.hasNext()){
            Map.Entry<String, Double> meu = itu.next();
            String key = meu.getKey();
            uKeys.add(key);
        }

        Collections.sort(uKeys);
		
		ArrayAdapter<String> uAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, uKeys);
		spinnerDistanceUnits.setAdapter(uAdapter);
		
		if(!Utils.isEmpty(savedDistanceUnits) && uKeys.contains(savedDistanceUnits)){
			spinnerDistanceUnits.setSelection(uKeys.indexOf(savedDistanceUnits));
		}
		
		//output units
		Spinner spinnerOutputUnits = (Spinner) findViewById(R.id.spinnerOutputUnits);
		// Reuses the distance adapter, so both unit spinners share uKeys and the same indexOf
		// lookup works for each.
		spinnerOutputUnits.setAdapter(uAdapter);
		if(!Utils.isEmpty(savedOutputUnits) && uKeys.contains(savedOutputUnits)){
			spinnerOutputUnits.setSelection(uKeys.indexOf(savedOutputUnits));
		}
		
		//final button
		Button btnCalc = (Button) this.findViewById(R.id.btnCalculate);
		btnCalc.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				
				//hide the keyboard
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        // Only a focused view inside mainLayout supplies a window token. With nothing
		        // focused, hiding the keyboard is skipped.
		        RelativeLayout main = (RelativeLayout) DepthOfFieldActivity.this.findViewById(R.id.mainLayout);
		        View focusedView = main.findFocus();
		        if(focusedView != null) {
		            imm.hideSoftInputFromWindow(focusedView.getWindowToken(),0);
		        }
		        
		        //if the function is owned by the user execute the calculation. If not show a dialog for the purchase
		        if(Utils.isOwnedFunction("dof_calculator", true)){
		          try {
		        	//retrieve the selected values and perform the calculation
					double coc = DofUtils.cocValues.get((String)cameraSpinner.getSelectedItem());
					// An empty field counts as 0; other text that is no decimal, such as "." alone,
					// shows the number format message instead of results.
					double focalLengthValue = Double.valueOf(Utils.isEmpty(focalLength.getText().toString())?"0":focalLength.getText().toString());
					double aperture = DofUtils.fNumberValues.get((String)spinnerAperture.getSelectedItem());
					// Distance follows the same empty-as-zero rule as focal length. For example,
					// the text "50" parses to 50.0.
					double distance = Double.valueOf(Utils.isEmpty(distanceLength.getText().toString())?"0":distanceLength.getText().toString());
					String distSelString = (String)spinnerDistanceUnits.getSelectedItem();
					// Input and output unit factors come from the same map. The output unit's
					// label string is kept so it can be appended to the results.
					double distUnit = DofUtils.unitsValues.get(distSelString);
					String distOutputSelString = (String)spinnerOutputUnits.getSelectedItem();
					double distOutputUnit = DofUtils.unitsValues.get(distOutputSelString);

					// Returns display-ready strings under the keys near, dof, far and hyper.
					Map<String,String> dofMap = DofUtils.getDeepOfFieldValues(distance, focalLengthValue, distUnit, distOutputUnit, aperture, coc);

					TextView nearFocusLimitTextView = (TextView)findViewById(R.id.nearFocusLimitText);
					String nearFocusLimit = dofMap.get("near") + distOutputSelString;
					nearFocusLimitTextView.setText(nearFocusLimit);
					
					TextView dofTextView = (TextView)findViewById(R.id.dofText);
					// The output unit label is appended with no space, unless the depth text
					// equals the infinite string, compared ignoring case.
					String dof = dofMap.get("dof") + (dofMap.get("dof").equalsIgnoreCase(Utils.getString(R.string.infinite))?"":distOutputSelString);
					dofTextView.setText(dof);
					
					TextView farFocusLimitTextView = (TextView)findViewById(R.id.farFocusLimitText);
					// The far limit is tested against a different resource, infinity. Near and
					// hyperfocal always get the unit label.
					String farFocusLimit = dofMap.get("far") + (dofMap.get("far").equalsIgnoreCase(Utils.getString(R.string.infinity))?"":distOutputSelString);
					farFocusLimitTextView.setText(farFocusLimit);
					
					TextView hyperfocalDistanceTextView = (TextView)findViewById(R.id.hyperfocalDistance);
					String hyper = dofMap.get("hyper") + distOutputSelString;
				    hyperfocalDistanceTextView.setText(hyper);
					
				    //save the display texts with the calculated values
				    DisplayText displayText = new DisplayText();
				    displayText.setDisplayTextMain("DOF");
				    
				    displayText.setDisplayLabel1(getString(R.string.hyperfocal_distance_abbreviato));
					displayText.setDisplayText1(hyper);
					
					displayText.setDisplayLabel2(getString(R.string.depht_of_field_abbreviato));
					displayText.setDisplayText2(dof);
					
					displayText.setDisplayLabel3(getString(R.string.near_focus_limit_abbreviato));
				    displayText.setDisplayText3(nearFocusLimit);
				    
				    displayText.setDisplayLabel5(getString(R.string.far_focus_limit_abbreviato));
				    displayText.setDisplayText5(farFocusLimit);
				    
				    Utils.saveDisplayTexts(displayText, getBaseContext());
		          } catch (NumberFormatException e) {
		        	// Only parse failures are caught. The inputs keep their text and a long toast
		        	// shows the number format message.
		        	Utils.createToastAlert(getApplicationContext(), getString(R.string.number_format_error), Toast.LENGTH_LONG);
		          }
		        }
		        else{
		        	Utils.showBuyOnMarketMessage("dof_calculator");
		        }
		        
				// Runs after both branches and after a parse failure. It stores the raw texts, so
				// the next onCreate restores exactly what was entered.
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
				editor.putString(SAVED_CAMERA,(String)cameraSpinner.getSelectedItem());
				editor.putString(SAVED_FOCAL_LENGTH,focalLength.getText().toString());
				editor.putString(SAVED_APERTURE,(String)spinnerAperture.getSelectedItem());
				editor.putString(SAVED_SUBJECT_DISTANCE,distanceLength.getText().toString());
				editor.putString(SAVED_DISTANCE_UNITS,(String)spinnerDistanceUnits.getSelectedItem());
				editor.putString(SAVED_OUTPUT_UNITS,(String)spinnerOutputUnits.getSelectedItem());
				// commit writes synchronously, so the new values are stored before the backup
				// request on the next line.
				editor.commit();
				
				Utils.requestBackup();
				
			}
		});
	}
	
	@Override
	protected void onResume() {
		
		//set the activity context in the utils class
		Utils.setContext(this);
		
		super.onResume();
	}

  	@Override
  	public void onStart() {
  		super.onStart();
  	  	// Paired with activityStop in onStop, so the tracker sees only the span while this
  	  	// calculator is visible.
  	  	EasyTracker.getInstance(this).activityStart(this);
  	}

  	@Override
  	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
  	}

}
