/*
 * Shows feedback UI for a SherlockFragmentActivity: the action bar's indeterminate spinner, dialog
 * fragments found by tag, toasts, and AlertDialog-based yes/no and text-input prompts. Fragments
 * are registered under the tags "dialog" and "dialogProgress", and dismissProgressDialog relies on
 * that tag to find the progress dialog that showProgressDialog added. The plain AlertDialogs are
 * built and shown without keeping a reference, so nothing here can dismiss them later; their
 * buttons or the user close them.
 */
package com.pelrilor.data.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.support.v4.app.DialogFragment;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelrilor.AlertDialogSupportFragment;
import com.pelrilor.ProgressDialogFragment;
import com.pelrilor.R;

public class ProgressHelper {

	public static void showProgress(SherlockFragmentActivity activity) 
	{
		activity.setSupportProgressBarIndeterminateVisibility(true);
	}
	
	public static void hideProgress(SherlockFragmentActivity activity)
	{
		activity.setSupportProgressBarIndeterminateVisibility(false);
	}
	
	public static DialogFragment showDialog(SherlockFragmentActivity activity, String title, String message)
	{
		// An existing fragment tagged "dialog" is returned as is, so a second call while one is
		// showing keeps the first title and message and ignores the new ones.
		DialogFragment newFragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
	    if (newFragment == null) 
	    {
	        newFragment = AlertDialogSupportFragment.newInstance(title, message);
	        newFragment.show(activity.getSupportFragmentManager(), "dialog");
	    }
	    
	    return newFragment;
	}

	public static void showError(Context context, String detail)
	{
		// LENGTH_LONG keeps the detail text on screen for the longer of the two standard toast
		// durations.
		Toast.makeText(context, detail, Toast.LENGTH_LONG).show();
	}
	
	public static void showConnectionError(SherlockFragmentActivity activity)
	{
		// Only the title and message are resolved here. Display and the "dialog" tag reuse come
		// from showDialog.
		String title = activity.getString(R.string.dialog_error_connexion_error_title);
		String message = activity.getString(R.string.dialog_error_connexion_error_message);
		
		ProgressHelper.showDialog(activity, title, message);
	}
	
	public static void showProgressDialog(SherlockFragmentActivity activity, String title, String message)
	{
		ProgressDialogFragment newFragment = ProgressDialogFragment.newInstance(title, message);
		 // Not cancelable, so the back key cannot close it. dismissProgressDialog is the way to
		 // remove it.
		 newFragment.setCancelable(false);
		// Unlike showDialog, there is no tag lookup here, so each call adds another fragment under
		// the same tag. dismissProgressDialog closes only the one that findFragmentByTag returns.
		newFragment.show(activity.getSupportFragmentManager(), "dialogProgress");
	}
	
	public static void dismissProgressDialog(SherlockFragmentActivity activity)
	{
		ProgressDialogFragment progresDialog = null;
		
		progresDialog = (ProgressDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogProgress");
	    // With no progress dialog present, the call does nothing, so it may be made without a
	    // prior show.
	    if (progresDialog != null)
	    	progresDialog.dismiss();
	}
	
	public static void showLogoutDialog(SherlockFragmentActivity activity, OnClickListener onClick) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
			.setTitle(activity.getString(R.string.confirm))
			.setMessage(activity.getString(R.string.confirm_logout))
			.setPositiveButton(activity.getString(R.string.yes), onClick)
			.setNegativeButton(R.string.no, null);
		AlertDialog confirmLogoutDialog = builder.create();
		confirmLogoutDialog.show();
	}

	public static void showConfirimationDialog(
			SherlockFragmentActivity activity, String confirmMessage,
			OnClickListener onYesClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
			.setTitle(activity.getString(R.string.confirm))
			.setMessage(confirmMessage)
			.setPositiveButton(activity.getString(R.string.yes), onYesClick)
			.setNegativeButton(R.string.no, null);
	
		AlertDialog confirmLogoutDialog = builder.create();
		confirmLogoutDialog.show();		
	}
	
	/**
	 * The caller's EditText becomes the dialog's view, so the caller keeps that reference to read
	 * the typed text inside onOkClick.
	 */
	public static void showInputDialog(SherlockFragmentActivity activity, EditText input, String confirmMessage,
			String buttonText, OnClickListener onOkClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
			.setTitle(activity.getString(R.string.confirm))
			.setMessage(confirmMessage)
			.setPositiveButton(buttonText, onOkClick)
			.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    }
			});
	
		builder.setView(input);
	
		AlertDialog confirmLogoutDialog = builder.create();
		confirmLogoutDialog.show();
	}

	/**
	 * Unlike the other overload, the title and message are optional here: a null leaves them
	 * unset. The keyboard is also forced open for the input.
	 */
	public static void showInputDialog(SherlockFragmentActivity activity, EditText input, String caption,
			String confirmMessage, String buttonText, OnClickListener onOkClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		if (caption != null)
			builder.setTitle(caption);
		
		if (confirmMessage != null)
			builder.setMessage(confirmMessage);
			
		builder.setPositiveButton(buttonText, onOkClick)
			.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    }
			});
	
		builder.setView(input);
	
		AlertDialog confirmLogoutDialog = builder.create();
		// The soft input mode is set on the window before show, so the keyboard appears together
		// with the dialog.
		confirmLogoutDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		confirmLogoutDialog.show();
	}
	
}
