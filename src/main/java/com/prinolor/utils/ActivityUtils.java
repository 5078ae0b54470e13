/*
 * Applies the app's regular and bold typefaces, both obtained from BaseApplication, to text views
 * chosen in one of three ways: every TextView under a parent view, views looked up by id under a
 * parent, or views passed in directly. Each public overload gathers its views into a list and
 * hands it to one shared routine, which gives the bold face to views that are already bold and the
 * regular face to the rest.
 */
package com.prinolor.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.prinolor.BaseApplication;

import java.util.ArrayList;

public abstract class ActivityUtils
{

	/**
	 * Walks the whole subtree of the given view, so Buttons and other TextView subclasses nested
	 * at any depth are restyled too.
	 */
	public static void setupTextViewFont( Context context, View TextViewParentElement )
	{
		ArrayList<View> allTextViews = getAllChildrenTextViews(TextViewParentElement);
		setupTextViewArrayListTypeface(context, allTextViews);
	}

	public static void setupTextViewFont( Context context, View TextViewParentElement,
			int... textViewResourceIds )
	{
		ArrayList<View> textViewsArrayList = new ArrayList<View>();

		for (int i = 0; i < textViewResourceIds.length; i++)
		{
			// An id not found under the parent adds null, which the shared routine later catches
			// and logs; a found view that is not a TextView fails this cast and throws.
			textViewsArrayList.add((TextView) TextViewParentElement.findViewById(textViewResourceIds[i]));
		}

		setupTextViewArrayListTypeface(context, textViewsArrayList);
	}

	public static void setupTextViewFont( Context context, TextView... textViews )
	{
		ArrayList<View> textViewsArrayList = new ArrayList<View>();

		for (int i = 0; i < textViews.length; i++)
		{
			textViewsArrayList.add(textViews[i]);
		}

		setupTextViewArrayListTypeface(context, textViewsArrayList);
	}


	private static void setupTextViewArrayListTypeface( Context context, ArrayList<View> viewsArrayList )
	{
		Typeface tf = BaseApplication.getTypeface(context);
		Typeface tfB = BaseApplication.getTypefaceBold(context);
		
		// Set all found textViews to be of a certain typeface, keeping bold ones bold
		
		for (View childView : viewsArrayList)
		{

			if(childView instanceof Button)
			{
				Button button = (Button) childView;
				
				// A view with no typeface set counts as not bold and gets the regular face.
				if (button.getTypeface() != null && button.getTypeface().isBold() )
				{
					button.setTypeface(tfB); 
				}
				else
				{
					button.setTypeface(tf);
				}
				
				continue;
			}
			
			try
			{
				TextView textView = (TextView) childView;

				// A null entry from an id that was not found passes the instanceof and cast steps
				// but throws here; the catch logs it and moves on to the next view.
				if (textView.getTypeface() != null && textView.getTypeface().isBold())
				{
					textView.setTypeface(tfB);
				}
				else
				{
					textView.setTypeface(tf);
				}

			}catch(NullPointerException e)
			{
				Log.e("ArcadiaActivityUtils", e.toString());
			}
		}
	}


	private static ArrayList<View> getAllChildrenTextViews( View v )
	{

		// A leaf yields a list holding itself only if it is a TextView; a ViewGroup is never added
		// itself, only its descendants, collected depth-first in child order.
		if (!(v instanceof ViewGroup))
		{
			ArrayList<View> viewArrayList = new ArrayList<View>();
			if (v instanceof TextView)
			{
				viewArrayList.add(v);
			}

			return viewArrayList;
		}

		ArrayList<View> result = new ArrayList<View>();

		ViewGroup vg = (ViewGroup) v;
		for (int i = 0; i < vg.getChildCount(); i++)
		{

			View child = vg.getChildAt(i);

			result.addAll(getAllChildrenTextViews(child));
		}
		return result;
	}

}
