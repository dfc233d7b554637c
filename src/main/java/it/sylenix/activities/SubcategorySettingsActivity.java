/*
 * Shows the camera settings stored for one subcategory as a list, with a header image, an edit
 * button and a description. onCreate reads the chosen name and the ordered list of all names from
 * the launching intent, then onDataReady loads the subcategory, its settings and its notes count
 * from DatabaseDAO and builds the screen. The notes row and the edit button open other activities
 * for a result, and onActivityResult rebuilds the same screen when they return. A horizontal fling
 * on the header image replaces this activity with a new instance for the neighbouring name in the
 * list, wrapping at both ends. On first use, showHelp runs a chain of three ShowcaseView overlays
 * and then clears a preference flag so the chain does not run again.
 */
package it.sylenix.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.squareup.picasso.Picasso;

import it.sylenix.advetising.AdBannerActivity;
import it.sylenix.data.DatabaseDAO;
import it.sylenix.data.Settings;
import it.sylenix.data.SingleSetting;
import it.sylenix.data.SubCategory;
import it.sylenix.photographerlibrary.R;
import it.sylenix.utils.EasyTracker;
import it.sylenix.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends AdBannerActivity, which supplies the getAdView and loadAdView calls used in onCreate.
 */
public class SubcategorySettingsActivity extends AdBannerActivity {
    /**
     * Intent extra key for the name of the subcategory to show; the fling handler sets it again
     * when it launches the next instance.
     */
    public static String SUBCATEGORY_NAME_FILTER_PARAM = "SUBCATEGORY_NAME_FILTER";
    /**
     * Intent extra key for the ordered list of names that horizontal flings step through.
     */
    public static String SUBCATEGORY_NAMES = "SUBCATEGORY_NAMES";
    /**
     * Used as a SharedPreferences key rather than an intent extra: it holds whether the help
     * overlays should still be shown.
     */
    public static String SHOW_HELP_ON_SUBCATEGORY_SETTINGS_PARAM = "SHOW_HELP_ON_SUBCATEGORY_SETTINGS_PARAM";

    /**
     * Name of the subcategory on screen; onActivityResult reloads with it, so it must stay the
     * value read in onCreate.
     */
    private String subCategoryNameFilter = "";

    /**
     * Passed unchanged to each new instance, so every screen reached by swiping shares the same
     * order.
     */
    private ArrayList<String> subCategoryNames;

    /**
     * Index of subCategoryNameFilter in subCategoryNames; indexOf gives -1 when the name is not in
     * the list.
     */
    private int subCategoryNamePosition = -1;
    /**
     * Set by onDataReady and closed in onDestroy; onActivityResult reuses it to reload.
     */
    private DatabaseDAO database = null;

    /**
     * Request codes for the notes and edit screens; onActivityResult handles both the same way, by
     * reloading.
     */
    private int OPEN_NOTES = 1;
    private int OPEN_CHANGE_SETTINGS = 2;

    /**
     * Receives every touch on the header image through its touch listener and reports flings to
     * GestureListener.
     */
    private final GestureDetector gdt = new GestureDetector(new GestureListener());

    /**
     * Read from preferences in onCreate, defaulting to true so a first launch shows the help.
     */
    private boolean showActivityHelp = true;
    /**
     * Blocks a second help chain from starting while one is on screen; reset when the last overlay
     * hides.
     */
    private boolean showingHelp = false;

    /**
     * These three views are assigned in onDataReady, so showHelp, which targets them, has to run
     * after it.
     */
    private ImageView imageView = null;
    private ListView listView = null;
    private ImageView btnEditSettings = null;

    /**
     * Passes this activity to Utils.setContext on every resume, including returns from the notes,
     * edit and search screens.
     */
    public void onResume() {
        super.onResume();
        Utils.setContext(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.subcategory_settings);

        Intent i = getIntent();

        subCategoryNameFilter = i.getStringExtra(SUBCATEGORY_NAME_FILTER_PARAM);
        subCategoryNames = i.getStringArrayListExtra(SUBCATEGORY_NAMES);

        // subCategoryNames must be present in the intent; a missing list makes indexOf throw here.
        subCategoryNamePosition = subCategoryNames.indexOf(subCategoryNameFilter);

        SharedPreferences pm = PreferenceManager
            .getDefaultSharedPreferences(getBaseContext());
        // The flag is stored as false only after the help chain has advanced past its second
        // overlay.
        showActivityHelp = pm.getBoolean(SHOW_HELP_ON_SUBCATEGORY_SETTINGS_PARAM, true);

        DatabaseDAO db = new DatabaseDAO(getApplicationContext());
        // setData hands db to onDataReady, which stores it in the database field; that is the
        // instance onDestroy closes.
        setData(db, subCategoryNameFilter);
        // Runs after setData so that listView, btnEditSettings and imageView are already assigned
        // as overlay targets.
        if (showActivityHelp) {
            showHelp();
        }

        LinearLayout adBannerLayout = (LinearLayout) findViewById(R.id.linearLayoutAdBanner);
        // The banner is added and loaded only when the "ad_banner_remover" function is not owned.
        if (Utils.isOwnedFunction("ad_banner_remover", false) == false) {
            adBannerLayout.addView(getAdView());
            loadAdView();
        }
    }

    public void setData(DatabaseDAO db, String subCategoryName) {
        onDataReady(db, subCategoryName);
    }

    /**
     * Rebuilds the whole screen from the database: list rows, adapter, click listeners, header
     * image, edit icon and description. It runs from onCreate and again after each return from the
     * notes or edit screens, each time replacing the previous adapter and listeners. When db is
     * null nothing is built or shown.
     */
    public void onDataReady(DatabaseDAO db, String subCategoryName) {
        database = db;

        if (database != null) {
            final SubCategory subCategory = database.getSubCategory(subCategoryName);
            final Settings settings = database.getSettings(subCategoryName);
            int notesCount = database.getNotesCount(subCategoryName);

            // Rows go in a fixed order: description, mode, aperture, shutter speed, ISO, tripod,
            // polarizing filter, then notes; each optional row is left out when its value is
            // empty.
            List<SingleSetting> settingsList = new ArrayList<SingleSetting>();

            // Description
            if (!Utils.isEmpty(settings.getDescription())) {
                SingleSetting ssDescription = new SingleSetting();
                ssDescription.setName(getString(R.string.description));
                ssDescription.setValue(settings.getDescription());
                ssDescription.setImageRes(R.drawable.description);
                settingsList.add(ssDescription);
            }

            // Mode is tested after trim, so a blank value is hidden; aperture, shutter speed and
            // ISO only test length, so a value of spaces would still get a row.
            if (settings.getPriorityMode() != null
                    && settings.getPriorityMode().trim().length() != 0) {
                // Mode
                SingleSetting ssMode = new SingleSetting();
                ssMode.setName(getString(R.string.mode));
                ssMode.setValue(settings.getPriorityMode());
                ssMode.setImageRes(R.drawable.priority_mode);
                settingsList.add(ssMode);
            }

            if (settings.getfNumber() != null
                    && settings.getfNumber().length() != 0) {
                // Aperture
                SingleSetting ssF = new SingleSetting();
                ssF.setName(getString(R.string.f_number));
                ssF.setValue(settings.getfNumber());
                ssF.setImageRes(R.drawable.f_number);

                settingsList.add(ssF);
            }

            if (settings.getShutterSpeed() != null
                    && settings.getShutterSpeed().length() != 0) {
                // Shutter speed
                SingleSetting ssS = new SingleSetting();
                ssS.setName(getString(R.string.shutter_speed));
                ssS.setValue(settings.getShutterSpeed());
                ssS.setImageRes(R.drawable.shutter_speed);

                settingsList.add(ssS);
            }

            if (settings.getIsoLevel() != null
                    && settings.getIsoLevel().length() != 0) {
                // Iso
                SingleSetting ssIso = new SingleSetting();
                ssIso.setName("ISO");
                ssIso.setValue(settings.getIsoLevel());
                ssIso.setImageRes(R.drawable.iso_level);

                settingsList.add(ssIso);
            }

            // The tripod row appears for any non-null value that is not TRIPOD_REQUIRED_N ignoring
            // case, and shows the descriptive text rather than the raw flag.
            if (settings.getTripodRequired() != null
                    && !Settings.TRIPOD_REQUIRED_N
                    .equalsIgnoreCase(settings.getTripodRequired())) {
                // Tripod required
                SingleSetting sTripodRequired = new SingleSetting();
                sTripodRequired.setName(getString(R.string.tripod));
                sTripodRequired.setValue(settings.getTripodRequiredDescription());
                sTripodRequired.setImageRes(R.drawable.tripod_required);

                settingsList.add(sTripodRequired);
            }

            // Same rule as the tripod row, checked against POLARIZING_FILTER_N.
            if (settings.getPolarizingFilter() != null
                    && !Settings.POLARIZING_FILTER_N
                    .equalsIgnoreCase(settings.getPolarizingFilter())) {
                // Polarizing filter
                SingleSetting ssPolarizingFilter = new SingleSetting();
                ssPolarizingFilter.setName(getString(R.string.polarizing_filter));
                ssPolarizingFilter.setValue(settings
                    .getPolarizingFilterDescription());
                ssPolarizingFilter.setImageRes(R.drawable.filter);

                settingsList.add(ssPolarizingFilter);
            }

            // The notes row is always added and always last; with 3 notes its value reads "3 - "
            // followed by the click_here string.
            SingleSetting ssNotes = new SingleSetting();
            ssNotes.setName(getString(R.string.my_notes));
            ssNotes.setValue(notesCount + " - " + getString(R.string.click_here));
            ssNotes.setImageRes(R.drawable.notes_in_setting);

            settingsList.add(ssNotes);

            // Prepare the list adapter
            ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
            for (SingleSetting singleSetting : settingsList) {
                HashMap<String, Object> setting = new HashMap<String, Object>();
                setting.put("image", singleSetting.getImageRes());
                setting.put("name", singleSetting.getName());
                setting.put("value", singleSetting.getValue());
                data.add(setting);
            }

            String[] from = { "image", "name", "value" };
            int[] to = { R.id.settingImage, R.id.settingName, R.id.settingValue };

            SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), data,
                R.layout.subcategory_setting_detail, from, to);

            listView = (ListView) findViewById(R.id.settingsList);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The notes row is found by its name, not its position, because its position
                    // changes with the number of optional rows; with only description and mode
                    // present it sits at position 2.
                    HashMap<String, Object> setting = (HashMap<String, Object>) ((SimpleAdapter) parent
                            .getAdapter()).getItem(position);

                    if (setting != null
                        && getString(R.string.my_notes).equalsIgnoreCase(
                        (String) setting.get("name"))) {
                        // cliccato su my notes
                        Intent intent = new Intent();

                        // The notes screen gets the subcategory's name and description; OPEN_NOTES
                        // makes onActivityResult reload so the notes count is current.
                        intent.setClass(getApplicationContext(), NotesActivity.class);
                        intent.putExtra(NotesActivity.SUBCATEGORY_NAME_FILTER_PARAM,
                            subCategory.getName());

                        intent.putExtra(NotesActivity.SUBCATEGORY_DESCRIPTION_FILTER_PARAM,
                            subCategory.getDescription());

                        startActivityForResult(intent, OPEN_NOTES);
                    }
                }
            });

            imageView = (ImageView) findViewById(R.id.settingImage);

            // The image path is built as category name, slash, image name and ".jpg"; a category
            // "landscape" with image "sunset" gives "landscape/sunset.jpg".
            File file = it.sylenix.images.Utils.getImageFileFromAsset(subCategory.getCategoryName() + "/"
                + subCategory.getImageName() + ".jpg", getApplicationContext());

            Picasso.with(this.getApplicationContext())
                    .load(file).into(imageView);

            // The header takes a third of the display height, so a 1920-pixel display gives 640;
            // CENTER_CROP fills that height without distortion.
            Display display = getWindowManager().getDefaultDisplay();
            int displayHeight = display.getHeight();

            imageView.getLayoutParams().height = displayHeight / 3;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Every event goes to the detector and true is returned, so the image keeps receiving
            // the whole gesture from down to up, which fling detection needs.
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gdt.onTouchEvent(event);
                    return true;
                }
            });

            btnEditSettings = (ImageView) findViewById(R.id.btnEditSettings);

            // The icon shows whether these settings have been personalized.
            if (settings.isPersonalized())
                btnEditSettings.setImageResource(R.drawable.edited);
            else
                btnEditSettings.setImageResource(R.drawable.edit);

            btnEditSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();

                    // ChangeSettingsActivity is given its data under the NotesActivity extra keys.
                    intent.setClass(getApplicationContext(), ChangeSettingsActivity.class);
                    intent.putExtra(NotesActivity.SUBCATEGORY_NAME_FILTER_PARAM,
                        subCategory.getName());

                    intent.putExtra(NotesActivity.SUBCATEGORY_DESCRIPTION_FILTER_PARAM,
                        subCategory.getDescription());

                    startActivityForResult(intent, OPEN_CHANGE_SETTINGS);
                }
            });

            // Keeps the edit button drawn above any views it overlaps in the layout.
            btnEditSettings.bringToFront();

            TextView text = (TextView) findViewById(R.id.description_view);
            text.setText(subCategory.getDescription());

            // Display texts are saved only when a priority mode is set; labels 2 to 4 are filled
            // only for the values that are present, so missing ones stay unset in the saved
            // object.
            if (!Utils.isEmpty(settings.getPriorityMode())) {
                DisplayText displayText = new DisplayText();
                displayText.setDisplayTextMain(subCategory.getDescription());

                displayText.setDisplayLabel1("Mode");
                displayText.setDisplayText1(settings.getPriorityMode());

                if (!Utils.isEmpty(settings.getIsoLevel())) {
                    displayText.setDisplayLabel2("ISO");
                    displayText.setDisplayText2(settings.getIsoLevel());
                }

                if (!Utils.isEmpty(settings.getShutterSpeed())) {
                    displayText.setDisplayLabel3("S");
                    displayText.setDisplayText3(settings.getShutterSpeed());
                }

                if (!Utils.isEmpty(settings.getfNumber())) {
                    displayText.setDisplayLabel4("F");
                    displayText.setDisplayText4(settings.getfNumber());
                }

                Utils.saveDisplayTexts(displayText, getBaseContext());
            }
        }
    }

    /**
     * Closes the database given to the most recent onDataReady before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        if (database != null)
            database.closeDb();

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_photographer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // The search, share and contact items are handled here and return true; any other item
        // falls through to the superclass.
        if (item.getItemId() == R.id.menu_search)
            startSearchActivity();
        else if (item.getItemId() == R.id.menu_share)
            Utils.share();
        else if (item.getItemId() == R.id.menu_contact_us)
            Utils.contactUs();
        else
            result = super.onOptionsItemSelected(item);

        return result;
    }

    private void startSearchActivity() {
        Intent intent = new Intent();

        intent.setClass(getApplicationContext(), SearchSubCategoryActivity.class);

        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Reloads whatever the result code is, so a cancelled edit still rebuilds the screen from
        // the database.
        if (requestCode == OPEN_NOTES || requestCode == OPEN_CHANGE_SETTINGS) {
            onDataReady(database, subCategoryNameFilter);
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void onStart() {
        super.onStart();
        // activityStart and activityStop are paired with onStart and onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Each overlay is built in the previous one's onShowcaseViewDidHide, so the order is list,
     * edit button, then header image, and only one overlay is on screen at a time. The "don't show
     * again" flag is written as soon as the third overlay is built, so the chain will not repeat
     * even if that last overlay is never dismissed.
     */
    private void showHelp() {
        if (!showingHelp) {
            showingHelp = true;

            new ShowcaseView.Builder(this).setStyle(R.style.CustomShowcaseTheme)
                .setTarget(new ViewTarget(listView))
                .setContentTitle(R.string.help_how_tos_setting_list_title)
                .setContentText(R.string.help_how_tos_setting_list_text).hideOnTouchOutside()
                .setShowcaseEventListener(new OnShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewShow(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                        new ShowcaseView.Builder(SubcategorySettingsActivity.this)
                            .setTarget(new ViewTarget(btnEditSettings))
                            .setContentTitle(R.string.help_how_tos_setting_edit_button_title)
                            .setContentText(R.string.help_how_tos_setting_edit_button_text)
                            .hideOnTouchOutside()
                            .setShowcaseEventListener(new OnShowcaseEventListener() {
                                @Override
                                public void onShowcaseViewShow(ShowcaseView showcaseView) {

                                }

                                @Override
                                public void onShowcaseViewHide(ShowcaseView showcaseView) {

                                }

                                @Override
                                public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                                    new ShowcaseView.Builder(SubcategorySettingsActivity.this)
                                        .setTarget(new ViewTarget(imageView))
                                        .setContentTitle(R.string.help_how_tos_setting_image_title)
                                        .setContentText(R.string.help_how_tos_setting_image_text)
                                        .hideOnTouchOutside()
                                        .setShowcaseEventListener(new OnShowcaseEventListener() {
                                            @Override
                                            public void onShowcaseViewShow(ShowcaseView showcaseView) {

                                            }

                                            @Override
                                            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                                                // The chain ends here, so a later showHelp call
                                                // could start it again.
                                                showingHelp = false;
                                            }

                                            @Override
                                            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

                                            }
                                        }).build();

                                    showActivityHelp = false;

                                    SharedPreferences pm = PreferenceManager
                                        .getDefaultSharedPreferences(getBaseContext());
                                    SharedPreferences.Editor editor = pm.edit();
                                    editor.putBoolean(SHOW_HELP_ON_SUBCATEGORY_SETTINGS_PARAM,
                                        showActivityHelp);

                                    editor.commit();
                                }
                            }).build();
                    }
                }).build();
        }
    }

    /**
     * Turns horizontal flings on the header image into moves along subCategoryNames; distances are
     * in pixels and velocities in pixels per second.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private final int SWIPE_MIN_DISTANCE = 120;
        private final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Starts at the current index, so any gesture that is not a qualifying horizontal
            // fling leaves it unchanged and nothing happens.
            int newPosition = subCategoryNamePosition;
            if ((e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE)
                && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {// right to left
                // A right-to-left fling moves forward and wraps; with 5 names, index 4 goes to 0.
                if (subCategoryNamePosition == subCategoryNames.size() - 1)
                    newPosition = 0;
                else
                    newPosition = subCategoryNamePosition + 1;

            } else if ((e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE)
                && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {// to the left to right
                // A left-to-right fling moves back and wraps; with 5 names, index 0 goes to 4.
                if (subCategoryNamePosition == 0)
                    newPosition = subCategoryNames.size() - 1;
                else
                    newPosition = subCategoryNamePosition - 1;

            } else if ((e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE)
                && (Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)) {// bottom to top
            } else if ((e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE)
                && (Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)) {// top to bottom
            }

            // Vertical flings match their branches but change nothing, so they stop here.
            if (newPosition != subCategoryNamePosition) {
                // Only this instance is affected; the new instance reads the preference again in
                // its own onCreate.
                showActivityHelp = false;

                String nextSubcatName = subCategoryNames.get(newPosition);

                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), SubcategorySettingsActivity.class);

                intent.putExtra(SUBCATEGORY_NAME_FILTER_PARAM, nextSubcatName);
                intent.putStringArrayListExtra(SUBCATEGORY_NAMES, subCategoryNames);

                // This instance finishes before the next one starts, so repeated swiping does not
                // pile up instances on the back stack.
                SubcategorySettingsActivity.this.finish();
                startActivity(intent);
            }

            // Returns true for every fling, including ones that were ignored.
            return true;
        }
    }
}
