/*
 * Collects a display name, email and password, checks them on the device in a fixed order, and
 * then sends a registration request through mRequestManager while a progress dialog is shown. The
 * id of that request goes into mRequestIds, so onRequestFinished closes the dialog only for this
 * screen's own requests before passing every result on to the base class. handleRequestData reads
 * the account response: on success the typed email and password go back to the calling activity in
 * a RESULT_OK intent, and server error codes become specific error messages. The terms button
 * opens TermsOfUseActivity, and registration stays blocked until the agreement box is ticked.
 */
package com.pelrilor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelrilor.R;
import com.pelrilor.data.base.ResponseStatus;
import com.pelrilor.data.user.responses.AccountInfoResponse;
import com.pelrilor.data.util.EmailHelper;
import com.pelrilor.data.util.ProgressHelper;
import com.pelrilor.requestmanager.NoctRequestManager;

/**
 * Acts as a request listener so the registration request started in register() reports back to
 * this screen.
 */
public class RegisterActivity extends MingleBaseActivity implements NoctRequestManager.OnRequestFinishedListener
{
	EditText editTextRegDisplayName;
	EditText editTextRegEmail;
	EditText editTextRegPassword;
	EditText editTextRegRepeatPassword;
	Button btnRegister;
	Button btnOpenTerms;
	CheckBox cbAgreeWithTerms;
	
	/**
	 * Takes the name from the runtime class, so log lines carry the name of whichever class is
	 * actually running.
	 */
	private final String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.drawable.main_background);		
		getSupportActionBar().hide();
		// hideKeyboard runs here when the screen is created and runs again at the start of every
		// register() attempt.
		hideKeyboard();
	}
		
	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle resultData) {
		// Dismiss the progress dialog
		if (mRequestIds.contains(requestId))
			ProgressHelper.dismissProgressDialog(this);
		// The base class gets every result, including ones this screen did not start; only the
		// dialog dismissal above is filtered by id.
		super.onRequestFinished(requestId, resultCode, resultData);
	}

	@Override
	public void handleRequestData(Bundle payload) {
		AccountInfoResponse accountResponse = payload.getParcelable("com.pelrilor.accountInfo");
		// A status other than Ok or Error falls through both branches, so nothing visible happens
		// and the form stays open.
		if (accountResponse.ResponseStatus == ResponseStatus.Ok)
		{
			Intent data = new Intent();
			// The email and password are read from the fields, not from the response, so the
			// caller gets exactly what was typed.
			data.putExtra("com.noctoornus.extras.registerEmail", editTextRegEmail.getText().toString());
			data.putExtra("com.noctoornus.extras.loginPassword", editTextRegPassword.getText().toString());
			setResult(RESULT_OK, data);
			finish();
		} else if (accountResponse.ResponseStatus == ResponseStatus.Error)
		{
			// When the status is Error, ErrorCode must be non-null because equals is called on it;
			// each known code picks its own message string.
			if (accountResponse.ErrorCode.equals("E1001"))
			{
				ProgressHelper.showError(this, getString(R.string.error_already_registered));
			}
			else if (accountResponse.ErrorCode.equals("E1002"))
			{
				ProgressHelper.showError(this, getString(R.string.error_password_too_short));
			} else 
			{
				Log.e(TAG, "Unknown error recieved.");
				ProgressHelper.showError(this, getString(R.string.error_registration_failed));
			}
		}
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_register);
	}

	@Override
	protected void bindViews() {
		editTextRegDisplayName = (EditText) findViewById(R.id.editTextRegDisplayName);
		editTextRegEmail = (EditText) findViewById(R.id.editTextRegEmail);
		editTextRegPassword = (EditText) findViewById(R.id.editTextRegPassword);
		editTextRegRepeatPassword = (EditText) findViewById(R.id.editTextRegRepeatPassword);
		
		btnRegister = (Button) findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		
		
		btnOpenTerms = (Button) findViewById(R.id.btnOpenTerms);
		// When the device language is "hr", the button shows terms_2 in place of the layout's own
		// text.
		if (this.getResources().getConfiguration().locale.getLanguage().equals("hr"))
		{ 
			btnOpenTerms.setText(getString(R.string.terms_2));
		}
		btnOpenTerms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				Intent openTermsActivityIntent = new Intent(RegisterActivity.this, TermsOfUseActivity.class);
				startActivity(openTermsActivityIntent);
			}
		});
		
		cbAgreeWithTerms = (CheckBox) findViewById(R.id.cbAgreeWithTerms);
	}

	/**
	 * The checks stop at the first failure and show only that one message; for example, a password
	 * "abc" with repeat "abd" and an invalid email shows password_missmatch, because the match
	 * check comes before the email format check.
	 */
	private void register() {		
		hideKeyboard();
		
		String displayName = editTextRegDisplayName.getText().toString();
		String email = editTextRegEmail.getText().toString();
		String password = editTextRegPassword.getText().toString();
		String repeatPassword = editTextRegRepeatPassword.getText().toString();
		if (displayName.equals("")) {
			ProgressHelper.showError(this, getString(R.string.nickname_empty));
		} else if	(email.equals("")) {
			ProgressHelper.showError(this, getString(R.string.e_mail_empty));
		} else if (password.equals("")) {
			ProgressHelper.showError(this, getString(R.string.password_empty));
		} else if (repeatPassword.equals("")) {
			ProgressHelper.showError(this, getString(R.string.repeatpassword_empty));
		} else if (!password.equals(repeatPassword)) {
			ProgressHelper.showError(this, getString(R.string.password_missmatch));
		} else if (!EmailHelper.isValidEmail(email)) {
			ProgressHelper.showError(this, getString(R.string.invalid_email));
		} else if (!cbAgreeWithTerms.isChecked())
		{
			ProgressHelper.showError(this, getString(R.string.must_agree_with));
		} else {
			ProgressHelper.showProgressDialog(this, getString(R.string.activity_register_title), getString(R.string.please_wait));
			// The listener is added before the request is issued, so the result has somewhere to
			// arrive.
			mRequestManager.addOnRequestFinishedListener(this);
			// The returned id is stored so onRequestFinished can tell this request apart from
			// others.
			mRequestIds.add(mRequestManager.register(displayName, email, password));
		}
	}
}
