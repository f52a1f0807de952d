package com.bradelix.infovale;

import static com.bradelix.infovale.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradelix.infovale.rssFragment.FragmentActus;
import com.bradelix.infovale.rssFragment.MyRSSItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private ActivityController<MainActivity> controller;

	/** The settings tab of MainActivity, over stored articles of sites 1 and 2. */
	private ListView settings() {
		controller = created();
		article(controller.get(), 1, "a", 1000);
		article(controller.get(), 2, "b", 2000);
		MainActivity activity = shown(controller);
		activity.getActionBar().getTabAt(1).select();
		idle();
		return settingsList(activity);
	}

	private static CheckBox checkBox(View row) {
		return (CheckBox) row.findViewById(R.id.checkBox1);
	}

	@Test
	public void eachSiteHasARowWithLogoNameLinkAndCheckbox() {
		ListView list = settings();
		assertEquals(31, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("L'Equipe", ((TextView) row.findViewById(R.id.text_site)).getText().toString());
		assertEquals("http://www.lequipe.fr/", ((TextView) row.findViewById(R.id.link_site)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.img_site)).getDrawable());
		assertTrue(checkBox(row).isEnabled() && checkBox(row).isChecked());
		assertEquals(Color.rgb(245, 245, 245), ((ColorDrawable) row.getBackground()).getColor());
		assertEquals(Color.WHITE, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());

		list.setSelection(10);
		idle();
		View lnr = list.getChildAt(10 - list.getFirstVisiblePosition());
		assertEquals("LNR", ((TextView) lnr.findViewById(R.id.text_site)).getText().toString());
		assertFalse(checkBox(lnr).isEnabled());
	}

	@Test
	public void untickingASiteUpdatesTheDatabaseAndIsSavedWhenThePageStops() {
		ListView list = settings();
		checkBox(list.getChildAt(1)).performClick();
		MainActivity activity = controller.get();
		assertEquals(0, count(activity, "SELECT SiteChecked FROM Table_Sites WHERE SiteID = 2"));
		List<MyRSSItem> news = new DataBaseWrapper(activity).getList("0,100");
		assertEquals(1, news.size());
		assertEquals("a", news.get(0).getItemTitle());

		controller.pause().stop();
		assertFalse(activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("Sport 24", true));
		controller.start().resume();
		controller.recreate();
		idle();
		controller.get().getActionBar().getTabAt(1).select();
		idle();
		list = settingsList(controller.get());
		assertFalse(checkBox(list.getChildAt(1)).isChecked());
		assertTrue(checkBox(list.getChildAt(0)).isChecked());
	}

	@Test
	public void aTapOnARowOrItsLinkOpensABrowserOnTheSite() {
		ListView list = settings();
		MainActivity activity = controller.get();
		View row = list.getChildAt(2);
		float y = row.getTop() + row.getHeight() / 2f;
		touch(list, 10, y, y, 0);
		assertEquals("http://rmcsport.bfmtv.com/", viewed(activity));

		row.findViewById(R.id.link_site).performClick();
		assertEquals("http://rmcsport.bfmtv.com/", viewed(activity));

		FragmentActus.openBrowser(activity, "www.ffr.fr");
		assertEquals("http://www.ffr.fr", viewed(activity));
	}

	private static String viewed(MainActivity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getDataString();
	}
}
