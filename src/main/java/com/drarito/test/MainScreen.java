/*
 * Splash screen that shows the app version and, three seconds after each resume, routes by the
 * "mobileexam" preferences. With no stored name it opens LoginScreen; a "verified" value of
 * "active" opens Listcategories, and anything else opens VerificationActivity. The splash then
 * finishes. onPause cancels the Timer, so leaving early stops the redirect.
 */
package com.drarito.test;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class MainScreen extends ActionBarActivity{
	Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		
		try {
		    PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
		    String currentVersionName = pInfo.versionName;
		    String currentVersionCode = pInfo.versionCode+"";
		    TextView txtversioninfo=(TextView)findViewById(R.id.versioninfo);
		    // For example, versionName "1.2" and versionCode 5 show "Version 1.2(5)".
		    txtversioninfo.setText("Version " + currentVersionName+"("+currentVersionCode+")");
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
			TextView txtheading=(TextView)findViewById(R.id.heading);
			TextView txtdesc=(TextView)findViewById(R.id.desc);
			Typeface custom_font=Typeface.createFromAsset(getAssets(),"fonts/oswaldregular.ttf");
			txtheading.setTypeface(custom_font);
			txtdesc.setTypeface(custom_font);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new Timer on each resume, since the one cancelled in onPause cannot schedule again.
		timer = new Timer();
		timer.schedule(
			new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread, not the UI thread.
					SharedPreferences prefs=getSharedPreferences("mobileexam",MODE_PRIVATE);
					String accountname=prefs.getString("name","no");
					if(!accountname.equalsIgnoreCase("no")){
						String verified=prefs.getString("verified","no");
						// Matched in any case; "new" or the default "no" go to verification.
						if(verified.equalsIgnoreCase("active")){
							Intent intent = new Intent(MainScreen.this, Listcategories.class);
							startActivity(intent);
						}else{
							Intent intent = new Intent(MainScreen.this, VerificationActivity.class);
							startActivity(intent);					
						}
					}else{
						Intent intent = new Intent(MainScreen.this, LoginScreen.class);
						startActivity(intent);					
					}
					// Finishing keeps back from returning to the splash.
					finish();
				}
				
				
			}, 3000);
		
	}		

	@Override
	protected void onPause() {
		super.onPause();
		timer.cancel();
	}

}
