/*
 * Shows the app's version name and a rich-text about text, and closes when the action bar's home
 * icon is pressed.
 */
package com.pelrilor.activities;

import android.content.pm.PackageManager;
import android.text.Html;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.pelrilor.R;

public class AboutActivity extends MingleBaseActivity {

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_about);
	}

	@Override
	protected void bindViews() {
		TextView tvVersion = (TextView) findViewById(R.id.tvAboutVersion);
		try {
			// The version name comes from the app's own package info and is filled into the
			// about_version string.
			tvVersion.setText(getString(R.string.about_version, getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
		} catch (PackageManager.NameNotFoundException e) {
			// If the package info cannot be found, the version line is left empty.
			tvVersion.setText("");
		}
		TextView tvContent = (TextView) findViewById(R.id.tvAboutContent);
		// The about_content string holds HTML, which is shown as styled text.
		tvContent.setText(Html.fromHtml(getString(R.string.about_content)));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // app icon in action bar clicked; close this screen
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
}
