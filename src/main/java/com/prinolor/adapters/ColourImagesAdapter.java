package com.prinolor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinolor.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * One cell filled with each colour. A tap selects or deselects it; a selected cell has a dark frame
 * and a check mark.
 */
public class ColourImagesAdapter extends BaseColorAdapter {
    private final Context context;
    private final ArrayList<String> rgbValues;
    private final ArrayList<String> selectedColors = new ArrayList<String>();
    private final TextView descriptionTextView;
    private final Callable<Void> callback;

    /**
     * The names are not shown: they are de-duplicated apart from the values, so they need not line
     * up with them. Sets the description text right away, so descTextView must be non-null.
     */
    public ColourImagesAdapter(Context context, ArrayList<String> rgbValues, ArrayList<String> names, TextView descTextView, Callable<Void> handler) {
        this.context = context;
        this.rgbValues = rgbValues;
        this.descriptionTextView = descTextView;
        this.callback = handler;
        setColorSelectionText();
    }

    @Override
    public int getCount() {
        return rgbValues.size();
    }

    @Override
    public Object getItem(int position) {
        return rgbValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View cell = view;
        if (cell == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cell = inflater.inflate(R.layout.colour_cell, parent, false);
        }
        final View cellView = cell;
        final View check = cell.findViewById(R.id.colourCellCheck);
        final String rgb = rgbValues.get(position);

        cell.findViewById(R.id.colourCellSwatch).setBackgroundColor(Color.parseColor(rgb));
        // Set on every bind, because a recycled cell may still show another colour's selection.
        showSelection(cellView, check, selectedColors.contains(rgb));

        cell.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (selectedColors.contains(rgb)) {
                    selectedColors.remove(rgb);
                } else {
                    selectedColors.add(rgb);
                }
                showSelection(cellView, check, selectedColors.contains(rgb));
                setColorSelectionText();
                try {
                    callback.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return cell;
    }

    @Override
    public ArrayList<String> getSelectedColors() {
        return selectedColors;
    }

    @Override
    public void clearSelectedColors() {
        selectedColors.clear();
        setColorSelectionText();
    }

    private static void showSelection(View cell, View check, boolean selected) {
        cell.setBackgroundColor(selected ? Color.BLACK : Color.TRANSPARENT);
        check.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    private void setColorSelectionText() {
        if (selectedColors.size() == 0) {
            descriptionTextView.setText(R.string.sort_color_default_message);
        } else {
            descriptionTextView.setText(selectedColors.size() + " colours selected");
        }
    }
}
