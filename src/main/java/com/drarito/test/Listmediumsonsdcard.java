/*
 * Lists the files and folders under the directory path in Controller.subcategorypath, showing each
 * name with its last-modified date. If that path is null or empty, it opens Listcategories instead
 * and finishes. Tapping a row stores the entry's path and name in Controller's static fields and
 * opens Listtestonsdcard. A long press records the row in pos and offers Delete. The entry is then
 * removed recursively on a worker thread, and the two parallel lists and the adapter are updated
 * on the UI thread. The options menu matches Listcategories.
 */
package com.drarito.test;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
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

public class Listmediumsonsdcard extends ActionBarActivity
{

	ListView view;
	TestAdapter adapter;
	/**
	 * files and list are parallel: index i in both refers to the same entry, and deletion removes
	 * the same index from each.
	 */
	List<File> files;
	List<RowItem> list;
	/**
	 * Written by onCreateContextMenu on long press and read when the delete thread starts, so the
	 * long press must come before deleteAction.
	 */
	int pos=0;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{

			
			String subcategorypath = Controller.subcategorypath;

			// Without a path there is nothing to list, so the else branch sends the user to the
			// category screen.
			if (subcategorypath != null && !subcategorypath.equals(""))
			{

			setContentView(R.layout.fragment_availabletests);
			 ActionBar actionBar = getSupportActionBar();
			 actionBar.setHomeButtonEnabled(true);
		     actionBar.setDisplayHomeAsUpEnabled(true);
		     actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(GetThemeSetting.getThemeColor(getApplicationContext()))));
		     view = (ListView) findViewById(R.id.listview);
			registerForContextMenu(view);
			
			
			SpannableString s = new SpannableString(Controller.subcategoryname);
		                s.setSpan(new TypefaceSpan(getApplicationContext(), "oswaldregular.ttf"), 0, s.length(),
		                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		                // Update the action bar title with the TypefaceSpan instance
		                setTitle(s);
			

			// The order returned here sets the row order and the indices shared by files and list.
			files = FileHandler.getListFiles(new File(subcategorypath));

			String[] mediums = new String[files.size()];
			String[] datecreated = new String[files.size()];

			for (int i=0;i< files.size();i++){
                 mediums[i] = files.get(i).getName();
                // Formats the last-modified time as day.month.year with dots, in the device's
                // default time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                 datecreated[i] = "" + dateFormat.format(new Date(files.get(i).lastModified()));


			}
			
					

			list = new ArrayList<RowItem>();

			// Builds one row per entry, in the same order as files, so a row position indexes both
			// lists.
			for (int i = 0; i < mediums.length; i++)
			{
				RowItem item = new RowItem(mediums[i], datecreated[i]);
				list.add(item);
			}

			adapter = new TestAdapter(this, list);
			view.setAdapter(adapter);

			view.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// These static fields carry the selected entry to Listtestonsdcard, which is
					// started next.
					Controller.mediumpath = files.get(position).getAbsolutePath();
					Controller.mediumname = files.get(position).getName();
					
					Intent i = new Intent(Listmediumsonsdcard.this, Listtestonsdcard.class);
					startActivity(i);

				}
			});

		

            }else{ Intent i = new Intent(Listmediumsonsdcard.this, Listcategories.class);
                // finish after starting the category screen removes this empty screen from the
                // back stack. The ad request below still runs on this path.
                startActivity(i);
                finish();}

			
			// Build an ad request.
		      AdRequest adRequest = new AdRequest.Builder().build();
			   
			  // Begin loading your ad requests.
			  LoadGoogleAds.adGoogleads(getApplicationContext(), adRequest);

		}
		catch (Exception e)
		{

		}

	}
	
	@Override
    protected void onResume() {
        super.onResume();

		try {

			// Checks categorypath, not the subcategory path used in onCreate. If it is empty,
			// Listcategories is started on every resume without finishing this activity.
			String categorypath = Controller.categorypath;

			if ((categorypath==null)||(categorypath.equals(""))) {
				Intent i = new Intent(Listmediumsonsdcard.this, Listcategories.class);
				startActivity(i);

			} 
		} catch (Exception e) {
		}

	
    }
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		try
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// Saves the long-pressed row for deleteAction, which reads it later from another
			// thread.
			pos=info.position;
			// Group, id and order are all 0. The title text is what onContextItemSelected matches.
			menu.add(0, 0, 0, "Delete");
		}
		catch (Exception e)
		{
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		try
		{
			
			// Any other item returns false, so the framework can offer it to other handlers.
			if (item.getTitle() == "Delete")
			{
			  
				deleteAction();
			} else
			{
				return false;
			}
		}
		catch (Exception e)
		{
		}
		return true;
	}
	
	
	private void deleteAction(){
		try
		{

			// The indeterminate progress dialog stays up until the UI-thread runnable in the
			// worker dismisses it.
			final ProgressDialog dialog = ProgressDialog.show(Listmediumsonsdcard.this,"", "deleting...please wait", true);
			Runnable myRun = new Runnable()
			{

				@Override
				public void run()
				{
					// Runs off the UI thread. deleteTest hands the list change to the UI thread,
					// ahead of the adapter's notification.
					final boolean deleted = deleteTest(pos);
				    runOnUiThread(new Runnable()
					{

					public void run()
					{

							dialog.dismiss();

							Toast.makeText(getApplicationContext(), deleted ? "test deleted..." : "Unable to delete test...", Toast.LENGTH_LONG).show();
							// Must run after deleteTest has changed list, so the rows match the
							// data again.
							adapter.notifyDataSetChanged();

						}
					});

				}
				
				
				
			};
			
			// The delete runs off the UI thread, so recursive deletion of a large folder does not
			// block the screen.
			Thread t = new Thread(myRun);
			t.start();
		}
		catch (Exception e)
		{
		}

	
	}
	
	/**
	 * id is a row position and indexes both files and list. The result is true only when the entry
	 * is gone from disk.
	 */
	public boolean deleteTest(final int id)
	{
		try
		{
			
			// Deletes from disk first. If this throws or the entry is still there, both lists
			// keep it; else the UI thread, where the list view reads them, removes it.
			DeleteRecursive(files.get(id));
			// File.delete reports failure only through its return value, so checking whether the
			// entry still exists is the test of success.
			if (files.get(id).exists())
				return false;
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Removing the same index from both lists keeps them aligned. Entries after it
					// shift down by one.
					files.remove(id);
					list.remove(id);
				}
			});
			return true;

		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	 void DeleteRecursive(File fileOrDirectory)
	    {
	        // Children are deleted first because File.delete cannot remove a directory that still
	        // has entries. If listFiles returns null, the exception reaches deleteTest's catch.
	        if (fileOrDirectory.isDirectory())
	            for (File child : fileOrDirectory.listFiles())
	                DeleteRecursive(child);

	        
	            fileOrDirectory.delete();
	    }
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Uses the same menu resource as Listcategories, so the same item ids reach
		// onOptionsItemSelected below.
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	try {
		// The same routes as in Listcategories, except that an exception here falls through to
		// return true instead of false.
		switch (item.getItemId()) {
		case R.id.action_profile: {
			Intent i = new Intent(Listmediumsonsdcard.this, MyAccount.class);
			startActivity(i);

			break;
		}
		case R.id.action_changepassword: {
			Intent i = new Intent(Listmediumsonsdcard.this, ChangePassword.class);
			startActivity(i);

			break;
		}
		
		case R.id.action_theme: {
			Intent i = new Intent(Listmediumsonsdcard.this, ChangeTheme.class);
			startActivity(i);

			break;
		}
		
		case R.id.action_purchase: {
			Intent i = new Intent(Listmediumsonsdcard.this, Packages.class);
			startActivity(i);

			break;
		}
		
		case R.id.action_help: {
			
           openDialog("Help",Controller.webpath+"help.php");
			
		

			break;
		}
		
		case R.id.action_tandc: {
			
			openDialog("Terms and Conditions",Controller.webpath+"tandc.php");
		

			break;
		}

		case R.id.action_logout: {
			SharedPreferences preferences = getSharedPreferences(
					"mobileexam", Context.MODE_PRIVATE);
			// commit writes synchronously, so the account keys are removed before the process is
			// killed.
			preferences.edit().remove("name").remove("email")
			.remove("contact").remove("pin").remove("password").remove("reg_fee").commit();
			moveTaskToBack(true);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);

			break;
		}

		default:
			return super.onOptionsItemSelected(item);
		}
	} catch (Exception e) {

	}
	return true;
}

	
	/**
	 * Has the same behaviour as openDialog in Listcategories: a non-cancellable dialog loading the
	 * URL with JavaScript off, closed only by its OK button.
	 */
	public void openDialog(String title,String url) {
		try {

			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					Listmediumsonsdcard.this);

			// set title
			alertDialogBuilder.setTitle(title);

			alertDialogBuilder.setCancelable(false);
			final EditText quantity = new EditText(Listmediumsonsdcard.this);
			quantity.setText("1");
			quantity.setGravity(Gravity.CENTER);

			LayoutInflater localLayoutInflater = getLayoutInflater();
			View dialogView = localLayoutInflater.inflate(
					R.layout.activity_webview, null);
			alertDialogBuilder.setView(dialogView);
			
			WebView webview = (WebView) dialogView.findViewById(R.id.webview);
			webview.getSettings().setJavaScriptEnabled(false);
			webview.loadUrl(url);

			alertDialogBuilder.setPositiveButton(R.string.positive_button_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

						}
					}); // end of inner class

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		} catch (Exception e) {
		}

	}
	
}
