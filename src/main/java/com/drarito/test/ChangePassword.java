/*
 * Collects the current and new password, checks that both are filled in and that a network is up,
 * then sends them with the stored email and the device's ANDROID_ID as query parameters to the
 * server's changeMobilePassword action through GetFromServer. The activity passes itself to
 * GetFromServer as the ProcessData receiver, and processData handles the response text. The
 * progress dialog pd is the state shared between the two steps: changePassword shows it before the
 * request, and processData or the Back key dismisses it.
 */
package com.drarito.test;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePassword extends ActionBarActivity implements ProcessData {

	EditText txtforgotemail;
	public TransparentProgressDialog pd;
	Controller aController;
	String android_id,currenttxt,newtxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_changepassword_screen);
		
		TextView txtheading=(TextView)findViewById(R.id.login_icon);
		Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/oswaldregular.ttf");
		txtheading.setTypeface(custom_font);
		
		pd=new TransparentProgressDialog(this,R.drawable.ic_action_refresh);
		// Back while the dialog is up closes it and shows a toast; returning true consumes the key
		// so the dialog's default handling does not also run, and other keys return false.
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

		// The cast needs the application object to be a Controller, otherwise it throws
		// ClassCastException here.
		aController = (Controller) getApplicationContext();
		 android_id = Settings.Secure.getString(getContentResolver(),
                 Settings.Secure.ANDROID_ID);
		
	}
	
	public void changePassword(View v)
	{
		boolean valid = true;
		
		EditText currentpass = (EditText) this.findViewById(R.id.txtcurrent);
		EditText newpass = (EditText) this.findViewById(R.id.txtnew);
	
		currenttxt = currentpass.getText().toString();
		newtxt = newpass.getText().toString();
		
		// Both fields are checked before returning, so both errors can appear at once;
		// setError(null) clears an error left from an earlier attempt.
		if(currenttxt.equals(""))
		{
			valid=false;
			currentpass.setError("Please enter current password.");
		}
		else
		{
			currentpass.setError(null);
		}
		
		if(newtxt.equals(""))
		{
			valid=false;
			newpass.setError("Please enter new password.");
		}
		else
		{
			newpass.setError(null);	
		}
			if (valid)
			{
				// Check if Internet present
				if (!aController.isConnectingToInternet()) {
					// Internet Connection is not present
					// Ask user to connect to Internet
					Toast.makeText(ChangePassword.this,
							"Internet connection not available", Toast.LENGTH_SHORT)
							.show();
				}

				else
				{
					// The email comes from the "mobileexam" preferences, where "no" is the default
					// for a missing entry; with no stored email nothing is sent and no message
					// appears.
					SharedPreferences sharedpreferences = this.getSharedPreferences("mobileexam",
				            Context.MODE_PRIVATE);
					String email = sharedpreferences.getString("email", "no");
					
					if(!email.equalsIgnoreCase("no"))
					{
							pd.show();
							// Each user value goes through encode, so a password like "a&b"
							// becomes "a%26b" and cannot break into a new query parameter.
							String url = Controller.webpath
							+ ("test/backend/repository/UserAccount.php?action=changeMobilePassword&email="+ encode(email) +"&current="+ encode(currenttxt) + "&new="+ encode(newtxt) +"&android_id=" + android_id);
		
							
							// URLEncoder already turns spaces into "+", so this replacement only
							// affects spaces in the parts that were not encoded.
							url = url.replace(" ", "%20");
		
							new GetFromServer(this).execute(url);
			
					}
					
				 }
			
				
			}
		
		
	}
	
	// Escapes a value for use as a URL query parameter
	private static String encode(String value) {
		// Falls back to the raw value if the UTF-8 charset is rejected, which Java platforms
		// always support.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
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
		// The server reports failure as the literal text "null", compared after trimming and
		// ignoring case; any other body counts as success.
		if(result.trim().equalsIgnoreCase("null"))
		{
			Toast.makeText(this, "Invalid details!", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(this, "Password changed successfully!", Toast.LENGTH_LONG).show();
			// Listcategories is started without finishing this screen, so Back returns here.
			Intent in=new Intent(this, Listcategories.class);
			startActivity(in);
		}
	}
}
