/*
 * Stores and reads the app's local SQLite data through one writable connection that is opened in
 * the constructor and held until closeDb. The data covers categories, subcategories, camera
 * settings, notes, news sources, and cached news and tutorial feed items. loadFromJson rebuilds
 * the category, subcategory and default setting tables from a parsed data dump and records the
 * dump's version. isReloadHowTosDBNecessary compares that stored version with a new dump's version
 * and with the display language saved in shared preferences. Feed items are merged by a key of
 * source URL, title and publication time, so rows the user marked preferred survive a refresh.
 * Personal settings take priority over default ones when read.
 */
package it.sylenix.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import it.sylenix.photographerlibrary.R;
import it.sylenix.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.mcsoxford.rss.RSSItem;

public class DatabaseDAO
{
	/**
	 * Kept for shared preferences in isReloadHowTosDBNecessary and for string resource lookups in
	 * getTranslatedDescription.
	 */
	private Context context;
	/**
	 * Preference key under which the last seen display language is stored and read.
	 */
	private String SAVED_DISPLAY_LANGUAGE = "";
	
	private DBOpenHelper dbHelper = null;
	/**
	 * The single connection every query and write goes through; it stays null after closeDb.
	 */
	private SQLiteDatabase database = null;
	
	/**
	 * Builds the helper and opens a writable database right away, so the instance can be used as
	 * soon as it is constructed.
	 */
	public DatabaseDAO(Context _context) 
	{
		dbHelper = new DBOpenHelper(_context);
		if( database != null && database.isOpen())
		{
			closeDb();
		}
		
		context = _context;
		
		database = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Closes the connection and the helper, then nulls the connection so a second call does
	 * nothing. After this, any other method would dereference a null database, so callers must
	 * stop using the instance once it is closed.
	 */
	public void closeDb( )
	{
		if( database != null )
		{
			database.close();
			database = null;
			dbHelper.close();
		}
	}
	

	/**
	 * Returns false only when both versions are known (non-zero), the dump is not newer than the
	 * stored data, and the display language is unchanged. For example, dump 3 against stored 3
	 * gives false, dump 4 against stored 3 gives true, and a stored version of 0 (empty VERSIONS
	 * table) always gives true.
	 */
	public boolean isReloadHowTosDBNecessary( int howTosDumpFileVersion )
	{
		boolean ret = true;
		
		int dbHowTosDataVersion = getHowTosVersion();
		// Zero on either side counts as an unknown version, so the default of reloading is kept.
		if( howTosDumpFileVersion != 0 && dbHowTosDataVersion != 0 && howTosDumpFileVersion <= dbHowTosDataVersion)
		{
			ret = false;
		}
		// --------------------------------------------------------------------------------------------------------
		// When application change display language, reload categories from json file
		// --------------------------------------------------------------------------------------------------------

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String previousLanguage = preferences.getString( SAVED_DISPLAY_LANGUAGE, "");
		String actualLanguage = Locale.getDefault().getDisplayLanguage();
		
	    // A language change forces a reload even when the versions match, because category
	    // descriptions are stored already translated.
	    if (!actualLanguage.equalsIgnoreCase( previousLanguage ) ) 
	    {
			// The new language is saved immediately, so the next call after the change falls back
			// to the version check alone. commit writes synchronously before the method returns.
			ret = true;
			
			// Store actual language 
         	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString(SAVED_DISPLAY_LANGUAGE, actualLanguage );
			editor.commit();
	    }
		
		return ret;
	}

	/**
	 * COUNT(*) returns exactly one row, so the count is read from column 0 of the first row. The
	 * method returns 0 only when no cursor comes back.
	 */
	public int getNotesCount( String subCategoryName )
	{
		int ret = 0;
		
	    Cursor mCursor = database.rawQuery("SELECT COUNT(*) FROM NOTES WHERE subCategoryName=" + DatabaseUtils.sqlEscapeString(String.valueOf(subCategoryName)), null);
        
	    if( mCursor != null )
	    {
		    if( mCursor.getCount() > 0 )
		    {
		    	mCursor.moveToFirst(); 
		    	ret = mCursor.getInt(0);
		    }
		    mCursor.close();
	    }
	    
		return ret;
	}
	
	/**
	 * A null name drops the WHERE clause and returns the notes of every subcategory. Rows are
	 * grouped by subcategory name, and within each group higher ids come first.
	 */
	public List<Note> getNotes( String subCategoryName )
	{
		List<Note> ret = new ArrayList<Note>();
		
	    String[] cols = { "id", "subCategoryName", "note" };
        Cursor mCursor = database.query("NOTES", cols, 
        		subCategoryName != null ? "subCategoryName=" + DatabaseUtils.sqlEscapeString(subCategoryName) : null, null, null, null, 
        				"subCategoryName ASC, id DESC");
        
        if( mCursor != null )
        {
        	Note note = null;
            mCursor.moveToFirst();
            
        	mCursor.moveToFirst(); 
	        // On an empty result moveToFirst leaves the cursor after the last row, so the loop
	        // body never runs and the list stays empty.
	        while (!mCursor.isAfterLast()) 
	        { 
	        	note = new Note();
	        	note.setId( mCursor.getInt(mCursor.getColumnIndex("id")));
	        	note.setSubCategoryName( mCursor.getString(mCursor.getColumnIndex("subCategoryName")));
	        	note.setNote( mCursor.getString(mCursor.getColumnIndex("note")));
	        	ret.add( note );
	        	
	            mCursor.moveToNext(); 
	        } 
	        mCursor.close(); 
        }
        
		return ret;
	}
	

	/**
	 * A null language returns every source, sorted by language and then by name.
	 */
	public List<NewsSource> getNewsSources( String language )
	{
		List<NewsSource> ret = new ArrayList<NewsSource>();
		
        String[] cols = { "name", "url", "language" };
        Cursor mCursor = database.query("NEWS_SOURCE", cols, 
        		language != null ? "language=" + DatabaseUtils.sqlEscapeString(language) : null, null, null, null, 
        				"language ASC, name ASC");
        
        if( mCursor != null )
        {
        	NewsSource ns = null;
            mCursor.moveToFirst();
            
        	mCursor.moveToFirst(); 
	        while (!mCursor.isAfterLast()) 
	        { 
	        	ns = new NewsSource();
	        	ns.setName( mCursor.getString(mCursor.getColumnIndex("name")));
	        	ns.setUrl( mCursor.getString(mCursor.getColumnIndex("url")));
	        	ns.setLanguage( mCursor.getString(mCursor.getColumnIndex("language")));
	        	ret.add( ns );
	        	
	            mCursor.moveToNext(); 
	        } 
	        mCursor.close(); 
        }
        
		return ret;		
	}
	
	/**
	 * Clears the whole NEWS_SOURCE table first, so repeated calls leave the same eight rows
	 * instead of adding duplicates. Four rows are tagged "it" and four "en", which is the value
	 * getNewsSources filters on.
	 */
	public void createAllNewsSources()
	{
		deleteNewsSources( null );
		
        // A new ContentValues is built for each row so that no column carries over from the
        // previous insert.
        ContentValues values = new ContentValues();
        values.put("name", 		"Phototutorial");
        values.put("url", 		"http://feeds.feedburner.com/Phototutorial-CorsoDiFotografiaOnLine");
        values.put("language", 	"it" );
		database.insert("NEWS_SOURCE", null, values);
        
        values = new ContentValues();
        values.put("name", 		"Foto come fare");
        values.put("url", 		"http://feeds.feedburner.com/Fotocomefare");
        values.put("language", 	"it" );
		database.insert("NEWS_SOURCE", null, values);
        
        values = new ContentValues();
        values.put("name", 		"Fotografi Digitali");
        values.put("url", 		"http://feeds.feedburner.com/FotografiDigitali");
        values.put("language", 	"it" );
		database.insert("NEWS_SOURCE", null, values);
        
        values = new ContentValues();
        values.put("name", 		"Playerdue Lighting - Il Corso di Fotografia");
        values.put("url", 		"http://feeds.feedburner.com/PlayerdueLighting-IlCorsoDiFotografia");
        values.put("language", 	"it" );
		database.insert("NEWS_SOURCE", null, values);
        
        values = new ContentValues();
        values.put("name", 		"Popular Photography");
        values.put("url", 		"http://feeds.feedburner.com/PopphotocomMainFeed");
        values.put("language", 	"en" );
		database.insert("NEWS_SOURCE", null, values);
        
        values = new ContentValues();
        values.put("name", 		"Digital Photography School Tips");
        values.put("url", 		"http://feeds.feedburner.com/DigitalPhotographySchoolTips");
        values.put("language", 	"en" );
		database.insert("NEWS_SOURCE", null, values);
        
        values = new ContentValues();
        values.put("name", 		"PIXIQ");
        values.put("url", 		"http://feeds.feedburner.com/mypixiq");
        values.put("language", 	"en" );
		database.insert("NEWS_SOURCE", null, values);
        
        values = new ContentValues();
        values.put("name", 		"The Phoblographer");
        values.put("url", 		"http://feeds.feedburner.com/the_phoblographer");
        values.put("language", 	"en" );
		database.insert("NEWS_SOURCE", null, values);
	}


	/**
	 * Builds the WHERE clause from two optional parts. With fromUrl "u" and deleteAlsoPreferred
	 * false it becomes fromUrl='u' and preferred <> PREFERRED. With a null fromUrl and true it
	 * becomes null, and every row in NEWS is removed. Returns true when at least one row was
	 * deleted.
	 */
	public boolean deleteNews(String fromUrl, boolean deleteAlsoPreferred) 
	{
		String deleteClausePrefs = "";
		if( ! deleteAlsoPreferred )
		{
			deleteClausePrefs = "preferred <> '" + RSSItemLocal.PREFERRED + "'" ;
		}
		
		String whereClause = fromUrl != null ? "fromUrl=" + DatabaseUtils.sqlEscapeString(fromUrl) : "";
		// " and " is added only when both parts are present, so a single condition never gets a
		// dangling conjunction.
		if( ! Utils.isEmpty( whereClause ) && ! Utils.isEmpty( deleteClausePrefs ) )
		{
			whereClause += " and ";
		}
		whereClause = whereClause + deleteClausePrefs;
		
		// An empty clause is turned into null, which the delete call takes as no filter.
		whereClause = Utils.isEmpty( whereClause ) ? null : whereClause;
		
        return database.delete("NEWS", whereClause, null) > 0;
	}
	

	/**
	 * Refreshes one source in three steps: drop its non-preferred items, update any item that
	 * still matches the key, and insert the rest as not preferred. Each item must have a link and
	 * a publication date, because both are dereferenced.
	 */
	public void saveNews(String feedName, String fromUrl, List<RSSItem> rssItems, Context context) 
	{
		if( rssItems != null )
		{
			// Delete non-preferred news from selected news source
			deleteNews(fromUrl, false );
			
			// Update existing news or insert new ones
			for( RSSItem rssItem : rssItems ) 
			{
		        ContentValues values = new ContentValues();
		        values.put("feedName", 		feedName);
		        values.put("fromUrl", 		fromUrl);
		        values.put("link", 			rssItem.getLink().toString() );
		        values.put("title", 		rssItem.getTitle() );
		        values.put("description", 	rssItem.getDescription() );
		        values.put("content", 		rssItem.getContent() );
		        // The publication time is stored as epoch milliseconds. The same value, turned
		        // into text, is the date part of the match key used below and by setNewsPreferred
		        // and getNewsDetail.
		        values.put("date", 			rssItem.getPubDate().getTime() );
		        
		        // The update values leave out the preferred column, so an existing row keeps its
		        // preferred flag.
		        long rowNum = database.update(
		        		"NEWS", 
		        		values, 
		        		"fromUrl=? and title=? and date=?", 
		        		new String[] { fromUrl, rssItem.getTitle(), String.valueOf(rssItem.getPubDate().getTime()) } );
		        
		        // Zero rows updated means the item is new. Only then is the flag set to
		        // NOT_PREFERRED and the row inserted.
		        if( rowNum == 0 )
		        {
			        values.put("preferred", 	RSSItemLocal.NOT_PREFERRED );
					database.insert("NEWS", null, values);
		        }
			}
		}
	}


	/**
	 * Works like saveNews but against TUTORIALS, with one difference: the first delete is not
	 * limited to fromUrl, so non-preferred tutorials from every source are dropped before this
	 * feed's items are merged in.
	 */
	public void saveTutorials(String feedName, String fromUrl, List<RSSItem> rssItems, Context context) 
	{
		if( rssItems != null )
		{
			// Delete all non-preferred tutorials
			deleteTutorials(null, false );
			
			// Update existing tutorials or insert new ones
			for( RSSItem rssItem : rssItems ) 
			{
		        ContentValues values = new ContentValues();
		        values.put("feedName", 		feedName);
		        values.put("fromUrl", 		fromUrl);
		        values.put("link", 			rssItem.getLink().toString() );
		        values.put("title", 			rssItem.getTitle() );
		        values.put("description", 		rssItem.getDescription() );
		        values.put("content", 			rssItem.getContent() );
		        values.put("date", 			rssItem.getPubDate().getTime() );
		        
		        long rowNum = database.update(
		        		"TUTORIALS", 
		        		values, 
		        		"fromUrl=? and title=? and date=?", 
		        		new String[] { fromUrl, rssItem.getTitle(), String.valueOf(rssItem.getPubDate().getTime()) } );
		        
		        if( rowNum == 0 )
		        {
			        values.put("preferred", 	RSSItemLocal.NOT_PREFERRED );
					database.insert("TUTORIALS", null, values);
		        }
			}
		}
	}
	

	/**
	 * Same clause building as deleteNews, applied to TUTORIALS. A null fromUrl with
	 * deleteAlsoPreferred true empties the table.
	 */
	public boolean deleteTutorials(String fromUrl, boolean deleteAlsoPreferred) 
	{
		String deleteClausePrefs = "";
		if( ! deleteAlsoPreferred )
		{
			deleteClausePrefs = "preferred <> '" + RSSItemLocal.PREFERRED + "'" ;
		}
		
		String whereClause = fromUrl != null ? "fromUrl=" + DatabaseUtils.sqlEscapeString(fromUrl) : "";
		if( ! Utils.isEmpty( whereClause ) && ! Utils.isEmpty( deleteClausePrefs ) )
		{
			whereClause += " and ";
		}
		whereClause = whereClause + deleteClausePrefs;
		
		whereClause = Utils.isEmpty( whereClause ) ? null : whereClause;
		
        return database.delete("TUTORIALS", whereClause, null) > 0;
	}


	/**
	 * Sets the preferred flag on the row matching source URL, title and date in epoch
	 * milliseconds. Returns the number of rows changed, which is 0 when nothing matches. A
	 * preferred row survives deleteNews(…, false) and therefore saveNews.
	 */
	public int setNewsPreferred(String fromUrl, String title, long date, String preferred) 
	{
        ContentValues values = new ContentValues();
        values.put("preferred", 	preferred );
        
        int rowNum = database.update(
        		"NEWS", 
        		values, 
        		"fromUrl=? and title=? and date=?", 
        		new String[] { fromUrl, title, String.valueOf(date) } );
        
        return rowNum;
	}
	

	/**
	 * Filters by source and, if requested, by preferred flag, combining the two the same way
	 * deleteNews does. Both filters off returns every cached item, newest date first.
	 */
	public List<RSSItemLocal> getNews( String fromUrl, boolean openPreferredOnly )
	{
		List<RSSItemLocal> ret = new ArrayList<RSSItemLocal>();
		
		String clausePrefs = "";
		if( openPreferredOnly )
		{
			clausePrefs = "preferred = '" + RSSItemLocal.PREFERRED + "'" ;
		}
		
		String whereClause = fromUrl != null ? "fromUrl=" + DatabaseUtils.sqlEscapeString(fromUrl) : "";
		if( ! Utils.isEmpty( whereClause ) && ! Utils.isEmpty( clausePrefs ) )
		{
			whereClause += " and ";
		}
		whereClause = whereClause + clausePrefs;
		
		whereClause = Utils.isEmpty( whereClause ) ? null : whereClause;
		
        String[] cols = { "feedName", "fromUrl", "link", "title", "description", 
        		"content", "date", "preferred" };
        Cursor mCursor = database.query("NEWS", cols, 
        		whereClause, null, null, null, 
        				"date DESC");
        
        if( mCursor != null )
        {
        	RSSItemLocal rssItem = null;
            mCursor.moveToFirst();
            
        	mCursor.moveToFirst(); 
	        while (!mCursor.isAfterLast()) 
	        { 
	        	rssItem = new RSSItemLocal();
	        	rssItem.setFeedName( mCursor.getString(mCursor.getColumnIndex("feedName")));
	        	rssItem.setFromUrl( mCursor.getString(mCursor.getColumnIndex("fromUrl")));
	        	rssItem.setLink( mCursor.getString(mCursor.getColumnIndex("link")));
	        	rssItem.setTitle( mCursor.getString(mCursor.getColumnIndex("title")));
	        	rssItem.setDescription( mCursor.getString(mCursor.getColumnIndex("description")));
	        	rssItem.setContent( mCursor.getString(mCursor.getColumnIndex("content")));
	        	rssItem.setDate( mCursor.getLong(mCursor.getColumnIndex("date")));
	        	rssItem.setPreferred( mCursor.getString(mCursor.getColumnIndex("preferred")));
	        	ret.add( rssItem );
	        	
	            mCursor.moveToNext(); 
	        } 
	        mCursor.close(); 
        }
        
		return ret;
	}
	
	/**
	 * Looks up one item by the same three-part key used in saveNews. Returns the first matching
	 * row, or null when there is none.
	 */
	public RSSItemLocal getNewsDetail( String fromUrl, String title, long date )
	{
		RSSItemLocal rssItem = null;
		
        String[] cols = { "feedName", "fromUrl", "link", "title", "description", 
        		"content", "date", "preferred" };
        Cursor mCursor = database.query("NEWS", cols, 
        		"fromUrl=? and title=? and date=?", 
        		new String[] { fromUrl, title, String.valueOf(date) },
        		null, null, null);
        
        if( mCursor != null )
        {
        	if( mCursor.getCount() > 0 )
        	{
        		mCursor.moveToFirst(); 
	        	rssItem = new RSSItemLocal();
	        	rssItem.setFeedName( mCursor.getString(mCursor.getColumnIndex("feedName")));
	        	rssItem.setFromUrl( mCursor.getString(mCursor.getColumnIndex("fromUrl")));
	        	rssItem.setLink( mCursor.getString(mCursor.getColumnIndex("link")));
	        	rssItem.setTitle( mCursor.getString(mCursor.getColumnIndex("title")));
	        	rssItem.setDescription( mCursor.getString(mCursor.getColumnIndex("description")));
	        	rssItem.setContent( mCursor.getString(mCursor.getColumnIndex("content")));
	        	rssItem.setDate( mCursor.getLong(mCursor.getColumnIndex("date")));
	        	rssItem.setPreferred( mCursor.getString(mCursor.getColumnIndex("preferred")));
        	}
        	mCursor.close(); 
        }
        
		return rssItem;
	}
	
	/**
	 * A null name deletes every news source. Returns true when at least one row went.
	 */
	public boolean deleteNewsSources( String name )
	{
        return database.delete("NEWS_SOURCE", name != null ? "name=" + 
				DatabaseUtils.sqlEscapeString(name) : null, null) > 0;
	}

	
	/**
	 * Returns the new row id, or -1 if SQLite rejects the insert.
	 */
	public long createNote( String subCategoryName, String note ) 
	{
        ContentValues values = new ContentValues();
        values.put("subCategoryName", subCategoryName);
        values.put("note", note);
        
        return database.insert("NOTES", null, values);
	}

	public boolean deleteNote( int id ) 
	{
        // The id is an int, so it can be concatenated into the clause without quoting.
        return database.delete("NOTES", "id=" + id, null) > 0;
	}

	
	/**
	 * Changes only the note text. Returns the number of rows changed, which is 0 for an unknown
	 * id.
	 */
	public int updateNote( int id, String note ) 
	{
        ContentValues values = new ContentValues();
        values.put("note", note);
		String where = "id=?";
		String[] parms = new String[] 
		{
			String.valueOf(id) 
		};

		return database.update("NOTES", values, where, parms);
	}

	
	/**
	 * Reads the howTosVersion column from the first row of VERSIONS and returns 0 when the table
	 * has no rows. That 0 is what isReloadHowTosDBNecessary treats as an unknown version.
	 */
	private int getHowTosVersion( ) 
	{
		int ret = 0;
		
        String[] cols = { "howTosVersion" };
        Cursor mCursor = database.query("VERSIONS", cols, 
        		null, null, 
        		null, null, null, null);
        
        if( mCursor != null )
        {
        	if( mCursor.getCount() >  0 )
        	{
        		mCursor.moveToFirst(); 
 	        	ret =  mCursor.getInt( mCursor.getColumnIndex("howTosVersion"));
        	}
        	mCursor.close();
        }
		
        return ret;
	}
	
	
	/**
	 * The three tables are cleared and the version is stored before any insert, so the new dump
	 * fully replaces the old data. Notes, news, tutorials and personal settings are left alone, so
	 * user customisations outlive a reload. The method always returns true; failures from the
	 * individual inserts are not reported.
	 */
	public boolean loadFromJson( DataJson data )
	{
		// Remove old data from database
		deleteCategory( null );
		deleteSubCategory( null );
		deleteSetting( null );
		// The version is recorded before the rows are inserted, so the next
		// isReloadHowTosDBNecessary compares against this dump.
		updateHowTosVersion(data.getVersion());
		
		// Load new categories from json file
		for( DataJson.Category cat : data.getCategories() )
		{
			String translatedDescription = getTranslatedDescription( cat.getName() , cat.getDescription() );  //Store name field in string.xml and add entry in res/values/string.xml
			createCategory( cat );
			
			// Each subcategory is stored under its parent category's name. getSubCategories later
			// filters on that name.
			for( DataJson.Category.Subcategory subcat : cat.getSubCategories() )
			{
				translatedDescription = getTranslatedDescription( subcat.getName() , subcat.getDescription() ); //Store name field in strings.xml and add entry in /res/values/strings.xml
				createSubCategory( cat.getName(), subcat.getName(), translatedDescription, subcat.getImageName());
				
				// Store setting data
				DataJson.Category.Subcategory.Settings settings = subcat.getSettings();
				// Setting descriptions are looked up under the subcategory name with a "descr_"
				// prefix. This keeps them apart from the subcategory's own description, which uses
				// the plain name. Each subcategory must carry a settings object, since it is
				// dereferenced here.
				translatedDescription = getTranslatedDescription( "descr_" + subcat.getName() , settings.getDescription() );  //Store name field in strings.xml and add entry in /res/values/strings.xml
				createSetting(   subcat.getName(), 
										translatedDescription, 
										settings.getPriorityMode(), 
										settings.getShutterSpeed(), 
										settings.getfNumber(), 
										settings.getIsoLevel(), 
										settings.getTripodRequired(), 
										settings.getPolarizingFilter());
			}
		}
		
		return true;			
	}
	

	/**
	 * Stores the category with its description already resolved through string resources, falling
	 * back to the dump's text. Returns the new row id, or -1 on failure.
	 */
	public long createCategory (DataJson.Category category) 
	{
		String translatedDescription = getTranslatedDescription( category.getName(), category.getDescription() );

		ContentValues values = new ContentValues();
		values.put( "dataType", category.getDataType() );
		values.put( "name", category.getName() );
		values.put( "description", translatedDescription );
		values.put( "imageName", category.getName() );
		values.put( "info_en", category.getInfo_en() );
		values.put( "info_it", category.getInfo_it() );

		return database.insert("category", null, values);
	}
	
	public boolean deleteCategory(String name) 
	{
        return database.delete("category", name != null ? "name=" + 
				DatabaseUtils.sqlEscapeString(name) : null, null) > 0;
	}

	/**
	 * Changes only description and imageName for the given name. Returns the rows changed; the
	 * initial 1 is always overwritten.
	 */
	public int updateCategory(String name, String description, String imageName) 
	{
		int rowNum = 1;

        ContentValues values = new ContentValues();
        values.put("description", description);
        values.put("imageName", imageName);
		String where = "name=?";
		String[] parms = new String[] 
		{
			name
		};
		rowNum = database.update("category", values, where, parms);
		
		return rowNum;
	}
	

	/**
	 * Behaves as a single-row upsert. The update has no WHERE clause, so it rewrites every
	 * VERSIONS row. An insert happens only when the table is empty. The return value is therefore
	 * either a count of updated rows or the new row id, and -1 if the insert fails.
	 */
	public long updateHowTosVersion(int version) 
	{
        ContentValues values = new ContentValues();
        values.put("howTosVersion", version);

		// Try update fields values
		long rowNum = database.update("VERSIONS", values, null,	null);
		
		if( rowNum == 0 )
		{
			// Try insert fields not already present
			rowNum = database.insert("VERSIONS", null, values);
		}
		
		return rowNum;
	}

	/**
	 * Returns the first category with that exact name, or null when none exists.
	 */
	public Category getCategory( String name )
	{
		Category category = null;
		
        String[] cols = { "dataType", "name", "description", 
        		"imageName", "info_en", "info_it"};

        	Cursor mCursor = database.query("category", cols, 
        		"name=?",
        		new String[] { name },
        		null, null, null, null);
        
        if( mCursor != null )
        {
        	if( mCursor.getCount() > 0 )
        	{
        		mCursor.moveToFirst();
	        	category = new Category();
	        	category.setDataType(mCursor.getString(mCursor.getColumnIndex("dataType")));
	        	category.setName(mCursor.getString(mCursor.getColumnIndex("name")));
	        	category.setDescription(mCursor.getString(mCursor.getColumnIndex("description")));
	        	category.setImageName(mCursor.getString(mCursor.getColumnIndex("imageName")));
	        	category.setInfo_en(mCursor.getString(mCursor.getColumnIndex("info_en")));
	        	category.setInfo_it(mCursor.getString(mCursor.getColumnIndex("info_it")));
        	}
        	mCursor.close();
        }
        
        return category;
	}

	/**
	 * The data type filter is always applied. The name condition is added only when name is
	 * non-null, so a null name lists every category of that type.
	 */
	public List<Category> getCategoriesByName( String dataTypeFilter, String name )
	{
		List<Category> ret = new ArrayList<Category>();
		Category category = null;
		
        String[] cols = { "dataType", "name", "description", 
        		"imageName", "info_en", "info_it"};

        	Cursor mCursor = database.query("category", cols, 
        			"dataType=" + DatabaseUtils.sqlEscapeString(String.valueOf(dataTypeFilter)) +
        			((name != null) ? (" and name = " + DatabaseUtils.sqlEscapeString(name) ) : ""),	
        		null, 
        		null, null, null);
        
        if( mCursor != null )
        {
            mCursor.moveToFirst();
            
        	mCursor.moveToFirst(); 
	        while (!mCursor.isAfterLast()) 
	        { 
	        	category = new Category();
	        	category.setDataType(mCursor.getString(mCursor.getColumnIndex("dataType")));
	        	category.setName(mCursor.getString(mCursor.getColumnIndex("name")));
	        	category.setDescription(mCursor.getString(mCursor.getColumnIndex("description")));
	        	category.setImageName(mCursor.getString(mCursor.getColumnIndex("imageName")));
	        	category.setInfo_en(mCursor.getString(mCursor.getColumnIndex("info_en")));
	        	category.setInfo_it(mCursor.getString(mCursor.getColumnIndex("info_it")));
	        	ret.add( category );
	        	
	            mCursor.moveToNext(); 
	        }
        }
        mCursor.close();
        
        return ret;
	}

	/**
	 * Turns TUTORIALS rows into Category objects for list display. The data type is fixed to
	 * "TUTORIALS", and the title serves as both name and description. The image URL is the first
	 * image found in the item's HTML description, and the raw description goes into info_en.
	 */
	public List<Category> getCategoriesTutorialByTitle( String title )
	{
		List<Category> ret = new ArrayList<Category>();
		Category category = null;

		String[] cols = { "feedName", "fromUrl", "link",
				"title", "description", "content",
				"date", "preferred"};

		Cursor mCursor = database.query("TUTORIALS", cols,
				((title != null) ? ("title = " + DatabaseUtils.sqlEscapeString(title) ) : ""),
				null,
				null, null, null);

		if( mCursor != null )
		{
			mCursor.moveToFirst();

			mCursor.moveToFirst();
			while (!mCursor.isAfterLast())
			{
				category = new Category();
				category.setDataType("TUTORIALS");
				category.setName(mCursor.getString(mCursor.getColumnIndex("title")));
				category.setDescription(mCursor.getString(mCursor.getColumnIndex("title")));
				category.setImageUrl(it.sylenix.images.Utils.getFirstImageFromHtmlContent(mCursor.getString(mCursor.getColumnIndex("description"))));
				category.setInfo_en(mCursor.getString(mCursor.getColumnIndex("description")));
				ret.add( category );

				mCursor.moveToNext();
			}
		}
		mCursor.close();

		return ret;
	}
	/**
	 * Returns the first tutorial with that exact title, or null when there is none. The stored
	 * epoch milliseconds are wrapped in a Date.
	 */
	public Tutorial getTutorial( String title )
	{
		Tutorial tutorial = null;

		String[] cols = { "feedName", "fromUrl", "link",
				"title", "description", "content",
				"date", "preferred"};

		Cursor mCursor = database.query("TUTORIALS", cols,
				"title=?",
				new String[] { title }, null, null, null, null);

		if( mCursor != null )
		{
			if( mCursor.getCount() > 0 )
			{
				mCursor.moveToFirst();
				tutorial = new Tutorial();
				tutorial.setFeedName(mCursor.getString(mCursor.getColumnIndex("feedName")));
				tutorial.setFromUrl( mCursor.getString(mCursor.getColumnIndex("fromUrl")));
				tutorial.setLink( mCursor.getString(mCursor.getColumnIndex("link")));
				tutorial.setTitle( mCursor.getString(mCursor.getColumnIndex("title")));
				tutorial.setDescription( mCursor.getString(mCursor.getColumnIndex("description")));
				tutorial.setContent( mCursor.getString(mCursor.getColumnIndex("content")));
				tutorial.setDate( new Date( mCursor.getLong(mCursor.getColumnIndex("date"))));
				tutorial.setPreferred( mCursor.getString(mCursor.getColumnIndex("preferred")));
			}
			mCursor.close();
		}

		return tutorial;
	}

	/**
	 * Converts the Tutorial from getTutorial into the RSSItemLocal shape used for news. The Date
	 * goes back to epoch milliseconds. Returns null when the title is not found.
	 */
	public RSSItemLocal getTutorialDetail( String title )
	{
		RSSItemLocal rssItem = null;
		Tutorial tutorial = getTutorial(title);

		if(tutorial != null) {
			rssItem = new RSSItemLocal();
			rssItem.setFeedName(tutorial.getFeedName());
			rssItem.setFromUrl(tutorial.getFromUrl());
			rssItem.setLink(tutorial.getLink());
			rssItem.setTitle(tutorial.getTitle());
			rssItem.setDescription(tutorial.getDescription());
			rssItem.setContent(tutorial.getContent());
			rssItem.setDate(tutorial.getDate().getTime());
			rssItem.setPreferred(tutorial.getPreferred());
		}

		return rssItem;
	}
	/**
	 * Looks up a string resource whose name equals nameInStringsXml. A missing or empty
	 * translation falls back to defaultDescription, so an entry absent from the resources still
	 * shows the dump's text.
	 */
	private String getTranslatedDescription( String nameInStringsXml, String defaultDescription )
	{
		String ret = defaultDescription;

		// The context is set on Utils before the lookup, because getString below receives only the
		// resource id.
		Utils.setContext( context );
		int id = Utils.getResourceId( nameInStringsXml, context, R.string.class );
		String translatedDescr = Utils.getString( id );
		if( ! Utils.isEmpty( translatedDescr ) )
		{
			ret = translatedDescr;
		}
		return ret;
	}
	
	/**
	 * Returns the new row id, or -1 on failure. The categoryName links the row to its parent
	 * category.
	 */
	public long createSubCategory(String categoryName, String name, String description, String imageName) 
	{
        ContentValues values = new ContentValues();
        values.put("categoryName", categoryName);
        values.put("name", name);
        values.put("description", description);
        values.put("imageName", imageName);
        
        return database.insert("subcategory", null, values);
	}
	
	public boolean deleteSubCategory(String name) 
	{
        return database.delete("subcategory", name != null ? "name=" + 
				DatabaseUtils.sqlEscapeString(name) : "", null) > 0;
	}

	/**
	 * Changes only description and imageName for the subcategory with that name. Returns the rows
	 * changed.
	 */
	public int updateSubCategory(String name, String description, String imageName) 
	{
		int rowNum = 1;

        ContentValues values = new ContentValues();
        values.put("description", description);
        values.put("imageName", imageName);
		String where = "name=?";
		String[] parms = new String[] 
		{
			name
		};
		rowNum = database.update("subcategory", values, where, parms);
		
		return rowNum;
	}

	/**
	 * Returns the first subcategory with that exact name, or null when none exists.
	 */
	public SubCategory getSubCategory( String name )
	{
		SubCategory subcategory = null;
		
        String[] cols = { "categoryName", "name", 
        		"description", "imageName"};

        	Cursor mCursor = database.query("subcategory", cols, 
         		"name=?",
        		new String[] { name },
         		null, null, null, null);
        
        if( mCursor != null )
        {
        	if( mCursor.getCount() > 0 )
        	{
        		mCursor.moveToFirst();
	        	subcategory = new SubCategory();
	        	subcategory.setCategoryName(mCursor.getString(mCursor.getColumnIndex("categoryName")));
	        	subcategory.setName(mCursor.getString(mCursor.getColumnIndex("name")));
	        	subcategory.setDescription(mCursor.getString(mCursor.getColumnIndex("description")));
	        	subcategory.setImageName(mCursor.getString(mCursor.getColumnIndex("imageName")));
        	}
        	mCursor.close();
        }
        
        return subcategory;
	}


	/**
	 * Builds the filter one part at a time. With category "A" and exclusions ["B","C"] it becomes
	 * categoryName='A' and categoryName!='B' and categoryName!='C'. With a null category, the
	 * first exclusion starts the clause from an empty string. Results are sorted by description.
	 */
	public List<SubCategory> getSubCategories( String whereCategoryName, List<String> notIncludeCategories )
	{
		List<SubCategory> ret = new ArrayList<SubCategory>();
		
        String[] cols = { "categoryName", "name", 
        		"description", "imageName"};
        
        String where = whereCategoryName != null ? "categoryName=" + 
				DatabaseUtils.sqlEscapeString(whereCategoryName) : null;

		if( notIncludeCategories != null )
		{
			for( String cat : notIncludeCategories )
			{
				if( ! Utils.isEmpty( where ) )
				{
					where += " and ";
				}
				else
				{
					where = "";
				}
				where += "categoryName!=" + DatabaseUtils.sqlEscapeString(String.valueOf(cat));
			}
		}

        Cursor mCursor = database.query("subcategory", cols, 
        		where, null, null, null, "description");
        
        if( mCursor != null )
        {
        	SubCategory subcategory = null;
            mCursor.moveToFirst();
            
        	mCursor.moveToFirst(); 
	        while (!mCursor.isAfterLast()) 
	        { 
	        	subcategory = new SubCategory();
	        	subcategory.setCategoryName(mCursor.getString(mCursor.getColumnIndex("categoryName")));
	        	subcategory.setName(mCursor.getString(mCursor.getColumnIndex("name")));
	        	subcategory.setDescription(mCursor.getString(mCursor.getColumnIndex("description")));
	        	subcategory.setImageName(mCursor.getString(mCursor.getColumnIndex("imageName")));
	        	ret.add( subcategory );
	        	
	            mCursor.moveToNext(); 
	        } 
	        mCursor.close(); 
        }
        
		return ret;
	}

	/**
	 * Inserts a default setting row for a subcategory. The same column set is used in
	 * personalsetting, which getSettings checks first.
	 */
	public long createSetting (	String subCategoryName, String description, String priorityMode, String shutterSpeed, 
			String fNumber, String isoLevel, String tripodRequired, String polarizingFilter ) 
	{
        ContentValues values = new ContentValues();
        values.put("description", description);
        values.put("subCategoryName", subCategoryName);
        values.put("priorityMode", priorityMode);
        values.put("shutterSpeed", shutterSpeed);
        values.put("fNumber", fNumber);
        values.put("isoLevel", isoLevel);
        values.put("tripodRequired", tripodRequired);
        values.put("polarizingFilter", polarizingFilter);
      
        return database.insert("setting", null, values);
	}

	/**
	 * Writes the user's override row. It lives in its own table, so loadFromJson's deleteSetting
	 * does not touch it.
	 */
	public long createPersonalSetting (	String subCategoryName, String description, String priorityMode, String shutterSpeed, 
			String fNumber, String isoLevel, String tripodRequired, String polarizingFilter )
	{
        ContentValues values = new ContentValues();
        values.put("description", description);
        values.put("subCategoryName", subCategoryName);
        values.put("priorityMode", priorityMode);
        values.put("shutterSpeed", shutterSpeed);
        values.put("fNumber", fNumber);
        values.put("isoLevel", isoLevel);
        values.put("tripodRequired", tripodRequired);
        values.put("polarizingFilter", polarizingFilter);
      
        return database.insert("personalsetting", null, values);
	}
	
	public boolean deleteSetting( String subCategory ) 
	{
        return database.delete("setting", subCategory != null ? "subCategoryName=" + 
				DatabaseUtils.sqlEscapeString(subCategory) : "", null) > 0;
	}

	
	public boolean deletePersonalSetting( String subCategory ) 
	{
        return database.delete("personalsetting", subCategory != null ? "subCategoryName=" + 
				DatabaseUtils.sqlEscapeString(subCategory) : "", null) > 0;
	}

	
	/**
	 * Works as an upsert keyed on subCategoryName. The result is the number of rows updated. If no
	 * row matched and the insert succeeds, the result is 1. If the insert fails, it returns -1,
	 * which is not > 0, so the result stays 0.
	 */
	public int updateSetting(String subCategoryName, String description, String priorityMode, String shutterSpeed, 
			String fNumber, String isoLevel, String tripodRequired, String polarizingFilter ) 
	{
		int rowNum = 1;

        ContentValues values = new ContentValues();
        values.put("description", description);
        values.put("priorityMode", priorityMode);
        values.put("shutterSpeed", shutterSpeed);
        values.put("fNumber", fNumber);
        values.put("isoLevel", isoLevel);
        values.put("tripodRequired", tripodRequired);
        values.put("polarizingFilter", polarizingFilter);
		String where = "subCategoryName=?";
		String[] parms = new String[] 
		{
				subCategoryName
		};
		rowNum = database.update("setting", values, where, parms);
		if( rowNum == 0 )
		{
			if( createSetting( subCategoryName, description, priorityMode, shutterSpeed, fNumber, isoLevel, 
					tripodRequired, polarizingFilter ) > 0 )
			{
				rowNum = 1;
			}
		}
		
		return rowNum;
	}
	
	/**
	 * Same upsert as updateSetting, but on personalsetting. Saving a personalisation this way
	 * makes getSettings return it from then on.
	 */
	public int updatePersonalSetting(String subCategoryName, String description, String priorityMode, String shutterSpeed, 
			String fNumber, String isoLevel, String tripodRequired, String polarizingFilter ) 
	{
		int rowNum = 1;

        ContentValues values = new ContentValues();
        values.put("description", description);
        values.put("priorityMode", priorityMode);
        values.put("shutterSpeed", shutterSpeed);
        values.put("fNumber", fNumber);
        values.put("isoLevel", isoLevel);
        values.put("tripodRequired", tripodRequired);
        values.put("polarizingFilter", polarizingFilter);
		String where = "subCategoryName=?";
		String[] parms = new String[] 
		{
				subCategoryName
		};
		rowNum = database.update("personalsetting", values, where, parms);
		if( rowNum == 0 )
		{
			if( createPersonalSetting( subCategoryName, description, priorityMode, shutterSpeed, fNumber, isoLevel, 
					tripodRequired, polarizingFilter ) > 0 )
			{
				rowNum = 1;
			}
		}
		
		return rowNum;
	}

	/**
	 * Returns the personal setting for the subcategory if one exists. Otherwise it returns the
	 * default setting, and null when neither exists. The personalized flag tells the caller which
	 * table the values came from. Only the first matching row of each table is read.
	 */
	public Settings getSettings( String subCategoryName )
	{
		Settings settings = null;
		
        String[] cols = { "subCategoryName",  "description", 
        		"priorityMode", "shutterSpeed", 
        		"fNumber", "isoLevel", 
        		"tripodRequired", "polarizingFilter" };
       
        // ------------------------------------------------------------------------------
        // Try to load personal settings
        // ------------------------------------------------------------------------------
        Cursor mCursorPersonal = database.query("personalsetting", cols, 
         		"subCategoryName=?",
        		new String[] { subCategoryName },
         		null, null, null, null);
        
        boolean personalSettingsFound = false;
        if( mCursorPersonal != null )
        {
        	if( mCursorPersonal.getCount() > 0 )
        	{
        		personalSettingsFound = true;
        	}
        }
        
        // The default table is queried only when no personal row was found, so a personal override
        // fully replaces the default values instead of merging with them.
        if( personalSettingsFound )
        {
        	mCursorPersonal.moveToFirst();
	        settings = new Settings();
	        settings.setSubCategoryName(mCursorPersonal.getString(mCursorPersonal.getColumnIndex("subCategoryName")));
	        settings.setDescription(mCursorPersonal.getString(mCursorPersonal.getColumnIndex("description")));
	        settings.setPriorityMode(mCursorPersonal.getString(mCursorPersonal.getColumnIndex("priorityMode")));
	        settings.setShutterSpeed(mCursorPersonal.getString(mCursorPersonal.getColumnIndex("shutterSpeed")));
	        settings.setfNumber(mCursorPersonal.getString(mCursorPersonal.getColumnIndex("fNumber")));
	        settings.setIsoLevel(mCursorPersonal.getString(mCursorPersonal.getColumnIndex("isoLevel")));
	        settings.setTripodRequired(mCursorPersonal.getString(mCursorPersonal.getColumnIndex("tripodRequired")));
	        settings.setPolarizingFilter(mCursorPersonal.getString(mCursorPersonal.getColumnIndex("polarizingFilter")));
	        settings.setPersonalized(true);
        }
        else
        {
        	// --------------------------------------------------------------------------------------------------------------------
        	// Load default settings
            // --------------------------------------------------------------------------------------------------------------------
            Cursor mCursor = database.query("setting", cols, 
             		"subCategoryName=?",
            		new String[] { subCategoryName },
             		null, null, null, null);
            
            boolean settingsFound = false;
            if( mCursor != null )
            {
            	if( mCursor.getCount() > 0 )
            	{
            		settingsFound = true;
            	}
            }
        

            if( settingsFound )
            {
                mCursor.moveToFirst();
                settings = new Settings();
 	        	settings.setSubCategoryName(mCursor.getString(mCursor.getColumnIndex("subCategoryName")));
 	        	settings.setDescription(mCursor.getString(mCursor.getColumnIndex("description")));
 	        	settings.setPriorityMode(mCursor.getString(mCursor.getColumnIndex("priorityMode")));
 	        	settings.setShutterSpeed(mCursor.getString(mCursor.getColumnIndex("shutterSpeed")));
 	        	settings.setfNumber(mCursor.getString(mCursor.getColumnIndex("fNumber")));
 	        	settings.setIsoLevel(mCursor.getString(mCursor.getColumnIndex("isoLevel")));
 	        	settings.setTripodRequired(mCursor.getString(mCursor.getColumnIndex("tripodRequired")));
 	        	settings.setPolarizingFilter(mCursor.getString(mCursor.getColumnIndex("polarizingFilter")));
 	        	settings.setPersonalized(false);
            }
            if (mCursor != null)
            {
            	mCursor.close();
            }
        }
        
        // The personal cursor is closed here, after both branches, because the default-settings
        // branch still runs while it is open.
        if( mCursorPersonal != null )
        {
       		mCursorPersonal.close();
        }
        return settings;
	}
}
