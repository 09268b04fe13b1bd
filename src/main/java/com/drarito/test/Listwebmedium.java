/*
 * Fetches the mediums available for the chosen category and subcategory and lists them, one row
 * per medium with its test count. loadData opens a spinner held in pd and starts GetFromServer
 * with this activity as the ProcessData callback. processData closes the spinner and turns the
 * JSON reply into rows. Tapping a row stores the medium's name and id in Controller's static
 * fields, which Listwebexams requires before it will load, and then opens it.
 * Controller.websubcategoryid must already be set, or onCreate returns the user to the category
 * list.
 */
package com.drarito.test;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.drarito.test.adapters.TestAdapter;
import com.drarito.test.bean.RowItem;
import com.drarito.test.interfaces.GetThemeSetting;
import com.drarito.test.interfaces.ProcessData;
import com.drarito.test.utility.GetFromServer;
import com.drarito.test.utility.LoadGoogleAds;
import com.drarito.test.utility.TransparentProgressDialog;
import com.drarito.test.utility.TypefaceSpan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Listwebmedium extends ActionBarActivity implements ProcessData 
{
	ListView view;
	/**
	 * The application object cast to Controller, used only for the internet check in loadData.
	 */
	Controller aController;
	/**
	 * A field so that the key listener and processData reach the same dialog. Each call to loadData
	 * replaces it.
	 */
	public TransparentProgressDialog pd;
	View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try{
		//checking in sub category available
		String subcategoryid = Controller.websubcategoryid;
		// The null test runs before equals; a null or empty subcategory id redirects to the
		// category list and finishes this screen.
		if(subcategoryid==null||subcategoryid.equals("")){
			Intent intent = new Intent(this, Listcategories.class);
	        startActivity(intent);
	        finish();
			}
		else {
			setContentView(R.layout.fragment_availabletests);
			
			//load actionbar
			ActionBar actionBar = getSupportActionBar();
			actionBar.setHomeButtonEnabled(true);
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(GetThemeSetting.getThemeColor(getApplicationContext()))));
			
			// The title shows the subcategory name chosen on the previous screen.
			SpannableString s = new SpannableString(Controller.websubcategory);
		    s.setSpan(new TypefaceSpan(getApplicationContext(), "oswaldregular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    setTitle(s);
			
			// If the Application class is not Controller, the cast throws, the catch swallows it,
			// and loadData is never called.
			aController = (Controller) getApplicationContext();
			
			loadData();
	 
			AdRequest adRequest = new AdRequest.Builder().build();
		 	LoadGoogleAds.adGoogleads(getApplicationContext(), adRequest);//loading google ads
			}
		}catch(Exception e){}
	}
	@Override
    protected void onResume(){
        super.onResume();
        try{
      //checking in category available
		String categoryid = Controller.webcategoryid;
		// The user is sent to the category list without finish, so this screen stays on the back
		// stack.
		if(categoryid==null||categoryid.equals("")){
			Intent intent = new Intent(this, Listcategories.class);
	        startActivity(intent);
			}
        }catch(Exception e){}
    }
	void loadData()
	{
		try{
		 // Each call makes a new dialog and stores it in pd, which processData later dismisses.
		 pd = new TransparentProgressDialog(this, R.drawable.ic_action_refresh);
		  pd.setOnKeyListener(new OnKeyListener() {
		            @Override
		            public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
		                    boolean b=false;
		                    // Back closes the spinner and consumes the event, but the request still
		                    // completes and calls processData.
		                    if(keyCode==KeyEvent.KEYCODE_BACK){
		                    	pd.dismiss();
		                    	
		                    	Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
		                    	b=true;
		                    }
		                    return b;
		            }
		    });
		view = (ListView) findViewById(R.id.listview);
		
		// When offline, a toast is the only result; no spinner is shown and no request is made.
		if (!aController.isConnectingToInternet()) {//checking for internet
			Toast.makeText(this, "Internet connection not available", Toast.LENGTH_SHORT)
							.show();
		}else{	
			pd.show();
			// Unlike the exams request, this query sends only the category and subcategory ids.
			String url = Controller.webpath+ "test/backend/repository/Mediums.php?action=getmediums&category="+Controller.webcategoryid+"&subcategory="+Controller.websubcategoryid; //mediums of the selected category and subcategory
			// Only spaces are escaped, for example "x y" becomes "x%20y"; other characters are
			// sent as they are.
			url = url.replace(" ","%20");
			new GetFromServer(this).execute(url);
		}
	}
	catch(Exception e){}
		}
	
	public void processData(String result) {
		try{
		// The spinner is closed before parsing, so a bad reply still removes it.
		pd.dismiss();
		try{
			// The reply must be a JSON array; a parse error, or a missing title, count or mediumid
			// key, leads to the "Tests not available" toast.
			JSONArray jArray = new JSONArray(result);
			// The arrays are index-aligned with the rows and final so the click listener can read
			// them by the tapped position.
			final String[] mediums = new String[jArray.length()];
			String[] count = new String[jArray.length()];
			final String[] mediumsid = new String[jArray.length()];
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				mediums[i] = json_data.getString("title");
				count[i] = json_data.getString("count");
				mediumsid[i] = json_data.getString("mediumid");
			}
		
			List<RowItem> list = new ArrayList<RowItem>();
			for (int i = 0; i < mediums.length; i++) {
				// The count text is used as received, so "3" gives "3 test's available".
				RowItem item = new RowItem(mediums[i], count[i]+" test's available");
				list.add(item);
			}
		    // An empty array results in an empty list, with no toast.
		    TestAdapter adapter = new TestAdapter(this, list);
			view.setAdapter(adapter);
		
			view.setOnItemClickListener(new OnItemClickListener() {
				@Override
	            public void onItemClick(AdapterView<?> parent, View view,
	                    int position, long id) {
	                	
	                	// Listwebexams reads webmediumid in onCreate and uses webmedium as its
	                	// title, so both are set before it starts.
	                	Controller.webmedium = mediums[position];
	                	Controller.webmediumid = mediumsid[position];
	                	Intent intent = new Intent(getApplicationContext(), Listwebexams.class);
	                    startActivity(intent);
	            }
	        });
		}catch (final Exception e) {
			Toast.makeText(this, "Tests not available", Toast.LENGTH_SHORT).show();
		}
		}catch(Exception e){}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try{
		// Handle presses on the action bar items
		boolean b=true;
		switch (item.getItemId()) {
			case R.id.action_purchase:
		    {
		    	Intent intent = new Intent(this, Packages.class);
				startActivity(intent);
		        break;
		    }
			case R.id.action_theme:
		    {
		    	Intent intent = new Intent(this, ChangeTheme.class);
				startActivity(intent);
		        break;
		    }
			case R.id.action_profile:
		    {
		    	Intent intent = new Intent(this, MyAccount.class);
				startActivity(intent);
		        break;
		    }
			case R.id.action_tandc:
		    {
		    	openDialog("Terms and Conditions",Controller.webpath+"tandc.php");
		        break;
		    }
			case R.id.action_help:
		    {
		    	openDialog("Help",Controller.webpath+"help.php");
		        break;
		    }
			case R.id.action_changepassword:
		    {
		    	Intent intent = new Intent(this, ChangePassword.class);
				startActivity(intent);
		        break;
		    }
			
			case R.id.action_logout:
		    {
		    	SharedPreferences settings = getSharedPreferences("mobileexam",MODE_PRIVATE);
				settings.edit().remove("name").
			    remove("email").
			    remove("contact").
			    remove("pin").
			    remove("password").
			    remove("reg_fee").commit();
				// commit has already written the cleared keys to disk before the process is
				// killed.
				moveTaskToBack(true);
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
		        break;
		    }
			default:
				// Unmatched items, such as home/up, are passed to the superclass.
				b= super.onOptionsItemSelected(item);
		}

			return b;
		}catch(Exception e){
			return true;
		}
	}
	public void openDialog(String title,String url) {
        try{
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
 
    // set title
    alertDialogBuilder.setTitle(title);
 
    alertDialogBuilder
        .setCancelable(false);
 
    final EditText quantity = new EditText(this);
    quantity.setText("1");
    quantity.setGravity(Gravity.CENTER);
    
    
    LayoutInflater mLayoutInflater = getLayoutInflater();
	final View view1 = mLayoutInflater.inflate(R.layout.activity_webview, null);
    alertDialogBuilder.setView(view1);
    WebView   webview = (WebView)view1. findViewById(R.id.webview);
 
    WebSettings webSettings = webview.getSettings();
    // JavaScript stays disabled for the loaded page.
    webSettings.setJavaScriptEnabled(false);
    webview.loadUrl(url);
	
    alertDialogBuilder.setPositiveButton(R.string.positive_button_ok,
    		new DialogInterface.OnClickListener() {
				// An empty handler is enough, because an AlertDialog button closes the dialog once
				// its listener returns.
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
    });
 
        // show it
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        
        }catch(Exception e){}
 
  }
}
