/*
 * Keeps one writable SQLite database, opened through MySQLDataBase when the wrapper is built, that
 * holds a table of news sites and a table of fetched feed articles. populateDatabase seeds the
 * site rows, and each site's checked flag (1 or 0) decides which sites' articles are read back.
 * Articles arrive from a parsed RSSFeed through insertListToDB, and deleteDuplicate (one row per
 * link) and cleanDatabase (newest 1000 by publication date) then thin them. Reads return either
 * open Cursors, which the caller must close, or lists of MyRSSItem, where each article's site ID
 * is swapped for that site's image resource ID. getMyRssFeedList and populateDatabase close the
 * shared connection, so further calls need a new wrapper.
 */
package com.bradelix.infovale;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bradelix.infovale.rssFragment.MyRSSFeed;
import com.bradelix.infovale.rssFragment.MyRSSItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSItem;

public class DataBaseWrapper {
	/**
	 * The one connection that every method in the class reads and writes through.
	 */
	SQLiteDatabase								mDB;
	MySQLDataBase								mDBHelper;
	String TAG = "INFOVALE";
	
	/**
	 * Opens the writable database at once, so every method can use mDB without further setup.
	 */
	public DataBaseWrapper(Activity parentActivity){
		mDBHelper = new MySQLDataBase(parentActivity);
		mDB = mDBHelper.getWritableDatabase();
	}

	/**
	 * Returns one MyRSSFeed per site row, whether or not the site is checked, in the order the
	 * query returns them.
	 */
	public List<MyRSSFeed> getMyRssFeedList(){
		List<MyRSSFeed> myRssFeedList = new ArrayList<MyRSSFeed>();
		String[] columns = new String[] {MySQLDataBase.COL_SiteName, 
				MySQLDataBase.COL_SiteLink,
				MySQLDataBase.COL_SiteRssLink,
				MySQLDataBase.COL_SiteRssEncoding,
				MySQLDataBase.COL_SiteImageID,
				MySQLDataBase.COL_SiteChecked};
		Cursor cur = mDB.query(MySQLDataBase.TABLE_SITE, columns, 
				null, null, null, null, null);
		// Adds the current row before advancing; moveToNext returns false once it passes the last
		// row, which ends the loop.
		cur.moveToFirst();
		boolean cont = true;
		while (cont) {
			// The getString and getInt indexes 0 to 5 follow the order of the columns array above,
			// and the stored checked int becomes a boolean only when it equals 1.
			myRssFeedList.add(new MyRSSFeed(cur.getString(0),cur.getString(1),cur.getString(2),
					cur.getString(3),cur.getInt(4),cur.getInt(5)==1));
		    cont = cur.moveToNext();
		}
		cur.close();
		// Closes the shared connection, so later calls on this wrapper work on a closed database.
		mDB.close();
		return myRssFeedList;
	}
	
	public void closeDataBase(){
		mDB.close();
	}
	
	/**
	 * this function insert data for the article
	 * @param rssTitle
	 * @param rssDesc
	 * @param date
	 * @param rssLink
	 * @param siteID
	 * @return the row ID of the inserted article
	 */
	public long insertArticleToDB(String rssTitle, String rssDesc, long date, String rssLink, int siteID) {
		// Links the article to its site through siteID and stores the date as a long in
		// milliseconds, which getList and getMyRSSItem turn back into a Date.
		// SQLiteDatabase.insert returns -1 if the row cannot be inserted.
		ContentValues cv = new ContentValues();
        /* insert data */
        cv.put(MySQLDataBase.COL_RssSiteNameID, siteID);
        cv.put(MySQLDataBase.COL_RssTitle, rssTitle);
        cv.put(MySQLDataBase.COL_RssDesc, rssDesc);
        cv.put(MySQLDataBase.COL_RssPubDate, date);
        cv.put(MySQLDataBase.COL_RssLink, rssLink);
        return mDB.insert(MySQLDataBase.TABLE_FEED, null, cv);
	}
	/**
	 * Insert a site
	 * @param siteName
	 * @param siteLink
	 * @param siteRssLink
	 * @param siteRssEncoding
	 * @param siteImageId
	 * @param siteDefaultChecked
	 * @return the row ID of the inserted site
	 */
	public long insertSiteToDB(String siteName, String siteLink, 
			String siteRssLink, String siteRssEncoding, int siteImageId,
			int siteDefaultChecked) {
		
		// The checked value is stored as an int, using the same 1 or 0 that setChecked writes and
		// that getCheckedSites filters on.
		ContentValues cv = new ContentValues();
        cv.put(MySQLDataBase.COL_SiteName, siteName);
        cv.put(MySQLDataBase.COL_SiteLink, siteLink);
        cv.put(MySQLDataBase.COL_SiteRssLink, siteRssLink);
        cv.put(MySQLDataBase.COL_SiteRssEncoding, siteRssEncoding);
        cv.put(MySQLDataBase.COL_SiteImageID, siteImageId);
        cv.put(MySQLDataBase.COL_SiteChecked, siteDefaultChecked);
        return mDB.insert(MySQLDataBase.TABLE_SITE, null, cv);
	}
	/**
	 * Populate database
	 */
	public void populateDatabase(){
		// All seed rows go in one transaction, so they are committed together or not at all.
		mDB.beginTransaction();
        try {
        	// Each call passes the display name, home page link, feed link, character encoding,
        	// drawable resource ID and checked = 1. Some sites further down get an empty feed
        	// link.
        	insertSiteToDB("L'Equipe", "http://www.lequipe.fr/", 
        			"http://www.lequipe.fr/rss/actu_rss_Rugby.xml", "UTF-8",
        			R.drawable.lequipe, 1);
        	
        	insertSiteToDB("Sport 24", "http://sport24.lefigaro.fr/", 
        			"http://sport24.lefigaro.fr/rssfeeds/sport24-rugby.xml", "UTF-8",
        			R.drawable.sport24, 1);
        	
        	insertSiteToDB("RMC Sport", "http://rmcsport.bfmtv.com/", 
        			"http://rmc.feedsportal.com/c/603/f/502165/index.rss", "UTF-8",
        			R.drawable.rmcsport, 1);
        	
        	insertSiteToDB("Rugbyrama", "http://www.rugbyrama.fr/", 
        			"http://www.rugbyrama.fr/rugby/rss.xml", "UTF-8",
        			R.drawable.rugbyrama, 1);
        	
        	insertSiteToDB("Rugby 365", "http://www.rugby365.fr/", 
        			"http://www.rugby365.fr/rss.xml", "UTF-8",
        			R.drawable.rugby365, 1);
        	
        	insertSiteToDB("XV Ovalie", "http://xvovalie.com/", 
        			"http://feeds.feedburner.com/xvovalie", "UTF-8",
        			R.drawable.xvovalie, 1);
        	
        	insertSiteToDB("Parce Que Toulon", "http://www.parcequetoulon.com/", 
        			"http://www.parcequetoulon.com/component/obrss/parcequetoulon-com.html", "UTF-8",
        			R.drawable.parcequetoulon, 1);
        	
        	insertSiteToDB("Sud Rugby", "http://www.sudrugby.com/", 
        			"http://www.sudrugby.com/feed/", "UTF-8",
        			R.drawable.sudrugby, 1);
        	
        	insertSiteToDB("La Boucherie Ovalie", "http://boucherie-ovalie.org/", 
        			"http://boucherie-ovalie.org/feed/", "UTF-8",
        			R.drawable.boucherie, 1);
        	
        	insertSiteToDB("Rugbynistere", "http://www.lerugbynistere.fr/", 
        			"http://www.lerugbynistere.fr/rss.php", "ISO-8859-1",
        			R.drawable.rugbynistere, 1);
        	
        	insertSiteToDB("LNR", "http://www.lnr.fr/", 
        			"", "UTF-8",
        			R.drawable.lnr, 1);
        	
        	insertSiteToDB("FFR", "http://www.ffr.fr/", 
        			"", "UTF-8",
        			R.drawable.ffr, 1);
        	
        	insertSiteToDB("RBS 6 Nations", "http://www.rbs6nations.com", 
        			"http://www.rbs6nations.com/fr/RssLatestNews.xml", "UTF-8",
        			R.drawable.rbs, 1);
        	
        	insertSiteToDB("ERC", "http://www.ercrugby.fr/", 
        			"http://www.ercrugby.fr/RssDernieresInfosERC.xml", "UTF-8",
        			R.drawable.erc, 1);
        	
        	insertSiteToDB("Stade Toulousain", "http://www.stadetoulousain.fr/", 
        			"http://www.stadetoulousain.fr/actu_image.xml", "ISO-8859-1",
        			R.drawable.st, 1);
        	insertSiteToDB("Rugby Club Toulonnais", "http://www.rctoulon.com/", 
        			"http://www.rctoulon.com/fr/feeds/actualites_rss/", "UTF-8",
        			R.drawable.rct, 1);
        	insertSiteToDB("Montpellier H\u00e9rault Rugby", "http://www.montpellier-rugby.com/", 
        			"http://www.montpellier-rugby.com/rss.xml", "UTF-8",
        			R.drawable.mhr, 1);
        	insertSiteToDB("Union Bordeaux-B\u00e8gles", "http://www.ubbrugby.com/", 
        			"http://www.ubbrugby.com/actualites/flux.rss", "UTF-8",
        			R.drawable.ubb, 1);
        	insertSiteToDB("Biarritz Olympique", "http://www.bo-pb.com/", 
        			"http://www.bo-pb.com/index.php/rss-feed/all", "UTF-8",
        			R.drawable.bo, 1);
        	insertSiteToDB("ASM Clermont Auvergne", "http://www.asm-rugby.com/", 
        			"", "UTF-8",
        			R.drawable.asm, 1);
        	insertSiteToDB("Stade Fran\u00e7ais Paris", "http://www.stade.fr/", 
        			"", "UTF-8",
        			R.drawable.sf, 1);
        	insertSiteToDB("Racing M\u00e9tro 92", "http://www.racing-metro92.com/", 
        			"", "UTF-8",
        			R.drawable.rm92, 1);
        	insertSiteToDB("Castres Olympique", "http://www.castres-olympique.com/", 
        			"", "UTF-8",
        			R.drawable.co, 1);
        	insertSiteToDB("FC Grenoble Rugby", "http://fcgrugby.com/", 
        			"", "UTF-8",
        			R.drawable.fcg, 1);
        	insertSiteToDB("Aviron Bayonnais", "http://www.abrugby.fr/", 
        			"", "UTF-8",
        			R.drawable.ab, 1);
        	insertSiteToDB("USA Perpignan", "http://www.usap.fr/", 
        			"", "UTF-8",
        			R.drawable.usap, 1);
        	insertSiteToDB("CA Brive Corr\u00e8ze", "http://www.cabrive-rugby.com/", 
        			"", "UTF-8",
        			R.drawable.cab, 1);
        	insertSiteToDB("US Oyonnax Rugby", "http://www.usorugby.com/", 
        			"", "UTF-8",
        			R.drawable.uso, 1);    	
        	insertSiteToDB("BBC Sport", "http://www.bbc.com/sport/0/rugby-union/", 
        			"http://feeds.bbci.co.uk/sport/0/rugby-union/rss.xml?edition=uk", "UTF-8",
        			R.drawable.bbc, 1);      	
        	insertSiteToDB("Planet Rugby", "http://www.planetrugby.com", 
        			"http://www.planetrugby.com/rss/0,16039,3551,00.xml", "UTF-8",
        			R.drawable.planetrugby, 1);      	
        	insertSiteToDB("Rugby Dump", "http://www.rugbydump.com/", 
        			"http://feeds.feedburner.com/rugbydump?format=xml", "UTF-8",
        			R.drawable.rugbydump, 1);
        	        	
        	// Only this mark makes endTransaction commit; if any insert throws, it is skipped and
        	// the whole seed is rolled back.
        	mDB.setTransactionSuccessful();
        } finally {
        	mDB.endTransaction();
        }
        // Closes the connection after seeding.
        mDB.close();
	}

	
	/**
	 * Insert the resulting list from the rss feed to the database.
	 * Combine the database functions
	 * @param newList
	 * @param siteID
	 */
	public void insertListToDB(RSSFeed newList, int siteID){
		// Inserts every item of the feed under one siteID in one transaction. An exception from
		// any item, for example from getPubDate or getLink, skips setTransactionSuccessful, so
		// endTransaction rolls back the whole batch.
		mDB.beginTransaction();
        try {
        	for (int i=0; i<newList.getItems().size(); i++){
                /* this is my RSSItem object for 1 item */
                RSSItem item = newList.getItems().get(i);
                
                /* insert db data */
                insertArticleToDB(item.getTitle(), 
                		item.getDescription(), 
                		item.getPubDate().getTime(), 
                		item.getLink().toString(),
    					siteID);
            }
        	mDB.setTransactionSuccessful();
        } finally {
        	mDB.endTransaction();
        }
	}
	/**
	 * Remove duplicate elements of article
	 */
	public void deleteDuplicate(){
		// Groups articles by link and keeps only the lowest RssID in each group, which is the
		// earliest inserted copy. Example: three rows sharing a link with IDs 4, 9 and 12 leave
		// only 4.
		String sqlRemoveDuplicate = "DELETE FROM Table_Feed WHERE RssID NOT IN ( SELECT MIN(RssID) FROM Table_Feed GROUP BY RssLink )";
		mDB.execSQL(sqlRemoveDuplicate);
	}
	/**
	 * Keep only the 1000 most recent articles
	 */
	public void cleanDatabase(){
		// Example: with 1250 articles, the 250 with the oldest RssPubDate are deleted; with 1000
		// or fewer, nothing is.
		int intNbKeptElements = 1000;
		// The subquery picks the IDs of the newest rows by publication date, and every row outside
		// that set is deleted.
		String sqlRemoveOldest = "DELETE FROM " + MySQLDataBase.TABLE_FEED + 
				" WHERE " + MySQLDataBase.COL_RssID + " NOT IN (" +
				" SELECT " + MySQLDataBase.COL_RssID + " FROM " + MySQLDataBase.TABLE_FEED + 
				" ORDER BY " + MySQLDataBase.COL_RssPubDate +  " DESC " + 
				" LIMIT " + intNbKeptElements + ")";
		
		mDB.execSQL(sqlRemoveOldest);
	}
	
	/**
	 * Matches with LIKE and a bound argument, so any % or _ in siteLink acts as a wildcard. The ID
	 * comes from the first matching row.
	 */
	public int getSiteID(String siteLink){
		String[] columns = new String[] {MySQLDataBase.COL_SiteID};
		Cursor cur = mDB.query(MySQLDataBase.TABLE_SITE, columns, 
				MySQLDataBase.COL_SiteLink + " LIKE ?", 
				new String[] {siteLink}, null, null, null);
		cur.moveToFirst();
		int intRes = cur.getInt(0);
		cur.close();
		return intRes;
	}
	/**
	 * Writes 1 or 0 into the site row whose ID equals intID. This flag is what getCheckedSites,
	 * getCheckedSitesIDs and therefore getRSSItems filter on.
	 */
	public void setChecked(int intID, boolean booBoolean){
		ContentValues cv = new ContentValues();
        cv.put(MySQLDataBase.COL_SiteChecked, booBoolean?1:0);
        mDB.update(MySQLDataBase.TABLE_SITE, cv, 
        	  MySQLDataBase.COL_SiteID + "==" + intID, 
        	  null);
	}
	
	/**
	 * The table name is joined straight into the SQL text, so it must be a real table name. The
	 * single result row holds the count.
	 */
	public int getRowCount(String tableName){
		String query = "SELECT COUNT(*) FROM " + tableName;
		Cursor cur = mDB.rawQuery(query, null);
		cur.moveToFirst();
		int intRes = cur.getInt(0);
		cur.close();
		return intRes;
	}
	/**
	 * Returns an open cursor over sites whose checked flag is 1, with columns in the same order as
	 * getMyRssFeedList; the caller closes it.
	 */
	public Cursor getCheckedSites(){
		String[] columns = new String[]{MySQLDataBase.COL_SiteName, 
				MySQLDataBase.COL_SiteLink,
				MySQLDataBase.COL_SiteRssLink,
				MySQLDataBase.COL_SiteRssEncoding,
				MySQLDataBase.COL_SiteImageID,
				MySQLDataBase.COL_SiteChecked};
		Cursor cur = mDB.query(MySQLDataBase.TABLE_SITE, columns, 
				MySQLDataBase.COL_SiteChecked + "==1", 
				null, null, null, null);
		return cur;
	}
	/**
	 * Returns only the IDs of checked sites; getRSSItems reads and closes this cursor.
	 */
	public Cursor getCheckedSitesIDs(){
		String[] columns = new String[]{MySQLDataBase.COL_SiteID};
		Cursor cur = mDB.query(MySQLDataBase.TABLE_SITE, columns, 
				MySQLDataBase.COL_SiteChecked + "==1", 
				null, null, null, null);
		return cur;
	}

	/**
	 * Builds an IN list from the checked site IDs, for example IDs 3, 5 and 8 give "(3,5,8)".
	 * limit is passed as the SQL LIMIT text, such as "20", and rows come newest first.
	 */
	public Cursor getRSSItems(String limit){
		String[] columns = new String[]{MySQLDataBase.COL_RssTitle, 
				MySQLDataBase.COL_RssDesc,
				MySQLDataBase.COL_RssLink,
				MySQLDataBase.COL_RssPubDate,
				MySQLDataBase.COL_RssSiteNameID};
		
		String sites = "";
		Cursor cur = getCheckedSitesIDs();
		if (cur.getCount() != 0 ){
			cur.moveToFirst();
			sites += "(" + cur.getString(0);
			while (cur.moveToNext()) {
				sites += "," + cur.getString(0);
			}
			sites += ")"; 
		}
		cur.close();
		// When no site is checked, no query runs and null is returned, which getList treats as an
		// empty result.
		if (sites != "")
			cur = mDB.query(MySQLDataBase.TABLE_FEED, columns, 
					MySQLDataBase.COL_RssSiteNameID + " IN " + sites, 
					null, null, null, MySQLDataBase.COL_RssPubDate + " DESC", 
					limit);
		else 
			cur = null;
		return cur;
	}
	
	/**
	 * Maps a site's row ID to the drawable resource ID stored for it, reading the first matching
	 * row.
	 */
	public int getImageID(int ID){
		String[] columns = new String[] {MySQLDataBase.COL_SiteImageID};
		Cursor cur = mDB.query(MySQLDataBase.TABLE_SITE, columns, 
				MySQLDataBase.COL_SiteID+"=="+ID, 
				null, null, null, null);
		cur.moveToFirst();
		int intRes = cur.getInt(0);
		cur.close();
		return intRes;
	}

	/**
	 * Reverse lookup: finds the site whose stored image resource ID equals intImageID and returns
	 * its row ID.
	 */
	public int getSiteID(int intImageID){
		String[] columns = new String[] {MySQLDataBase.COL_SiteID};
		Cursor cur = mDB.query(MySQLDataBase.TABLE_SITE, columns, 
				MySQLDataBase.COL_SiteImageID+"=="+intImageID, 
				null, null, null, null);
		cur.moveToFirst();
		int intRes = cur.getInt(0);
		cur.close();
		return intRes;
	}
	/**
	 * Finds articles whose link matches rssLink through LIKE with a bound argument. Returns an
	 * open cursor that the caller must close.
	 */
	public Cursor getRSSItem(String rssLink){
		String[] columns = new String[] {MySQLDataBase.COL_RssTitle, 
				MySQLDataBase.COL_RssDesc,
				MySQLDataBase.COL_RssLink,
				MySQLDataBase.COL_RssPubDate,
				MySQLDataBase.COL_RssSiteNameID};
		Cursor cur = mDB.query(MySQLDataBase.TABLE_FEED, columns, 
				MySQLDataBase.COL_RssLink + " LIKE ?", 
				new String[] {rssLink}, null, null, null);
		
		return cur;
	}
	/**
	 * Builds the item from the first matching row. The date is rebuilt from stored milliseconds,
	 * and column 4, the site ID, is replaced by that site's image ID through an extra query.
	 */
	public MyRSSItem getMyRSSItem(String link){

		Cursor cur = getRSSItem(link);
		cur.moveToFirst();
		MyRSSItem mri = new MyRSSItem(cur.getString(0), cur.getString(1), cur.getString(2),
				new Date(cur.getLong(3)), getImageID(cur.getInt(4)));
		cur.close();
		return mri;
	}
	
	/**
	 * Returns the newest articles of checked sites, up to limit, as MyRSSItem objects. Each row
	 * runs one getImageID query, and the list is empty when no site is checked.
	 */
	public List<MyRSSItem> getList(String limit){
		List<MyRSSItem> list = new ArrayList<MyRSSItem>();
		Cursor cur = getRSSItems(limit);  
		if (cur != null){
			cur.moveToFirst();
			for (int i=0; i<cur.getCount(); i++) {
				list.add(new MyRSSItem(cur.getString(0), cur.getString(1), cur.getString(2),
						new Date(cur.getLong(3)), getImageID(cur.getInt(4))));
				cur.moveToNext();
			}
			cur.close();
		}
		return list;
	}
}
