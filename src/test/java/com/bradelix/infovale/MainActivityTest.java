package com.bradelix.infovale;

import static com.bradelix.infovale.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradelix.infovale.rssFragment.FragmentActus;
import com.bradelix.infovale.settingsFragment.FragmentSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startSeedsTheSitesAndShowsTwoTabsInStepWithThePager() {
		MainActivity activity = started().get();

		assertEquals(31, count(activity, "SELECT COUNT(*) FROM Table_Sites"));
		assertTrue(activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("isPopulated", false));
		ActionBar bar = activity.getActionBar();
		assertEquals(2, bar.getTabCount());
		assertEquals(activity.getString(R.string.title_section1), bar.getTabAt(0).getText());
		assertEquals(activity.getString(R.string.title_section2), bar.getTabAt(1).getText());
		assertNotNull(fragment(activity, FragmentActus.class));
		assertNotNull(fragment(activity, FragmentSettings.class));

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		bar.getTabAt(1).select();
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertEquals(0, bar.getSelectedNavigationIndex());
	}

	@Test
	public void seedingRunsOnceOnly() {
		started().pause().stop().destroy();
		MainActivity second = shown(created());
		assertEquals(31, count(second, "SELECT COUNT(*) FROM Table_Sites"));
	}

	@Test
	public void aboutShowsTheDialogWithTheManifestVersion() {
		MainActivity activity = started().get();

		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_about));
		AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals("version v1.0", ((TextView) about.findViewById(R.id.AboutVersionTv)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.AboutContactTv)).getText().toString().startsWith("Contact"));
	}

	@Test
	public void refreshButtonRecreatesTheActivityOnlyWhenConnected() {
		ActivityController<MainActivity> controller = started();
		MainActivity activity = controller.get();
		article(activity, 1, "new", 2000);
		View button = ((ViewGroup) activity.findViewById(R.id.pager).getParent()).getChildAt(0);

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, false);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, off);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, off);
		button.performClick();
		idle();
		assertSame(activity, controller.get());
		assertEquals(1, newsList(activity).getAdapter().getCount() - 1);

		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, true);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		button.performClick();
		idle();
		assertNotSame(activity, controller.get());
		assertEquals(2, newsList(controller.get()).getAdapter().getCount() - 1);
		// the news fragment that the pager shows, and no other
		assertSame(controller.get().findViewById(R.id.pager), fragment(controller.get(), FragmentActus.class).getView().getParent());
	}

	@Test
	public void destroyKeepsTheThousandNewestArticles() {
		ActivityController<MainActivity> controller = created();
		MainActivity activity = controller.get();
		DataBaseWrapper dbw = new DataBaseWrapper(activity);
		for (int i = 0; i < 1005; i++)
			dbw.insertArticleToDB("t" + i, "", i, "http://news.test/" + i, 1);
		dbw.closeDataBase();
		shown(controller);
		controller.pause().stop().destroy();
		assertEquals(1000, count(activity, "SELECT COUNT(*) FROM Table_Feed"));
		assertEquals(5, count(activity, "SELECT MIN(RssPubDate) FROM Table_Feed"));
	}

	@Test
	public void extraSectionsShowHelloWorldWithTheirNumber() {
		MainActivity activity = started().get();
		Fragment dummy = activity.mAppSectionsPagerAdapter.getItem(2);
		assertTrue(dummy instanceof MainActivity.DummySectionFragment);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, dummy).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		assertEquals(activity.getString(R.string.hello_world, 3),
				((TextView) dummy.getView().findViewById(android.R.id.text1)).getText().toString());
	}
}
