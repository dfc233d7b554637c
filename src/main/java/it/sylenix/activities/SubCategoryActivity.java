/*
 * Shows a two-column grid of subcategories for the category named in the launching intent, with an
 * HTML tips panel above or beside it, and opens a settings screen when an item is clicked.
 * onCreate reads the filter extra and creates a DatabaseDAO. It passes both through setData to
 * onDataReady, which keeps the DAO in the database field so onDestroy can close it. onDataReady
 * sizes the grid from the display width, wires the click listener and loads localized category
 * info into the WebView. A banner ad is added only when the remover feature is not owned, and
 * onStart/onStop report the activity's lifecycle to EasyTracker.
 */
package it.sylenix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import it.sylenix.advetising.AdBannerActivity;
import it.sylenix.data.Category;
import it.sylenix.data.DatabaseDAO;
import it.sylenix.data.ImageData;
import it.sylenix.photographerlibrary.R;
import it.sylenix.utils.EasyTracker;
import it.sylenix.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SubCategoryActivity extends AdBannerActivity 
{

	/**
	 * Extra key callers use to pass the category name; it is public and not final, so it can be
	 * reassigned.
	 */
	public static String CATEGORY_NAME_FILTER_PARAM = "CATEGORY_NAME_FILTER";
	/**
	 * Null until onDataReady stores the DAO, which is why onDestroy checks it.
	 */
	private DatabaseDAO database = null;

	@Override
	public void onResume()
	{
		super.onResume();
		// Hands this activity to Utils each time it returns to the foreground, before the menu
		// handlers call Utils.share or Utils.contactUs.
		Utils.setContext(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subcategories_layout);
		
		Intent intent = getIntent();
		String categoryNameFilter = intent.getStringExtra(CATEGORY_NAME_FILTER_PARAM);		
		DatabaseDAO db = new DatabaseDAO(getApplicationContext());
		// From here the activity owns this DAO; onDataReady stores it and onDestroy closes it.
		setData(db, categoryNameFilter);
		LinearLayout adBannerLayout = (LinearLayout)findViewById(R.id.linearLayoutAdBanner);
		
		// The banner is attached and loaded only when isOwnedFunction returns false for
		// "ad_banner_remover".
		if (!Utils.isOwnedFunction("ad_banner_remover", false)) {
			adBannerLayout.addView(getAdView());
			loadAdView();
		}
	}

	/** Create Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_photographer, menu);
		return true;
	}

	/** Menu Click
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
            // Items handled here return true; any other item returns whatever the superclass
            // reports.
            boolean itemSelected = true;
            
            if(item.getItemId() == R.id.menu_search)
            {
            	startSearchActivity();
            } else if(item.getItemId() == R.id.menu_share)
            {
            	Utils.share();
            } else if(item.getItemId() == R.id.menu_contact_us)
            {
            	Utils.contactUs();
            } else
            {
                itemSelected = super.onOptionsItemSelected(item);
            }
            
            return itemSelected;
    }

	/** Start search activity
	 */
	private void startSearchActivity()
	{
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), SearchSubCategoryActivity.class);
		startActivity(intent);		
	}

	/** Set data
	 * 
	 * @param database
	 * @param categoryNameFilter
	 */
	public void setData(DatabaseDAO database, String categoryNameFilter)
	{
		// Forwards directly, so the grid and info panel are built synchronously inside onCreate.
		onDataReady(database, categoryNameFilter);
	}

	/** Data are ready
	 * 
	 * @param db
	 * @param categoryNameFilter
	 */
	public void onDataReady(DatabaseDAO db, String categoryNameFilter)
	{
		database = db;

    	Display display = getWindowManager().getDefaultDisplay(); 
    	// Raw pixel dimensions of the default display, passed on to the adapter.
    	int width = display.getWidth();
    	int height = display.getHeight();
    	
		GridView gridview = (GridView) findViewById(R.id.gridview);
        // Each column is half the screen width minus 10 px, e.g. a 720 px wide screen gives 350 px
        // columns.
        gridview.setColumnWidth((width / 2) - 10);
        gridview.setHorizontalSpacing(0);
        gridview.setVerticalSpacing(0);
        gridview.setAdapter(new ImageAdapterGrid(getApplicationContext(), database, ImageData.TYPE_SUBCATEGORY, null, categoryNameFilter, width, height));
        
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	
            	List<ImageData> imageDataList = ((ImageAdapterGrid)parent.getAdapter()).getImageDataList();
            	
            	int selectedIndex;
            	
            	// A position equal to the list size has no matching entry, so it falls back to
            	// index 0 instead of going out of range; with 4 entries, position 4 opens the
            	// first one.
            	if (position == imageDataList.size()) {
	            	selectedIndex = 0;
            	} else {
            		selectedIndex = position;
            	}
            	
            	ImageData imageData = imageDataList.get(selectedIndex);
            	
            	// Collects every entry's name in list order, so the settings screen receives the
            	// whole sibling list alongside the chosen name.
            	ArrayList<String> subcategoryNames = new ArrayList<String>();
            	
            	for (ImageData currentImageData : imageDataList) {
            		subcategoryNames.add(currentImageData.getName());
            	}
            	
            	// Start new Activity
        		Intent intent = new Intent();
        		intent.setClass(getApplicationContext(), SubcategorySettingsActivity.class);
        		intent.putExtra(SubcategorySettingsActivity.SUBCATEGORY_NAME_FILTER_PARAM, imageData.getName());
        		intent.putStringArrayListExtra(SubcategorySettingsActivity.SUBCATEGORY_NAMES, subcategoryNames);
        		startActivity(intent);

            }
        });	        
        
    	
    	DisplayMetrics displaymetrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        
		WebView infoView = (WebView)findViewById(R.id.infoView);
		infoView.getSettings().setJavaScriptEnabled(true);
		infoView.getSettings().setLoadWithOverviewMode(false);
		infoView.getSettings().setUseWideViewPort(false);
		infoView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		infoView.setScrollbarFadingEnabled(true);
		infoView.getSettings().setBuiltInZoomControls(false);
        infoView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        infoView.setWebViewClient(new WebViewClient());
        // Images may use the screen width minus 50 px, converted to dp for the page script; e.g.
        // 720 px gives 670 px before conversion.
        final double imageViewWidth = displaymetrics.widthPixels - 50;
        
    	double dpWidth = Utils.getDpFromPixel((int)imageViewWidth, getApplicationContext());
    	
		// Hide the info panel when it is tapped
		infoView.setOnTouchListener(new View.OnTouchListener() {

	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	
	            // Only a finger lift hides the panel, and returning true consumes every touch so
	            // the WebView itself never handles it.
	            if(event.getAction() == MotionEvent.ACTION_UP)
	            {
	         	   v.setVisibility(View.INVISIBLE);
	            }
	            
	          return true;
	        }
	    });	        
        
		// When no Category matches the filter, the panel keeps whatever visibility the layout
		// gives it.
		final Category cat = database.getCategory(categoryNameFilter);
		if (cat != null) {
			final String actualLanguage = Locale.getDefault().getDisplayLanguage();
			String info;
			// getDisplayLanguage names the language in the default locale itself, so an Italian
			// locale yields "italiano"; every other locale falls back to the English text.
			if ("italiano".equalsIgnoreCase(actualLanguage)) {
				info = cat.getInfo_it();
			} else {
				info = cat.getInfo_en();
			}
			if (!Utils.isEmpty(info)) {
				
				// The page script caps each img width at dpWidth and scales height by the same
				// ratio, rounding up; with a 300 cap, a 600x400 image becomes 300x200.
				String content = "<head> " +
						"\t\t<script src=\"www/js/jquery-1.8.1.min.js\"></script> " +
						"<style>  " +
						"* { " +
						"\t\tbackground-color:#C3D4CC;       " +
						"font-size:15;       " +
						"text-align:justify   } body {      max-width:100%;       " +
						"margin:0px;       " +
						"padding:0px;       " +
						"border:1px solid #3e4943;      } p {      max-width:100%;       " +
						"padding:5px;       } </style><script type=\"text/javascript\" charset=\"utf-8\">\t" +
						"$(document).ready(function(){" +
						"\t\tvar max_width = " + dpWidth + ";" +
						"     var imgNum = 0; " +
						"\t\t$(\"img\").each(function(i) {         " +
						"imgNum++;          " +
						"var w = $(this).width();          " +
						"var h = $(this).height();          " +
						"if (w > max_width) { " +
						"\t\t\t\tw = max_width;" +
						"\t\t\t\th = Math.ceil($(this).height() / $(this).width() * max_width);" +
						"\t\t\t}" +
						"\t\t\t$(this).css({ height: h, width: w });" +
						"\t\t});" +
						"});" +
						"</script>" +
						"</head>" +
						"<html>" +
						"<body>" +
						"<p>" +
						"<b>Tips</b><br>" +
						info +
						"</p>" +
						"</body>" +
						"</html>";
				
				// The asset-folder base URL lets the relative www/js script path resolve against
				// the app's assets.
				infoView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
				infoView.setVisibility(View.VISIBLE);
			} else {
				infoView.setVisibility(View.INVISIBLE);
			}				
		}

	}

	/**
	 * On destroy
	 */
	public void onDestroy()
	{
		// Closes the DAO opened in onCreate; the null check covers destruction before onDataReady
		// assigned it.
		if (database != null) database.closeDb();
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	    // Paired with activityStop in onStop so each visible period is reported as one start/stop
	    // pair.
	    EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
