/*
 * Tests the MainScreen splash without the portal. It must show the version, then open LoginScreen
 * when no account is stored or Listcategories when a verified account is stored, and it must open
 * nothing if it is left before its delay ends.
 */
package com.drarito.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Intent splash() throws Exception {
		MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
		assertEquals("Version 1.0(1)", ((TextView) screen.findViewById(R.id.versioninfo)).getText().toString());
		// Waits in real time longer than the splash's delay, then idles the main looper so the
		// delayed start runs.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void splashOpensLoginWithoutAccountAndHomeWhenVerified() throws Exception {
		assertEquals(LoginScreen.class.getName(), splash().getComponent().getClassName());
		// A stored name with verified set to "active" sends the splash to the home screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("mobileexam", 0).edit()
				.putString("name", "A").putString("verified", "active").commit();
		assertEquals(Listcategories.class.getName(), splash().getComponent().getClassName());
	}

	@Test
	public void splashLeftWithinThreeSecondsOpensNothing() throws Exception {
		ActivityController<MainScreen> c = Robolectric.buildActivity(MainScreen.class).setup();
		// Pausing and stopping before the delay ends cancels the start. Starting and resuming
		// again restarts the wait, after which the splash opens LoginScreen and finishes itself.
		c.pause().stop();
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		c.start().resume();
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginScreen.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(c.get().isFinishing());
	}
}
