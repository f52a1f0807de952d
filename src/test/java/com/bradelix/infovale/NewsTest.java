package com.bradelix.infovale;

import static com.bradelix.infovale.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bradelix.infovale.rssFragment.MyRSSItem;
import com.bradelix.infovale.rssFragment.RSSFeedAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	private final List<Runnable> downloads = new ArrayList<Runnable>();

	private MainActivity news(int articles) {
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
		ActivityController<MainActivity> controller = created();
		DataBaseWrapper dbw = new DataBaseWrapper(controller.get());
		for (int i = 0; i < articles; i++)
			dbw.insertArticleToDB("t" + i, "d" + i, 1000 + i, "http://news.test/" + i, 1);
		dbw.closeDataBase();
		return shown(controller);
	}

	@Test
	public void listsTheCheckedSitesArticlesNewestFirstWithCleanedText() {
		ActivityController<MainActivity> controller = created();
		MainActivity activity = controller.get();
		article(activity, 1, "older", 1000);
		article(activity, 1, "newer", 3000);
		article(activity, 2, "unchecked", 2000);
		new DataBaseWrapper(activity).setChecked(2, false);
		shown(controller);

		PullToRefreshListView list = newsList(activity);
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
		View row = list.getChildAt(1);
		assertEquals("newer", ((TextView) row.findViewById(R.id.rssTitle)).getText().toString());
		assertEquals("About newer", ((TextView) row.findViewById(R.id.rssDescription)).getText().toString());
		assertEquals(new java.util.Date(3000).toString(), ((TextView) row.findViewById(R.id.rssDate)).getText().toString());
		assertEquals(R.drawable.lequipe, ((MyRSSItem) list.getItemAtPosition(1)).getItemImgID());
		assertEquals("older", ((MyRSSItem) list.getItemAtPosition(2)).getItemTitle());
		assertTrue(downloads.isEmpty());
	}

	@Test
	public void anEmptyArticleTableStartsADownloadAtOnce() {
		news(0);
		assertEquals(1, downloads.size());
	}

	@Test
	public void pullingTheListDownFromItsTopStartsADownload() {
		MainActivity activity = news(3);
		PullToRefreshListView list = newsList(activity);
		touch(list, 50, 10, 20, 0);
		assertTrue(downloads.isEmpty());
		touch(list, 50, 10, 400, 0);
		assertEquals(1, downloads.size());
	}

	@Test
	public void reachingTheEndLoadsMoreArticles() {
		PullToRefreshListView list = newsList(news(250));
		assertEquals(100, list.getAdapter().getCount() - 1);
		list.setSelection(list.getCount() - 1);
		idle();
		assertEquals(200, list.getAdapter().getCount() - 1);
	}

	@Test
	public void aTapOpensTheArticleAndALongPressSharesIt() {
		MainActivity activity = news(5);
		PullToRefreshListView list = newsList(activity);
		View third = list.getChildAt(3);
		float y = third.getTop() + third.getHeight() / 2f;

		touch(list, 50, y, y, 0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://news.test/2", view.getDataString());

		touch(list, 50, y, y, 1000);
		chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(activity.getString(R.string.send_to), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("http://news.test/2", send.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void formatStringCleansFeedText() {
		RSSFeedAdapter adapter = new RSSFeedAdapter(news(1), new ArrayList<MyRSSItem>());
		assertEquals("L'été à Toulon", adapter.formatString("  <b>L&rsquo;&eacute;t&#233;</b> &agrave; Toulon "));
		assertEquals("Le XV ", adapter.formatString("Le XV >> Lire la suite"));
		assertEquals("L'essai à 5$", adapter.formatString("L&#39;essai &#224; 5&#36;"));
		String longText = "mot ".repeat(200);
		String cut = adapter.formatString(longText);
		assertTrue(cut.endsWith("mot [...]"));
		assertTrue(cut.length() <= 505);
		assertNull(adapter.formatString(null));
	}

	@Test
	public void getListReadsOnlyCheckedSitesUpToTheLimit() {
		MainActivity activity = news(5);
		DataBaseWrapper dbw = new DataBaseWrapper(activity);
		List<MyRSSItem> two = dbw.getList("0,2");
		assertEquals(2, two.size());
		assertEquals("t4", two.get(0).getItemTitle());
		assertEquals("t3", two.get(1).getItemTitle());
		checkOnly(activity);
		assertNull(dbw.getRSSItems(null));
		assertTrue(dbw.getList(null).isEmpty());
		dbw.closeDataBase();
	}
}
