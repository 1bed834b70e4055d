/*
 * Robolectric tests that drive the login, registration, social sign-in and logout screens with
 * clicks and typed text, against a backend started by Host.begin. Each test opens a screen, uses
 * Host.follow to get the activity it started, and runs queued service work with Host.runServices.
 * Only then does it check what MemoryProvider, shared preferences and toasts hold. Results of
 * child screens are handed back explicitly through back, which feeds the child's result code and
 * intent into the parent.
 */
package com.pelrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;
import com.pelrilor.activities.LoginActivity;
import com.pelrilor.activities.MainActivity;
import com.pelrilor.activities.RegisterActivity;
import com.pelrilor.activities.TwitterRegisterActivity;
import com.pelrilor.provider.MemoryProvider;
import com.pelrilor.workers.RegisterByTwitterWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import signin.SignInActivity;

/** Start and account, JOBS.md 1-6: each tried from the launcher as a new user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AccountTest {

	/**
	 * Session state is read through the shared MemoryProvider instance, and resetInstance replaces
	 * that instance.
	 */
	private static MemoryProvider memory() {
		return MemoryProvider.getInstance();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The screen that the parent started for a result has finished: its result goes back to the parent. */
	private static void back(Activity parent, Activity child) throws Exception {
		// The child must already be finishing. Its result is delivered to the parent against the
		// child's own start intent, and any service work the parent starts in reply is run at
		// once.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		Host.runServices();
	}

	/** Signs in at the provider stand-in that the login screen opens with the given button. */
	private static void signIn(LoginActivity login, int button, String token, String secret) throws Exception {
		// The button opens SignInActivity; the token and secret typed there, followed by a click
		// on sign in, produce the result that login then receives.
		login.findViewById(button).performClick();
		Activity provider = Host.follow(login);
		assertTrue(provider instanceof SignInActivity);
		type(provider, SignInActivity.ID_ACCOUNT, token);
		type(provider, SignInActivity.ID_SECRET, secret);
		provider.findViewById(SignInActivity.ID_SIGN_IN).performClick();
		back(login, provider);
	}

	@Test
	public void storedSessionRefreshesTheTokenAndOpensMain() throws Exception {
		Host.begin();
		Host.login("guest@pelrilor.example", "guest123");
		String oldToken = memory().getMingleToken();
		// Only what was persisted remains, so the next LoginActivity has to rebuild the session
		// from storage; the token differing from oldToken shows that it was refreshed.
		MemoryProvider.resetInstance(); // the app starts again with the stored session only

		LoginActivity login = Host.open(LoginActivity.class, null);
		assertTrue(Host.follow(login) instanceof MainActivity);
		assertNotEquals(oldToken, memory().getMingleToken());
		assertEquals("Ana Kovač", memory().getPerson().DisplayName);
	}

	@Test
	public void refusedStoredSessionShowsTheForm() throws Exception {
		Backend backend = Host.begin();
		Host.login("guest@pelrilor.example", "guest123");
		backend.reset(); // the server no longer knows the stored token

		LoginActivity login = Host.open(LoginActivity.class, null);
		// A null from follow means login started no other screen and stays on its form.
		assertNull(Host.follow(login));
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginForm).getVisibility());
	}

	@Test
	public void emailLoginOpensMain() throws Exception {
		Host.begin();
		Activity main = Host.login("guest@pelrilor.example", "guest123");
		assertTrue(String.valueOf(main), main instanceof MainActivity);
		assertEquals("11111111-0000-4000-8000-000000000002", memory().getUserId());
		// Every stored preference value is checked for the plain password, not just one key.
		assertFalse("the password is kept nowhere", main.getSharedPreferences("main_pref_file", 0).getAll().containsValue("guest123"));

		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0, false); // the Profile tab shows who is logged in
		// Lets the Profile tab's requests complete before the screenshot is taken.
		Host.runServices();
		System.out.println("Screenshot: " + Host.screenshot(main, "main").getAbsolutePath());
	}

	@Test
	public void loginFormErrorsKeepTheForm() throws Exception {
		Host.begin();
		LoginActivity login = Host.open(LoginActivity.class, null);
		login.findViewById(R.id.btnLogin).performClick();
		// The e-mail is checked before the password, and neither empty case starts a service.
		assertEquals("Please enter your e-mail address.", ShadowToast.getTextOfLatestToast());
		type(login, R.id.editTextLoginEmail, "guest@pelrilor.example");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("Please enter your password.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login.getApplication()).peekNextStartedService());

		// Only a complete form reaches the server. Its refusal keeps the user logged out and on
		// the login screen.
		type(login, R.id.editTextLoginPassword, "wrong-password");
		login.findViewById(R.id.btnLogin).performClick();
		Host.runServices();
		assertEquals("Wrong e-mail or password.", ShadowToast.getTextOfLatestToast());
		assertNull(Host.follow(login));
		assertFalse(memory().isUserLoggedIn());
	}

	/**
	 * Fills a form that passes every check, so a test can break one field at a time.
	 */
	private static RegisterActivity openRegister(LoginActivity login) throws Exception {
		login.findViewById(R.id.btnOpenRegister).performClick();
		RegisterActivity register = (RegisterActivity) Host.follow(login);
		type(register, R.id.editTextRegDisplayName, "Nina");
		type(register, R.id.editTextRegEmail, "nina@pelrilor.example");
		type(register, R.id.editTextRegPassword, "nina1234");
		type(register, R.id.editTextRegRepeatPassword, "nina1234");
		((CheckBox) register.findViewById(R.id.cbAgreeWithTerms)).setChecked(true);
		return register;
	}

	@Test
	public void registerComesBackLoggedIn() throws Exception {
		Host.begin();
		LoginActivity login = Host.open(LoginActivity.class, null);
		RegisterActivity register = openRegister(login);
		register.findViewById(R.id.btnRegister).performClick();
		Host.runServices();
		// Register returns to login, which then opens main with the new person already stored.
		back(login, register);

		assertTrue(Host.follow(login) instanceof MainActivity);
		assertEquals("Nina", memory().getPerson().DisplayName);
		assertEquals("nina@pelrilor.example", memory().getPerson().Email);
	}

	/** Sends the form, expects the message and the form still usable (no progress dialog left). */
	private static void refused(RegisterActivity register, String message) throws Exception {
		register.findViewById(R.id.btnRegister).performClick();
		Host.runServices();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		// Finding no fragment under the dialogProgress tag shows that the error path removed the
		// progress dialog.
		assertNull(register.getSupportFragmentManager().findFragmentByTag("dialogProgress"));
		assertFalse(register.isFinishing());
	}

	@Test
	public void registerChecksAndServerErrors() throws Exception {
		// The cases run in order on one screen, and each one restores the field it broke, so every
		// refusal must leave the form usable for the next case.
		Host.begin();
		RegisterActivity register = openRegister(Host.open(LoginActivity.class, null));
		type(register, R.id.editTextRegRepeatPassword, "nina12345");
		refused(register, "The passwords do not match.");
		type(register, R.id.editTextRegRepeatPassword, "nina1234");
		((CheckBox) register.findViewById(R.id.cbAgreeWithTerms)).setChecked(false);
		refused(register, "You must agree with the terms of use.");
		((CheckBox) register.findViewById(R.id.cbAgreeWithTerms)).setChecked(true);

		// This e-mail belongs to the existing account that the other tests log in with.
		type(register, R.id.editTextRegEmail, "guest@pelrilor.example");
		refused(register, "This e-mail address is already registered.");
		type(register, R.id.editTextRegEmail, "nina@pelrilor.example");
		type(register, R.id.editTextRegPassword, "nina");
		type(register, R.id.editTextRegRepeatPassword, "nina");
		refused(register, "The password is too short.");
		System.out.println("Screenshot: " + Host.screenshot(register, "register").getAbsolutePath());
	}

	@Test
	public void facebookLoginLinksTheAccount() throws Exception {
		Host.begin();
		LoginActivity login = Host.open(LoginActivity.class, null);
		// Only a token is typed for the Facebook sign-in; the secret stays empty.
		signIn(login, R.id.btnLoginFacebook, "fb-token-ana", "");

		assertTrue(Host.follow(login) instanceof MainActivity);
		assertEquals("Ana Kovač", memory().getPerson().DisplayName);
		assertTrue(memory().isLinkedWithFb());
		assertEquals("fb-token-ana", memory().getFacebookToken());
	}

	@Test
	public void unregisteredTwitterAccountRegistersByEmail() throws Exception {
		Host.begin();
		LoginActivity login = Host.open(LoginActivity.class, null);
		signIn(login, R.id.btnLoginTwitter, "tw-token-nina", "tw-secret-nina");

		// The screen is built here instead of followed, so that the controller can recreate it
		// while the request is running.
		ActivityController<TwitterRegisterActivity> screen = Robolectric.buildActivity(TwitterRegisterActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().visible();
		Activity register = screen.get();
		// The token and secret from the sign-in reach the register screen as intent extras.
		assertEquals("tw-token-nina", register.getIntent().getStringExtra("oauth_token"));
		assertEquals("tw-secret-nina", register.getIntent().getStringExtra("oauth_token_secret"));
		type(register, R.id.editTextRegEmail, "nina@pelrilor.example");
		System.out.println("Screenshot: " + Host.screenshot(register, "register-twitter").getAbsolutePath());
		register.findViewById(R.id.btnRegister).performClick();
		// the screen turns while the request runs: the new one takes the answer
		register = screen.recreate().get();
		Host.runServices();
		back(login, register);

		assertTrue(Host.follow(login) instanceof MainActivity);
		assertEquals("nina@pelrilor.example", memory().getPerson().Email);
		assertTrue(memory().isTwitterLoggedIn());
	}

	/** The Twitter account was registered meanwhile, from another device: the screen says so and closes. */
	@Test
	public void twitterRegisterRefusedSaysSo() throws Exception {
		Host.begin();
		LoginActivity login = Host.open(LoginActivity.class, null);
		signIn(login, R.id.btnLoginTwitter, "tw-token-nina", "tw-secret-nina");
		Activity register = Host.follow(login);
		// The same Twitter token is registered directly through the worker first, so the screen's
		// own request meets an account that already exists.
		RegisterByTwitterWorker.start("nina@elsewhere.example", "tw-token-nina", "tw-secret-nina");
		type(register, R.id.editTextRegEmail, "nina@pelrilor.example");
		register.findViewById(R.id.btnRegister).performClick();
		Host.runServices();
		assertEquals(register.getString(R.string.error_registration_failed), ShadowToast.getTextOfLatestToast());
		// On this refusal the screen closes instead of keeping the form.
		assertTrue(register.isFinishing());
	}

	@Test
	public void logoutClearsTheSessionAndShowsLogin() throws Exception {
		Host.begin();
		MainActivity main = (MainActivity) Host.login("guest@pelrilor.example", "guest123");
		// Push registration has to be on while logged in, so that the check after logout shows a
		// change.
		assertTrue(GCMRegistrar.isRegistered(main));

		shadowOf(main).clickMenuItem(R.id.menu_logout);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Host.runServices();

		assertFalse(GCMRegistrar.isRegistered(main));
		assertFalse(memory().isUserLoggedIn());
		assertNull(memory().getMingleToken());
		assertNull(memory().getPerson());
		// Logout empties main_pref_file completely, not just the session keys.
		assertTrue(main.getSharedPreferences("main_pref_file", 0).getAll().isEmpty());
		assertTrue(main.isFinishing());
		Activity login = Host.follow(main);
		assertTrue(login instanceof LoginActivity);
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginForm).getVisibility());
	}
}
