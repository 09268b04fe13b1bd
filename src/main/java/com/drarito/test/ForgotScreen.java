/*
 * Password recovery screen: it takes a phone number, requires exactly ten digits, checks
 * connectivity, shows the progress dialog and sends the number with the device's ANDROID_ID to the
 * server's forgotPassword action through GetFromServer. The activity passes itself as the
 * ProcessData receiver. processData dismisses the dialog and then either reports that no matching
 * account exists or opens LoginScreen.
 */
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgotScreen extends ActionBarActivity implements ProcessData {

	EditText txtforgotemail;
	public TransparentProgressDialog pd;
	Controller aController;
	String android_id,phonetxt,passtxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_forgot_screen);
		
		TextView txtheading=(TextView)findViewById(R.id.login_icon);
		Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/oswaldregular.ttf");
		txtheading.setTypeface(custom_font);
		
		pd=new TransparentProgressDialog(this,R.drawable.ic_action_refresh);
		// Back while the dialog is up dismisses it and consumes the key; other keys pass through
		// because the listener returns false.
		pd.setOnKeyListener(new DialogInterface.OnKeyListener() 
		{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		pd.dismiss();
		Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
		return true;
		}
		else {
		return false; // pass on to be processed as normal
		}
		}
		});

		aController = (Controller) getApplicationContext();
		 android_id = Settings.Secure.getString(getContentResolver(),
                 Settings.Secure.ANDROID_ID);
		
	}
	
	public void forgot(View v)
	{
		boolean valid = true;
		EditText txtPhone = (EditText) this.findViewById(R.id.txtPhone);
		
		phonetxt = txtPhone.getText().toString();
		
		// Only exactly ten ASCII digits pass, so "98765 43210" and "+919876543210" are both
		// rejected.
		if (!isValidPhone(phonetxt))
		{
			valid=false;
			txtPhone.setError("Invalid Email");
		}
		else
		{
			txtPhone.setError(null);
			
		}

		if (valid)
		{
			// Check if Internet present
			if (!aController.isConnectingToInternet()) {
				// Internet Connection is not present
				// Ask user to connect to Internet
				Toast.makeText(ForgotScreen.this,
						"Internet connection not available", Toast.LENGTH_SHORT)
						.show();
			}

			else
			{
				pd.show();

						
				// The phone value has passed the ten-digit check, so it holds only digits and is
				// added to the URL without escaping.
				String url = Controller.webpath
						+ ("test/backend/repository/UserAccount.php?action=forgotPassword&contact="+ phonetxt + "&android_id=" + android_id);
	
						
						
						// This only affects spaces in the base path or the device id, since the
						// number cannot contain any.
						url = url.replace(" ", "%20");
	
						new GetFromServer(this).execute(url);
				
						}
				
				 }
		
	}
	
	/**
	 * The anchors make the whole string match, so "0123456789" passes and the nine-digit
	 * "123456789" fails.
	 */
	private boolean isValidPhone(String phone) {

		String PHONE_PATTERN = "^[0-9]{10}$";

		Pattern pattern = Pattern.compile(PHONE_PATTERN);
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();

	}
	
	/**
	 * Uses the same pattern as the one on the password change screen: a dotted local part, "@",
	 * domain labels and a final segment of two or more letters.
	 */
	private boolean isValidEmail(String email) {

		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
				+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();

	}

	@Override
	public void processData(String result) {
		pd.dismiss();
		// The literal "null" body, trimmed and compared ignoring case, means the server found no
		// account for the number.
		if(result.trim().equalsIgnoreCase("null"))
		{
			Toast.makeText(this, "Mobile not found!", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(this, "Check your mobile/email!", Toast.LENGTH_LONG).show();
			// LoginScreen is started on top of this screen, which stays on the back stack.
			Intent in=new Intent(this, LoginScreen.class);
			startActivity(in);
		}
	}
}
