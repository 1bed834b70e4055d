/*
 * Finishes a Twitter sign-up by asking only for an email, which is sent together with the
 * oauth_token and oauth_token_secret extras from the starting intent. It extends
 * SherlockFragmentActivity directly and tracks a single request id itself, saving it across
 * recreation so that a request still in flight keeps reporting here. onRequestFinished ignores
 * other ids, clears the id and the listener, and then returns RESULT_OK with the email on success,
 * or shows a toast and returns RESULT_CANCELED on a server error.
 */
package com.pelrilor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelrilor.R;
import com.pelrilor.data.base.ResponseStatus;
import com.pelrilor.data.user.responses.AccountInfoResponse;
import com.pelrilor.data.util.EmailHelper;
import com.pelrilor.data.util.ProgressHelper;
import com.pelrilor.requestmanager.NoctRequestManager;

public class TwitterRegisterActivity extends SherlockFragmentActivity implements NoctRequestManager.OnRequestFinishedListener {
	
	private EditText editTextRegEmail;
	private Button btnRegister;
	private NoctRequestManager mRequestManager;
	private static final String SAVED_STATE_REQUEST_ID = "savedStateRequestId";
	/**
	 * -1 means no request is pending; onCreate, onRequestFinished and onSaveInstanceState all rely
	 * on this value.
	 */
	private int mRequestId = -1;
	/**
	 * The token and secret are static, so every instance shares them, and each onCreate overwrites
	 * them from its own intent.
	 */
	private static String mToken;
	private static String mSecret;
	
	
	private final String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.drawable.main_background);	
		setContentView(R.layout.activity_register_twitter);		
		getSupportActionBar().hide();
		
		mToken = getIntent().getStringExtra("oauth_token");
		mSecret = getIntent().getStringExtra("oauth_token_secret");
		
		// This must run before hideKeyboard, which reads the window token from editTextRegEmail;
		// calling it earlier would hit a null field.
		bindViews();
		
		if (savedInstanceState != null) {
            // Restores the id of a request that was sent before the screen was recreated.
            mRequestId = savedInstanceState.getInt(SAVED_STATE_REQUEST_ID, -1);
        }
		
		mRequestManager = NoctRequestManager.from(this);
		// A request sent before the screen was recreated still reports here.
		if (mRequestId != -1)
			mRequestManager.addOnRequestFinishedListener(this);
		hideKeyboard();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SAVED_STATE_REQUEST_ID, mRequestId);
	}
	
	@Override
    public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
        
        // Results for other requests are ignored, and the listener stays registered for this one.
        if (requestId != mRequestId) {
            return;
        }

        // Dismiss the progress dialog
        ProgressHelper.dismissProgressDialog(this);

        // This request is done, so set the request ID to -1
        mRequestId = -1;

        // Make sure to remove the listener
        mRequestManager.removeOnRequestFinishedListener(this);

        // A result code of -1 is shown as a connection error, and the payload is not read.
        if (resultCode == -1) {

            ProgressHelper.showConnectionError(this);

        } else
        {
        	AccountInfoResponse accountResponse = payload.getParcelable("com.pelrilor.accountInfo");
    		if (accountResponse.ResponseStatus == ResponseStatus.Ok)
    		{
    			Intent data = new Intent();
    			// Only the email goes back to the caller; this flow has no password to return.
    			data.putExtra("com.noctoornus.extras.registerEmail", editTextRegEmail.getText().toString());
    			setResult(RESULT_OK, data);
    			finish();
    		} else if (accountResponse.ResponseStatus == ResponseStatus.Error)
    		{
    			// Each known error code shows its own message string; any other code is logged and
    			// shows the general failure message.
    			if (accountResponse.ErrorCode.equals("E1001"))
    			{
    				showError(getString(R.string.error_already_registered));
    			}
    			else if (accountResponse.ErrorCode.equals("E1002"))
    			{
    				showError(getString(R.string.error_password_too_short));
    			} else 
    			{
    				Log.e(TAG, "Unknown error recieved.");
    				showError(getString(R.string.error_registration_failed));
    			}
    			
    			// After any Error the screen closes with RESULT_CANCELED, and the toast stays
    			// visible over the previous screen because toasts outlive the activity.
    			Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);        
				finish();
    		}
    		else
    		{
    			// Any other status is only logged, and the screen stays open.
    			Log.e(TAG, "Unhandled response status.");
    		}
        }
    }
	
	private void bindViews() {
		editTextRegEmail = (EditText) findViewById(R.id.editTextRegEmail);	
		
		btnRegister = (Button) findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}
	
	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextRegEmail.getWindowToken(), 0);
	}

	private void register() {		
		hideKeyboard();			
		String email = editTextRegEmail.getText().toString();
		
		// An empty email is reported before the format check, so the user sees e_mail_empty rather
		// than invalid_email.
		if	(email.equals("")) {
			showError(getString(R.string.e_mail_empty));
		}else if (!EmailHelper.isValidEmail(email)) {
			showError(getString(R.string.invalid_email));
		} else {
			ProgressHelper.showProgressDialog(this, getString(R.string.activity_register_title), getString(R.string.please_wait));
			// The listener is attached before the request is sent so the result cannot be missed.
			mRequestManager.addOnRequestFinishedListener(this);			
			// The returned id is saved so onRequestFinished can match it and onSaveInstanceState
			// can keep it.
			mRequestId = mRequestManager.registerWithTwitter(email, mToken, mSecret);
		}
	}	
	
	private void showError(String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
}
