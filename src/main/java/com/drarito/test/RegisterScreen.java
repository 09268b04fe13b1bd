/*
 * Runs the sign-up form. register checks each field against a pattern, builds a GET url from the
 * values, and send hands it to GetFromServer behind a spinning dialog. The reply comes back to
 * processData, which either opens the login screen or shows the reply. onCreate must run first,
 * since it sets pd, aController and android_id, which send and the url use. ResetScreen reuses the
 * same onCreate, check, send and processData, overriding only layout() and done() and adding its
 * own action.
 */
package com.drarito.test;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drarito.test.interfaces.ProcessData;
import com.drarito.test.utility.GetFromServer;
import com.drarito.test.utility.TransparentProgressDialog;

import java.util.regex.Pattern;

public class RegisterScreen extends ActionBarActivity implements ProcessData {

	/**
	 * Shown from the moment a request is sent until processData or the back key dismisses it; the
	 * tests read it to see that no request started.
	 */
	public TransparentProgressDialog pd;
	Controller aController;
	/**
	 * Read once in onCreate and appended to every request url, so the server can tell which device
	 * sent it.
	 */
	String android_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		// A subclass's layout() is used here, so each layout must hold an R.id.login_icon view, or
		// the next lines fail on null.
		setContentView(layout());

		TextView txtheading = (TextView) findViewById(R.id.login_icon);
		Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/oswaldregular.ttf");
		txtheading.setTypeface(custom_font);

		pd = new TransparentProgressDialog(this, R.drawable.ic_action_refresh);
		// The dialog is made non-cancelable, so the back key would otherwise do nothing; returning
		// true consumes it after dismissing.
		pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pd.dismiss();
					Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
					return true;
				}
				return false;
			}
		});

		// The cast only holds when the app's Application class is Controller.
		aController = (Controller) getApplicationContext();
		android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public void register(View v) {
		// All five checks run before the null test, so every bad field shows its error at once,
		// not only the first one.
		String name = check(R.id.txtName, ".+", "Enter your name");
		String email = check(R.id.txtEmail, "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", "Invalid Email");
		String phone = check(R.id.txtPhone, "^[0-9]{10}$", "Invalid Mobile no");
		String pincode = check(R.id.txtPincode, "^[0-9]+$", "Invalid Pincode");
		String password = check(R.id.txtPassword, ".+", "Enter your password");
		if (name == null || email == null || phone == null || pincode == null || password == null)
			return;
		// Phone and pincode can only be digits after their checks, so they go unencoded; the other
		// values are encoded, so a password like s&cret is sent as s%26cret and its & does not
		// start a new parameter.
		send(Controller.webpath + "test/backend/repository/UserAccount.php?action=registerUser&name=" + Uri.encode(name)
				+ "&email=" + Uri.encode(email) + "&contact=" + phone + "&pincode=" + pincode + "&password=" + Uri.encode(password)
				+ "&android_id=" + android_id);
	}

	int layout() {
		return R.layout.activity_register_screen;
	}

	// What a successful reply is told
	String done() {
		return "Registered! Please login.";
	}

	void send(String url) {
		// Offline, only a toast is shown: no dialog and no request.
		if (!aController.isConnectingToInternet()) {
			Toast.makeText(this, "Internet connection not available", Toast.LENGTH_SHORT).show();
		} else {
			pd.show();
			// Catches spaces left in the parts that are not encoded, such as the base path or the
			// device id.
			url = url.replace(" ", "%20");
			// A new task per call, because an AsyncTask instance can be executed only once.
			new GetFromServer(this).execute(url);
		}
	}

	// The field's text where it matches, else null with the field's error set
	String check(int id, String pattern, String error) {
		EditText field = (EditText) findViewById(id);
		// Trimmed before matching, so " 9000000001 " passes the ten-digit check and is sent
		// without the spaces.
		String text = field.getText().toString().trim();
		// Pattern.matches needs the whole text to match, so ".+" rejects a field that is empty
		// after trimming.
		if (Pattern.matches(pattern, text)) {
			// Clears an error left over from an earlier attempt.
			field.setError(null);
			return text;
		}
		field.setError(error);
		return null;
	}

	@Override
	public void processData(String result) {
		pd.dismiss();
		// Only a reply of "success", in any case and with surrounding whitespace ignored, counts
		// as done; any other body, including "null" from a failed request, is shown to the user as
		// it is.
		if (result.trim().equalsIgnoreCase("success")) {
			Toast.makeText(this, done(), Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, LoginScreen.class));
		} else {
			Toast.makeText(this, result.trim(), Toast.LENGTH_LONG).show();
		}
	}
}
