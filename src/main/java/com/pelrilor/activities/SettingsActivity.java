/*
 * Shows the signed-in person's push-notification and Fb-publishing choices and writes them back
 * when the screen pauses. onResume and handleRequestData both fill the checkboxes from
 * mMemoryProvider's person, and onPause copies the boxes onto that person, sends updatePerson, and
 * registers or unregisters the device with GCMRegistrar to match the notification box. Two buttons
 * clear the image cache and copy the app database file to external storage.
 */
package com.pelrilor.activities;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.pelrilor.MingleApp;
import com.pelrilor.R;
import com.pelrilor.cache.ImageCache;
import com.pelrilor.data.base.Person;
import com.pelrilor.data.user.responses.GetPersonResponse;
import com.pelrilor.data.util.StringHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class SettingsActivity extends MingleBaseActivity {
	
	private final String TAG = SettingsActivity.class.getSimpleName();
	
	private CheckBox cbEnableNotification;
	private CheckBox cbPublishToFb;
	private Button btnClearCache;
	private Button btnExportDb;
	private View containerPublishToFb;
	private View containerExportDb;

	@Override
	protected void onPause() {
		super.onPause();
		Person person = mMemoryProvider.getPerson();
		// The checkbox states are copied onto the person from mMemoryProvider before it is sent
		// with updatePerson.
		person.PublishPostsToFacebook = cbPublishToFb.isChecked();
		person.AllowPushNotifications = cbEnableNotification.isChecked();
		// No result is waited for; onPause goes straight on to the push registration step.
		mRequestManager.updatePerson(person, null);
		
		if(cbEnableNotification.isChecked())
		{			
			// checkDevice runs before the registration lookup; a new registration with SENDER_ID
			// is requested only when no id is stored yet, for example on the first pause after the
			// box is ticked.
			GCMRegistrar.checkDevice(this);
			String regId = GCMRegistrar.getRegistrationId(this);
			if(StringHelper.isNullOrEmpty(regId))
			{
				GCMRegistrar.register(this, MingleApp.SENDER_ID);
			}else
				Log.v(TAG, "Already registered");
		}
		else
		{
			// An unticked box unregisters the device on every pause, whether or not it was
			// registered before.
			GCMRegistrar.unregister(this);
		}
	}
	
	@Override 
	protected void onResume()
	{
		super.onResume();
		setPersonSettingsData();
	}

	@Override
	public void handleRequestData(Bundle payload) {
		GetPersonResponse personResponse = payload.getParcelable("com.pelrilor.accountPerson");
		if (personResponse != null)
		{
			setPersonSettingsData();
		}		
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_settings);
	}

	@Override
	protected void bindViews() {
		cbEnableNotification = (CheckBox) findViewById(R.id.cbEnableNotification);
		
		containerPublishToFb = findViewById(R.id.containerPublishToFb);
		// The publish option is shown only when mMemoryProvider reports a linked Fb account.
		containerPublishToFb.setVisibility(mMemoryProvider.isLinkedWithFb() ? View.VISIBLE : View.GONE);
		cbPublishToFb = (CheckBox) findViewById(R.id.cbPublishToFb);
		// The box is set only when the layout has it.
		if (cbPublishToFb != null)
		{
			cbPublishToFb.setChecked(mMemoryProvider.getPerson().PublishPostsToFacebook);
		}
		
		btnClearCache = (Button) findViewById(R.id.btnClearCache);
		btnClearCache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Finds the existing image cache through the fragment manager, or creates one, and
				// then empties it.
				ImageCache cache = ImageCache.findOrCreateCache(getSupportFragmentManager(), null);
				cache.clearCache();
			}
		});
		
		//Export DB
		containerExportDb = findViewById(R.id.containerExportDb);
		btnExportDb = (Button) findViewById(R.id.btnExportDb);
		btnExportDb.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				try {
				    File sd = Environment.getExternalStorageDirectory();
				    File data = Environment.getDataDirectory();

				    // When external storage cannot be written, nothing is copied and no message is
				    // shown.
				    if (sd.canWrite()) {
				        String  currentDBPath = "//data//com.pelrilor//databases//MingleProvider.db";
				        String backupDBPath = "Mingle.db";
				        File currentDB = new File(data, currentDBPath);
				        File backupDB = new File(sd, backupDBPath);

				        FileChannel src = new FileInputStream(currentDB).getChannel();
				        FileChannel dst = new FileOutputStream(backupDB).getChannel();
				        // Copies the whole source file, from position 0 up to its size, into
				        // Mingle.db on external storage; the toast then shows the full destination
				        // path.
				        dst.transferFrom(src, 0, src.size());
				        src.close();
				        dst.close();
				        Toast.makeText(getBaseContext(), backupDB.toString(),
				                Toast.LENGTH_LONG).show();
				    }
				} catch (Exception e) {
				    
				    // Any failure, such as a missing source file, is shown as the exception text
				    // in a long toast.
				    Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Both checkboxes are reloaded from the person held by mMemoryProvider, so the screen shows
	 * whatever that person currently holds.
	 */
	private void setPersonSettingsData()
	{
		cbPublishToFb.setChecked(mMemoryProvider.getPerson().PublishPostsToFacebook);
		cbEnableNotification.setChecked(mMemoryProvider.getPerson().AllowPushNotifications);
	}

}
