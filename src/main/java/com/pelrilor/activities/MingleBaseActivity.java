/*
 * Base screen for the app's activities: it styles the action bar, runs two empty hooks that
 * subclasses fill in, and tracks background requests through the ids held in mRequestIds. onCreate
 * calls setContentView(), then bindViews(), and only afterwards assigns mRequestManager and
 * mPrefs. Subclass hooks therefore see both fields as null. While any listed request is running,
 * the activity listens to the request manager between onResume and onPause. Each finished request
 * is routed either to an error dialog or to handleRequestData.
 */
package com.pelrilor.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.WindowManager;

import com.actionbarsherlock.view.MenuItem;
import com.pelrilor.R;
import com.pelrilor.data.util.ProgressHelper;
import com.pelrilor.provider.MemoryProvider;
import com.pelrilor.requestmanager.NoctRequestManager;

import java.util.ArrayList;

public class MingleBaseActivity extends SherlockImageCacheActivity implements NoctRequestManager.OnRequestFinishedListener {

	protected SharedPreferences mPrefs;

	/**
	 * Ids of requests this screen waits on; onRequestFinished removes each one as it ends, and
	 * progress is hidden once the list is empty.
	 */
	protected final ArrayList<Integer> mRequestIds = new ArrayList<Integer>();
	protected final MemoryProvider mMemoryProvider = MemoryProvider.getInstance();

	protected NoctRequestManager mRequestManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before any content view is set, so this precedes
		// setContentView().
		requestWindowFeature(com.actionbarsherlock.view.Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView();

		// Starts with the progress spinner hidden; onResume shows it again only if a tracked
		// request is still running.
		ProgressHelper.hideProgress(this);
		getSupportActionBar().setIcon(R.drawable.mingle_logo_small);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(R.drawable.holo_pattern_dark);
		bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		getSupportActionBar().setBackgroundDrawable(bg);

		bindViews();

		mRequestManager = NoctRequestManager.from(this);
		mPrefs = this.getSharedPreferences("main_pref_file", Context.MODE_PRIVATE);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-attach to the request manager if any of our requests is still running
		if (!mRequestIds.isEmpty()) {
			// One running request is enough; the break keeps the listener from being added once
			// per running request.
			for (Integer i : mRequestIds) {
				if (mRequestManager.isRequestInProgress(i)) {
					mRequestManager.addOnRequestFinishedListener(this);
					ProgressHelper.showProgress(this);
					break;
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (!mRequestIds.isEmpty()) {
			mRequestManager.removeOnRequestFinishedListener(this);
		}
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle resultData) {
		if (mRequestIds.contains(requestId)) {

			// remove(int) would remove by position, so the boxed id is first turned into its
			// index; with duplicate ids only the first match is removed.
			mRequestIds.remove(mRequestIds.indexOf(requestId));
			if (mRequestIds.isEmpty()) {
				ProgressHelper.hideProgress(this);
				mRequestManager.removeOnRequestFinishedListener(this);
			}
			// A result code of -1 is treated as failure. For example, an error extra of 2 gives
			// the data-error dialog, while any other value or a null bundle gives the connection
			// error.
			if (resultCode == -1) {
				if (resultData != null) {
					// error code 2 signals bad data rather than a connection problem
					if (resultData.getInt("com.foxykeep.datadroid.extras.error", -1) == 2) {
						ProgressHelper.showDialog(this, getString(R.string.dialog_error_data_error_title),
								getString(R.string.dialog_error_data_error_message));
					} else {
						ProgressHelper.showConnectionError(this);
					}

				} else {
					ProgressHelper.showConnectionError(this);
				}
			} else {
				handleRequestData(resultData);
			}
		}

	}

	/**
	 * Hooks that are empty here and meant to be overridden; setContentView() and bindViews() run
	 * once in onCreate, and handleRequestData runs on each successful tracked result.
	 */
	protected void setContentView() {

	}

	protected void bindViews() {

	}

	protected void handleRequestData(Bundle resultData) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Hides the soft keyboard by changing the window's input mode rather than by dismissing the
	 * current input method.
	 */
	protected void hideKeyboard() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
}
