/*
 * Signs a user in with a phone number and password. loginme checks both fields and connectivity,
 * shows pd, and sends a GET request through GetFromServer that carries the device's ANDROID_ID,
 * with this activity as the ProcessData callback. processData parses the JSON array reply, stores
 * the account fields in the "mobileexam" preferences and opens VerificationActivity or
 * Listcategories according to the returned flag. onCreate reads the same preferences and starts
 * Listcategories at once when a name is already stored.
 */
package com.drarito.test;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginScreen extends ActionBarActivity implements ProcessData{
	/**
	 * Shown by loginme while a request runs; hidden by processData or by the back key.
	 */
	public TransparentProgressDialog pd;
	Controller aController;
	EditText txtforgotemail;
	/**
	 * android_id is read once in onCreate and sent with every login request.
	 */
	String passtxt, mobiletxt,android_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_login_screen);
		TextView txtheading=(TextView)findViewById(R.id.login_icon);		
		Typeface custom_font=Typeface.createFromAsset(getAssets(),"fonts/oswaldregular.ttf");
		txtheading.setTypeface(custom_font);
				pd=new TransparentProgressDialog(this,R.drawable.ic_action_refresh);
		pd.setOnKeyListener(new DialogInterface.OnKeyListener(){
		  @Override
		  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		        // Dismiss the progress dialog on the back key
		        if (keyCode == KeyEvent.KEYCODE_BACK) {
		            pd.dismiss();
		            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
		            // Returning true consumes the back key, so it only closes the dialog and never
		            // reaches onBackPressed.
		            return true;
		        } else {
		            return false;
		        }
		  }
		  
		 });
		aController=(Controller)getApplicationContext();
		android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID); 
		
		SharedPreferences prefs=getSharedPreferences("mobileexam",MODE_PRIVATE);
		// The default "no" marks a missing account, so a stored name equal to "no" in any case
		// also counts as signed out.
		String accountname=prefs.getString("name","no");
		if(!accountname.equalsIgnoreCase("no")){
			Intent intent = new Intent(LoginScreen.this, Listcategories.class);
			startActivity(intent);
		}
	}
	@Override
	public void onBackPressed() {
	  finish();
	  // AppExit finishes again and sends the user to the home screen instead of an earlier screen
	  // of this task.
	  AppExit();
	}
	public void AppExit(){
	    this.finish(); 
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_HOME);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	}
	public void loginme(View view){ 	
			// Both fields are checked before deciding, so both errors can show at once; valid only
			// ever turns false.
			boolean valid = true;
			EditText mobile=(EditText)findViewById(R.id.txtPhone);
			EditText password=(EditText)findViewById(R.id.txtPassword);

			passtxt=password.getText().toString();
						
					if (isValidPassword(passtxt)) {
						password.setError(null);
					} else {
						valid=false;
						password.setError("Enter your password");
						
					}
					mobiletxt=mobile.getText().toString();
					// Exactly ten digits: "9876543210" passes, while "+919876543210" and "98765
					// 43210" fail.
					if (isValidPhone(mobiletxt)) {
						mobile.setError(null);
					} else {
						valid=false;
						mobile.setError("Invalid Mobile no");			
					}
					if(valid)
						{
							if(!aController.isConnectingToInternet())
							{
								Toast.makeText(this, "Internet connection not available", Toast.LENGTH_SHORT).show();
							}
							else
							{	
								pd.show();
								// Only the password is encoded; the phone needs no encoding
								// because it passed the ten-digit check.
								String url=Controller.webpath+"test/backend/repository/UserAccount.php?action=loginUser&contact="+mobiletxt+"&password="+Uri.encode(passtxt)+"&android_id="+android_id;
								url=url.replace(" ","%20");
								new GetFromServer(this).execute(url);
							}	
						}
			}
	
	public void registerme(View view){
		Intent intent = new Intent(LoginScreen.this, RegisterScreen.class);
		startActivity(intent);
		
	}
	//validation functions
	private boolean isValidEmail(String email) {
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
				+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern=Pattern.compile(EMAIL_PATTERN);
		Matcher matcher=pattern.matcher(email);
		return matcher.matches();
	}
	private boolean isValidPhone(String phone) {
		String PHONE_PATTERN  = "^[0-9]{10}$";
		Pattern pattern=Pattern.compile(PHONE_PATTERN);
		Matcher matcher=pattern.matcher(phone);
		return matcher.matches();
	}
	private boolean isValidPassword(String pass) {
		if (pass != null && pass.length() > 0) 
			return true;
		else 
			return false;
	}
	public void forgot(View view){
		Intent intent = new Intent(LoginScreen.this, ForgotScreen.class);
		startActivity(intent);
	}
	public void newDevice(View view){
		Intent intent = new Intent(LoginScreen.this, ResetScreen.class);
		startActivity(intent);
	}
	@Override
	public void processData(String data) {
		pd.dismiss();
		// A body of "null", ignoring case and surrounding whitespace, means the login was refused.
		if(data.trim().equalsIgnoreCase("null")){		
			Toast.makeText(this, "Invalid login details!", Toast.LENGTH_SHORT).show();
		}
		else
		{
			try
			{
				JSONArray jArray = new JSONArray(data);
				JSONObject json_data=null;
			  	// Each element writes the same keys, so with several objects the last one wins,
			  	// and json_data ends as that last one, which picks the next screen.
			  	for(int i=0;i<jArray.length();i++)
			  		{
				        json_data = jArray.getJSONObject(i);
					SharedPreferences prefs=getSharedPreferences("mobileexam", 0);
					
					prefs.edit().putString("name",json_data.getString("name"))
					.putString("email",json_data.getString("email"))
					.putString("contact",json_data.getString("contact"))
					.putString("pin",json_data.getString("pincode"))
					.putString("verified",json_data.getString("flag"))
					.putBoolean("reg_fee",Boolean.parseBoolean(json_data.getString("reg_fee")))
					.commit();	
					}
							
				// An empty array leaves json_data null, so this throws and the catch below shows
				// the error. A "new" flag opens verification; any other value opens the
				// categories.
				if(json_data.getString("flag").equals("new")){
					//new user				
					Intent intent = new Intent(this, VerificationActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(this, Listcategories.class);
					startActivity(intent);
				}
		    }
		  	catch(Exception e){
		  		// Missing keys or malformed JSON end here with the same message as a refused
		  		// login; values committed for earlier elements remain.
		  		Toast.makeText(this, "Invalid login details!", Toast.LENGTH_SHORT).show();
		  	}
		  	
		}
	}
}
