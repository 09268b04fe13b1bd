/*
 * Lists the subcategories of the category stored in Controller. loadData requests them from the
 * server, and processData builds one row per JSON entry showing its title and how many tests it
 * holds. Tapping a row stores that subcategory's name and id in Controller's static fields and
 * opens Listwebmedium. The action bar menu opens account, purchase and theme screens, shows the
 * help or terms page, or logs out.
 */
package com.drarito.test;

import android.app.AlertDialog;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.drarito.test.interfaces.ProcessData;
import com.drarito.test.utility.GetFromServer;
import com.drarito.test.utility.LoadGoogleAds;
import com.drarito.test.utility.TransparentProgressDialog;
import com.drarito.test.utility.TypefaceSpan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Listwebsubcategories extends ActionBarActivity implements ProcessData {

	ListView view;
	Controller aController;
	public TransparentProgressDialog pd;
	View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			String webcategoryid = Controller.webcategoryid;
			// Without a category id the request would be empty, so the user returns to the
			// category list and this screen finishes.
			if (webcategoryid == null || webcategoryid.equals("")) {
				Intent i = new Intent(this, Listcategories.class);
				startActivity(i);
				finish();
			} else {
				setContentView(R.layout.fragment_availabletests);
				ActionBar actionbar = getSupportActionBar();
				actionbar.setHomeButtonEnabled(true);
				actionbar.setDisplayHomeAsUpEnabled(true);
				actionbar.setBackgroundDrawable(new ColorDrawable(Color
						.parseColor(GetThemeSetting
								.getThemeColor(getApplicationContext()))));
				// Spannable string allows us to edit the formatting of the
				// text.
				SpannableString s = new SpannableString(
						Controller.webcategory);
				s.setSpan(new TypefaceSpan(getApplicationContext(),
						"oswaldregular.ttf"), 0, s.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				this.setTitle(s);
				// Must be assigned before loadData, which checks connectivity through it.
				aController = (Controller) getApplicationContext();
				loadData();
				AdRequest adRequest = new AdRequest.Builder().build();
				LoadGoogleAds.adGoogleads(this.getApplicationContext(),
						adRequest);
			}
		} catch (Exception ex) {
		}
	}

	void loadData() {
		try {
			// pd is a field; processData dismisses it when the reply arrives.
			pd = new TransparentProgressDialog(this,R.drawable.ic_action_refresh);
			pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent arg2) {
					// Back while the spinner shows only closes it and consumes the key, leaving
					// the activity open; other keys get default handling.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						pd.dismiss();
						Toast.makeText(getApplicationContext(),
								"No Internet Connection", Toast.LENGTH_SHORT)
								.show();
						return true;
					} else {
						return false;
					}
				}
			});
			view = (ListView) findViewById(R.id.listview);
			// When offline, no request is made, so the list stays empty.
			if (!aController.isConnectingToInternet()) {
				Toast.makeText(this, "Internet connection not available",
						Toast.LENGTH_SHORT).show();
			} else {
				pd.show();
				// For category id 7 the result is webpath +
				// "test/backend/repository/Categories.php?action=getsubcategories&category=7".
				String path = Controller.webpath
						+ "test/backend/repository/Categories.php?action=getsubcategories&category="
						+ Controller.webcategoryid;
				path = path.replace(" ", "%20");
				new GetFromServer(this).execute(path);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			String webcategoryid = Controller.webcategoryid;
			// A missing category id starts Listcategories without finishing this activity, so this
			// screen remains on the back stack.
			if (webcategoryid == null || webcategoryid.equals("")) {
				Intent i = new Intent(this, Listcategories.class);
				startActivity(i);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public void processData(String result) {
		try {
			// The spinner is dismissed before parsing, so it closes even when the reply cannot be
			// parsed.
			pd.dismiss();
			try {
				JSONArray jArray = new JSONArray(result);
				// No entries are skipped here, so each array index, row index and list position
				// matches the JSON index.
				final String[] subcategories = new String[jArray.length()];
				String[] count = new String[jArray.length()];
				final String[] subcategoriesid = new String[jArray.length()];
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject json_data = jArray.getJSONObject(i);
					subcategories[i] = json_data.getString("title");
					count[i] = json_data.getString("count");
					// A missing title, count or subcategoryid key throws, which jumps to the catch
					// and shows "Tests not available" instead of a list.
					subcategoriesid[i] = json_data.getString("subcategoryid");
				}
				List<RowItem> rowItems = new ArrayList<RowItem>();
				for (int i = 0; i < subcategories.length; i++) {
					// The second line joins the count with fixed text, so a count of "4" reads "4
					// test's available".
					RowItem item = new RowItem(subcategories[i], count[i] + " test's available");
					rowItems.add(item);
				}
				TestAdapter adapter = new TestAdapter(this, rowItems);
				view.setAdapter(adapter);
				view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View v,
							int position, long id) {
						// Both values go into Controller before Listwebmedium starts; Listwebsets
						// later uses websubcategoryid in its set request and websubcategory in its
						// local folder path.
						Controller.websubcategory = subcategories[position];
						Controller.websubcategoryid = subcategoriesid[position];
						Intent i = new Intent(getApplicationContext(),
								Listwebmedium.class);
						startActivity(i);
					}
				});
			} catch (Exception ex) {
				Toast.makeText(this, "Tests not available", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception ex) {
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		try {
			switch (item.getItemId()) {
			case R.id.action_changepassword:
				Intent i = new Intent(this, ChangePassword.class);
				startActivity(i);
				return true;
			case R.id.action_profile:
				i = new Intent(this, MyAccount.class);
				startActivity(i);
				return true;
			case R.id.action_purchase:
				i = new Intent(this, Packages.class);
				startActivity(i);
				return true;
			case R.id.action_theme:
				i = new Intent(this, ChangeTheme.class);
				startActivity(i);
				return true;
			case R.id.action_logout:
				SharedPreferences sharedPref = getSharedPreferences(
						"mobileexam", Context.MODE_PRIVATE);
				// commit writes synchronously, so the removed keys are saved before the process is
				// killed on the next lines.
				sharedPref.edit().remove("name").remove("email")
						.remove("contact").remove("pin").remove("password")
						.remove("reg_fee").commit();
				moveTaskToBack(true);
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);				
				return true;
			case R.id.action_help:
				openDialog("Help", Controller.webpath + "help.php");
				return true;
			case R.id.action_tandc:
				openDialog("Terms and Conditions", Controller.webpath + "tandc.php");
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
		} catch (Exception ce) {
			// Any exception while handling a menu item is reported as handled.
			return true;
		}
	}
	
	/**
	 * Shows url in a WebView with JavaScript off, inside an alert dialog titled with title.
	 */
	public void openDialog(String title, String url) {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder.setTitle(title);
			// Back and outside touches do not close this dialog; only the OK button does.
			alertDialogBuilder.setCancelable(false);
			final EditText edittext = new EditText(this);		
			edittext.setText("1");
			edittext.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			View dialogView = getLayoutInflater().inflate(R.layout.activity_webview, null);
			alertDialogBuilder.setView(dialogView);			
			WebView webview = (WebView) dialogView.findViewById(R.id.webview);
			webview.getSettings().setJavaScriptEnabled(false);
			webview.loadUrl(url);
			alertDialogBuilder.setPositiveButton(R.string.positive_button_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface adialog, int whichButton) {
						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} catch (Exception ex) {
		}
	}
}
