/*
 * Runs a time-lapse calculator screen built from three figures: record time, shooting interval and
 * playback time. Each figure has a seek bar and a units spinner, and further spinners pick a
 * per-interval value, a frame rate and which figure is the output. onCreate restores earlier
 * selections and seek-bar positions from the default SharedPreferences, fills every spinner from
 * the TimeLapseUtils maps, and wires listeners so each figure's label follows its progress and
 * unit. The calculate button sends the selected values through TimeLapseUtils.getTimeLapse, shows
 * the results, and writes the inputs back under the same keys. It also saves a DisplayText
 * summary. Choosing the calculation type reorders the rows so the output row comes last.
 */
package it.sylenix.functions.timelapse;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import it.sylenix.activities.DisplayText;
import it.sylenix.photographerlibrary.R;
import it.sylenix.utils.EasyTracker;
import it.sylenix.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TimeLapseActivity extends Activity {


    /**
     * Preference keys shared by onCreate, which reads them, and the calculate handler, which
     * writes them. The three progress keys hold ints, and all the other keys hold spinner labels
     * as strings.
     */
    private static String SAVED_EACH_INTERVAL = "tl_each_interval";
    private static String SAVED_FPS = "tl_fps";
    private static String SAVED_CALC_TYPE = "tl_calc_type";
    private static String SAVED_RECORD_TIME_PROGRESS = "tl_record_time";
    private static String SAVED_RECORD_TIME_UNITS = "tl_record_time_units";
    private static String SAVED_INTERVAL_PROGRESS = "tl_interval";
    private static String SAVED_INTERVAL_UNITS = "tl_interval_units";
    private static String SAVED_PLAYBACK_TIME_PROGRESS = "tl_playback_time";
    private static String SAVED_PLAYBACK_TIME_UNITS = "tl_playback_time_units";

    /**
     * Each of the three labels is rewritten by its seek-bar listener, its units-spinner listener,
     * and once by hand during onCreate.
     */
    private TextView recordTime;
    private TextView interval;
    private TextView playBackTime;
    /**
     * These spinners are fields because setResults reads their selected labels to show the result
     * units.
     */
    private Spinner recTimeUnitsSpinner;
    private Spinner intervalUnitsSpinner;
    private Spinner playbackTimeUnitsSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView adds content; Android
        // throws if it is requested afterwards.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_lapse);

        // This is the same default preferences file that the button handler writes to, so the
        // values saved by one calculation are the starting point of the next launch.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // An empty default means nothing was saved yet, and the selection checks below then leave
        // each spinner on its first entry.
        String savedEachTime = preferences.getString(SAVED_EACH_INTERVAL, "");
        String savedFps = preferences.getString(SAVED_FPS, "");
        String savedCalcType = preferences.getString(SAVED_CALC_TYPE, "");

        // getInt throws ClassCastException if a key holds a value of another type, so each read is
        // wrapped and falls back to progress 0.
        int savedRecordTimeProgress = 0;
        try {
            savedRecordTimeProgress = preferences.getInt(SAVED_RECORD_TIME_PROGRESS, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If this default unit string is not a key of recordTimeUnitsValues, the spinner keeps its
        // first entry while the seek bar's first setMax still computes the max from this string.
        String savedRecordTimeUnits = preferences.getString(SAVED_RECORD_TIME_UNITS, String.valueOf(TimeLapseUtils.MINUTO));

        int savedIntervalProgress = 0;
        try {
            savedIntervalProgress = preferences.getInt(SAVED_INTERVAL_PROGRESS, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String savedIntervalUnits = preferences.getString(SAVED_INTERVAL_UNITS, String.valueOf(TimeLapseUtils.SECONDO));

        int savedPlaybackTimeProgress = 0;
        try {
            savedPlaybackTimeProgress = preferences.getInt(SAVED_PLAYBACK_TIME_PROGRESS, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String savedPlaybackTimeUnits = preferences.getString(SAVED_PLAYBACK_TIME_UNITS, String.valueOf(TimeLapseUtils.MINUTO));

        TimeLapseUtils.initValues();

        final Spinner eachTimeSpinner = (Spinner) findViewById(R.id.spinnerEachInterval);
        List<String> eachIntervalUnits = new ArrayList<String>();
        // Spinner entries follow the map's iteration order. initValues above must run before these
        // loops.
        for (Map.Entry<String, Double> entry : TimeLapseUtils.eachIntervalValues.entrySet()) {
            String key = entry.getKey();
            eachIntervalUnits.add(key);
        }
        ArrayAdapter eachIntervalUnitsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, eachIntervalUnits);
        eachTimeSpinner.setAdapter(eachIntervalUnitsAdapter);
        // Every spinner requests focus in turn; the last request, on the playback units spinner, is
        // the one that holds.
        eachTimeSpinner.requestFocus();

        // A saved label is applied only when it is non-empty and still one of the spinner's
        // entries. A label that no longer exists leaves the first entry selected.
        if (!Utils.isEmpty(savedEachTime) && eachIntervalUnits.contains(savedEachTime)) {
            eachTimeSpinner.setSelection(eachIntervalUnits.indexOf(savedEachTime));
        }


        final Spinner fpsSpinner = (Spinner) findViewById(R.id.spinnerFPS);
        List<String> fpsUnits = new ArrayList<String>();
        for (Map.Entry<String, Double> entry : TimeLapseUtils.fpsValues.entrySet()) {
            String key = entry.getKey();
            fpsUnits.add(key);
        }
        ArrayAdapter fpsUnitsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fpsUnits);
        fpsSpinner.setAdapter(fpsUnitsAdapter);
        fpsSpinner.requestFocus();

        if (!Utils.isEmpty(savedFps) && fpsUnits.contains(savedFps)) {
            fpsSpinner.setSelection(fpsUnits.indexOf(savedFps));
        }


        final Spinner calcTypeSpinner = (Spinner) findViewById(R.id.spinnerTlCalcType);
        List<String> calcTypeUnits = new ArrayList<String>();
        for (Map.Entry<String, Double> entry : TimeLapseUtils.calcTypeValues.entrySet()) {
            String key = entry.getKey();
            calcTypeUnits.add(key);
        }
        ArrayAdapter calcTypeUnitsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, calcTypeUnits);
        calcTypeSpinner.setAdapter(calcTypeUnitsAdapter);
        calcTypeSpinner.requestFocus();
        if (!Utils.isEmpty(savedCalcType) && calcTypeUnits.contains(savedCalcType)) {
            calcTypeSpinner.setSelection(calcTypeUnits.indexOf(savedCalcType));
        }
        // Android also calls onItemSelected for the initial selection once the spinner is laid
        // out, so the rows are arranged at startup as well as on every later change.
        calcTypeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The selected label is the key into calcTypeValues, and the number it maps to is
                // compared against the CALC_TYPE constants in setVisibleControllers.
                double calcType = TimeLapseUtils.calcTypeValues.get((String) calcTypeSpinner.getSelectedItem());
                setVisibleControllers(calcType);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        final SeekBar recordTimeSeekBar = (SeekBar) findViewById(R.id.seekBarRecordTime);
        // This first max comes from the overload that takes the saved unit string, because the
        // units spinner has no adapter yet at this point.
        recordTimeSeekBar.setMax(TimeLapseUtils.getSeekBarMaxValue(savedRecordTimeUnits, TimeLapseUtils.recordTimeUnitsValues));

        recordTime = (TextView) findViewById(R.id.recordTime);
        recordTime.setText(TimeLapseUtils.getTextValue(savedRecordTimeProgress, savedRecordTimeUnits, TimeLapseUtils.recordTimeUnitsValues, true));
        // The max is set above, before this call, because SeekBar clamps progress to its current
        // max, and the default max could cut a saved position short. The change listener is
        // attached only afterwards, so the text is set by hand just above.
        recordTimeSeekBar.setProgress(savedRecordTimeProgress);

        // The spinner is looked up before the seek-bar listener is attached, because the listener
        // reads its selected item on every progress change.
        recTimeUnitsSpinner = (Spinner) findViewById(R.id.spinnerRecTimeUnits);
        recordTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The unit is read from the spinner at the time of each change, so the text always
                // uses the unit currently shown, whatever unit set the max.
                String units = (String) recTimeUnitsSpinner.getSelectedItem();
                recordTime.setText(TimeLapseUtils.getTextValue(progress, units, TimeLapseUtils.recordTimeUnitsValues, true));
            }
        });


        // Positions in this list are the spinner positions, so the position handed to the listener
        // below indexes the same key order as recordTimeUnitsValues.
        List<String> recTimeUnits = new ArrayList<String>();
        for (Map.Entry<String, Double> entry : TimeLapseUtils.recordTimeUnitsValues.entrySet()) {
            String key = entry.getKey();
            recTimeUnits.add(key);
        }
        ArrayAdapter recTimeUnitsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, recTimeUnits);
        recTimeUnitsSpinner.setAdapter(recTimeUnitsAdapter);
        recTimeUnitsSpinner.requestFocus();

        if (!Utils.isEmpty(savedRecordTimeUnits) && recTimeUnits.contains(savedRecordTimeUnits)) {
            recTimeUnitsSpinner.setSelection(recTimeUnits.indexOf(savedRecordTimeUnits));
        }

        // When the unit changes, the max is recomputed from the new position and the label is
        // redrawn with the bar's current progress. If the new max is smaller, the progress is
        // clamped first. For example, progress 50 under a new max of 24 becomes 24, and the label
        // then shows 24 in the new unit.
        recTimeUnitsSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                recordTimeSeekBar.setMax(TimeLapseUtils.getSeekBarMaxValue(position, TimeLapseUtils.recordTimeUnitsValues));
                String units = (String) recTimeUnitsSpinner.getSelectedItem();
                recordTime.setText(TimeLapseUtils.getTextValue(recordTimeSeekBar.getProgress(), units, TimeLapseUtils.recordTimeUnitsValues, true));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // This recomputes the max from the restored spinner position, not the saved unit string.
        // If that string was not among the units, the spinner stays on its first entry and this max
        // applies. A smaller max clamps the progress and fires onProgressChanged; the adapter is
        // set by then.
        recordTimeSeekBar.setMax(TimeLapseUtils.getSeekBarMaxValue(recTimeUnitsSpinner.getSelectedItemPosition(), TimeLapseUtils.recordTimeUnitsValues));


        // The interval figure repeats the record-time sequence: max from the saved unit string,
        // label set by hand, progress restored, listener attached, spinner filled and selected,
        // and finally the max recomputed from the spinner position.
        final SeekBar intervalSeekBar = (SeekBar) findViewById(R.id.seekBarInterval);
        intervalSeekBar.setMax(TimeLapseUtils.getSeekBarMaxValue(savedIntervalUnits, TimeLapseUtils.intervalUnitsValues));

        interval = (TextView) findViewById(R.id.tlInterval);
        interval.setText(TimeLapseUtils.getTextValue(savedIntervalProgress, savedIntervalUnits, TimeLapseUtils.intervalUnitsValues, true));
        intervalSeekBar.setProgress(savedIntervalProgress);

        // As with record time, the field is assigned before the seek-bar listener is attached,
        // because that listener reads the spinner's selection.
        intervalUnitsSpinner = (Spinner) findViewById(R.id.SpinnerIntervalUnits);
        intervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String units = (String) intervalUnitsSpinner.getSelectedItem();
                interval.setText(TimeLapseUtils.getTextValue(progress, units, TimeLapseUtils.intervalUnitsValues, true));
            }
        });

        // The list order gives the spinner positions that getSeekBarMaxValue receives from the
        // listener below.
        List<String> intervalUnits = new ArrayList<String>();
        for (Map.Entry<String, Double> entry : TimeLapseUtils.intervalUnitsValues.entrySet()) {
            String key = entry.getKey();
            intervalUnits.add(key);
        }
        ArrayAdapter intervalUnitsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, intervalUnits);
        intervalUnitsSpinner.setAdapter(intervalUnitsAdapter);
        intervalUnitsSpinner.requestFocus();

        // The saved interval unit is applied only when it is non-empty and present in
        // intervalUnitsValues.
        if (!Utils.isEmpty(savedIntervalUnits) && intervalUnits.contains(savedIntervalUnits)) {
            intervalUnitsSpinner.setSelection(intervalUnits.indexOf(savedIntervalUnits));
        }

        intervalUnitsSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // On a unit change, the listener recomputes the max from the spinner position and
                // rewrites the label with the unit that is now selected.
                intervalSeekBar.setMax(TimeLapseUtils.getSeekBarMaxValue(position, TimeLapseUtils.intervalUnitsValues));
                String units = (String) intervalUnitsSpinner.getSelectedItem();
                interval.setText(TimeLapseUtils.getTextValue(intervalSeekBar.getProgress(), units, TimeLapseUtils.intervalUnitsValues, true));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // The final max follows the position the spinner was restored to, so the seek bar and the
        // shown unit agree before any user input.
        intervalSeekBar.setMax(TimeLapseUtils.getSeekBarMaxValue(intervalUnitsSpinner.getSelectedItemPosition(), TimeLapseUtils.intervalUnitsValues));


        // The playback figure uses the same order of steps as the two figures above, with
        // playbackTimeUnitsValues as its unit map.
        final SeekBar playbackSeekBar = (SeekBar) findViewById(R.id.seekBarPlayback);
        playbackSeekBar.setMax(TimeLapseUtils.getSeekBarMaxValue(savedPlaybackTimeUnits, TimeLapseUtils.playbackTimeUnitsValues));

        playBackTime = (TextView) findViewById(R.id.TlPlaybackTime);
        playBackTime.setText(TimeLapseUtils.getTextValue(savedPlaybackTimeProgress, savedPlaybackTimeUnits, TimeLapseUtils.playbackTimeUnitsValues, true));
        playbackSeekBar.setProgress(savedPlaybackTimeProgress);

        // The field is assigned here so the seek-bar listener attached next can read the selected
        // playback unit.
        playbackTimeUnitsSpinner = (Spinner) findViewById(R.id.SpinnerPlayBackTimeUnits);
        playbackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String units = (String) playbackTimeUnitsSpinner.getSelectedItem();
                playBackTime.setText(TimeLapseUtils.getTextValue(progress, units, TimeLapseUtils.playbackTimeUnitsValues, true));
            }
        });

        // The entries keep the iteration order of playbackTimeUnitsValues, and that order is what
        // the position-based max lookups below rely on.
        List<String> playbackTimeUnitsUnits = new ArrayList<String>();
        for (Map.Entry<String, Double> entry : TimeLapseUtils.playbackTimeUnitsValues.entrySet()) {
            String key = entry.getKey();
            playbackTimeUnitsUnits.add(key);
        }
        ArrayAdapter playbackTimeUnitsUnitsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, playbackTimeUnitsUnits);
        playbackTimeUnitsSpinner.setAdapter(playbackTimeUnitsUnitsAdapter);
        playbackTimeUnitsSpinner.requestFocus();

        if (!Utils.isEmpty(savedPlaybackTimeUnits) && playbackTimeUnitsUnits.contains(savedPlaybackTimeUnits)) {
            playbackTimeUnitsSpinner.setSelection(playbackTimeUnitsUnits.indexOf(savedPlaybackTimeUnits));
        }

        // Switching the playback unit resizes the bar for that unit and redraws the label from the
        // clamped or unchanged progress.
        playbackTimeUnitsSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                playbackSeekBar.setMax(TimeLapseUtils.getSeekBarMaxValue(position, TimeLapseUtils.playbackTimeUnitsValues));
                String units = (String) playbackTimeUnitsSpinner.getSelectedItem();
                playBackTime.setText(TimeLapseUtils.getTextValue(playbackSeekBar.getProgress(), units, TimeLapseUtils.playbackTimeUnitsValues, true));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // As with the other two figures, this is the last max set in onCreate, and it is based on
        // the restored spinner position.
        playbackSeekBar.setMax(TimeLapseUtils.getSeekBarMaxValue(playbackTimeUnitsSpinner.getSelectedItemPosition(), TimeLapseUtils.playbackTimeUnitsValues));


        // All inputs are read from the widgets at click time, so the handler uses whatever the
        // user has set, not the values restored in onCreate.
        Button btnCalc = (Button) findViewById(R.id.btnCalculateTimeLapse);
        btnCalc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The soft keyboard is hidden for whichever view inside the main layout holds
                // focus. findFocus returns null when nothing there is focused, and the hide call
                // is then skipped.
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                RelativeLayout main = (RelativeLayout)findViewById(R.id.mainLayout);
                View focused = main.findFocus();
                if(null != focused) {
                    imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }

                // The calculation runs only when Utils.isOwnedFunction accepts this function key;
                // otherwise the buy message for the same key is shown.
                if (Utils.isOwnedFunction("timelapse_calculator", true)) {
                    // Each spinner label is used as a key into its TimeLapseUtils map, and the
                    // returned Double is unboxed to a double.
                    double eachInterval = TimeLapseUtils.eachIntervalValues.get((String) eachTimeSpinner.getSelectedItem());
                    double fps = TimeLapseUtils.fpsValues.get((String) fpsSpinner.getSelectedItem());
                    double calcType = TimeLapseUtils.calcTypeValues.get((String) calcTypeSpinner.getSelectedItem());
                    double recTimeUnits = TimeLapseUtils.recordTimeUnitsValues.get((String) recTimeUnitsSpinner.getSelectedItem());
                    // The last argument is false only for the figure chosen as the calculation
                    // output, and true for the two figures that are inputs. The same flag pattern
                    // is used for the interval and playback values below.
                    double recTime = TimeLapseUtils.getSeekBarValue(recordTimeSeekBar.getProgress(), recTimeUnits, calcType != TimeLapseUtils.CALC_TYPE_RECORD_TIME);
                    double intervalUnits = TimeLapseUtils.intervalUnitsValues.get((String) intervalUnitsSpinner.getSelectedItem());
                    double interv = TimeLapseUtils.getSeekBarValue(intervalSeekBar.getProgress(), intervalUnits, calcType != TimeLapseUtils.CALC_TYPE_INTERVAL);
                    double playbackUnits = TimeLapseUtils.playbackTimeUnitsValues.get((String) playbackTimeUnitsSpinner.getSelectedItem());
                    double playback = TimeLapseUtils.getSeekBarValue(playbackSeekBar.getProgress(), playbackUnits, calcType != TimeLapseUtils.CALC_TYPE_PLAYBACK_TIME);
                    // The returned map is read by the keys "recordTime", "interval", "playback"
                    // and "frames"; each of the three time values is in the unit passed in for
                    // that figure.
                    Map<String, Double> timeLapseValues = TimeLapseUtils.getTimeLapse(eachInterval, fps, calcType, recTime, recTimeUnits, interv, intervalUnits, playback, playbackUnits);
                    // Each result is turned back into a seek-bar progress in the selected unit and
                    // then into display text. The seek bars themselves are not moved; the results
                    // go only to the separate result views.
                    int recordTimeProgress = TimeLapseUtils.getSeekBarProgress(timeLapseValues.get("recordTime"), recTimeUnits);
                    String resultRecordTime = TimeLapseUtils.getTextValue(recordTimeProgress,
                            String.valueOf(recTimeUnitsSpinner.getSelectedItem()), TimeLapseUtils.recordTimeUnitsValues, calcType != TimeLapseUtils.CALC_TYPE_RECORD_TIME);
                    int intervalProgress = TimeLapseUtils.getSeekBarProgress(timeLapseValues.get("interval"), intervalUnits);
                    String resultInterval = TimeLapseUtils.getTextValue(intervalProgress,
                            String.valueOf(intervalUnitsSpinner.getSelectedItem()), TimeLapseUtils.intervalUnitsValues, calcType != TimeLapseUtils.CALC_TYPE_INTERVAL);
                    int playBackProgress = TimeLapseUtils.getSeekBarProgress(timeLapseValues.get("playback"), playbackUnits);
                    String resultPlayBackTime = TimeLapseUtils.getTextValue(playBackProgress,
                            String.valueOf(playbackTimeUnitsSpinner.getSelectedItem()), TimeLapseUtils.playbackTimeUnitsValues, calcType != TimeLapseUtils.CALC_TYPE_PLAYBACK_TIME);
                    // frames is passed on as a double, and setResults casts it to int for display.
                    setResults(resultRecordTime, resultInterval, resultPlayBackTime, timeLapseValues.get("frames"));

                    // The saved progress values come from the results, so on the next onCreate
                    // each seek bar starts at the value shown in its result, including the
                    // computed figure.
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(SAVED_EACH_INTERVAL, (String) eachTimeSpinner.getSelectedItem());
                    editor.putString(SAVED_FPS, (String) fpsSpinner.getSelectedItem());
                    editor.putString(SAVED_CALC_TYPE, (String) calcTypeSpinner.getSelectedItem());
                    editor.putInt(SAVED_RECORD_TIME_PROGRESS, recordTimeProgress);
                    editor.putString(SAVED_RECORD_TIME_UNITS, String.valueOf(recTimeUnitsSpinner.getSelectedItem()));
                    editor.putInt(SAVED_INTERVAL_PROGRESS, intervalProgress);
                    editor.putString(SAVED_INTERVAL_UNITS, String.valueOf(intervalUnitsSpinner.getSelectedItem()));
                    editor.putInt(SAVED_PLAYBACK_TIME_PROGRESS, playBackProgress);
                    editor.putString(SAVED_PLAYBACK_TIME_UNITS, String.valueOf(playbackTimeUnitsSpinner.getSelectedItem()));
                    // commit writes synchronously and returns a success flag, which is ignored
                    // here. The values are stored before the backup request that follows.
                    editor.commit();

                    // The backup is requested after commit, so the preferences being backed up
                    // already hold this calculation's values.
                    Utils.requestBackup();
                } else {
                    Utils.showBuyOnMarketMessage("timelapse_calculator");
                }
            }
        });

    }

    /**
     * The menu comes from the time_lapse resource, and returning true lets it be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.time_lapse, menu);
        return true;
    }

    /**
     * Rearranges the rows for the chosen calculation type. It empties the container, adds back the
     * two input rows with their controls visible and the plain units label, then adds the output
     * row last with its controls hidden and the output-units label. For example,
     * CALC_TYPE_INTERVAL gives the order record time, playback, interval. A calcType that matches
     * none of the three constants leaves the container empty.
     */
    private void setVisibleControllers(double calcType) {

        // All rows and labels are looked up before the removal below, because findViewById
        // searches only views that are still attached to the window.
        LinearLayout llEdits = (LinearLayout) findViewById(R.id.EditsLayout);
        LinearLayout llRecTime = (LinearLayout) findViewById(R.id.linearLayoutRecTime);
        View recTimeLayout = findViewById(R.id.recTimeControllers);
        TextView recTimeUnitsLabel = (TextView) findViewById(R.id.recTimeUnitsLabel);
        LinearLayout llInterval = (LinearLayout) findViewById(R.id.linearLayoutInterval);
        View intervalLayout = findViewById(R.id.intervalControllers);
        TextView intervalUnitsLabel = (TextView) findViewById(R.id.intervalUnitsLabel);
        LinearLayout llPlayBack = (LinearLayout) findViewById(R.id.linearLayoutPlayBackTime);
        View playBackLayout = findViewById(R.id.playBackTimeControllers);
        TextView playBackUnitsLabel = (TextView) findViewById(R.id.playBackTimeUnitsLabel);

        // addView throws IllegalStateException for a view that still has a parent, so the rows are
        // removed here before they are added back in the new order.
        llEdits.removeAllViewsInLayout();

        if (calcType == TimeLapseUtils.CALC_TYPE_PLAYBACK_TIME) {
            recTimeLayout.setVisibility(View.VISIBLE);
            intervalLayout.setVisibility(View.VISIBLE);
            // INVISIBLE hides the output row's controls but keeps their space, so the layout does
            // not shift when the type changes; GONE would collapse the space.
            playBackLayout.setVisibility(View.INVISIBLE);
            llEdits.addView(llRecTime);
            recTimeUnitsLabel.setText(R.string.tl_units);
            llEdits.addView(llInterval);
            intervalUnitsLabel.setText(R.string.tl_units);
            llEdits.addView(llPlayBack);
            playBackUnitsLabel.setText(R.string.tl_output_units);
        } else if (calcType == TimeLapseUtils.CALC_TYPE_INTERVAL) {
            recTimeLayout.setVisibility(View.VISIBLE);
            playBackLayout.setVisibility(View.VISIBLE);
            intervalLayout.setVisibility(View.INVISIBLE);
            llEdits.addView(llRecTime);
            recTimeUnitsLabel.setText(R.string.tl_units);
            llEdits.addView(llPlayBack);
            playBackUnitsLabel.setText(R.string.tl_units);
            llEdits.addView(llInterval);
            intervalUnitsLabel.setText(R.string.tl_output_units);
        } else if (calcType == TimeLapseUtils.CALC_TYPE_RECORD_TIME) {
            intervalLayout.setVisibility(View.VISIBLE);
            playBackLayout.setVisibility(View.VISIBLE);
            recTimeLayout.setVisibility(View.INVISIBLE);
            llEdits.addView(llInterval);
            intervalUnitsLabel.setText(R.string.tl_units);
            llEdits.addView(llPlayBack);
            playBackUnitsLabel.setText(R.string.tl_units);
            llEdits.addView(llRecTime);
            recTimeUnitsLabel.setText(R.string.tl_output_units);
        }
    }

    /**
     * Writes the three result strings and the currently selected unit labels into the result
     * views, and shows the frame count truncated to an int. It then builds a DisplayText from
     * string resources and those same view texts and hands it to Utils.saveDisplayTexts with the
     * base context.
     */
    private void setResults(String resultRecordTime, String resultInterval, String resultPlayBackTime, double frames) {
        TextView recordTimeResultText = (TextView) findViewById(R.id.recordTimeResultText);
        TextView recordTimeResultUnits = (TextView) findViewById(R.id.recTimeResultUnits);

        TextView intervalResultsText = (TextView) findViewById(R.id.intervalResultsText);
        TextView intervalResultsUnits = (TextView) findViewById(R.id.intervalResultUnits);

        TextView playBackTimeResultText = (TextView) findViewById(R.id.playBackTimeResultText);
        TextView playBackTimeResultUnits = (TextView) findViewById(R.id.playBackresultUnits);

        TextView framesResultsText = (TextView) findViewById(R.id.framesResultText);

        recordTimeResultText.setText(resultRecordTime);
        recordTimeResultUnits.setText((String) recTimeUnitsSpinner.getSelectedItem());

        intervalResultsText.setText(resultInterval);
        intervalResultsUnits.setText((String) intervalUnitsSpinner.getSelectedItem());

        playBackTimeResultText.setText(resultPlayBackTime);
        playBackTimeResultUnits.setText((String) playbackTimeUnitsSpinner.getSelectedItem());

        // The cast truncates toward zero, so a frame count of 359.7 is shown as 359.
        framesResultsText.setText(String.valueOf((int) frames));

        DisplayText displayText = new DisplayText();
        displayText.setDisplayTextMain(getString(R.string.timelapse_function_name));
        displayText.setDisplayLabel2(getString(R.string.tl_total_frames_abbreviato));
        displayText.setDisplayText2(framesResultsText.getText().toString());
        displayText.setDisplayLabel3(getString(R.string.tl_record_time_abbreviato));
        // Each summary value is the result text followed by only the first character of its unit
        // label. For a unit label beginning with 'm' and a result of "12", the text is "12m".
        displayText.setDisplayText3(recordTimeResultText.getText().toString() + recordTimeResultUnits.getText().toString().charAt(0));
        displayText.setDisplayLabel4(getString(R.string.tl_interval_abbreviato));
        displayText.setDisplayText4(intervalResultsText.getText().toString() + intervalResultsUnits.getText().toString().charAt(0));
        displayText.setDisplayLabel5(getString(R.string.tl_playback_time_abbreviato));
        displayText.setDisplayText5(playBackTimeResultText.getText().toString() + playBackTimeResultUnits.getText().toString().charAt(0));

        Utils.saveDisplayTexts(displayText, getBaseContext());
    }




    @Override
    protected void onResume() {
        // The activity is registered with Utils on every resume, before the button handler's Utils
        // calls run, since those calls take no context argument.
        Utils.setContext(this);

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start the analytics tracking
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop the analytics tracking
        EasyTracker.getInstance(this).activityStop(this);
    }
}
