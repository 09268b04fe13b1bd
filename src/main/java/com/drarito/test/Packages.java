/*
 * Shows the package list: a JavaScript-enabled WebView loads the server's payment.php page for the
 * stored contact number, and that page calls back into the app through the object registered as
 * "activity". BuyMethod hands the chosen package's values to ProcessOrder as string extras. pd is
 * shown when each page starts loading and dismissed when it finishes.
 */
package com.drarito.test;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import com.drarito.test.interfaces.GetThemeSetting;
import com.drarito.test.utility.TransparentProgressDialog;
import com.drarito.test.utility.TypefaceSpan;

public class Packages extends ActionBarActivity {
	Controller aController;
	int amt;
	EditText editText;
	public TransparentProgressDialog pd;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_packages);
		ActionBar actionBar = getSupportActionBar();

		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(GetThemeSetting.getThemeColor(getApplicationContext()))));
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
		SpannableString s = new SpannableString("Packages");
        s.setSpan(new TypefaceSpan(getApplicationContext(), "oswaldregular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		setTitle(s);
	    WebView webView = (WebView)findViewById(R.id.packages);
	    WebSettings settings = webView.getSettings();
	    settings.setJavaScriptEnabled(true);
	    // DOM storage lets the page use localStorage and sessionStorage.
	    settings.setDomStorageEnabled(true);
	    webView.setWebViewClient(new WebViewClient(){
	    	@Override
	        public void onReceivedError(WebView view, int errorCode, String description, 
	        String failingUrl) {
	          
	        }
	    	@Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            // Fires for each navigation in this WebView, so every page load shows pd again.
	            pd.show();
	        }

	    
	        @Override
	        public void onPageFinished(WebView view, final String url) {
	                pd.dismiss();
	        }
	        
	    });
	    // Registered before loadUrl so the first page already sees it; page script calls it as
	    // activity.BuyMethod(...), and only @JavascriptInterface methods are exposed.
	    webView.addJavascriptInterface(new MyJavaScriptInterface(this), "activity");
	    	if(!aController.isConnectingToInternet())
		{
			// Offline, only this toast appears and the WebView stays blank.
			Toast.makeText(this, "Internet connection not available", Toast.LENGTH_SHORT).show();
		}
		else
		{
			SharedPreferences prefs=getSharedPreferences("mobileexam", 0);
			String mobile=prefs.getString("contact","no");
			// "no" is the default for a missing contact; then no page is loaded.
			if(mobile.equals("no")){
				Toast.makeText(this, "User not registered...", Toast.LENGTH_SHORT).show();
			}else{
			    // The contact is appended to Controller.weburl as the only query parameter.
			    webView.loadUrl(Controller.weburl+"payment.php?contact="+mobile);	    			
			}
		}
	}

	/**
	 * Non-static inner class, so startActivity resolves to the enclosing Packages activity.
	 */
	public class MyJavaScriptInterface
    {
	    Context mContext;
	    /** Instantiate the interface and set the context */
	    MyJavaScriptInterface(Context c) {
	        // Used as the Intent's context; it is the Packages activity passed in onCreate.
	        mContext = c;
	    }
	    /** Called by the payment page's button of a package: starts ProcessOrder with its values. */
	    @JavascriptInterface
	    public void BuyMethod(String id,String title,String testallowed,String price,String discount,String validity,String quantity,String regfee) {
	        // All eight values stay strings exactly as the page sent them; ProcessOrder later
	        // parses price, quantity, testallowed and the fee as numbers. The regfee parameter
	        // travels under the key "reg_fee".
	        Intent intent = new Intent(mContext, ProcessOrder.class);
	        intent.putExtra("id", id).putExtra("title", title).putExtra("testallowed", testallowed)
	        	.putExtra("price", price).putExtra("discount", discount).putExtra("validity", validity)
	        	.putExtra("quantity", quantity).putExtra("reg_fee", regfee);
	        startActivity(intent);
	    }
    }
}
