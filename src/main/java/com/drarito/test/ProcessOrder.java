/*
 * Starts a payment for one package. onCreate takes the package values from the launching intent,
 * computes the amount and test count, and POSTs them with the stored account details to
 * preprocessorder.php in a JavaScript-enabled WebView. Its pages call back through the "activity"
 * object: SuccessMethod marks the fee paid and opens MyAccount, while FailureMethod shows the
 * given text and opens Packages. Without a stored name, onCreate only sets the layout.
 */
package com.drarito.test;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import com.drarito.test.interfaces.GetThemeSetting;
import com.drarito.test.utility.TransparentProgressDialog;
import com.drarito.test.utility.TypefaceSpan;

import org.apache.http.util.EncodingUtils;

public class ProcessOrder extends ActionBarActivity {
	/**
	 * Read from the "mobileexam" preferences, with "no" for a missing value.
	 */
	String applicationuserid,name,mobile,email;	
	String packageid,title,testallowed,price,discount,validity,quantity,feeamt;
	String txnid,txnstatus,txndate,actualpaid,productinfo;
	public TransparentProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_packages);
		Intent intent=getIntent();
		
		SharedPreferences prefs=getSharedPreferences("mobileexam", 0);
		name=prefs.getString("name","no");
		email=prefs.getString("email","no");
		mobile=prefs.getString("contact","no");
		
		// Everything below, including the action bar and WebView setup, runs only when an account
		// name is stored.
		if(!name.equalsIgnoreCase("no")){
		packageid=intent.getStringExtra("id");
		title=intent.getStringExtra("title");
		testallowed=intent.getStringExtra("testallowed");
		price=intent.getStringExtra("price");
		discount=intent.getStringExtra("discount");
		validity=intent.getStringExtra("validity");
		quantity=intent.getStringExtra("quantity");
		// The fee amount that is added once to the total below.
		feeamt=intent.getStringExtra("reg_fee");
	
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
		SpannableString s = new SpannableString("Mobile Exam");
        s.setSpan(new TypefaceSpan(getApplicationContext(), "oswaldregular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		setTitle(s);
		actionBar.setSubtitle("Please do not press back or refresh button");
	    WebView webView = (WebView)findViewById(R.id.packages);
	    WebSettings settings = webView.getSettings();
	    settings.setJavaScriptEnabled(true);
	    settings.setDomStorageEnabled(true);
	    
	    
	    
	    webView.setWebViewClient(new WebViewClient(){
	    	@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url)
	        {
	            // Loads every link in this same WebView instead of another app, so the payment
	            // pages stay where the "activity" interface is registered; returning true marks
	            // the URL as handled.
	            view.loadUrl(url);
	            return true;
	        }
	    	
	    	@Override
	    	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	                // cancel stops the load of any page whose certificate check fails.
	                handler.cancel();
	        }
	    	@Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            pd.show();
	        }

	    
	        @Override
	        public void onPageFinished(WebView view, final String url) {
	                pd.dismiss();
	        }
	        
	    });
	    
	    MyJavaScriptInterface myJavaScriptInterface = new MyJavaScriptInterface(this);
	    // Registered before postUrl so the first page of the flow can already call it.
	    webView.addJavascriptInterface(myJavaScriptInterface, "activity");

	    // price is parsed as a double, and quantity and fee as ints: price "499.0", quantity "2"
	    // and fee "100" give 1098.0, sent as "amount=1098.0". A non-integer quantity or fee throws
	    // NumberFormatException, which nothing here catches.
	    double amt=(Double.parseDouble(price)*Integer.parseInt(quantity)+Integer.parseInt(feeamt));
	    // Total tests bought: testallowed "10" with quantity "2" gives 20, sent as testallowed
	    // while price and quantity go unchanged.
	    int tstallowed=(Integer.parseInt(testallowed)*Integer.parseInt(quantity));
		String postData="amount="+amt+"&firstname="+email+"&email="+email+"&phone="+mobile+"&productinfo="+title+"&surl="+Controller.surl+"&furl="+Controller.furl+"&service_provider=payu_paisa&fromdevice=fromdevice";
		postData=postData+"&packageid="+packageid+"&title="+title+"&testallowed="+tstallowed+"&price="+price+"&discount="+discount+"&validity="+validity+"&quantity="+quantity;
		webView.postUrl(Controller.webpath+"test/preprocessorder.php", EncodingUtils.getBytes(postData, "BASE64"));
	    
	}}


	/**
	 * Builds a quantity dialog from quantity_dialog, presets its field to "1" and shows the unit
	 * price in the title.
	 */
	public void openDialog(final String idt,final String titlet,final String testallowedt,final String pricet,final String validityt){

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set title
		alertDialogBuilder.setTitle("Quantity ( * Rs."+pricet+" )");
	 
		// Not cancelable, so back or an outside tap cannot close it; only the two buttons do, and
		// their empty listeners just let it close.
		alertDialogBuilder.setCancelable(false);
		  EditText quantity=new EditText(this);
		  quantity.setText("1");
		  quantity.setGravity(Gravity.CENTER);
		  View myview = this.getLayoutInflater().inflate(R.layout.quantity_dialog, null);
		  alertDialogBuilder.setView(myview);
		  ((EditText)myview.findViewById(R.id.quantity)).setText("1");
		alertDialogBuilder.setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					
				}
			  });
 
		alertDialogBuilder.setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					
				}
			  });
 
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			// show it
			alertDialog.show();

	}

	/**
	 * Non-static inner class, so getSharedPreferences, startActivity and ProcessOrder.this refer
	 * to this activity.
	 */
	public class MyJavaScriptInterface
    {
	    Context mContext;
	    /** Instantiate the interface and set the context */   
	    MyJavaScriptInterface(Context c) {     
	        mContext = c;
	    }
	    /**
	     * Exposed to the payment pages as activity.SuccessMethod; stores reg_fee as true and opens
	     * MyAccount, whose onCreate requests the account details again.
	     */
	    @JavascriptInterface
	    public void SuccessMethod(String result,String a,String b) {   
	        Toast.makeText(mContext,"Thank you! your payment is successful.", Toast.LENGTH_LONG).show();
        	SharedPreferences prefs=getSharedPreferences("mobileexam",0);
        	// commit is synchronous, so the flag is saved before MyAccount starts.
        	prefs.edit().putBoolean("reg_fee",true).commit();
        	Intent intent = new Intent(ProcessOrder.this, MyAccount.class);
        	startActivity(intent);
	    }
	    /**
	     * Shows the page's text as-is and returns to Packages to choose again; this activity is
	     * not finished.
	     */
	    @JavascriptInterface
	    public void FailureMethod(String result) {
	        Toast.makeText(mContext,result, Toast.LENGTH_LONG).show();
        	Intent intent = new Intent(ProcessOrder.this, Packages.class);
        	startActivity(intent);
	    }
    }



 
}
