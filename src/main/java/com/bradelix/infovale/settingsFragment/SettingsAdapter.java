/*
 * Binds each feed to a row showing its name, site address, icon and a checkbox that switches the
 * feed on or off. getView builds or reuses a row and keeps its views in a ViewHolder. It then sets
 * the checkbox state, the enabled state and the row colour, and attaches the listeners. Toggling
 * the checkbox saves the flag to the database and to the feed object in the shared list, which
 * FragmentSettings later stores in preferences. Tapping the site text opens it in a browser.
 */
package com.bradelix.infovale.settingsFragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradelix.infovale.DataBaseWrapper;
import com.bradelix.infovale.R;
import com.bradelix.infovale.rssFragment.FragmentActus;
import com.bradelix.infovale.rssFragment.MyRSSFeed;

import java.util.List;

public class SettingsAdapter extends BaseAdapter {

    LayoutInflater inflater;
    /**
     * The same list object the caller passes in, so flag changes made here show up in the caller's
     * list.
     */
    List<MyRSSFeed> list;

    public SettingsAdapter(Context context, List<MyRSSFeed> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MyRSSFeed getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getSiteLink(int position) {
        return list.get(position).getRssSite();
    }

    /**** Inner Class ViewHolder ****/
    private class ViewHolder {
        TextView siteName;
        TextView siteLink;
        ImageView img;
        CheckBox checkBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // S'il n'y a pas le View on le crée
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.site_item, null);

            holder.siteName = (TextView) convertView.findViewById(R.id.text_site);
            holder.siteLink = (TextView) convertView.findViewById(R.id.link_site);
            holder.img = (ImageView) convertView.findViewById(R.id.img_site);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);

            // A freshly inflated checkbox has no listener yet, so setting its state here writes
            // nothing to the database.
            if (list.get(position).isChecked())
                holder.checkBox.setChecked(true);
            else
                holder.checkBox.setChecked(false);

            // A feed with an empty RSS link cannot be turned on: its box is unchecked and
            // disabled.
            if (list.get(position).getRssLink().equals("")) {
                holder.checkBox.setEnabled(false);
                holder.checkBox.setChecked(false);
            }
            else
                holder.checkBox.setEnabled(true);

            // The tag holds the position that the listener uses to find which feed was toggled.
            holder.checkBox.setTag(position);
            convertView.setTag(holder);

            // Changer la couleur du fond d'une ligne sur 2
            if (position % 2 == 0)
                convertView.setBackgroundColor(Color.rgb(245, 245, 245));
            else
                convertView.setBackgroundColor(Color.rgb(255, 255, 255));

        // Si le View existe déjà on le récupère à partir du Tag
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row may show another feed, so its tag and checkbox state are all reset.
            // The previous bind's listener is dropped first, so the reset writes nothing.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setTag(position);

            if (list.get(position).isChecked())
                holder.checkBox.setChecked(true);
            else
                holder.checkBox.setChecked(false);

            if (list.get(position).getRssLink().equals("")) {
                holder.checkBox.setEnabled(false);
                holder.checkBox.setChecked(false);
            }
            else
                holder.checkBox.setEnabled(true);

            // Changer la couleur du fond d'une ligne sur 2
            if (position % 2 == 0)
                convertView.setBackgroundColor(Color.rgb(245, 245, 245));
            else
                convertView.setBackgroundColor(Color.rgb(255, 255, 255));
        }

        // On remplis le View
        holder.siteName.setText(list.get(position).getRssName());
        holder.siteLink.setText(list.get(position).getRssSite());

        holder.img.setImageResource(list.get(position).getrssPictId());

        // The listener is attached only after the state is set, so only user toggles reach it;
        // each bind replaces the listener from the previous bind.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // findViewById called on the box itself returns the box, and setting the state it
                // already has fires no second callback.
                CheckBox cb = (CheckBox) buttonView.findViewById(R.id.checkBox1);
                cb.setChecked(isChecked);

                // Met à jour la bdd
                DataBaseWrapper dbw = new DataBaseWrapper((Activity)inflater.getContext());
                // The database row is looked up by the feed's site address, not by its position in
                // the list.
                int siteID = dbw.getSiteID(list.get((Integer) cb.getTag()).getRssSite());
                dbw.setChecked(siteID, isChecked);
                // Updating the in-memory feed as well lets FragmentSettings.onStop save the new
                // flag to preferences.
                list.get((Integer) cb.getTag()).setChecked(isChecked);
                dbw.closeDataBase();
            }
        });

        holder.siteLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v.findViewById(R.id.link_site);
                // The link opened is the text on screen, which is the feed's site address set
                // during binding.
                FragmentActus.openBrowser(v.getContext(), tv.getText().toString());
            }
        });

        return convertView;
    }
}
