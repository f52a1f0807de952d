package com.bradelix.infovale;

import static com.bradelix.infovale.App.*;
import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.bradelix.infovale.rssFragment.MyRSSItem;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private HttpServer server;
	/** Bodies served by path; any other path answers 404. */
	private final Map<String, byte[]> feeds = new HashMap<String, byte[]>();
	private final List<Runnable> downloads = new ArrayList<Runnable>();

	@Before
	public void serveFeeds() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = feeds.get(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null)
					out.write(body);
			}
		});
		server.start();
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static String rss(String... items) {
		return "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>c</title><link>http://c.test/</link>"
				+ String.join("", items) + "</channel></rss>";
	}

	private static String item(String title, String link, String date) {
		return "<item><title>" + title + "</title><link>" + link + "</link><description>&lt;p&gt;" + title
				+ "&lt;/p&gt;</description><pubDate>" + date + "</pubDate></item>";
	}

	/** MainActivity created with only sites a and b checked, pointed at these paths of the server. */
	private ActivityController<MainActivity> onlySites(int a, String pathA, int b, String pathB) {
		ActivityController<MainActivity> controller = created();
		SQLiteDatabase db = new MySQLDataBase(controller.get()).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("SiteRssLink", url(pathA));
		db.update("Table_Sites", cv, "SiteID = ?", new String[] {String.valueOf(a)});
		cv.put("SiteRssLink", url(pathB));
		db.update("Table_Sites", cv, "SiteID = ?", new String[] {String.valueOf(b)});
		db.close();
		checkOnly(controller.get(), a, b);
		return controller;
	}

	private void runDownloads() {
		while (!downloads.isEmpty())
			downloads.remove(0).run();
		idle();
	}

	private static boolean spinnerShown(MainActivity activity) {
		View spinner = activity.getWindow().getDecorView()
				.findViewById(Resources.getSystem().getIdentifier("progress_circular", "id", "android"));
		return spinner.getVisibility() == View.VISIBLE;
	}

	@Test
	public void aRefreshStoresEachCheckedSitesFeedInItsEncoding() {
		feeds.put("/a", rss(item("Victoire à Toulon", "http://a.test/1", "Sat, 13 Dec 2025 10:00:00 GMT"),
				item("Essai", "http://a.test/2", "Sat, 13 Dec 2025 08:00:00 +0100")).getBytes(StandardCharsets.UTF_8));
		feeds.put("/b", rss(item("Équipe déjà prête", "http://b.test/1", "Sat, 13 Dec 2025 09:00:00 GMT"))
				.getBytes(StandardCharsets.ISO_8859_1));
		MainActivity activity = shown(onlySites(1, "/a", 10, "/b"));

		assertEquals(1, downloads.size());
		assertTrue(spinnerShown(activity));
		runDownloads();
		assertFalse(spinnerShown(activity));
		PullToRefreshListView list = newsList(activity);
		assertEquals(3, list.getAdapter().getCount() - 1);
		MyRSSItem first = (MyRSSItem) list.getItemAtPosition(1);
		assertEquals("Victoire à Toulon", first.getItemTitle());
		assertEquals(R.drawable.lequipe, first.getItemImgID());
		MyRSSItem second = (MyRSSItem) list.getItemAtPosition(2);
		assertEquals("Équipe déjà prête", second.getItemTitle());
		assertEquals(R.drawable.rugbynistere, second.getItemImgID());
		assertEquals("http://a.test/2", ((MyRSSItem) list.getItemAtPosition(3)).getItemLink());

		// A newer article comes; a pull refreshes, stores no duplicate and keeps the top item in place
		feeds.put("/a", rss(item("Nouveau", "http://a.test/3", "Sun, 14 Dec 2025 10:00:00 GMT"),
				item("Victoire à Toulon", "http://a.test/1", "Sat, 13 Dec 2025 10:00:00 GMT"),
				item("Essai", "http://a.test/2", "Sat, 13 Dec 2025 08:00:00 +0100")).getBytes(StandardCharsets.UTF_8));
		touch(list, 50, 5, 400, 0);
		runDownloads();
		assertEquals(4, count(activity, "SELECT COUNT(*) FROM Table_Feed"));
		assertEquals("Nouveau", ((MyRSSItem) list.getItemAtPosition(1)).getItemTitle());
		assertEquals("Victoire à Toulon",
				((MyRSSItem) list.getItemAtPosition(list.getFirstVisiblePosition())).getItemTitle());
	}

	@Test
	public void aFailingFeedShowsAToastAndTheOtherSitesAreStored() {
		feeds.put("/ok", rss(item("Essai", "http://a.test/2", "Sat, 13 Dec 2025 08:00:00 GMT")).getBytes(StandardCharsets.UTF_8));
		MainActivity activity = shown(onlySites(1, "/missing", 2, "/ok"));
		runDownloads();
		assertEquals("Une erreur s'est produite pendant le chargement de L'Equipe", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count(activity, "SELECT COUNT(*) FROM Table_Feed WHERE RssSiteNameID = 2"));

		// L'Equipe's feed now answers a page that is not RSS
		feeds.put("/missing", "<html><body>Oups</body></html>".getBytes(StandardCharsets.UTF_8));
		touch(newsList(activity), 50, 5, 400, 0);
		runDownloads();
		assertEquals("Le chargement a échoué", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count(activity, "SELECT COUNT(*) FROM Table_Feed"));
	}

	@Test
	public void aSiteUntickedInTheSettingsIsLeftOutOfTheNextRefresh() {
		feeds.put("/a", rss(item("Essai", "http://a.test/2", "Sat, 13 Dec 2025 08:00:00 GMT")).getBytes(StandardCharsets.UTF_8));
		feeds.put("/b", rss(item("Drop", "http://b.test/2", "Sat, 13 Dec 2025 09:00:00 GMT")).getBytes(StandardCharsets.UTF_8));
		ActivityController<MainActivity> controller = onlySites(1, "/a", 2, "/b");
		article(controller.get(), 3, "old", 1000);
		MainActivity activity = shown(controller);
		activity.getActionBar().getTabAt(1).select();
		idle();
		settingsList(activity).getChildAt(1).findViewById(R.id.checkBox1).performClick();

		touch(newsList(activity), 50, 5, 400, 0);
		runDownloads();
		assertEquals(1, count(activity, "SELECT COUNT(*) FROM Table_Feed WHERE RssSiteNameID = 1"));
		assertEquals(0, count(activity, "SELECT COUNT(*) FROM Table_Feed WHERE RssSiteNameID = 2"));
	}
}
