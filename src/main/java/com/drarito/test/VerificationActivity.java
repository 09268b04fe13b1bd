/*
 * Verifies the phone number stored under "contact" in the "mobileexam" preferences. sendCode asks
 * the server to send a code, and its reply arrives in processData1. verify checks that the typed
 * code has six digits and submits it, and its reply arrives in processData. A successful reply
 * stores "verified" = "active" and opens Listcategories. Both requests are skipped when there is
 * no connectivity or no stored contact, which reads as the default "no".
 */
package com.drarito.test;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drarito.test.interfaces.ProcessData;
import com.drarito.test.interfaces.ProcessData1;
import com.drarito.test.utility.GetFromServer;
import com.drarito.test.utility.GetFromServer1;
import com.drarito.test.utility.TransparentProgressDialog;

public class VerificationActivity extends ActionBarActivity implements ProcessData,ProcessData1{

	Controller aController;
	public TransparentProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_verification);
		TextView txtheading = (TextView) findViewById(R.id.login_icon);
		Typeface custom_font = Typeface.createFromAsset(getAssets(),
				"fonts/oswaldregular.ttf");
		txtheading.setTypeface(custom_font);
		// Pressing back while the progress dialog is up closes it and shows a toast.
		pd = new TransparentProgressDialog(this,
				R.drawable.ic_action_refresh);
		pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pd.dismiss();
					Toast.makeText(getApplicationContext(),
							"No Internet Connection", Toast.LENGTH_SHORT)
							.show();
					return true;
				}
				return false;
			}
		});
		aController = (Controller) getApplicationContext();
	}

	public void verify(View view) {
		boolean valid = true;
		EditText codeTxt = (EditText) findViewById(R.id.txtPhone);
		String code = codeTxt.getText().toString();
		// The code must be exactly six characters and parse as an int, so "012345" passes and
		// "12a456" fails.
		if ((codeTxt.length() == 6) && isInteger(code)) {
			codeTxt.setError(null);
		} else {
			codeTxt.setError("Invalid Pincode");
			valid = false;
		}
		if (valid) {
			if (!aController.isConnectingToInternet()) {
				Toast.makeText(this, "Internet connection not available",
						Toast.LENGTH_SHORT).show();
			} else {
				SharedPreferences prefs = getSharedPreferences("mobileexam",
						Context.MODE_PRIVATE);
				// The default "no" means no contact is saved; then no request is sent and the
				// progress dialog never appears.
				String contact = prefs.getString("contact", "no");
				if (!contact.equalsIgnoreCase("no")) {
					// Show ProgressDialog
					pd.show();
					String url = Controller.webpath
							+ "test/backend/repository/UserAccount.php?action=verifyMobile&contact="
							+ contact + "&code=" + code;

					// Replace blank spaces in url with %20
					url = url.replace(" ", "%20");

					// Post URL and parameters to web server
					new GetFromServer(this).execute(url);
				}
			}
		}
	}
	public void sendCode(View view) {
			if (!aController.isConnectingToInternet()) {
				Toast.makeText(this, "Internet connection not available",
						Toast.LENGTH_SHORT).show();
			} else {
				SharedPreferences prefs = getSharedPreferences("mobileexam",
						Context.MODE_PRIVATE);
				String contact = prefs.getString("contact", "no");
				if (!contact.equalsIgnoreCase("no")) {
					// Show ProgressDialog
					pd.show();
					String url = Controller.webpath
							+ "test/backend/repository/UserAccount.php?action=getVerificationCode&contact="
							+ contact;

					// Replace blank spaces in url with %20
					url = url.replace(" ", "%20");

					// Post URL and parameters to web server
					new GetFromServer1(this).execute(url);
				}
			}
	}
	/**
	 * Returns true only when parseInt succeeds; a null string returns false instead of throwing.
	 */
	private boolean isInteger(String s) {
		boolean response = false;
		try {
			Integer.parseInt(s);
			response = true;
		} catch (NumberFormatException e) {
			response = false;
		} catch (NullPointerException e) {
			response = false;
		}
		return response;
	}
	@Override
	public void processData(String data) {
		// Close Progress Dialog
		pd.dismiss();
		// The literal text "null" means the code was rejected; any other reply counts as success.
		if (data.trim().equalsIgnoreCase("null")) {
			Toast.makeText(VerificationActivity.this,
					"Invalid code!", Toast.LENGTH_SHORT).show();
		} else {
			SharedPreferences prefs = getSharedPreferences("mobileexam",
					Context.MODE_PRIVATE);
			// commit writes synchronously, so the flag is saved before Listcategories starts.
			prefs.edit().putString("verified", "active").commit();
			Intent intent = new Intent(this, Listcategories.class);
			startActivity(intent);

		}
	}
	@Override
	public void processData1(String data) {
		// Close Progress Dialog
		pd.dismiss();
		// Here "null" means the server could not send a code; any other reply means one was sent.
		if (data.trim().equalsIgnoreCase("null")) {
			Toast.makeText(VerificationActivity.this,
					"Please try again!", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(VerificationActivity.this,
					"Verification code sent on your register mobile number!", Toast.LENGTH_SHORT).show();
		}
	}
}
