/*
 * Lists the subcategory folders under Controller.categorypath with their last-modified dates. A
 * tap stores the chosen folder's path and name in Controller.subcategorypath and subcategoryname,
 * then opens Listmediumsonsdcard. A long-press stores the row in pos, and deleteAction deletes
 * that folder on a worker thread through deleteTest. files and list are parallel, with index i
 * describing the same adapter row in both, and deletion keeps them aligned. The options menu opens
 * account, theme, purchase and help screens or logs out.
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
import android.webkit.WebSettings;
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
import java.util.List;

public class Listsubcategoriesonsdcard extends ActionBarActivity {

	/**
	 * Row models for the adapter; entry i describes files[i], so both lists must change together.
	 */
	List<RowItem> list;
	List<File> files;
	TestAdapter adapter;
	ListView view;

	/**
	 * Index of the last long-pressed row, read later on the worker thread in deleteAction.
	 */
	int pos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			String path = Controller.categorypath;
			// Without a category path nothing can be listed, so it returns to Listcategories and
			// finishes; the ad request below still runs.
			if (path == null || path.equals("")) {
				Intent intent = new Intent(this, Listcategories.class);
				startActivity(intent);
				finish();
			} else {
				setContentView(R.layout.fragment_availabletests);
				// Set up Action Bar
				ActionBar actionBar = getSupportActionBar();
				actionBar.setHomeButtonEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);

				actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(GetThemeSetting.getThemeColor(getApplicationContext()))));

				SpannableString s = new SpannableString(
						Controller.categoryname);
				// Update the action bar title with the TypefaceSpan instance
				s.setSpan(new TypefaceSpan(getApplicationContext(),
						"oswaldregular.ttf"), 0, s.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				setTitle(s);

				view = (ListView) findViewById(R.id.listview);
				registerForContextMenu(view);
				// Row order on screen follows the order of the returned list.
				files = FileHandler.getListFiles(new File(path));
				// date and subcategory
				final String[] subcategories = new String[files.size()];
				String[] datecreated = new String[files.size()];
				for (int i = 0; i < files.size(); i++) {
					subcategories[i] = files.get(i).getName();
					// Pattern dd.MM.yyyy gives a two-digit day, two-digit month and four-digit
					// year, separated by dots.
					datecreated[i] = ""
							+ new SimpleDateFormat("dd.MM.yyyy").format(files
									.get(i).lastModified());
				}

				list = new ArrayList<RowItem>();
				for (int i = 0; i < subcategories.length; i++)
					list.add(new RowItem(subcategories[i], datecreated[i]));
				// Built without the third argument that the set screen passes.
				adapter = new TestAdapter(this, list);

				view.setAdapter(adapter);
				view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							final View view, final int position, long id) {
						// The static fields are set before startActivity, so they already hold the
						// tapped folder when the next screen is created.
						Controller.subcategorypath = files.get(position)
								.getAbsolutePath();
						Controller.subcategoryname = files.get(position).getName();
						Intent intent = new Intent(Listsubcategoriesonsdcard.this,
								Listmediumsonsdcard.class);
						startActivity(intent);
					}
				});
			}

            //ads
            AdRequest adRequest = new AdRequest.Builder().build();
            // Runs in both branches, including the one that has just finished the activity.
            LoadGoogleAds.adGoogleads(getApplicationContext(),adRequest);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			String path = Controller.categorypath;
			// When the category path is empty, Listcategories is started on top without finishing
			// this screen.
			if (path == null || path.equals("")) {
				Intent intent = new Intent(this, Listcategories.class);
				startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		try {

			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// pos carries the long-pressed row over to deleteTest.
			pos = info.position;

			// onContextItemSelected recognises this item by its title text.
			menu.add(Menu.NONE, 0, Menu.NONE, "Delete");
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			if (item.getTitle() == "Delete") {
				deleteAction();
			} else {
				// False passes other items on to the default handling; after an exception the
				// method still returns true.
				return false;
			}
		} catch (Exception e) {
		}
		return true;

	}

	/**
	 * Shows a blocking spinner, deletes the pos row on a worker thread, then reports the result
	 * and refreshes the list on the UI thread.
	 */
	private void deleteAction() {
		try {
			final ProgressDialog dialog = ProgressDialog.show(this, "",
					"deleting...please wait", true);

			Runnable myRun = new Runnable() {
				@Override
				public void run() {
					final boolean deleted = deleteTest(pos);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dialog.dismiss();
							Toast.makeText(getApplicationContext(),
									deleted ? "test deleted..." : "Unable to delete test...", Toast.LENGTH_LONG)
									.show();
							// deleteTest posted its list removal before this runnable was posted,
							// so the removal has run by the time the adapter refreshes.
							adapter.notifyDataSetChanged();
						}
					});
				}
			};
			Thread t = new Thread(myRun);
			t.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Removes the folder from disk, then has the UI thread, where the list view reads them, remove
	 * the same index from files and list so they stay aligned. Returns whether the folder is gone;
	 * an index out of range is ignored.
	 */
	public boolean deleteTest(final int id) {
		try {
			DeleteRecursive(files.get(id));
			// DeleteRecursive swallows its own failures, so success is judged by whether the
			// folder still exists.
			if (files.get(id).exists())
				return false;
			runOnUiThread(new Runnable() {
				public void run() {
					files.remove(id);
					list.remove(id);
				}
			});
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Deletes children before their directory, depth first, because File.delete fails on a
	 * non-empty directory; if listFiles returns null the exception skips deleting this entry.
	 */
	void DeleteRecursive(File fileOrDirectory) {
		try {
			if (fileOrDirectory.isDirectory())
				for (File child : fileOrDirectory.listFiles())
					DeleteRecursive(child);

			fileOrDirectory.delete();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True marks the item as handled; only the default case asks the superclass.
		boolean bool = true;
		try {
			int id = item.getItemId();
			Intent intent = null;
			switch (id) {
			case R.id.action_changepassword:
				intent = new Intent(this, ChangePassword.class);
				startActivity(intent);
				break;
			case R.id.action_profile:
				intent = new Intent(this, MyAccount.class);
				startActivity(intent);
				break;
			case R.id.action_theme:
				intent = new Intent(this, ChangeTheme.class);
				startActivity(intent);
				break;
			case R.id.action_logout:
				SharedPreferences prefs;
				prefs = getSharedPreferences("mobileexam",
						Context.MODE_PRIVATE);
				// commit writes synchronously, so the keys are removed before the process is
				// killed below.
				prefs.edit().remove("name").remove("email").remove("contact")
						.remove("pin").remove("password").remove("reg_fee")
						.commit();
				this.moveTaskToBack(true);
				// Ends the whole app process right after sending the task to the back.
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
				break;
			case R.id.action_purchase:
				intent = new Intent(Listsubcategoriesonsdcard.this, Packages.class);
				startActivity(intent);
				break;
			case R.id.action_help:
				openDialog("Help", Controller.webpath + "help.php");
				break;
			case R.id.action_tandc:
				openDialog("Terms and Conditions", Controller.webpath
						+ "tandc.php");
				break;
			default:
				bool = super.onOptionsItemSelected(item);
			}
		} catch (Exception e) {
		}
		return bool;
	}

	public void openDialog(String title, String url) {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);

			alertDialogBuilder.setTitle(title);
			// Not cancelable, so only the OK button closes the dialog.
			alertDialogBuilder.setCancelable(false);
			final EditText quantity = new EditText(this);
			quantity.setText("1");
			quantity.setGravity(Gravity.CENTER);

			LayoutInflater inflater = getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.activity_webview, null);
			alertDialogBuilder.setView(dialogView);
			WebView webview = (WebView) dialogView.findViewById(R.id.webview);
			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(false);
			// The page at url loads into the dialog's WebView with JavaScript disabled.
			webview.loadUrl(url);
			alertDialogBuilder.setPositiveButton(R.string.positive_button_ok,
					new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// if this button is clicked, just close
							// the dialog box and do nothing
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();

		} catch (Exception e) {
		}
	}
}
