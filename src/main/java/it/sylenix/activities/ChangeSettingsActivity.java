/*
 * Loads the settings of the subcategory named in the launching intent, shows them in four text
 * fields and three spinners, and writes them back or deletes them through DatabaseDAO when a
 * button is pressed. Each spinner shows labels but keeps the option codes in its tag, so the
 * stored value is always the trimmed code, never the label. The DAO opened in onCreate is shared
 * by both click handlers and closed in onDestroy.
 */
package it.sylenix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import it.sylenix.data.DatabaseDAO;
import it.sylenix.data.Settings;
import it.sylenix.photographerlibrary.R;
import it.sylenix.utils.EasyTracker;
import it.sylenix.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Edits the settings of one subcategory. Save stores them as personal settings, which then take
 * precedence over the defaults; restore deletes the personal ones. Either way the screen closes, and
 * the settings screen that started it rebuilds its rows.
 */
public class ChangeSettingsActivity extends Activity {

	private DatabaseDAO database = null;

	@Override
	protected void onResume() {
		super.onResume();
		// Screens point Utils at themselves when they come to the front, so this call makes this
		// screen Utils' context again after another screen took it.
		Utils.setContext(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call stays ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_settings);

		Intent intent = getIntent();
		final String subCategoryName = intent.getStringExtra(NotesActivity.SUBCATEGORY_NAME_FILTER_PARAM);
		((TextView) findViewById(R.id.description_view)).setText(intent.getStringExtra(NotesActivity.SUBCATEGORY_DESCRIPTION_FILTER_PARAM));

		database = new DatabaseDAO(getApplicationContext());
		Settings settings = database.getSettings(subCategoryName);
		// With no stored settings, the fields start from a fresh Settings instead of failing on
		// null.
		if (settings == null) {
			settings = new Settings();
		}

		final EditText description = setText(R.id.editDescription, settings.getDescription());
		final EditText shutterSpeed = setText(R.id.editShutterSpeed, settings.getShutterSpeed());
		final EditText fNumber = setText(R.id.editFNumber, settings.getfNumber());
		final EditText isoLevel = setText(R.id.editIsoLevel, settings.getIsoLevel());
		final Spinner priorityMode = setChoices(R.id.spinnerPriorityMode, settings.getPriorityModeValues(), settings.getPriorityMode());
		final Spinner tripod = setChoices(R.id.spinnerTripod, settings.getTripodRequiredValues(), settings.getTripodRequired());
		final Spinner filter = setChoices(R.id.spinnerFilter, settings.getPolarizingFilterValues(), settings.getPolarizingFilter());

		findViewById(R.id.btnSaveSettings).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Text fields are stored as typed, while each spinner contributes its selected
				// code through getChoice.
				database.updatePersonalSetting(subCategoryName, description.getText().toString(), getChoice(priorityMode),
						shutterSpeed.getText().toString(), fNumber.getText().toString(), isoLevel.getText().toString(),
						getChoice(tripod), getChoice(filter));
				// Both buttons report RESULT_OK, so the caller cannot tell a save from a restore
				// and refreshes either way.
				setResult(RESULT_OK);
				finish();
			}
		});

		findViewById(R.id.btnRestoreSettings).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				database.deletePersonalSetting(subCategoryName);
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private EditText setText(int id, String text) {
		EditText editText = (EditText) findViewById(id);
		editText.setText(text);
		return editText;
	}

	/**
	 * Shows the labels of a code to label map, ordered by code, with the current code selected. The
	 * codes travel in the spinner's tag.
	 */
	private Spinner setChoices(int id, Map<String, String> values, String currentCode) {
		List<String> codes = new ArrayList<String>(values.keySet());
		Collections.sort(codes);
		List<String> labels = new ArrayList<String>();
		// Labels follow the sorted codes one for one, e.g. {"Y"="Yes", "N"="No"} gives codes [N,
		// Y] and labels [No, Yes].
		for (String code : codes) {
			labels.add(values.get(code));
		}
		Spinner spinner = (Spinner) findViewById(id);
		spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels));
		// getChoice maps a selected position back through this list, so the tag must hold the
		// codes in exactly the label order.
		spinner.setTag(codes);
		for (int i = 0; i < codes.size(); i++) {
			// Matching ignores case and surrounding spaces, so a stored " y " selects "Y". With no
			// match the first item stays selected, and when several codes match the last one wins.
			if (codes.get(i).trim().equalsIgnoreCase(Utils.blankifNULL(currentCode).trim())) {
				spinner.setSelection(i);
			}
		}
		return spinner;
	}

	@SuppressWarnings("unchecked")
	private String getChoice(Spinner spinner) {
		// Works only on a spinner that setChoices tagged. The selected position indexes the sorted
		// codes.
		return ((List<String>) spinner.getTag()).get(spinner.getSelectedItemPosition()).trim();
	}

	@Override
	protected void onDestroy() {
		if (database != null) {
			database.closeDb();
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
