/*
 * Shows a one-button dialog with a title and a message. newInstance puts the title and message in
 * the argument Bundle and sets an optional click listener. onAttach reads the strings back into
 * fields, onCreateView inflates the layout and fills it, and onStart sizes the window. Tapping OK
 * passes the click on to the listener, if any, and then dismisses the dialog.
 */
package com.prinolor.screens;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.prinolor.R;

public class AlertFragment extends DialogFragment implements View.OnClickListener {

	// Constants
	private static String EXTRA_PARAM_TITLE = "title";
	private static String EXTRA_PARAM_MESSAGE = "message";
	
	private Context activityContext;
	private View.OnClickListener buttonClickListener;
	private Button buttonOk;
	private TextView textViewTitle;
	private TextView textViewMessage;
	private String alertTitle;
	private String alertMessage;
	
	public static AlertFragment newInstance(String title, String message){ 
	  AlertFragment alert = new AlertFragment();
	  Bundle args = new Bundle();
	  args.putString(EXTRA_PARAM_TITLE, title);
	  args.putString(EXTRA_PARAM_MESSAGE,message);
	  alert.setArguments(args);
	  // With a null listener, tapping OK only dismisses the dialog.
	  alert.setButtonClickListener(null);
	  return alert;
	 }
	
	public static AlertFragment newInstance(String title, String message, View.OnClickListener listener){ 
	  AlertFragment alert = new AlertFragment();
	  Bundle args = new Bundle();
	  args.putString(EXTRA_PARAM_TITLE, title);
	  args.putString(EXTRA_PARAM_MESSAGE,message);
	  // The listener is kept only in a field, never in the argument Bundle.
	  alert.setArguments(args);
	  alert.setButtonClickListener(listener);
	  return alert;
	 }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	}
	
	@Override
	 public void onStart() {
	  super.onStart();
	  // getDialog returns null when the fragment is not shown as a dialog, and then the window is
	  // not resized.
	  if (getDialog() != null) {
	   DisplayMetrics displaymetrics = new DisplayMetrics();
	   getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	   int screenWidth= displaymetrics.widthPixels;
	   // The width is the screen width less 50 pixels, so 1080 becomes 1030; the height is fixed
	   // at 700 pixels.
	   getDialog().getWindow().setLayout(screenWidth-50,700);
	  }
	 }
	
	@Override
	public void onAttach(Activity activity) {
	  super.onAttach(activity);
	  activityContext = activity;
	  // Requires arguments set through newInstance; without them getArguments returns null.
	  Bundle args = getArguments();
	  alertTitle = args.getString(EXTRA_PARAM_TITLE);
	  alertMessage = args.getString(EXTRA_PARAM_MESSAGE);
	 }

	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	  // Removes the dialog's own title bar, since the title is shown in the layout's TextView.
	  getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	  View view = inflater.inflate(R.layout.alert_layout, container, false);
	  textViewTitle = (TextView) view.findViewById(R.id.textViewAlertTitle);
	  textViewMessage = (TextView) view.findViewById(R.id.textViewAlertMessage);
	  buttonOk = (Button) view.findViewById(R.id.buttonAlertOK);
	  // Relies on alertTitle and alertMessage set in onAttach, which runs before onCreateView.
	  setupAlertFragment();
	  return view;
	 }
	
	public void setButtonClickListener(View.OnClickListener buttonClickListener) {
		this.buttonClickListener = buttonClickListener;
	}

	private void setupAlertFragment() {
	  textViewTitle.setText(alertTitle);
	  textViewMessage.setText(alertMessage);
	  buttonOk.setOnClickListener(this);
 }

	 @Override
	 public void onClick(View view) {
	  // Only the OK button reacts, and the listener runs before the dialog is dismissed.
	  if (view.equals(buttonOk)) {
	    if (buttonClickListener != null)
	    	buttonClickListener.onClick(buttonOk);
	    getDialog().dismiss();
	  }
	 }

}
