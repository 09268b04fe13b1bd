package com.drarito.test;

import android.net.Uri;
import android.view.View;

/** Binds the account to this device, so that it may log in from here. */
public class ResetScreen extends RegisterScreen {

	@Override
	int layout() {
		return R.layout.activity_reset_screen;
	}

	@Override
	String done() {
		return "This device can now log in.";
	}

	public void reset(View v) {
		String phone = check(R.id.txtPhone, "^[0-9]{10}$", "Invalid Mobile no");
		String password = check(R.id.txtPassword, ".+", "Enter your password");
		if (phone != null && password != null)
			send(Controller.webpath + "test/backend/repository/UserAccount.php?action=resetDevice&contact=" + phone
					+ "&password=" + Uri.encode(password) + "&android_id=" + android_id);
	}
}
