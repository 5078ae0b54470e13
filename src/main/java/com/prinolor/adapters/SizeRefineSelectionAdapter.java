/*
 * Lists sizes to refine by, each row showing a check mark when its size is selected. Tapping a row
 * toggles the size in selectedValues, updates the description text with the count, and then calls
 * the optional callback. The constructor writes the description text right away, so the text view
 * must already exist.
 */
package com.prinolor.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.model.Product;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * <p>
 * The adapter class controlling the list of available sizes to refine by.
 * 
 */
public class SizeRefineSelectionAdapter extends ArrayAdapter<String>
{
    private final Activity context;
    private final ArrayList<String> values;
    /**
     * Holds display values, after the "000" mapping in getView, not the raw values. getSelections
     * hands out this same list.
     */
    private ArrayList<String> selectedValues;
    private TextView descriptionTextView;
    /**
     * May be null, in which case taps only update the selection and the text.
     */
    private Callable<Void> callback;

    public SizeRefineSelectionAdapter(Activity context, ArrayList<String> values, TextView descTextView, Callable<Void> handler)
    {
        super(context, R.layout.sizerefineselectionlist, values);
        this.context = context;
        this.values = values;
        this.selectedValues = new ArrayList<String>();
        this.descriptionTextView = descTextView;
        this.callback = handler;
        setSizeSelectionText();
    } 

    public View getView(int position, View view, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = view;
        if (view == null)
            rowView = inflater.inflate(R.layout.sizerefineselectionlist, null, true);
        TextView valueTextView = (TextView) rowView.findViewById(R.id.valueSizeRefineSelectionTV);
        final ImageView check = (ImageView) rowView.findViewById(R.id.checkSizeRefineSelection);
        String value;
        // Any raw value containing "000" is shown, and selected, as Product.SIZE_ONE.
        if (values.get(position).contains("000"))
            value = Product.SIZE_ONE;
        else
            value = values.get(position);
        // The check starts hidden for each bind and is shown only if the row's value is in the
        // selection, because a recycled row may carry another row's check state.
        check.setVisibility(View.GONE);
        if (selectedValues.size() == 0)
            check.setVisibility(View.GONE);
        else
        {
            for (String selectedValue : selectedValues)
            {
                if (selectedValue.equals(value))
                    check.setVisibility(View.VISIBLE);
            }
        }
        valueTextView.setTypeface(BaseApplication.getTypeface(context));
        valueTextView.setText(value);
        rowView.setOnClickListener(new View.OnClickListener() {
           
            public void onClick(View v) {
                // The check's visibility stands in for the selection state, since getView keeps it
                // in step with selectedValues.
                if (check.getVisibility() == View.VISIBLE)
                {  
                    selectedValues.remove(value);
                    check.setVisibility(View.GONE);
                }else {  
                    selectedValues.add(value);
                    check.setVisibility(View.VISIBLE);
                }   
                setSizeSelectionText();
                // An exception thrown by the callback is printed and not rethrown, so the tap
                // itself still completes.
                if (callback != null) {
                    try {
                        callback.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return rowView;
    }
    
    /**
     * Clears the selection and resets the text only; check marks on rows already shown change once
     * those rows are bound again.
     */
    public void clearSelectedSizes() {
        selectedValues.clear();
        setSizeSelectionText();
    }

    public ArrayList<String> getSelections() {
    	return selectedValues;
    	
    }
    private void setSizeSelectionText() {
        if (selectedValues.size() == 0) {
            descriptionTextView.setText(R.string.sort_size_default_message);
        } else {
            // For example, two selections give "2 sizes selected".
            descriptionTextView.setText(selectedValues.size() + " sizes selected");
        }
    }

}
