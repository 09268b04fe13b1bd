package com.drarito.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;

import java.security.Permission;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, each from the screen that starts it, against the portal replacement. */
public class AccountTest extends PortalCase {

	/**
	 * Polls until the newest toast has this text; a toast shown and then replaced by another never
	 * matches.
	 */
	static void awaitToast(final String text) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Compares only the target class of the started screen.
	 */
	static void assertOpens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	/**
	 * Logs in from a fresh login screen and returns the intent of the screen it opens.
	 */
	private Intent login(String contact, String password) throws Exception {
		LoginScreen s = start(LoginScreen.class);
		type(s, R.id.txtPhone, contact);
		type(s, R.id.txtPassword, password);
		click(s, R.id.loginme);
		return awaitStarted(s);
	}

	@Test
	public void loginStoresTheAccountAndOpensByItsState() throws Exception {
		// An unverified account opens verification and stores the contact as "new".
		account("9000000001", "secret", false);
		assertOpens(VerificationActivity.class, login("9000000001", "secret"));
		assertEquals("9000000001", prefs().getString("contact", null));
		assertEquals("new", prefs().getString("verified", null));
		prefs().edit().clear().commit(); // a stored account would skip the login screen

		account("9000000002", "p%26ss%2Bw%23rd", true); // p&ss+w#rd
		assertOpens(Listcategories.class, login("9000000002", "p&ss+w#rd"));
		assertEquals("active", prefs().getString("verified", null));
		// The password itself is never kept in the preferences.
		assertFalse(prefs().contains("password"));
	}

	@Test
	public void loginRefusesAWrongPasswordAndChecksTheMobile() throws Exception {
		account("9000000001", "secret", true);
		LoginScreen s = start(LoginScreen.class);
		type(s, R.id.txtPhone, "9000000001");
		type(s, R.id.txtPassword, "wrong");
		click(s, R.id.loginme);
		awaitToast("Invalid login details!");

		// Nine digits fail the ten-digit check, so the field shows an error and no request starts.
		type(s, R.id.txtPhone, "90000");
		click(s, R.id.loginme);
		assertNotNull(((EditText) s.findViewById(R.id.txtPhone)).getError());
		assertFalse(s.pd.isShowing());
	}

	@Test
	public void registerMakesAnAccountThatLogsIn() throws Exception {
		LoginScreen login = start(LoginScreen.class);
		click(login, R.id.registerme);
		Intent i = shadowOf(login).getNextStartedActivity();
		assertOpens(RegisterScreen.class, i);
		RegisterScreen s = start(RegisterScreen.class, i);
		type(s, R.id.txtName, "New Student");
		type(s, R.id.txtEmail, "new@mail.example");
		type(s, R.id.txtPhone, "9000000003");
		type(s, R.id.txtPincode, "110001");
		type(s, R.id.txtPassword, "s&cret");
		click(s, R.id.register);
		// RegisterScreen opens the login screen only on a "success" reply.
		assertOpens(LoginScreen.class, awaitStarted(s));
		// A new account is not verified yet, so logging in goes to verification.
		assertOpens(VerificationActivity.class, login("9000000003", "s&cret"));

		// The form still holds the same values, so the second try hits the same mobile.
		click(s, R.id.register);
		awaitToast("Mobile already registered!");
	}

	@Test
	public void newDeviceLetsTheAccountLogInHere() throws Exception {
		account("9000000004", "s%26cret", true); // s&cret
		// The account now logs in from a device it is not bound to, which the portal refuses until
		// the reset.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "second-phone");
		LoginScreen login = start(LoginScreen.class);
		type(login, R.id.txtPhone, "9000000004");
		type(login, R.id.txtPassword, "s&cret");
		click(login, R.id.loginme);
		awaitToast("Invalid login details!");

		click(login, R.id.newDevice);
		ResetScreen s = start(ResetScreen.class, shadowOf(login).getNextStartedActivity());
		type(s, R.id.txtPhone, "9000000004");
		type(s, R.id.txtPassword, "s&cret");
		// Sends resetDevice with the new device id; success reopens the login screen.
		click(s, R.id.reset);
		assertOpens(LoginScreen.class, awaitStarted(s));
		assertOpens(Listcategories.class, login("9000000004", "s&cret"));
	}

	@Test
	public void forgotPasswordSendsItToAKnownMobile() throws Exception {
		account("9000000005", "secret", true);
		ForgotScreen s = start(ForgotScreen.class);
		type(s, R.id.txtPhone, "9000000006");
		click(s, R.id.forgot);
		awaitToast("Mobile not found!");

		type(s, R.id.txtPhone, "9000000005");
		click(s, R.id.forgot);
		assertOpens(LoginScreen.class, awaitStarted(s));
		assertEquals("Check your mobile/email!", ShadowToast.getTextOfLatestToast());
		// The portal records what it sent to each mobile; here it is the password.
		assertEquals("secret", portal.lastSent("9000000005"));
	}

	@Test
	public void verifyMobileWithTheCodeSent() throws Exception {
		account("9000000007", "secret", false);
		storeAccount("9000000007", "new");
		VerificationActivity s = start(VerificationActivity.class);
		// Five digits fail the code check locally.
		type(s, R.id.txtPhone, "12345");
		click(s, R.id.verify);
		assertNotNull(((EditText) s.findViewById(R.id.txtPhone)).getError());

		click(s, R.id.sendCode);
		awaitToast("Verification code sent on your register mobile number!");
		String code = portal.lastSent("9000000007");
		// Picks a code sure to differ from the one sent: "222222" if "111111" was sent, else
		// "111111".
		type(s, R.id.txtPhone, code.equals("111111") ? "222222" : "111111");
		click(s, R.id.verify);
		awaitToast("Invalid code!");

		type(s, R.id.txtPhone, code);
		click(s, R.id.verify);
		assertOpens(Listcategories.class, awaitStarted(s));
		assertEquals("active", prefs().getString("verified", null));
	}

	@Test
	public void verifyWithThePortalUnreachableLeavesTheAccountUnverified() throws Exception {
		storeAccount("9000000008", "new");
		VerificationActivity s = start(VerificationActivity.class);
		// With the portal down the request fails, and the screen treats that as a wrong code.
		portal.stop();
		type(s, R.id.txtPhone, "123456");
		click(s, R.id.verify);
		awaitToast("Invalid code!");
		assertEquals("new", prefs().getString("verified", null));
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void changePasswordFromTheMenu() throws Exception {
		account("9000000008", "secret", true);
		storeAccount("9000000008", "active");
		Listcategories home = start(Listcategories.class);
		shadowOf(home).clickMenuItem(R.id.action_changepassword);
		ChangePassword s = start(ChangePassword.class, shadowOf(home).getNextStartedActivity());
		// With both fields empty, the current-password field is flagged first.
		click(s, R.id.changePassword);
		assertNotNull(((EditText) s.findViewById(R.id.txtcurrent)).getError());

		type(s, R.id.txtcurrent, "wrong");
		type(s, R.id.txtnew, "better");
		click(s, R.id.changePassword);
		awaitToast("Invalid details!");

		type(s, R.id.txtcurrent, "secret");
		click(s, R.id.changePassword);
		assertOpens(Listcategories.class, awaitStarted(s));
		assertEquals("Password changed successfully!", ShadowToast.getTextOfLatestToast());
		String loginUser = "test/backend/repository/UserAccount.php?action=loginUser&contact=9000000008&android_id=null&password=";
		// Asks the portal directly: the old password now gets "null" and the new one gets the
		// account JSON.
		assertEquals("null", get(loginUser + "secret").trim());
		assertTrue(get(loginUser + "better").contains("\"contact\":\"9000000008\""));
	}

	@Test
	public void myAccountShowsTransactionsOrSendsBack() throws Exception {
		account("9000000009", "secret", true);
		storeAccount("9000000009", "active");
		Listcategories home = start(Listcategories.class);
		shadowOf(home).clickMenuItem(R.id.action_profile);
		Intent i = shadowOf(home).getNextStartedActivity();
		// The first start finds no transactions and returns home with a toast.
		MyAccount none = start(MyAccount.class, i);
		assertOpens(Listcategories.class, awaitStarted(none));
		assertEquals("You haven't purchase any test package.", ShadowToast.getTextOfLatestToast());

		portal.addTransaction("9000000009@mail.example", "Starter Pack", 5, "99");
		// The same intent again, now with one package holding 5 tests.
		final MyAccount s = start(MyAccount.class, i);
		final WebView page = (WebView) s.findViewById(R.id.webView1);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(page).getLastLoadDataWithBaseURL() != null;
			}
		});
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("Tests Remains - 5"));
		assertTrue(html.contains("Starter Pack"));
	}

	@Test
	public void logoutRemovesTheAccountAndEndsTheProcess() throws Exception {
		storeAccount("9000000010", "active");
		Activity list = start(Listcategories.class);
		// An array, so the anonymous manager can write the status the test reads.
		final int[] exitStatus = { -1 };
		// Allows every permission but stops System.exit by throwing, so the test process survives
		// and the status is still recorded.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			shadowOf(list).clickMenuItem(R.id.action_logout);
		} finally {
			// Removed in finally, so later tests run without it.
			System.setSecurityManager(null);
		}
		assertEquals(1, exitStatus[0]);
		assertNull(prefs().getString("name", null));
		assertNull(prefs().getString("contact", null));
	}
}
