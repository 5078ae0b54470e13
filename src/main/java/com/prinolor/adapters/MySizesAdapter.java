/*
 * Binds two parallel arrays into list rows, one label and one value per row, both shown in the app
 * typeface.
 */
package com.prinolor.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prinolor.BaseApplication;
import com.prinolor.R;

public class MySizesAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] names;
    private final String[] values;


    /**
     * The row count comes from names, which is passed to ArrayAdapter, and values is read at the
     * same positions, so values must be at least as long as names.
     */
    public MySizesAdapter(Activity context, String[] names, String[] values) {
        super(context, R.layout.mysizeslist, names);
        this.context = context;
        this.names = names;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.mysizeslist, null, true);
        }

        // Views are looked up on every bind, since these rows keep no holder.
        TextView nameTV = (TextView) convertView.findViewById(R.id.nameMySizesTV);
        TextView valueTV = (TextView) convertView.findViewById(R.id.valueMySizesTV);

        String name = names[position];
        String value = values[position];

        nameTV.setTypeface(BaseApplication.getTypeface(context));
        valueTV.setTypeface(BaseApplication.getTypeface(context));

        nameTV.setText(name);
        valueTV.setText(value);

        return convertView;
    }
}
