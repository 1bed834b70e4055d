/*
 * Signs the user in and moves on to MainActivity. Each way in (stored session, e-mail, Facebook,
 * Twitter) records its kind in mLoginType and sends one request through sendRequest. The answer
 * arrives in handleRequestData, where mLoginType chooses which credentials MemoryProvider stores.
 * Facebook and Twitter tokens come back as SignInActivity results. A Twitter account the server
 * does not know yet goes through TwitterRegisterActivity, and then the same Twitter login is sent
 * again.
 */
package com.pelrilor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelrilor.R;
import com.pelrilor.data.base.ResponseErrors;
import com.pelrilor.data.base.ResponseHelper;
import com.pelrilor.data.base.ResponseStatus;
import com.pelrilor.data.user.responses.AccountInfoResponse;
import com.pelrilor.data.util.ProgressHelper;

import signin.SignInActivity;

/**
 * Launcher. A stored session is refreshed and goes straight on to MainActivity; otherwise the
 * form offers e-mail login, registration and the Facebook and Twitter sign-ins.
 */
public class LoginActivity extends MingleBaseActivity
{
	/**
	 * Request codes for startActivityForResult, matched only in onActivityResult.
	 */
	private static final int REQUEST_REGISTER = 1;
	private static final int REQUEST_FACEBOOK = 2;
	private static final int REQUEST_TWITTER = 3;
	private static final int REQUEST_TWITTER_REGISTER = 4;

	/**
	 * Records which login the pending request belongs to. These values are numbered separately
	 * from the request codes and are read in handleRequestData.
	 */
	private static final int LOGIN_REFRESH = 0;
	private static final int LOGIN_MINGLE = 1;
	private static final int LOGIN_FACEBOOK = 2;
	private static final int LOGIN_TWITTER = 3;

	private View loginForm;
	private EditText editTextLoginEmail;
	private EditText editTextLoginPassword;

	private int mLoginType;
	/**
	 * Credentials of the login in flight, kept until a successful answer so they can be stored
	 * then.
	 */
	private String mEmail;
	private String mPassword;
	private String mFacebookToken;
	private long mFacebookExpires;
	private String mTwitterToken;
	private String mTwitterSecret;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.drawable.main_background);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		hideKeyboard();

		if (mMemoryProvider.isUserLoggedIn())
		{
			// The form stays hidden while the stored session is refreshed.
			loginForm.setVisibility(View.GONE);
			mLoginType = LOGIN_REFRESH;
			// Sends the stored token to be exchanged; the answer is handled as LOGIN_REFRESH.
			sendRequest(mRequestManager.refreshAccessToken(mMemoryProvider.getMingleToken()));
		}
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void bindViews()
	{
		loginForm = findViewById(R.id.loginForm);
		editTextLoginEmail = (EditText) findViewById(R.id.editTextLoginEmail);
		editTextLoginPassword = (EditText) findViewById(R.id.editTextLoginPassword);

		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login(editTextLoginEmail.getText().toString(), editTextLoginPassword.getText().toString());
			}
		});

		findViewById(R.id.btnOpenRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), REQUEST_REGISTER);
			}
		});

		findViewById(R.id.btnLoginFacebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSignIn("facebook", REQUEST_FACEBOOK);
			}
		});

		findViewById(R.id.btnLoginTwitter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSignIn("twitter", REQUEST_TWITTER);
			}
		});
	}

	/**
	 * SignInActivity receives the provider name and on success returns a token, plus a secret for
	 * Twitter, to onActivityResult under the given code.
	 */
	private void startSignIn(String provider, int requestCode)
	{
		Intent signIn = new Intent(this, SignInActivity.class);
		signIn.putExtra("provider", provider);
		startActivityForResult(signIn, requestCode);
	}

	private void login(String email, String password)
	{
		hideKeyboard();
		// Only completely empty fields are refused; a field holding only spaces is sent as typed.
		if (email.equals("")) {
			ProgressHelper.showError(this, getString(R.string.e_mail_empty));
		} else if (password.equals("")) {
			ProgressHelper.showError(this, getString(R.string.password_empty));
		} else {
			mEmail = email;
			mPassword = password;
			mLoginType = LOGIN_MINGLE;
			sendRequest(mRequestManager.loginWithMingle(email, password));
		}
	}

	private void loginWithTwitter()
	{
		mLoginType = LOGIN_TWITTER;
		// Reuses the token and secret kept from the Twitter sign-in, so the retry after
		// registration needs no second sign-in.
		sendRequest(mRequestManager.loginWithTwitter(mTwitterToken, mTwitterSecret));
	}

	private void sendRequest(int requestId)
	{
		// Every login request passes through here: progress is shown, this activity listens for
		// finished requests, and the id joins mRequestIds.
		ProgressHelper.showProgress(this);
		mRequestManager.addOnRequestFinishedListener(this);
		mRequestIds.add(requestId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed sign-in or registration sends no request and leaves the form as it
		// is.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode)
		{
			case REQUEST_REGISTER:
				// RegisterActivity hands back what was registered; logging in with it stores the
				// new account.
				editTextLoginEmail.setText(data.getStringExtra("com.noctoornus.extras.registerEmail"));
				editTextLoginPassword.setText(data.getStringExtra("com.noctoornus.extras.loginPassword"));
				login(editTextLoginEmail.getText().toString(), editTextLoginPassword.getText().toString());
				break;
			case REQUEST_FACEBOOK:
				mFacebookToken = data.getStringExtra("token");
				// A missing expiry arrives as 0.
				mFacebookExpires = data.getLongExtra("expires", 0L);
				mLoginType = LOGIN_FACEBOOK;
				sendRequest(mRequestManager.loginWithFacebook(mFacebookToken));
				break;
			case REQUEST_TWITTER:
				mTwitterToken = data.getStringExtra("token");
				mTwitterSecret = data.getStringExtra("secret");
				loginWithTwitter();
				break;
			case REQUEST_TWITTER_REGISTER:
				// The Twitter account is registered now, so the same login is tried again.
				loginWithTwitter();
				break;
		}
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle resultData)
	{
		super.onRequestFinished(requestId, resultCode, resultData);
		// A failed refresh (or any failure) leaves the user on the form.
		if (!isFinishing())
			loginForm.setVisibility(View.VISIBLE);
	}

	@Override
	protected void handleRequestData(Bundle payload)
	{
		// A payload without an account answer is ignored.
		AccountInfoResponse response = payload.getParcelable("com.pelrilor.accountInfo");
		if (response == null)
			return;

		if (response.ResponseStatus == ResponseStatus.Ok)
		{
			switch (mLoginType)
			{
				case LOGIN_REFRESH:
					// handleResult stores no refresh result, so the new token is stored here.
					mMemoryProvider.storePerson(response.Person, response.NoctAccessToken,
							response.ImageBlobToken, response.PersonImageBlobToken);
					break;
				case LOGIN_MINGLE:
					mMemoryProvider.loginMingle(mEmail, mPassword);
					break;
				case LOGIN_FACEBOOK:
					mMemoryProvider.loginFacebook(mFacebookToken, mFacebookExpires);
					break;
				case LOGIN_TWITTER:
					mMemoryProvider.loginTwitter(mTwitterToken, mTwitterSecret);
					break;
			}
			// finish() takes the login screen off the back stack, so pressing back in MainActivity
			// does not return here.
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
		else if (mLoginType == LOGIN_TWITTER && ResponseErrors.ERROR_TWITTER_NOT_REGISTERED.equals(response.ErrorCode))
		{
			// Hands the Twitter token and secret over for registration; a RESULT_OK comes back as
			// REQUEST_TWITTER_REGISTER.
			Intent twitterRegister = new Intent(this, TwitterRegisterActivity.class);
			twitterRegister.putExtra("oauth_token", mTwitterToken);
			twitterRegister.putExtra("oauth_token_secret", mTwitterSecret);
			startActivityForResult(twitterRegister, REQUEST_TWITTER_REGISTER);
		}
		else if (ResponseErrors.ERROR_USER_BLOCKED.equals(response.ErrorCode))
		{
			// A blocked account goes to ResponseHelper.checkForError for every kind of login, the
			// refresh included.
			ResponseHelper.checkForError(this, response);
		}
		else if (mLoginType != LOGIN_REFRESH)
		{
			// A refused stored session just leaves the form; a refused login says so.
			ProgressHelper.showError(this, getString(R.string.login_failed));
		}
	}
}
