/*
 * Base activity that other screens extend to share lifecycle hooks, menu routing and dialog
 * handling. Creation obtains the Core singleton, hides any action bar and initialises StatManager,
 * and resume and pause are reported to StatManager. Two fields each hold at most one open dialog:
 * a show call creates it only when the field is null, and a hide call dismisses it and clears the
 * field. The options menu and the popup from onMenuClicked both inflate menu_calendar and send the
 * same three items to protected navigation methods that subclasses can override.
 */
package com.bradetro.nucalendar;

import java.util.Calendar;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.bradetro.nucalendar.mgr.Core;
import com.bradetro.nucalendar.mgr.DataManager;
import com.bradetro.nucalendar.mgr.StatManager;
import com.bradetro.nucalendar.storage.Event;
import com.bradetro.nucalendar.storage.Region;
import com.bradetro.nucalendar.ui.MyProgressDialog;

import util.Util;

public class BaseActivity extends FragmentActivity
{
	/**
	 * Non-null only while the dialog built by showProgressDialog is open, so
	 * setProgressDialogProgress can safely skip when it is null.
	 */
	protected ProgressDialog progressDlg;
	protected MyProgressDialog loadingDlg;
	
    protected void onCreate(Bundle savedInstanceState)
    {
    	// The returned instance is discarded, and the call is made before super.onCreate.
    	Core.getInstance();
    	
        super.onCreate(savedInstanceState);
        if (getActionBar() != null)
			getActionBar().hide();
        StatManager.init(this, false);
        
    }
    
    protected void onDestroy()
	{
		super.onDestroy();
		
		// Dialogs still attached to a destroyed activity leak their window, so any dialog still
		// open is dismissed here.
		if (progressDlg != null && progressDlg.isShowing())
		{
			progressDlg.dismiss();
			progressDlg = null;
		}
		
		if (loadingDlg != null && loadingDlg.isShowing())
		{
			loadingDlg.dismiss();
			loadingDlg = null;
		}
		
	}
    
    protected void onResume()
	{
		super.onResume();
		StatManager.onActivityResume(this);
	}
	
	protected void onPause()
	{
		super.onPause();
		StatManager.onActivityPause(this);
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_calendar, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handled items return true, and unknown ids fall through to the framework's result.
		boolean result = true;
		int id = item.getItemId();
		if (id == R.id.action_settings)
		{
			StatManager.onEvent(this, "button_tap", "setting");
			showSettingView();
		}
		else if (id == R.id.action_cs)
		{
			StatManager.onEvent(this, "button_tap", "service");
			showCustomServiceView();
		}
		else if(id == R.id.action_website)
		{
			StatManager.onEvent(this, "button_tap", "website");
			openOfficialWebsite();
		}
		else
			result = super.onOptionsItemSelected(item);
		return result;
	}
	
	/**
	 * TargetApi only quiets lint for setProgressNumberFormat, which the SDK check below already
	 * guards.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showProgressDialog(boolean show, String message)
	{
		if (show)
		{	
			// A second show request while the dialog is open does nothing, so the new message is
			// not applied.
			if (progressDlg == null)
			{	
				progressDlg = new ProgressDialog(this);
				progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				// With a maximum of 100, callers pass percentages; for example,
				// setProgressDialogProgress(50) fills half the bar.
				progressDlg.setMax(100);
				progressDlg.setMessage(message);
				progressDlg.show();
				progressDlg.setCancelable(false);
				progressDlg.setCanceledOnTouchOutside(false);
				// A null format hides the "current/max" counter text; the method only exists from
				// API 11.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					progressDlg.setProgressNumberFormat(null);
			}
		}
		else
		{
			if (progressDlg != null)
			{
				progressDlg.dismiss();
				progressDlg = null;
			}
		}
	}
	
	public void setProgressDialogProgress(int progress)
	{
		// Calls made before the dialog is shown or after it is hidden are silently ignored.
		if (progressDlg != null)
			progressDlg.setProgress(progress);
	}
	
	public void showLoadingDialog(boolean show)
	{
		if (show)
		{	
			// Repeated show calls reuse the open dialog instead of stacking new ones.
			if (loadingDlg == null)
			{		
				loadingDlg = MyProgressDialog.show(this, "", "", true, false);
				loadingDlg.show();
			}
		}
		else
		{
			if (loadingDlg != null)
			{
				loadingDlg.dismiss();
				loadingDlg = null;
			}
		}
	}
	
	public void showDialog(String title, String message, DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton(getString(R.string.ok), listener);
		// When a listener is given, the dialog cannot be cancelled with back or an outside tap, so
		// the button, and with it the listener, is the only way out.
		if (listener != null)
			dialog.setCancelable(false);	
		dialog.show();
	}
	
	public void showDialog(String title, String message, String btnText, DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton(btnText, listener);
		if (listener != null)
			dialog.setCancelable(false);	
		dialog.show();
	}
	
	public void showAskDialog(String title, String message, 
			String negBtnText, String posBtnText, DialogInterface.OnClickListener posBtnListener)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// A null listener still lets the negative button dismiss the dialog; this overload stays
		// cancelable.
		dialog.setNegativeButton(negBtnText, null);
		dialog.setPositiveButton(posBtnText, posBtnListener);
		dialog.show();
	}
	
	public void showAskDialog(String title, String message, 
			String negBtnText, DialogInterface.OnClickListener negBtnListener,
			String posBtnText, DialogInterface.OnClickListener posBtnListener)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setNegativeButton(negBtnText, negBtnListener);
		dialog.setPositiveButton(posBtnText, posBtnListener);
		// The dialog becomes non-cancelable only when negative button text is supplied, forcing an
		// explicit choice between the two buttons.
		if (negBtnText != null)
			dialog.setCancelable(false);
		dialog.show();
	}
	
	public void onBackClicked(View v)
	{
		finish();
	}
	
	public void onSearchClicked(View v)
	{
		StatManager.onEvent(this, "button_tap", "search");
		
		// The search always starts at the current year from Util.createCalendar, whatever date the
		// screen shows.
		int selectedYear = Util.createCalendar().get(Calendar.YEAR);
		Intent i = new Intent(this, SearchActivity.class);
		i.putExtra("year", selectedYear);
		startActivity(i);
	}

	public void onMenuClicked(View v)
	{
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_calendar, popup.getMenu());
				
		// This mirrors onOptionsItemSelected, but an unknown item returns false instead of
		// deferring to the superclass.
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				boolean result = true;
				int id = item.getItemId();
				if (id == R.id.action_settings)
				{
					StatManager.onEvent(BaseActivity.this, "button_tap", "setting");
					showSettingView();
				}
				else if (id == R.id.action_cs)
				{
					StatManager.onEvent(BaseActivity.this, "button_tap", "service");
					showCustomServiceView();
				}
				else if(id == R.id.action_website)
				{
					StatManager.onEvent(BaseActivity.this, "button_tap", "website");
					openOfficialWebsite();
				}
				else
					result = false;
				return result;
			}
		});
		popup.show();
	}
	
	protected void showSettingView()
	{
		Intent i = new Intent(this, SettingActivity.class);
		startActivity(i);
	}
	
	protected void showCustomServiceView()
	{
		Intent i = new Intent(this, CustomerServiceActivity.class);
		startActivity(i);
	}
	
	protected void openOfficialWebsite()
	{
		// The website URL goes under the same "eventUrl" key that event pages use, so
		// BrowserActivity reads a single extra; titleStrId carries a string resource id, not text.
		Region region = DataManager.getInstance().getCurrentRegion();
		Intent i = new Intent(this, BrowserActivity.class);
		i.putExtra("eventUrl", region.getWebsiteUrl());
		i.putExtra("titleStrId", R.string.popover_offical_website);
		startActivity(i);
	}
	
	protected void showEventDetail(Event event)
	{
		// getPageUrl must not return null; an empty URL opens the native detail screen with the
		// Event passed as an extra, and any other value opens it in the browser.
		if(event.getPageUrl().isEmpty())
		{
			Intent i = new Intent(this, EventDetailActivity.class);
			i.putExtra("event", event);
			startActivity(i);
		}
		else
		{
			String url = event.getPageUrl();
			Intent i = new Intent(this, BrowserActivity.class);
			i.putExtra("eventUrl", url);
			i.putExtra("titleStrId", R.string.event_detail_event_content);
			startActivity(i);
		}
	}
}
