/*
 * Turns a list of RSS items into list rows and cleans their HTML text for display. getView
 * inflates a row or reuses one, keeping its views in a ViewHolder stored as the row's tag. It then
 * fills the title and description through formatString, the date through toString and the icon
 * from a resource id. formatString strips tags, decodes named and numeric entities (numeric ones
 * through intToChar) and shortens long text. refill swaps the list contents and notifies the list
 * so visible rows are rebound.
 */
package com.bradelix.infovale.rssFragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bradelix.infovale.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RSSFeedAdapter extends BaseAdapter implements ListAdapter {

    LayoutInflater inflater;
    /**
     * The constructor replaces this empty list with the caller's list, so the adapter and the
     * caller share one list object and refill changes it for both.
     */
    List<MyRSSItem> feedList = new ArrayList<MyRSSItem>();

    public static final String TAG = "INFOVALE";

    public RSSFeedAdapter(Context context, List<MyRSSItem> list)
    {
        inflater = LayoutInflater.from(context);
        this.feedList = list;
    }


    @Override
    public int getCount() {
        return this.feedList.size();
    }

    @Override
    public Object getItem(int i) {
        return this.feedList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id refers to whatever item sits at that position
        // after a refill.
        return i;
    }

    public String getItemLink(int pos) {
        return feedList.get(pos).getItemLink();
    }

    /**** Inner Class ViewHolder ****/
    private class ViewHolder {
        TextView rssTitle;
        TextView rssDescription;
        TextView rssDate;
        ImageView rssImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // S'il n'y a pas le View on le crée
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.rss_item, null);

            // Only this branch looks the views up; the holder saved as the tag below is what the
            // else branch reads back, so the two branches must stay paired.
            holder.rssTitle = (TextView) convertView.findViewById(R.id.rssTitle);
            holder.rssDescription = (TextView) convertView.findViewById(R.id.rssDescription);
            holder.rssDate = (TextView) convertView.findViewById(R.id.rssDate);
            holder.rssImage = (ImageView) convertView.findViewById(R.id.rssImage);

            // Ajouter dans le Tag
            convertView.setTag(holder);

        // Si le View existe déjà on le récupère à partir du Tag
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // On remplis le View
        holder.rssTitle.setText(formatString(this.feedList.get(position).getItemTitle()));

        // A missing description is shown as empty text; formatString would return null for it.
        if (this.feedList.get(position).getItemDesc() == null) {
            holder.rssDescription.setText("");
        } else {
            holder.rssDescription.setText(formatString(this.feedList.get(position).getItemDesc()));
        }

        // The date is shown in its toString form, with no formatting applied.
        if (this.feedList.get(position).getItemDate() != null) {
            holder.rssDate.setText(this.feedList.get(position).getItemDate().toString());
        } else {
            holder.rssDate.setText("");
        }

        // The item carries a drawable resource id rather than an image, so the icon comes from the
        // app's resources.
        holder.rssImage.setImageResource(this.feedList.get(position).getItemImgID());

        return convertView;
    }

    // Actualiser la liste après le téléchargement
    public void refill(List<MyRSSItem> list) {
        this.feedList.clear();
        this.feedList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Gestion du format des déscription
     */

    public String intToChar(int i) {
        String result;

        // Listed code points map to fixed strings, several of them to plain ASCII quotes, an
        // apostrophe, a dash or three dots; any other value goes through Character.toChars, which
        // throws IllegalArgumentException for a value outside the Unicode range.
        switch (i) {
            case 160 : result = " "; break;
            case 224 : result = "à"; break;
            case 232 : result = "è"; break;
            case 233 : result = "é"; break;
            case 249 : result = "ù"; break;
            case 226 : result = "â"; break;
            case 234 : result = "ê"; break;
            case 238 : result = "î"; break;
            case 244 : result = "ô"; break;
            case 231 : result = "ç"; break;
            case 8220 : result = "\""; break;
            case 8221 : result = "\""; break;
            case 171 : result = "\""; break;
            case 187 : result = "\""; break;
            case 8217 : result = "'"; break;
            case 8364 : result = "€"; break;
            case 8230 : result = "..."; break;
            case 8211 : result = "-"; break;
            case 176 : result = "°"; break;

            default : result = new String(Character.toChars(i)); break;
        }

        return result;
    }

    public String formatString(String s) {

        // Null input returns null; each step below works on the result of the one before, so order
        // matters: tags are removed before the trim, and entities are decoded after it.
        if (s != null) {

            // Supprimer les balises
            s = s.replaceAll("<[^>]*>", "");

            // Remplacer "Read more ..." par "[...]"
            s = s.replaceAll("Read more \\.\\.\\.", " [...]");

            // Supprimer les espaces avant et après le texte
            s = s.trim();

            // Remplacer les caractères "HTML"
            s = s.replaceAll("&nbsp;", " ");
            s = s.replaceAll("&rsquo;", "'");
            s = s.replaceAll("&euro;", "€");
            s = s.replaceAll("&(r|l)aquo;", "\"");
            s = s.replaceAll("&agrave;", "à");
            s = s.replaceAll("&egrave;", "è");
            s = s.replaceAll("&eacute;", "é");
            s = s.replaceAll("&uuml;", "ü");
            s = s.replaceAll("&ecirc;", "ê");
            s = s.replaceAll("&acirc;", "â");
            s = s.replaceAll("&ucirc;", "û");
            s = s.replaceAll("&icirc;", "î");
            s = s.replaceAll("&ocirc;", "ô");
            s = s.replaceAll("&ccedil;", "ç");

            // Remplacer les entités numériques (&#...;)
            Matcher m = Pattern.compile("(&#([0-9a-f]+);)").matcher(s);

            // The code is parsed as decimal and every copy of that entity is replaced, e.g.
            // "&#233;" becomes "é".
            while (m.find()) {
                // The matcher keeps scanning the string as it was before the loop, while each
                // replaceAll rewrites s; a repeated entity is gone after its first match, so later
                // matches of it change nothing.
                int i = Integer.valueOf(m.group(2));
                s = s.replaceAll(m.group(1),Matcher.quoteReplacement(intToChar(i)));
            }

            // Supprimer tout après ">> Lire"
            if (s.contains(">> Lire")) {
                // Everything from the first ">>" onward is dropped, so the marker and any text
                // after it disappear.
                s = s.substring(0, s.indexOf(">>"));
            }

            // Couper la déscription à 500 caractères
            if (s.length() > 500) {
                // Example: a 620-character text is cut to 500, then cut back to its last space,
                // say at index 493, giving 493 characters followed by " [...]".
                s = s.substring(0, 500);
                s = s.substring(0, s.lastIndexOf(" ")) + " [...]";
            }
        }
        else {
            s = null;
        }

        return s;
    }
}
