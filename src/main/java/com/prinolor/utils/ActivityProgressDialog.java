package com.prinolor.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

public class ActivityProgressDialog 
{

	private static ProgressDialog	progressDialog	= null;
	public final static int			TIMEOUT			= 15000;		// in milliseconds
	private static Handler			delayedHandler	= null;


	public static void waitViewShow(Context context)
	{
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading data, please wait...");
			progressDialog.setCancelable(false);
		}

		if (progressDialog.isShowing() == false)
		{
			progressDialog.show();
		}

		timerDelayRemoveDialog(TIMEOUT);
	}


	public static void waitViewHide()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}

		// Reset so that a new dialog can be created next time
		progressDialog = null;

	}


	private static void timerDelayRemoveDialog(long time)
	{
		if (delayedHandler == null)
		{
			delayedHandler = new Handler();
		}
		// each show times out on its own: an earlier timer must not dismiss a newer dialog
		delayedHandler.removeCallbacksAndMessages(null);
		delayedHandler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}, time);
	}


}
