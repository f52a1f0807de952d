package com.bradelix.infovale;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bradelix.infovale.rssFragment.FragmentActus;
import com.bradelix.infovale.settingsFragment.FragmentSettings;

/**
 * Hosts two tabbed pages, news and settings, kept in step with a swipeable ViewPager.
 */
public class MainActivity extends FragmentActivity implements ActionBar.TabListener {
	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a {@link FragmentPagerAdapter}
	 * derivative, which will keep every loaded fragment in memory. If this
	 * becomes too memory intensive, it may be best to switch to a
	 * {@link android.support.v4.app.FragmentStatePagerAdapter}.
	 */
	AppSectionsPagerAdapter mAppSectionsPagerAdapter;
	public static final String TAG = "INFOVALE";
	/**
	 * The {@link ViewPager} that will display the object collection.
	 */
	ViewPager mViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_main);

		SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
		// Seeds the site list on first launch only. The flag is written after populateDatabase
		// returns, so if seeding throws, the flag stays false and the next launch tries again.
		if (!prefs.getBoolean("isPopulated", false)){
			/*
			 * Database variables
			 */
			DataBaseWrapper dbw = new DataBaseWrapper(MainActivity.this);

			/*
			 * populate the database (only once)
			 */
			dbw.populateDatabase();
			dbw.closeDataBase();
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putBoolean("isPopulated", true);
			// commit() writes synchronously, so the flag is stored before the UI is built.
			prefsEditor.commit();
		}

		// Create the adapter that will return a fragment for each of the
		// primary sections
		// of the app.
		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(
				getSupportFragmentManager());

		// Set up the action bar.
		final ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(false);
	    // Tab navigation mode must be set before the tabs are added below.
	    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Set up the ViewPager, attaching the adapter and setting up a listener
		// for when the
		// user swipes between sections.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);
		// Swipes move the selected tab here, and onTabSelected does the reverse, so either input
		// keeps tabs and pages in step.
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// When swiping between different app sections, select
						// the corresponding tab.
						// We can also use ActionBar.Tab#select() to do this if
						// we have a reference to the
						// Tab.
						actionBar.setSelectedNavigationItem(position);
					}
				});

		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
			// Create a tab with text corresponding to the page title defined by
			// the adapter.
			// Also specify this Activity object, which implements the
			// TabListener interface, as the
			// listener for when this tab is selected.
			actionBar.addTab(actionBar.newTab()
					.setText(mAppSectionsPagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}
	}

	/**
	 * Tab positions equal page indexes because tabs are added in adapter order.
	 */
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
		mViewPager.setCurrentItem(tab.getPosition());
	}


	/**
	 * Nothing to undo; page changes are handled in onTabSelected.
	 */
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
			case R.id.menu_about:
				PackageInfo pInfo;
				String version = "";
				try {
					pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
					// If the package lookup fails, version stays empty and the dialog shows
					// "version v".
					version = pInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				String aboutDesc = "Toute l'actu rugby à portée de main",
						aboutVersion = "version v" + version,
						aboutCopyright = "(c) Sample Dev\nCopyright 2014",
						aboutDeveloper = "Développé par : Sample",
						aboutContact = "Contact : sample.dev@mail.example\nTwitter : @SampleDev\n";
				LayoutInflater factory = LayoutInflater.from(this);
                final View alertDialogView = factory.inflate(
                        R.layout.about_dialog, null);
				AlertDialog about = new AlertDialog.Builder(MainActivity.this).create();
				TextView 	aboutDescTv = (TextView) alertDialogView.findViewById(R.id.AboutDescTv),
						aboutVersionTv = (TextView) alertDialogView.findViewById(R.id.AboutVersionTv),
						aboutCopyrightTv = (TextView) alertDialogView.findViewById(R.id.AboutCopyrightTv),
						aboutDeveloperTv = (TextView) alertDialogView.findViewById(R.id.AboutDeveloperTv),
						aboutContactTv = (TextView) alertDialogView.findViewById(R.id.AboutContactTv);
				about.setView(alertDialogView);
				about.setTitle("À propos d'Inf'Ovale");
				about.setIcon(R.drawable.ic_launcher);
				aboutDescTv.setText(aboutDesc);
				aboutVersionTv.setText(aboutVersion);
				aboutCopyrightTv.setText(aboutCopyright);
				aboutDeveloperTv.setText(aboutDeveloper);
				aboutContactTv.setText(aboutContact);

				about.show();
				return true;
        	default:
            	return super.onOptionsItemSelected(item);
        }
    }

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		// The context menu reuses the options menu resource, so both offer the same entries.
		inflater.inflate(R.menu.activity_main, menu);

	}
	
	/**
	 * Runs on every destroy, including the one caused by recreate() in buttonRefresh. Each run
	 * trims Table_Feed to the 1000 newest articles.
	 */
	protected void onDestroy(){
		super.onDestroy();
		DataBaseWrapper dbw = new DataBaseWrapper(MainActivity.this);
		dbw.cleanDatabase();
		dbw.closeDataBase();
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one of the sections/tabs/pages.
	 */
	public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		public AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			Fragment fragment ;
			switch (i) {
			case 0 : 
				fragment = new FragmentActus();
				break;
			case 1 : 
				fragment = new FragmentSettings();
				break;
			default:
				// The other sections of the app are dummy placeholders.
				fragment = new DummySectionFragment();
				Bundle args = new Bundle();
				args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, i + 1);
				fragment.setArguments(args);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Must match the tabs and the cases in getItem. Titles 2 and 3 in getPageTitle are
			// then never requested.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions above 3 get a null title.
			String st = null;
			switch (position) {
			case 0: st = getString(R.string.title_section1);
			break;
			case 1: st = getString(R.string.title_section2);
			break;
			case 2: st = getString(R.string.title_section3);
			break;
			case 3: st = getString(R.string.title_section4);
			break;
			}
			return st;
		}
	}

	/**
	 * A dummy fragment representing a section of the app, but that simply displays dummy text.
	 */
	public static class DummySectionFragment extends Fragment {

		public static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Fragments need a public no-argument constructor so the framework can re-create them
		 * after a configuration change or process restart.
		 */
		public DummySectionFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_section_dummy, container, false);
			// Requires ARG_SECTION_NUMBER to be set; getItem sets it for every dummy fragment.
			Bundle args = getArguments();
			((TextView) rootView.findViewById(android.R.id.text1))
					.setText(getString(R.string.hello_world, args.getInt(ARG_SECTION_NUMBER)));
			return rootView;
		}
	}
	
	public void buttonRefresh(View v){
		// Does nothing without a connection. Otherwise the first managed fragment is swapped for a
		// fresh news fragment and the activity is rebuilt, which also runs onDestroy.
		if (checkInternet())
		{
			android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment news = mAppSectionsPagerAdapter.getItem(0);
			ft.detach(getSupportFragmentManager().getFragments().get(0));
			ft.remove(getSupportFragmentManager().getFragments().get(0));
			// Added to the pager under the old fragment's tag, so the pager shows it after recreate
			ft.add(R.id.pager, news, getSupportFragmentManager().getFragments().get(0).getTag());
			ft.attach(news);
			ft.commit();
			recreate();
		}
	}
	/**
	 * Only Wi-Fi and mobile data count; any other connection type reports false.
	 */
	public boolean checkInternet(){
		ConnectivityManager connec =  (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = 	connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A device may lack one of the network types, in which case its info is null
		return ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected()));
	}

}
