package com.pelrilor;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelrilor.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AccountTest {

	@Test
	public void emailLoginOpensMain() throws Exception {
		Host.begin();
		Activity main = Host.login("guest@pelrilor.example", "guest123");
		assertTrue(String.valueOf(main), main instanceof MainActivity);
		Host.runServices();
		System.out.println("Screenshot: " + Host.screenshot(main, "main").getAbsolutePath());
	}
}
