/*
 * Shows the signed-in account's purchases. onCreate reads the stored email and, when online, shows
 * pd and requests the account details through GetFromServer, with this activity as callback.
 * processData turns the JSON array reply into an HTML page with a welcome line, a test total and
 * one row per transaction, then loads it into the WebView. A "null" reply opens Listcategories
 * instead.
 */
package com.drarito.test;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import com.drarito.test.interfaces.GetThemeSetting;
import com.drarito.test.interfaces.ProcessData;
import com.drarito.test.utility.GetFromServer;
import com.drarito.test.utility.TransparentProgressDialog;
import com.drarito.test.utility.TypefaceSpan;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAccount extends ActionBarActivity implements ProcessData {
	String email;
	WebView container;
	Controller aController;
	ActionBar actionBar;
	public TransparentProgressDialog pd;
	String data="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccount);
        
        actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Color.parseColor throws IllegalArgumentException if the theme string is not a color form
		// it accepts.
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(GetThemeSetting.getThemeColor(getApplicationContext()))));
		SpannableString s = new SpannableString("My Account");
        s.setSpan(new TypefaceSpan(getApplicationContext(), "oswaldregular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		setTitle(s);

		container=(WebView)findViewById(R.id.webView1);
		// Transparent so the layout background shows behind the page.
		container.setBackgroundColor(Color.TRANSPARENT);
		pd=new TransparentProgressDialog(this,R.drawable.ic_action_refresh);
		pd.setOnKeyListener(new DialogInterface.OnKeyListener(){
		  @Override
		  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		        // Dismiss the progress dialog on the back key
		        if (keyCode == KeyEvent.KEYCODE_BACK) {
		            pd.dismiss();
		            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
		            return true;
		        } else {
		            return false;
		        }
		  }
		  
		 });
		aController=(Controller)getApplicationContext();
		// Offline, no request is made and the WebView stays empty.
		if(!aController.isConnectingToInternet())
		{
			Toast.makeText(this, "Internet connection not available", Toast.LENGTH_SHORT).show();
		}
		else
		{
			SharedPreferences prefs=getSharedPreferences("mobileexam", MODE_PRIVATE);
			email=prefs.getString("email","no");
			// "no" is the default for a missing email; then nothing is requested and pd is never
			// shown.
			if(!email.equalsIgnoreCase("no")){
				// Uri.encode turns "@" into "%40", so the address travels as one query value.
				String url=Controller.webpath+"test/backend/repository/UserAccount.php?action=getAccountDetails&id="+Uri.encode(email);
				url=url.replace(" ","%20");
				pd.show();
				new GetFromServer(this).execute(url);
			}
		}
	}
	@Override
	public void processData(String data1) {
		// Dismissed first so every branch below ends with the dialog hidden.
		pd.dismiss();
		// "null" means no purchases; this activity stays open under Listcategories.
		if(data1.trim().equalsIgnoreCase("null")){		
			Toast.makeText(this, "You haven't purchase any test package.", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, Listcategories.class);
			startActivity(intent);
		}
		else
		{
			try
			{
				JSONArray jArray = new JSONArray(data1);
				JSONObject json_data=null;
				String temp="";
				// Sums testallowed over successful rows only: "10" and "5" succeeded plus a failed
				// "20" give 15. A non-integer such as "10.0" throws and lands in the catch.
				int totaltests=0;
			  	for(int i=0;i<jArray.length();i++)
			  	{
			         json_data = jArray.getJSONObject(i);
					  // Any status other than "success", in any case, is shown as failed, without
					  // amount or transaction id.
					  if(json_data.getString("txnstatus").equalsIgnoreCase("success"))
					  {
						  totaltests+=Integer.parseInt(json_data.getString("testallowed"));
						  
						  temp+="<tr>";
						  temp+="<td class='align'><div class='code'><b>"+json_data.getString("txndate")+"</b><br>"+json_data.getString("title")+"<br>"+json_data.getString("testallowed")+" Tests Package<br>Rs. "+json_data.getString("actualpaid")+"<br>Txn id - "+json_data.getString("txnid")+"</div></td>";
						  temp+="</tr>";
					  }
					  else
					  {
		 				  temp+="<tr>";
						  temp+="<td class='align'><div class='code'><b>"+json_data.getString("txndate")+"</b><br>"+json_data.getString("title")+"<br>"+json_data.getString("testallowed")+" Tests Package<br>Txn status - Failed</div></td>";
						  temp+="</tr>";
					  }
			 	}
			  	
			  	   String str="<html>\r\n" + 
			  	   					"<head>\r\n" + 
			  	   					"<meta content='width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no' name='viewport'>" + 
			  	   					"<style type=\"text/css\">\r\n" + 
			  	   					"@font-face {font-family: 'myf';src: url('file://"+getApplicationContext().getFilesDir().getAbsolutePath()+"/fonts/oswaldregular.ttf');}" +
			  	   					"body {\r\n" + 
			  	   					"    font-family: 'myf';font-size:16px;font-weight:lighter;\r\n" + 
			  	   					"    line-height: 1.6em;\r\n" + 
			  	   					"    max-width: 100%;\r\n" + 
			  	   					"}\r\n" + 
			  	   					"table{border-collapse:collapse;width:100%} table td,th{border:0px solid #CCC} table td{text-align:left} table td.align{text-align:left;font-size:16px;} span{font-size:18px;clear:both}" +
			  	   					".code { marging:5px;padding: 2px 4px; font-size: 100%; color: #c7254e; background-color: #f9f2f4; border-radius: 4px; }" +
			  	   					"</style>\r\n" + 
			  	   					"</head>\r\n" + 
			  	   					"<body>\r\n";
			  	   				str+="<span>Welcome,<span><br>";
			  					str+="<span>"+email+"<span><br><br>";
					  			// Shows totaltests, the sum of successful purchases from the loop.
					  			str+="<span>Tests Remains - "+totaltests+"<span><br><br>";
			  					str+="<table  border='0' align='center' cellspacing='0' cellpadding='5'><tr><th>Transactions</th></tr>"+temp+"</table> ";
				  				str+="</body></html>";

			  				container.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);
					    
		    }
		  	catch(Exception e){
		  		// A missing key or malformed JSON replaces the page with this toast; the WebView
		  		// keeps what it showed before, which is blank on first load.
		  		Toast.makeText(this, "Details not available", Toast.LENGTH_SHORT).show();
		  	}
		  	
		}
		
	}

}
