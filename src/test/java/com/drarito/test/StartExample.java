package com.drarito.test;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start: the portal replacement on this machine, the app pointed at it, MainScreen
 * launched as the host launches it, and the screen that opens after the splash printed. An
 * example, not a test: the test command does not run it.
 */
public class StartExample extends PortalCase {

	@Test
	public void start() throws Exception {
		Activity splash = start(MainScreen.class);
		System.out.println("Splash:" + texts(splash.getWindow().getDecorView()));
		Intent next = awaitStarted(splash);
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		System.out.println("Opened " + screen.getClass().getSimpleName() + ":" + texts(screen.getWindow().getDecorView()));
	}

	// The texts and hints the screen shows
	static String texts(View v) {
		String s = "";
		if (v instanceof TextView && v.isShown()) {
			TextView t = (TextView) v;
			s = t.getText().length() > 0 ? " [" + t.getText() + "]" : t.getHint() != null ? " [" + t.getHint() + "]" : "";
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}
}
