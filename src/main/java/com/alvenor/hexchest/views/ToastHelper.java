/*
 * Shows messages in a single custom-layout Toast that is shared by all calls. The first call
 * inflates the layout and creates the toast on the application context; later calls only change
 * its text and duration before showing it again.
 */
package com.alvenor.hexchest.views;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alvenor.hexchest.R;

public class ToastHelper
{
	private static Toast toast;
	
	public static void show(Activity activity, int resid, int duration)
	{
		showToast(activity, activity.getString(resid), duration); 
	}

	public static void showToast(Activity activity, String message, int duration)
	{
		if(toast == null)
		{
			View view = View.inflate(activity, R.layout.toast_hextech, null);
			((TextView) view.findViewById(R.id.toast_content)).setText(message);
			
			toast = new Toast(activity.getApplicationContext());
			toast.setView(view);
		}
		else
		{
			((TextView) toast.getView().findViewById(R.id.toast_content)).setText(message);
		}
		
		toast.setDuration(duration);
		toast.show();
	}
}
