/*
 * Shows the RSS feeds as a list in which each feed can be switched on or off. onCreate loads the
 * feeds from the database and sets each one's checked flag from the "MyPrefs" preferences, keyed
 * by feed name with true as the default. onCreateView hands that list to a SettingsAdapter, and
 * onStop writes the flags back under the same keys. The feeds and the adapter sit in static
 * fields, so every instance of this fragment shares them.
 */
package com.bradelix.infovale.settingsFragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradelix.infovale.DataBaseWrapper;
import com.bradelix.infovale.R;
import com.bradelix.infovale.rssFragment.FragmentActus;
import com.bradelix.infovale.rssFragment.MyRSSFeed;

import java.util.List;

public class FragmentSettings extends Fragment {

    public static final String ARG_SECTION_NUMBER = "section_number";
    public static List<MyRSSFeed> myFeeds;
    public static SettingsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Liste de MyRSSFeed
        DataBaseWrapper dbw = new DataBaseWrapper(getActivity());
        myFeeds = dbw.getMyRssFeedList();
        dbw.closeDataBase();

        // Récupérer les préférences
        SharedPreferences settings = getActivity().getSharedPreferences("MyPrefs", Activity.MODE_PRIVATE);
        for (int i = 0; i < myFeeds.size(); i++) {
            // Feeds with the same name share one preference key, so they read and save a single
            // flag.
            myFeeds.get(i).setChecked(settings.getBoolean(myFeeds.get(i).getRssName(), true));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listview = new ListView(getActivity());
        listview.findViewById(R.id.liste);

        // OnItemClick
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The static adapter is read when the click happens, after the assignment below
                // has already run.
                FragmentActus.openBrowser(getActivity(), adapter.getSiteLink(position));
            }
        });

        adapter = new SettingsAdapter(getActivity(), myFeeds);
        listview.setAdapter(adapter);

        return listview;
    }

    @Override
    public void onStop() {
        super.onStop();


        // Sauvegarder les préférences
        SharedPreferences settings = getActivity().getSharedPreferences("MyPrefs", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        for (int i = 0; i < myFeeds.size(); i++) {
            editor.putBoolean(myFeeds.get(i).getRssName(), myFeeds.get(i).isChecked());
        }

        // commit writes the flags synchronously before onStop returns.
        editor.commit();
    }
}
