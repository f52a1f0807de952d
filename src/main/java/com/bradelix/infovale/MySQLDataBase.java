/*
 * Defines and opens the app's SQLite store of news sites and their RSS items through
 * SQLiteOpenHelper. Table and column names are public constants, so other classes can build
 * queries with the same spelling the CREATE statements use. The helper calls onCreate only when
 * the database file does not yet exist, and both tables are made there. onUpgrade has an empty
 * body, so raising DATABASE_VERSION leaves existing tables unchanged.
 */
package com.bradelix.infovale;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLDataBase extends SQLiteOpenHelper {
	
	public static final String TABLE_SITE		= "Table_Sites";
	public static final String TABLE_FEED		= "Table_Feed";
	
	
	public static final String COL_SiteID 		= "SiteID";
	public static final String COL_SiteName 	= "SiteName";
	public static final String COL_SiteLink		= "SiteLink";
	public static final String COL_SiteRssLink	= "SiteRssLink";
	public static final String COL_SiteRssEncoding = "SiteRssEncoding";
	public static final String COL_SiteImageID 	= "SiteImageID";
	public static final String COL_SiteChecked 	= "SiteChecked";
	
	public static final String COL_RssID 			= "RssID";
	public static final String COL_RssTitle 		= "RssTitle";
	public static final String COL_RssDesc			= "RssDescription";
	public static final String COL_RssPubDate		= "RssPubDate";
	public static final String COL_RssLink			= "RssLink";
	public static final String COL_RssSiteNameID 	= "RssSiteNameID";
	

	
	/**
	 * SiteChecked and SiteImageID are INTEGER columns; SQLite has no boolean type, so the checked
	 * flag is stored as a number.
	 */
	private static final String CREATE_BDD_SITE 	= "CREATE TABLE IF NOT EXISTS "	+TABLE_SITE+ " ("
														+ COL_SiteID	+ " INTEGER PRIMARY KEY AUTOINCREMENT, " 
														+ COL_SiteName + " TEXT, "
														+ COL_SiteLink + " TEXT, " 
														+ COL_SiteRssLink + " TEXT, "
														+ COL_SiteRssEncoding + " TEXT, " 
														+ COL_SiteImageID + " INTEGER, " 
														+ COL_SiteChecked + " INTEGER);";
	
	/**
	 * Each item row points at its site through RssSiteNameID, which refers to SiteID, and
	 * RssPubDate is kept as an INTEGER.
	 */
	private static final String CREATE_BDD_FEED		= "CREATE TABLE IF NOT EXISTS "	+TABLE_FEED+ " ("
														+ COL_RssID	+ " INTEGER PRIMARY KEY AUTOINCREMENT, " 
														+ COL_RssTitle+ " TEXT, "
														+ COL_RssDesc + " TEXT, " 
														+ COL_RssPubDate + " INTEGER, "
														+ COL_RssLink + " TEXT, " 
														+ COL_RssSiteNameID + " INTEGER," 
														+ "FOREIGN KEY(" + COL_RssSiteNameID +") REFERENCES " 
														+ TABLE_SITE +"("+COL_SiteID+")" +");";

	public static final String DATABASE_NAME = "Infovale_DB";
	public static final int DATABASE_VERSION = 1;
	
	
			
	public MySQLDataBase(Context context){
		//On crée la BDD et sa table
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The feed table is created before the site table it references; SQLite accepts this because a
	 * foreign key's target table is only looked up when rows change.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//on crée la table Feed
		db.execSQL(CREATE_BDD_FEED);
		//on crée la table Site
		db.execSQL(CREATE_BDD_SITE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase mDB, int oldVersion, int newVersion) {
		
	}
}
