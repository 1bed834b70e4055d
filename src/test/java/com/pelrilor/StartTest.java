/*
 * Starts the app the way a device launcher would, under Robolectric on a 360x640dp screen with
 * native graphics. It then checks that the opened activity is the login screen with its email
 * field and login button visible, and prints where the screenshot went.
 */
package com.pelrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelrilor.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as the README runs it: the launcher from the manifest opens with a new install, and
 * a screenshot of it is written under target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest {

	@Test
	public void launcherShowsLoginForm() throws Exception {
		Host.begin();
		// Resolves the activity the manifest declares for MAIN/LAUNCHER; if none is declared this
		// is null and the next line fails with a NullPointerException.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.pelrilor");
		// Loading the class by name keeps the test tied to the manifest's choice rather than to
		// LoginActivity.
		Activity launcher = Host.open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);

		assertTrue(launcher instanceof LoginActivity);
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.editTextLoginEmail).getVisibility());
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.btnLogin).getVisibility());
		System.out.println("Screenshot: " + Host.screenshot(launcher, "start").getAbsolutePath());
	}
}
