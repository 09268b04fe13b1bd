/*
 * Base class for tests that need the portal. Before each test it starts a PortalServer on the stub
 * data, points Controller's static URLs at it and deletes the app's storage root; after each test
 * it stops the server and deletes that root again. Subclasses use the helpers to start screens,
 * enter text, click, read the "mobileexam" preferences, send GETs to the portal, register accounts
 * and store a login on the device.
 */
package com.drarito.test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.drarito.test.utility.BasePaths;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import portal.PortalServer;

/** Starts the portal replacement on this machine and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalCase {
	/**
	 * A new server is created for each test and stopped in stopPortal.
	 */
	protected PortalServer portal;

	@Before
	public void startPortal() throws Exception {
		portal = new PortalServer(new File("stubs/portal/data"));
		portal.start(0);
		// These statics must be set before any screen starts, because the screens build their
		// requests from them.
		Controller.webpath = portal.base();
		Controller.weburl = portal.base() + "test/api/mobile/";
		Controller.surl = portal.base() + "test/payment_success.php";
		Controller.furl = portal.base() + "test/failure_success.php";
		// Clears files left by an earlier test so that no test sees another's downloads.
		deleteRecursive(new File(BasePaths.base));
	}

	@After
	public void stopPortal() {
		portal.stop();
		deleteRecursive(new File(BasePaths.base));
	}

	/**
	 * Children are deleted first because a directory must be empty before it can be deleted.
	 * listFiles returns null for a plain or missing file, so the recursion ends there, and the
	 * result of delete is ignored.
	 */
	static void deleteRecursive(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleteRecursive(c);
		f.delete();
	}

	/** Idles the UI thread until the condition holds, while replies arrive on real threads. */
	static void await(Callable<Boolean> condition) throws Exception {
		// The deadline is ten seconds. Each round idles the main looper, checks the condition,
		// then sleeps 20 ms, and the condition is always checked at least once before the timeout
		// assertion.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits for the activity to start another screen, and returns its intent. */
	static Intent awaitStarted(final Activity activity) throws Exception {
		// A one-element array lets the anonymous class hand back the intent;
		// getNextStartedActivity consumes it, so it must be kept on the round that returns it.
		final Intent[] started = new Intent[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				return (started[0] = shadowOf(activity).getNextStartedActivity()) != null;
			}
		});
		return started[0];
	}

	static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent());
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setClass overrides the intent's component, so an intent taken from
		// getNextStartedActivity can be passed straight in.
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		ActivityController<T> c = Robolectric.buildActivity(screen, intent);
		return c.setup().get();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		// performClick returns true only if a click listener ran, so a view without a listener
		// fails the test.
		assertTrue(v.performClick());
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("mobileexam", 0);
	}

	/** A GET to the portal, as the app's own requests make it. */
	String get(String path) throws Exception {
		// Only spaces are encoded; other characters are sent as written. An empty reply yields "".
		InputStream in = new URL(portal.base() + path.replace(" ", "%20")).openStream();
		try {
			Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
			return s.hasNext() ? s.next() : "";
		} finally {
			in.close();
		}
	}

	/** Registers an account through the portal; verified, it is made active with the code sent. */
	void account(String contact, String password, boolean verified) throws Exception {
		get("test/backend/repository/UserAccount.php?action=registerUser&name=Student&email=" + contact
				+ "@mail.example&contact=" + contact + "&pincode=110001&password=" + password + "&android_id=null");
		// The verification code is taken from portal.lastSent once getVerificationCode has made
		// the portal send it.
		if (verified) {
			get("test/backend/repository/UserAccount.php?action=getVerificationCode&contact=" + contact);
			get("test/backend/repository/UserAccount.php?action=verifyMobile&contact=" + contact + "&code="
					+ portal.lastSent(contact));
		}
	}

	/** Stores the account on the device as a login does. */
	static void storeAccount(String contact, String flag) {
		// commit writes synchronously, so the values are in place before the next screen is
		// started.
		prefs().edit().putString("name", "Student").putString("email", contact + "@mail.example")
				.putString("contact", contact).putString("verified", flag).commit();
	}
}
