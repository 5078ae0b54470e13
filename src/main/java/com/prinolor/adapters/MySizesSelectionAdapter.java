/*
 * Lists size choices, and when a row is tapped, saves its value to the default shared preferences
 * under the key given as name. It then tells the hosting MySizesActivity to close the selection.
 */
package com.prinolor.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.screens.settings.MySizesActivity;

public class MySizesSelectionAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] values;
    private final String name;

    SharedPreferences preferences;

    SharedPreferences.Editor prefEditor;

    public MySizesSelectionAdapter(Activity context, String[] values, String name) {
        super(context, R.layout.mysizeselectionlist, values);
        this.context = context;
        this.values = values;
        this.name = name;

        // One editor is created here and reused by every row's click handler.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        prefEditor = preferences.edit();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.mysizeselectionlist, null, true);
        }

        TextView valueTV = (TextView) convertView.findViewById(R.id.valueSizeSelectionTV);

        final String value = values[position];

        valueTV.setTypeface(BaseApplication.getTypeface(context));
        valueTV.setText(value);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The "none" choice is stored as "Choose" rather than as its literal value.
                if (value.equals("none")) {
                    prefEditor.putString(MySizesSelectionAdapter.this.name, "Choose");
                } else {
                    prefEditor.putString(MySizesSelectionAdapter.this.name, value);
                }

                // commit writes synchronously before the activity hides the list. The context must
                // be a MySizesActivity, or the cast throws ClassCastException.
                prefEditor.commit();
                ((MySizesActivity) context).hideSizeSelection();
            }
        });

        return convertView;
    }
}
