/*
 * Shows the terms-of-use text from a string resource, rendered from HTML markup, and closes when
 * the action bar home item is pressed.
 */
package com.pelrilor.activities;

import android.text.Html;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.pelrilor.R;

public class TermsOfUseActivity extends MingleBaseActivity {

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_terms_of_use);
	}

	@Override
	protected void bindViews() {
		TextView tvContent = (TextView) findViewById(R.id.tvTermsContent);
		// Html.fromHtml turns the tags in the resource into styled text, so the terms string can
		// carry its own formatting.
		tvContent.setText(Html.fromHtml(getString(R.string.terms_of_use_content)));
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
