package com.bradelix.infovale;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradelix.infovale.rssFragment.FragmentActus;
import com.bradelix.infovale.settingsFragment.FragmentSettings;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helpers: MainActivity built as Android builds it, its database and its lists.
 */
class App {

	/** MainActivity through create, which seeds the sites; no page is built before shown(). */
	static ActivityController<MainActivity> created() {
		return Robolectric.buildActivity(MainActivity.class).create();
	}

	static MainActivity shown(ActivityController<MainActivity> controller) {
		controller.start().postCreate(null).resume().visible();
		idle();
		return controller.get();
	}

	/** MainActivity shown over one stored article of site 1, so that it starts no download. */
	static ActivityController<MainActivity> started() {
		ActivityController<MainActivity> controller = created();
		article(controller.get(), 1, "a", 1000);
		shown(controller);
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores an article of the site with this SiteID, so the news page starts no download. */
	static void article(MainActivity activity, int siteID, String title, long date) {
		DataBaseWrapper dbw = new DataBaseWrapper(activity);
		dbw.insertArticleToDB(title, "<p>About " + title + "</p>", date, "http://news.test/" + title, siteID);
		dbw.closeDataBase();
	}

	/** Leaves only these sites checked in Table_Sites. */
	static void checkOnly(MainActivity activity, int... siteIDs) {
		DataBaseWrapper dbw = new DataBaseWrapper(activity);
		for (int id = 1; id <= 31; id++)
			dbw.setChecked(id, false);
		for (int id : siteIDs)
			dbw.setChecked(id, true);
		dbw.closeDataBase();
	}

	static long count(MainActivity activity, String sql, String... args) {
		SQLiteDatabase db = new MySQLDataBase(activity).getReadableDatabase();
		long n = android.database.DatabaseUtils.longForQuery(db, sql, args);
		db.close();
		return n;
	}

	static PullToRefreshListView newsList(MainActivity activity) {
		// The support library wraps each fragment's view in a frame
		return (PullToRefreshListView) ((ViewGroup) fragment(activity, FragmentActus.class).getView()).getChildAt(0);
	}

	static ListView settingsList(MainActivity activity) {
		return (ListView) ((ViewGroup) fragment(activity, FragmentSettings.class).getView()).getChildAt(0);
	}

	static <T> T fragment(MainActivity activity, Class<T> type) {
		for (Object f : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return type.cast(f);
		return null;
	}

	/** A finger put down at (x, y1), moved to y2 and lifted after holdMillis. */
	static void touch(View view, float x, float y1, float y2, long holdMillis) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y1, 0));
		for (int i = 1; i <= 4; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x,
					y1 + (y2 - y1) * i / 4, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(holdMillis));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y2, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}
}
