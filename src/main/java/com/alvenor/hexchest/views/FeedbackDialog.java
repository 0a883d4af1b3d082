/*
 * Shows a rating prompt on a schedule kept in the default shared preferences under
 * "feedback_status" and "last_popup_day". Each call to the static check advances that counter, and
 * once the stored count of days reaches 2 or more, the next call opens a three-button dialog. Its
 * happy and unhappy buttons open a second dialog, which offers a store rating or a mail to the
 * contact address. The "later" buttons set the counter back to 0. Choosing rate, contact or no
 * thanks sets the status to -1, which stops all further prompts; any exception during the check
 * does the same.
 */
package com.alvenor.hexchest.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alvenor.hexchest.GameApplication;
import com.alvenor.hexchest.R;
import com.alvenor.hexchest.data.GameState;

import java.util.Calendar;

public class FeedbackDialog 
{
	/**
	 * Shared with the inner listeners, which use it to read preferences, build follow-up dialogs
	 * and start activities.
	 */
	Context context;
	
	/**
	 * Set up in the constructor; the static check calls show() on it.
	 */
	AlertDialog.Builder dialogBuilder;
	
	public static void showFeedbackPromptIfNeeded(Context context)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		try 
		{
			// -1 means the flow was completed or declined, or an earlier check failed; nothing
			// further happens.
			if(prefs.getInt("feedback_status", -2) == -1)
				return;
			
			// First run: a missing key reads as -2, so the count starts from today's day of the
			// year with status 0.
			if(prefs.getInt("feedback_status", -2) <= -2)
			{
				prefs.edit().putInt("feedback_status", 0).apply();
				prefs.edit().putInt("last_popup_day", Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).apply();
			}
			else if(prefs.getInt("feedback_status", -2) < 2)
			{
				// Stores the days since the last popup. With a last day of 100 and today 103 it
				// stores 3, so the next call shows the dialog. Across a new year, for example last
				// 360 and today 5, it stores -355, and the next call treats that like a first run
				// and restarts the count from today.
				prefs.edit().putInt("feedback_status", Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - prefs.getInt("last_popup_day", 0)).apply();
			}
			else
			{
				// The status stays at 2 or more until a button in the dialog chain writes 0 or -1,
				// so every call until then shows the dialog again.
				FeedbackDialog dial = new FeedbackDialog(context);
				dial.dialogBuilder.show();
				 
				// Resets the day base so that a "later" choice counts days from this showing.
				prefs.edit().putInt("last_popup_day", Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).apply();
			}
		}
		catch(Exception ex)
		{
			// Any failure, such as a non-int value stored under one of these keys, turns the
			// prompt off for good.
			prefs.edit().putInt("feedback_status", -1).apply();
		}
		
	}
	
	public FeedbackDialog(Context context)
	{
		this.context = context;
		
		LinearLayout root = new LinearLayout(this.context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
	 	
		TextView content = new TextView(this.context);
		content.setText(R.string.feedback_dialog_desc);
		content.setGravity(Gravity.CENTER);
		  
		// An empty TextView gives some space above the centred description.
		root.addView(new TextView(this.context));
		root.addView(content);
		 
		
		dialogBuilder = new AlertDialog.Builder(this.context);
		dialogBuilder.setTitle(R.string.feedback_dialog_title);
		dialogBuilder.setView(root);
		// All three buttons use the same listener type, which decides what to do from the button
		// that was pressed.
		dialogBuilder.setPositiveButton(R.string.feedback_bt_happy, new ChoiceClickListener());
		dialogBuilder.setNeutralButton(R.string.feedback_bt_later, new ChoiceClickListener());
		dialogBuilder.setNegativeButton(R.string.feedback_bt_nothappy, new ChoiceClickListener());
		// Not cancelable: back and outside taps cannot dismiss it, so one of the buttons always
		// sets what happens next.
		dialogBuilder.setCancelable(false);
	}
	
	private class ChoiceClickListener implements DialogInterface.OnClickListener 
	{
		@Override
	    public void onClick(DialogInterface dialog, int which) 
	    {
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    	
	        switch (which)
	        { 
	            case DialogInterface.BUTTON_POSITIVE:
	            {
	            	// Happy: the follow-up dialog offers a store rating; the status stays
	            	// unchanged until one of that dialog's buttons is chosen.
	            	AlertDialog.Builder builder = new AlertDialog.Builder(context);
	            	builder.setTitle(R.string.feedback_dialog_title);
	            	builder.setView(buildContent(which));
	        		builder.setPositiveButton(R.string.feedback_bt_rate, new RateClickListener());
	        		builder.setNegativeButton(R.string.feedback_bt_nothanks, new RateClickListener());
	        		builder.setNeutralButton(R.string.feedback_bt_notnow, new RateClickListener());
	        		builder.setCancelable(false);
	        		builder.show();
	        		
	        		break;
	            }
	            case DialogInterface.BUTTON_NEGATIVE:
	            {
	            	// Unhappy: the follow-up dialog offers to make contact by mail instead.
	            	AlertDialog.Builder builder = new AlertDialog.Builder(context);
	            	builder.setTitle(R.string.feedback_dialog_title);
	            	builder.setView(buildContent(which));
	        		builder.setPositiveButton(R.string.settings_other_contact, new ContactClickListener());
	        		builder.setNegativeButton(R.string.feedback_bt_nothanks, new ContactClickListener());
	        		builder.setNeutralButton(R.string.feedback_bt_notnow, new ContactClickListener());
	        		builder.setCancelable(false);
	        		builder.show();
	        		
	        		break;
	            }
	            case DialogInterface.BUTTON_NEUTRAL:
	            {
	            	// Later: status 0 restarts the day count from last_popup_day, which the static
	            	// check set when it showed this dialog.
	            	prefs.edit().putInt("feedback_status", 0).apply();
	                break;
	            }
	        }
	        
	    }
	    
	    /**
	     * Builds a large face line and a description, choosing the happy or unhappy text from the
	     * button that led here.
	     */
	    private LinearLayout buildContent(int which)
	    {
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		    
	 			
			TextView content = new TextView(context);
			content.setText(which == DialogInterface.BUTTON_POSITIVE ? "☺" : "😞");
			content.setTextSize(64);
			content.setGravity(Gravity.CENTER);
			root.addView(content);
				
			content = new TextView(context);
			content.setText(which == DialogInterface.BUTTON_POSITIVE ? R.string.feedback_dialog_happy_desc : R.string.feedback_dialog_nothappy_desc);
			content.setGravity(Gravity.CENTER);
			root.addView(content);
				
			return root;
	    }
	}

	private class RateClickListener implements DialogInterface.OnClickListener 
	{
		@Override
	    public void onClick(DialogInterface dialog, int which) 
	    {
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	    	switch (which)
	        {
	            case DialogInterface.BUTTON_POSITIVE:
	            {
	            	// Opens the store listing for this app's own package; with no store app to
	            	// handle the market URI, the tap opens nothing.
	            	try {
	            		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
	            	} catch (ActivityNotFoundException anfe) { }
		 
	            	// Set to -1 even when no store app handled the link, so the prompt does not
	            	// come back.
	            	prefs.edit().putInt("feedback_status", -1).apply();
	                break;
	            }
	            case DialogInterface.BUTTON_NEGATIVE:
	            {

	            	prefs.edit().putInt("feedback_status", -1).apply();
	                break;
	            }
	            case DialogInterface.BUTTON_NEUTRAL:
	            {
	            	// Not now: back to 0 so that the day count starts again.
	            	prefs.edit().putInt("feedback_status", 0).apply();
	                break;
	            }
	        }
	        
	    }
	}
	
	private class ContactClickListener implements DialogInterface.OnClickListener 
	{
		@Override
	    public void onClick(DialogInterface dialog, int which) 
	    {
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    	 
	    	switch (which)
	        {
	            case DialogInterface.BUTTON_POSITIVE:
	            {
	            	// Builds a mailto URI with a subject and a body. The body holds the device
	            	// maker and model, the OS and API level, the app version code, the device id
	            	// from GameState, and the stored notification token, or N/A if there is none.
	            	Uri uri = Uri.parse("mailto:" + context.getString(R.string.settings_other_contact_email_to) + 
	            	"?subject=" + "HXC" + " - " + context.getString(R.string.feedback_dialog_title) + 
	            	"&body=" + "\n\n\n---------------\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL + "\nOS: " + System.getProperty("os.version") + " - API" + Build.VERSION.SDK_INT + "\nApp version: " + "HXC" +  GameApplication.getVersionCode(context) + "\nClient ID: " + GameState.getInstance().getDeviceId() + "\nGame ID: " + PreferenceManager.getDefaultSharedPreferences(context).getString("PREF_NOTIFICATION_TOKEN", "N/A")); 
	            	Intent intent = new Intent(Intent.ACTION_SENDTO);
	            	intent.setData(uri);
	            	// Shows a chooser of the apps that handle ACTION_SENDTO mail links.
	            	context.startActivity(Intent.createChooser(intent, context.getString(R.string.settings_other_contact_prompt)));
	            	 
	            	// Set to -1 as soon as the chooser is launched, whatever the user then picks.
	            	prefs.edit().putInt("feedback_status", -1).apply();
	                
	            	break;
	            }
	            case DialogInterface.BUTTON_NEGATIVE:
	            {
	            	prefs.edit().putInt("feedback_status", -1).apply();
	                break;
	            }
	            case DialogInterface.BUTTON_NEUTRAL:
            	{
	            	prefs.edit().putInt("feedback_status", 0).apply();
	                break;
	            }
	        }
	        
	    }
	}
	 
}
