/*
 * Drives the app under Robolectric the way a device would. begin resets the backend and the app's
 * static singletons. open builds and shows an activity. runServices then executes each recorded
 * service intent in its real Service class while pumping the main looper. follow and login chain
 * these, so a test walks from screen to screen, and deliverPushes turns pushes queued by the
 * backend into RECEIVE broadcasts. begin must come first in each test, because static fields
 * outlive a single test in the same JVM.
 */
package com.pelrilor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;
import com.pelrilor.activities.LoginActivity;

import com.pelrilor.provider.MemoryProvider;
import com.pelrilor.requestmanager.NoctRequestManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowService;

import backend.Backend;

/**
 * The host's part, as the device does it: Robolectric only records startService and
 * startActivity, so this runs each started service intent in its real service class and opens
 * each started activity.
 */
public final class Host {

	private Host() {}

	/** Starts the backend stand-in, reset to its seed, and drops the app's singletons of an earlier run. */
	public static Backend begin() throws Exception {
		Backend backend = Backend.start();
		backend.reset();
		// Clearing the private static field through reflection keeps this test's requests from
		// going through a manager left by an earlier test.
		Field manager = NoctRequestManager.class.getDeclaredField("sInstance");
		manager.setAccessible(true);
		manager.set(null, null);
		MemoryProvider.resetInstance();
		return backend;
	}

	/** Runs every started service until none is left, then delivers the results on the main thread. */
	public static void runServices() throws Exception {
		Intent intent;
		// getNextStartedService removes the intent it returns, so the loop ends once the queue is
		// empty. Services started while another one runs are picked up by the same loop.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// The class comes from the intent's explicit component. An intent without one would
			// make getComponent return null and throw here.
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			// Calls onCreate and then onStartCommand with flags 0 and startId 1. The service may
			// finish later, hence the wait below.
			ShadowService service = shadowOf(Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
			// Waits at most 30 seconds of wall time for stopSelf. After that the loop moves on
			// without failing.
			long end = System.currentTimeMillis() + 30000;
			while (!service.isStoppedBySelf() && System.currentTimeMillis() < end) {
				// Runs main-looper tasks that the service posted, so work waiting on them can
				// progress; the short sleep gives other threads time.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(5);
			}
			// One more idle delivers results posted just before the service stopped itself.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Opens an activity as the launcher or a startActivity would, and runs what it starts. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		// setup runs create, start, postCreate and resume, and visible attaches the window so
		// views are measured. runServices then completes whatever those callbacks started.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
		runServices();
		return controller.get();
	}

	/** Opens the activity that the given one started last, as the device would. */
	public static Activity follow(Activity from) throws Exception {
		// Removes the recorded intent, so a second call for the same start returns null.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			return null;
		return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** Logs in from the launcher with e-mail and password, as a user would, and returns the next screen. */
	public static Activity login(String email, String password) throws Exception {
		// A null intent opens the screen as the launcher would, with no extras.
		LoginActivity login = open(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.editTextLoginEmail)).setText(email);
		((EditText) login.findViewById(R.id.editTextLoginPassword)).setText(password);
		// The click only records a service start. runServices performs the login, and follow opens
		// the screen the login started, or returns null if it started none.
		login.findViewById(R.id.btnLogin).performClick();
		runServices();
		return follow(login);
	}

	/**
	 * Delivers the push messages that the backend queued for this device, as Google's push service
	 * would: each as a RECEIVE broadcast to the app with its "type" and "id", then runs what they start.
	 */
	public static void deliverPushes(Backend backend) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Each push is a pair, with type at index 0 and id at index 1, for this device's
		// registration id.
		for (String[] push : backend.drainPushes(GCMRegistrar.getRegistrationId(app))) {
			Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
			// setPackage limits delivery to this app's receivers.
			intent.setPackage(app.getPackageName());
			intent.putExtra("type", push[0]);
			intent.putExtra("id", push[1]);
			app.sendBroadcast(intent);
		}
		// Receivers run on the main looper first, so the services they start are queued before
		// runServices looks.
		shadowOf(Looper.getMainLooper()).idle();
		runServices();
	}

	/** Draws the activity's window into target/screenshots/NAME.png and returns the file. */
	public static File screenshot(Activity activity, String name) throws Exception {
		// Idling first applies pending layout and drawing, so the decor view has its final size.
		shadowOf(Looper.getMainLooper()).idle();
		View view = activity.getWindow().getDecorView();
		// The bitmap takes the laid-out size. A zero width or height would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screenshots/" + name + ".png");
		// target/screenshots is resolved against the working directory and is created on first
		// use.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
