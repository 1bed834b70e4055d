/*
 * Makes Environment.getDataDirectory return a directory D whose D/data/PACKAGE is a symbolic link
 * to Robolectric's real app data directory, so paths built from it reach the app's files.
 */
package com.pelrilor;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's data directory. On the device an app's own files are under /data/data/PACKAGE, which
 * SettingsActivity's database export reads; Robolectric keeps them in a temporary directory, so this
 * gives a data directory whose data/PACKAGE is that directory.
 */
@Implements(Environment.class)
public class HostEnvironment extends ShadowEnvironment {

	@Implementation
	protected static File getDataDirectory() throws Exception {
		// Example: with dataDir /tmp/r/app, data is /tmp/r/data and the link is
		// /tmp/r/data/data/PACKAGE, pointing at /tmp/r/app.
		File app = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
		File data = new File(app.getParentFile(), "data");
		File link = new File(data, "data/" + RuntimeEnvironment.getApplication().getPackageName());
		// createSymbolicLink throws if the path exists, so the link is made once and reused by
		// later calls.
		if (!link.exists()) {
			link.getParentFile().mkdirs();
			Files.createSymbolicLink(link.toPath(), app.toPath());
		}
		return data;
	}
}
