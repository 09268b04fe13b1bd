package com.drarito.test;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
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

/** Binds the account to this device, so that it may log in from here. */
public class ResetScreen extends ActionBarActivity implements ProcessData {

	public static TransparentProgressDialog pd;
	Controller aController;
	String android_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_reset_screen);

		TextView txtheading = (TextView) findViewById(R.id.login_icon);
		Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/oswaldregular.ttf");
		txtheading.setTypeface(custom_font);

		pd = new TransparentProgressDialog(this, R.drawable.ic_action_refresh);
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

		aController = (Controller) getApplicationContext();
		android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public void reset(View v) {
		EditText mobile = (EditText) findViewById(R.id.txtPhone);
		EditText password = (EditText) findViewById(R.id.txtPassword);
		String phonetxt = mobile.getText().toString();
		String passtxt = password.getText().toString();
		boolean flag = true;
		if (phonetxt.matches("^[0-9]{10}$")) {
			mobile.setError(null);
		} else {
			flag = false;
			mobile.setError("Invalid Mobile no");
		}
		if (passtxt.length() > 0) {
			password.setError(null);
		} else {
			flag = false;
			password.setError("Enter your password");
		}
		if (flag) {
			if (!aController.isConnectingToInternet()) {
				Toast.makeText(this, "Internet connection not available", Toast.LENGTH_SHORT).show();
			} else {
				pd.show();
				String url = Controller.webpath + "test/backend/repository/UserAccount.php?action=resetDevice&contact="
						+ phonetxt + "&password=" + passtxt + "&android_id=" + android_id;
				url = url.replace(" ", "%20");
				new GetFromServer(this).execute(url);
			}
		}
	}

	@Override
	public void processData(String result) {
		pd.dismiss();
		if (result.trim().equalsIgnoreCase("success")) {
			Toast.makeText(this, "This device can now log in.", Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, LoginScreen.class));
		} else {
			Toast.makeText(this, result.trim(), Toast.LENGTH_LONG).show();
		}
	}
}
