/*
 * Lists the entries of the folder at Controller.mediumpath, one row per entry showing its name and
 * last-modified date, and lets the user open or delete an entry. Tapping a row copies that entry's
 * path and name into Controller's static fields and starts Listsetsonsdcard. A long press records
 * the row in pos and offers Delete. deleteAction then runs deleteTest on a worker thread, and the
 * UI thread removes the same index from both files and list. The action bar menu opens account
 * screens, opens web dialogs or logs out.
 */
package com.drarito.test;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.drarito.test.adapters.TestAdapter;
import com.drarito.test.bean.RowItem;
import com.drarito.test.interfaces.GetThemeSetting;
import com.drarito.test.utility.FileHandler;
import com.drarito.test.utility.LoadGoogleAds;
import com.drarito.test.utility.TypefaceSpan;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Listtestonsdcard extends ActionBarActivity
{
	ListView view;
	TestAdapter adapter;
	/**
	 * Row models handed to the adapter; row i always describes files.get(i), so code that removes
	 * from one must remove the same index from the other.
	 */
	List<RowItem> list;
	List<File> files;
	/**
	 * Row index of the last long-pressed item, written by onCreateContextMenu on the UI thread and
	 * read later by the delete worker thread.
	 */
	int pos=0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try{
		//checking in medium available
		String mediumpath = Controller.mediumpath;
		// The null test comes first so that equals is never called on null; either missing value
		// sends the user back to the category list.
		if(mediumpath==null||mediumpath.equals("")){
			Intent intent = new Intent(this, Listcategories.class);
	        startActivity(intent);
	        // Finishing removes this screen from the back stack, so Back from the category list
	        // does not return to an empty screen.
	        finish();
			}
		else {
			setContentView(R.layout.fragment_availabletests);
			
			//load actionbar
			ActionBar actionBar = getSupportActionBar();
			actionBar.setHomeButtonEnabled(true);
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(GetThemeSetting.getThemeColor(getApplicationContext()))));
		view = (ListView) findViewById(R.id.listview);
		registerForContextMenu(view);

		SpannableString s = new SpannableString(Controller.mediumname);
	    s.setSpan(new TypefaceSpan(getApplicationContext(), "oswaldregular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    setTitle(s);

		// The folder is read only once, here; afterwards files changes only through deleteTest.
		files = FileHandler.getListFiles(new File(mediumpath));

		final String[] tests = new String[files.size()];
		String[] datecreated = new String[files.size()];

		for (int i = 0; i < files.size(); i++) {
			tests[i] = files.get(i).getName();
			// lastModified gives milliseconds since the epoch, and the pattern renders them as
			// two-digit day, two-digit month and four-digit year, separated by dots.
			datecreated[i] = ""+ new SimpleDateFormat("dd.MM.yyyy").format(new Date(files.get(i).lastModified()));
		}
		list = new ArrayList<RowItem>();
		for (int i = 0; i < tests.length; i++) {
			RowItem item = new RowItem(tests[i], datecreated[i]);
			list.add(item);
		}
	    // The adapter receives the list object itself, so later removals from list appear once
	    // notifyDataSetChanged is called.
	    adapter = new TestAdapter(this, list);
		view.setAdapter(adapter);

	
		view.setOnItemClickListener(new OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                	// The tapped position indexes files, which deletions keep in row order, so the
                	// path and the name describe the same entry.
                	Controller.testpath = files.get(position).getAbsolutePath();
                	Controller.testname = files.get(position).getName();
                	
                	Intent intent = new Intent(Listtestonsdcard.this, Listsetsonsdcard.class);
                    startActivity(intent);
            }
        });
		}
		// These two calls sit outside the else block, so ads are also requested on the path that
		// redirects and finishes.
		AdRequest adRequest = new AdRequest.Builder().build();
	 	LoadGoogleAds.adGoogleads(getApplicationContext(), adRequest);//loading google ads
		}catch(Exception e){}
	}
	@Override
    protected void onResume(){
        super.onResume();
        try{
      //checking in category available
		String categorypath = Controller.categorypath;
		// The activity starts the category list without calling finish, so this screen stays on
		// the back stack below it.
		if(categorypath==null||categorypath.equals("")){
			Intent intent = new Intent(this, Listcategories.class);
	        startActivity(intent);
			}
        }catch(Exception e){}
    }
	
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) { 
    	super.onCreateContextMenu(menu, v, menuInfo);
    	try{
    	AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
    	// The position is saved now because the menu item arrives later, in a separate callback
    	// that has no row information.
    	pos = info.position;
    	// Group, item id and order are all 0; onContextItemSelected matches the item by its title,
    	// not by this id.
    	menu.add(0, 0, 0, "Delete");
    	}catch(Exception e){}
    } 
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try{
		boolean b=true;
		// Any other title returns false, so the framework can pass the item on to other handlers.
		if(item.getTitle()=="Delete"){deleteAction();}
		else {b=false;}
		return b;
		}catch(Exception e){
			// A thrown exception is still reported as handled.
			return true;
		}
	}
	private void deleteAction()
	{
		try{
		// The indeterminate dialog appears before the worker starts and stays up until the worker
		// posts its result back to the UI thread.
		final ProgressDialog dialog = ProgressDialog.show(Listtestonsdcard.this, "", "deleting...please wait", true);
	    Runnable myRun = new Runnable(){
	        @Override
		public void run() {
	        	// deleteTest does its disk work on this worker thread; its own removal runnable is
	        	// posted to the UI thread before the one below.
	        	final boolean deleted = deleteTest(pos);
	            runOnUiThread(new Runnable() {
	                @Override
					public void run() {
	                	dialog.dismiss();
	    				Toast.makeText(getApplicationContext(), deleted ? "test deleted..." : "Unable to delete test...", Toast.LENGTH_LONG).show();
	    				// Both runnables are posted from the same thread, so the UI thread runs
	    				// them in order and the rows are already removed when the adapter
	    				// refreshes.
	    				adapter.notifyDataSetChanged();
	    			}
	            });
	        }
	    };
	    Thread t = new Thread(myRun);
	    t.start();
		}catch(Exception e){}
	}
	/**
	 * Deletes the entry from disk; once it is gone, the UI thread, where the list view reads them,
	 * removes index id from files and then list. Returns whether the entry is gone.
	 */
	public boolean deleteTest(final int id){
		try{
		    // Success is judged by checking whether the entry still exists, because
		    // DeleteRecursive returns nothing and swallows its own failures.
		    DeleteRecursive(files.get(id));
		    // Example: if one child of a folder cannot be deleted, the folder delete also fails,
		    // exists stays true, and files and list are left unchanged.
		    if(files.get(id).exists()) return false;
		    runOnUiThread(new Runnable() {
		        public void run() {
		            files.remove(id);
		            list.remove(id);
		        }
		    });
		    return true;
		}catch(Exception e){return false;}
		}
	void DeleteRecursive(File fileOrDirectory) {
		try{
	    	// Children are deleted before their parent because File.delete fails on a directory
	    	// that is not empty.
	    	if (fileOrDirectory.isDirectory())
	            for (File child : fileOrDirectory.listFiles())
	                DeleteRecursive(child);

	    	// If listFiles returns null, the for-each throws, the catch skips this line, and the
	    	// directory is left in place.
	    	fileOrDirectory.delete();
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
		    	// Both the terms page and the help page are resolved against Controller.webpath.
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
		    	// The profile keys are cleared with commit, which writes synchronously, so the
		    	// removal is on disk before the process is killed two lines below.
		    	SharedPreferences settings = getSharedPreferences("mobileexam",MODE_PRIVATE);
				settings.edit().remove("name").
			    remove("email").
			    remove("contact").
			    remove("pin").
			    remove("password").
			    remove("reg_fee").commit();
				moveTaskToBack(true);
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
		        break;
		    }
			default:
				// Items not handled here, such as the home/up button, are passed to the
				// superclass.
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
 
    // With cancelable false, Back and outside touches do not close the dialog; only the OK button
    // closes it.
    alertDialogBuilder
        .setCancelable(false);
 
    final EditText quantity = new EditText(this);
    quantity.setText("1");
    quantity.setGravity(Gravity.CENTER);
    
    
    LayoutInflater mLayoutInflater = getLayoutInflater();
	final View view1 = mLayoutInflater.inflate(R.layout.activity_webview, null);
    // The dialog shows the inflated web view layout as its content.
    alertDialogBuilder.setView(view1);
    WebView   webview = (WebView)view1. findViewById(R.id.webview);
 
    WebSettings webSettings = webview.getSettings();
    // The page is loaded with JavaScript disabled.
    webSettings.setJavaScriptEnabled(false);
    webview.loadUrl(url);
	
    alertDialogBuilder.setPositiveButton(R.string.positive_button_ok,
    		new DialogInterface.OnClickListener() {
				// The empty handler is enough, because a positive button on an AlertDialog closes
				// the dialog after its listener runs.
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
