/*
 * Builds a help and information menu from a JSON array given by PropertiesFetcher. Each element is
 * an object whose first key is the label and whose value under that key is the link. The
 * constructor fills the label and link lists once, and getCount and getView read them by position.
 * Tapping a row with a non-empty link opens either an in-app web view, with the link, label and a
 * section id, or the about screen.
 */
package com.prinolor.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prinolor.R;
import com.prinolor.screens.WebViewActivity;
import com.prinolor.screens.settings.AboutActivity;
import com.prinolor.utils.ActivityUtils;
import com.prinolor.utils.PropertiesFetcher;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpAndInfoAdapter extends ArrayAdapter<String> {
    /**
     * Assigned only after the loading loop; getView and its click handler use it to inflate rows
     * and start screens.
     */
    private Activity context;
    private ArrayList<String> menuItems = new ArrayList<String>(); // Display String
    private ArrayList<String> menuUrlList = new ArrayList<String>(); // Url
    /**
     * Read by position only where it has an entry; otherwise the web view is given an empty
     * section id.
     */
    private ArrayList<String> menuDivIDs = new ArrayList<>(); // CSS id on the page

    public HelpAndInfoAdapter(Activity context) {
        // No list is passed to the superclass, so getCount is overridden to report the size of
        // menuItems instead.
        super(context, R.layout.help_and_info_cell);

        // Load the contents from Json.
        JSONArray helpAndInfoJsonArray = PropertiesFetcher.getHelpAndInfoJsonArray();
        int numItems = helpAndInfoJsonArray.length();
        for (int i = 0; i < numItems; i++) {
            try {
                JSONObject obj = (JSONObject) helpAndInfoJsonArray.get(i);
                // Only the first key the object reports is used, and any further keys in the same
                // object are ignored.
                String key = obj.keys().next();
                this.menuItems.add(key);
                this.menuUrlList.add(obj.getString(key));

            } catch (JSONException e) {
                // An entry that fails to parse is printed and skipped, and the loop carries on
                // with the rest of the array.
                e.printStackTrace();
            }
        }

        this.context = context;
        // Tells any attached list that the entries are now loaded.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.menuItems.size();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            /* inflate a new row. */
            LayoutInflater inflater = (LayoutInflater)
                    this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated only when no recycled row is passed in; a recycled row keeps
            // its views and only the text and listener are set again.
            rowView = inflater.inflate(R.layout.help_and_info_cell, null, true);
        }

        final String name = this.menuItems.get(position);
        final String link = this.menuUrlList.get(position);
        // Only links containing "http:" or "https:" open in WebViewActivity. Any other non-empty
        // link opens AboutActivity.
        final boolean isWebLink = link.contains("http:") || link.contains("https:");
        String divId = "";
        if (this.menuDivIDs.size() > 0 && this.menuDivIDs.size() > position) {
            divId = this.menuDivIDs.get(position);
        }

        // Attach the related name to the cell.
        final String finalDivIdToDisplay = divId;
        TextView textView = (TextView) rowView.findViewById(R.id.textView);
        textView.setText(name);

        /* Set the font for this row. */
        ActivityUtils.setupTextViewFont(this.getContext(), rowView);

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty link leaves the row inert: the listener is attached but does nothing
                // when tapped.
                if (link.length() != 0) {
                    Intent intent;
                    if (isWebLink) {
                        intent = new Intent(view.getContext(), WebViewActivity.class);
                        intent.putExtra("url", link);
                        intent.putExtra("divId", finalDivIdToDisplay);
                        intent.putExtra("title", name);
                    } else {
                        intent = new Intent(view.getContext(), AboutActivity.class);
                    }

                    context.startActivity(intent);

                }
            }
        });

        return rowView;
    }
}
