/*
 * Defines and maintains the schema of the local SQLite database "photographer". onCreate builds
 * seven tables for bundled content and feeds. onUpgrade drops those seven tables and rebuilds
 * them, discarding their rows. It also ensures personalsetting has a description column. The user
 * tables NOTES and personalsetting are created only in onOpen, with IF NOT EXISTS, so they exist
 * on every open and survive upgrades.
 */
package it.sylenix.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Struttura generale del db
 * 
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String TAG = "DBOpenHelper";

	/** Nome database */
	private static final String DATABASE_NAME = "photographer";
	/**
	 * Any increase makes existing installs run onUpgrade, which empties all seven content tables.
	 */
	private static final int DATABASE_VERSION = 200;

	// Versione HOW TOs
	public static final String VERSIONS_TABLE_NAME = "VERSIONS";
	/**
	 * Holds a single integer column, howTosVersion.
	 */
	private static final String VERSIONS_TABLE_CREATE = "CREATE TABLE " + VERSIONS_TABLE_NAME
			+ "  (howTosVersion INT);";

	// HOW TOs
	public static final String CATEGORY_TABLE_NAME = "category";
	private static final String CATEGORY_TABLE_CREATE = "CREATE TABLE " + CATEGORY_TABLE_NAME + "  (dataType TEXT, name TEXT, description TEXT, imageName TEXT, info_en TEXT, info_it TEXT);";

	public static final String SUBCATEGORY_TABLE_NAME = "subcategory";
	private static final String SUBCATEGORY_TABLE_CREATE = "CREATE TABLE " + SUBCATEGORY_TABLE_NAME + "  (categoryName TEXT, name TEXT, description TEXT, imageName TEXT);";

	public static final String SETTING_TABLE_NAME = "setting";
	private static final String SETTING_TABLE_CREATE = "CREATE TABLE " + SETTING_TABLE_NAME + "  (subCategoryName TEXT, description TEXT, priorityMode TEXT, shutterSpeed TEXT, fNumber TEXT, isoLevel TEXT, tripodRequired TEXT, polarizingFilter TEXT );";

	// Only Monitoring
	public static final String NEWS_SOURCE_TABLE_NAME = "NEWS_SOURCE";
	private static final String NEWS_SOURCE_TABLE_CREATE = "CREATE TABLE " + NEWS_SOURCE_TABLE_NAME + "  (name TEXT, url TEXT, language TEXT);";

	public static final String NEWS_TABLE_NAME = "NEWS";
	/**
	 * NEWS and TUTORIALS share this exact column layout, so the same row mapping fits both.
	 */
	private static final String NEWS_TABLE_CREATE = "CREATE TABLE " + NEWS_TABLE_NAME + "  (feedName TEXT, fromUrl TEXT, link TEXT, title TEXT, description TEXT, content TEXT, date LONG, preferred TEXT);";

	public static final String TUTORIALS_TABLE_NAME = "TUTORIALS";
	private static final String TUTORIALS_TABLE_CREATE = "CREATE TABLE " + TUTORIALS_TABLE_NAME + "  (feedName TEXT, fromUrl TEXT, link TEXT, title TEXT, description TEXT, content TEXT, date LONG, preferred TEXT);";

	// Only Settings
	public static final String NOTES_TABLE_NAME = "NOTES";
	/**
	 * A table-level PRIMARY KEY on an INTEGER column makes id an alias of SQLite's rowid, so
	 * inserts that omit id get a new unique value.
	 */
	private static final String NOTES_TABLE_CREATE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS " + NOTES_TABLE_NAME + "  (id INTEGER, subCategoryName TEXT, note TEXT, PRIMARY KEY(id ASC));";

	public static final String PERSONAL_SETTING_TABLE_NAME = "personalsetting";
	/**
	 * Same columns as setting, so a personal row can hold the same fields as a stock one.
	 */
	private static final String PERSONAL_SETTING_TABLE_CREATE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS "
			+ PERSONAL_SETTING_TABLE_NAME
			+ "  (subCategoryName TEXT, description TEXT, priorityMode TEXT, shutterSpeed TEXT, fNumber TEXT, isoLevel TEXT, tripodRequired TEXT, polarizingFilter TEXT );";

	/**
	 * This class helps open, create, and upgrade the database file.
	 */
	DBOpenHelper(Context context) {
		// Passing a null factory makes the helper use the default cursor.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is new; NOTES and personalsetting are added afterwards
		// by onOpen.
		db.execSQL(VERSIONS_TABLE_CREATE);
		db.execSQL(CATEGORY_TABLE_CREATE);
		db.execSQL(SUBCATEGORY_TABLE_CREATE);
		db.execSQL(SETTING_TABLE_CREATE);

		db.execSQL(NEWS_SOURCE_TABLE_CREATE);
		db.execSQL(NEWS_TABLE_CREATE);
		db.execSQL(TUTORIALS_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

		// Only the seven content tables are dropped, never NOTES or personalsetting.
		db.execSQL("DROP TABLE IF EXISTS category");
		db.execSQL("DROP TABLE IF EXISTS subcategory");
		db.execSQL("DROP TABLE IF EXISTS setting");
		db.execSQL("DROP TABLE IF EXISTS VERSIONS");

		db.execSQL("DROP TABLE IF EXISTS NEWS_SOURCE");
		db.execSQL("DROP TABLE IF EXISTS NEWS");
		db.execSQL("DROP TABLE IF EXISTS TUTORIALS");

		// Probes for the column: querying a missing column throws SQLException, and the catch adds
		// it. The cursor is closed at once because only the query's success matters.
		try {
			// Check if column "description" exists
			// Raise an exception if the column dosen't exists
			String[] cols = new String[1];
			cols[0] = "description";
			db.query(PERSONAL_SETTING_TABLE_NAME, cols, null, null, null, null, null).close();
		} catch (SQLException e) {
			db.execSQL("ALTER TABLE " + PERSONAL_SETTING_TABLE_NAME + " ADD COLUMN description TEXT");
		}

		// Recreates the dropped tables empty.
		onCreate(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// SQLiteOpenHelper calls onOpen after onCreate or onUpgrade on every open. IF NOT EXISTS
		// makes repeated opens harmless.
		db.execSQL(NOTES_TABLE_CREATE_IF_NOT_EXISTS);
		db.execSQL(PERSONAL_SETTING_TABLE_CREATE_IF_NOT_EXISTS);
	}
}
