/*
 * Lists the question sets of the exam chosen in Controller's static fields, leaving out any set
 * whose title already exists as a local folder. Choosing a set stores its name, id, download path
 * and size in Controller and starts a file download. onDownloadComplete then offers to start the
 * test, which sends an access check for the saved email and the device id. processData handles
 * both server replies, told apart by currentrequest: empty means the set list, and "usercredit"
 * means the access check, which either opens Instruction with the set's local folder or offers a
 * package purchase.
 */
package com.drarito.test;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.drarito.test.adapters.TestAdapterType;
import com.drarito.test.bean.RowItem;
import com.drarito.test.interfaces.GetThemeSetting;
import com.drarito.test.interfaces.ProcessData;
import com.drarito.test.utility.BasePaths;
import com.drarito.test.utility.FileHandler;
import com.drarito.test.utility.GetFileFromServer;
import com.drarito.test.utility.GetFromServer;
import com.drarito.test.utility.LoadGoogleAds;
import com.drarito.test.utility.TransparentProgressDialog;
import com.drarito.test.utility.TypefaceSpan;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Listwebsets extends ActionBarActivity implements ProcessData {

	ListView view;
	Controller aController;
	public TransparentProgressDialog pd;
	View rootView;
	/**
	 * Download path of the set last tapped, copied from Controller.dpath in onItemClick and handed
	 * to GetFileFromServer.
	 */
	private static String file_url;
	/**
	 * Built when the activity object is created, from the Controller names current at that moment;
	 * onItemClick rebuilds it for the tapped set, and processData passes it to Instruction as the
	 * "path" extra.
	 */
	String destPath = BasePaths.base + BasePaths.tests
			+ Controller.webcategory + "/"
			+ Controller.websubcategory + "/"
			+ Controller.webmedium + "/"
			+ Controller.webtestname + "/"
			+ Controller.websetname + "/";
	/**
	 * Selects how processData reads a reply: empty for the set list, "usercredit" once the Start
	 * Test button has sent the access check.
	 */
	String currentrequest = "";
	/**
	 * Titles of sets already on disk, used by processData to hide those sets from the list.
	 */
	ArrayList<String> downloadedsets;
	List<File> files;
	/**
	 * Holds this activity so the anonymous button listener in onDownloadComplete can pass it to
	 * GetFromServer, where a bare `this` would mean the listener.
	 */
	Listwebsets listwebsets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			String webtestnameid = Controller.webtestnameid;
			// Without a selected exam id the set request would have no exam, so the user is sent
			// back to the category list and this screen finishes.
			if (webtestnameid == null || webtestnameid.equals("")) {
				Intent i = new Intent(this, Listcategories.class);
				startActivity(i);
				finish();
			} else {
				setContentView(R.layout.fragment_availabletests);
				listwebsets = this;
				ActionBar actionbar = getSupportActionBar();
				actionbar.setHomeButtonEnabled(true);
				actionbar.setDisplayHomeAsUpEnabled(true);
				actionbar.setBackgroundDrawable(new ColorDrawable(Color
						.parseColor(GetThemeSetting
								.getThemeColor(getApplicationContext()))));
				// Spannable string allows us to edit the formatting of the
				// text.
				SpannableString s = new SpannableString(Controller.webtestname);
				s.setSpan(new TypefaceSpan(getApplicationContext(),
						"oswaldregular.ttf"), 0, s.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				this.setTitle(s);
				// Must be assigned before loadData, which calls
				// aController.isConnectingToInternet().
				aController = (Controller) getApplicationContext();

				downloadedsets = new ArrayList<String>();
				try {
					// Folder names under the exam directory are the sets already downloaded. If
					// listing fails, downloadedsets stays empty and every server set is shown.
					files = FileHandler.getListFiles(new File(BasePaths.base
							+ BasePaths.tests + Controller.webcategory + "/"
							+ Controller.websubcategory + "/"
							+ Controller.webmedium + "/"
							+ Controller.webtestname + "/"));
					downloadedsets = new ArrayList<String>();
					for (int i = 0; i < files.size(); i++) {
						downloadedsets.add(files.get(i).getName());
					}
				} catch (Exception ex) {
				}
				// Runs after downloadedsets is filled, because processData filters the server list
				// against it.
				loadData();
				AdRequest adRequest = new AdRequest.Builder().build();
				LoadGoogleAds.adGoogleads(this.getApplicationContext(),
						adRequest);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			String webcategoryid = Controller.webcategoryid;
			// This check uses the category id rather than the exam id, and it starts
			// Listcategories without finishing this activity, so this screen stays on the back
			// stack.
			if (webcategoryid == null || webcategoryid.equals("")) {
				Intent i = new Intent(this, Listcategories.class);
				startActivity(i);
			}
		} catch (Exception ex) {
		}
	}

	void loadData() {
		try {
			// pd is a field shared with processData, which dismisses it, and
			// onDownloadComplete, which shows it again.
			pd = new TransparentProgressDialog(this, R.drawable.ic_action_refresh);
			pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent arg2) {
					// Back while the spinner shows only closes the spinner and consumes the key
					// (returns true), so the activity stays open; other keys get default handling.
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
			// When offline, no request is made and the spinner is never shown, so the list stays
			// empty.
			if (!aController.isConnectingToInternet()) {
				Toast.makeText(this, "Internet connection not available",
						Toast.LENGTH_SHORT).show();
			} else {
				pd.show();
				// With category id 3, subcategory 5, medium 1 and exam 12 the result is webpath +
				// "test/backend/repository/Exams.php?action=getset&category=3&subcategory=5&medium=1&exam=12".
				String path = Controller.webpath
						+ "test/backend/repository/Exams.php?action=getset&category="
						+ Controller.webcategoryid + "&subcategory="
						+ Controller.websubcategoryid + "&medium="
						+ Controller.webmediumid + "&exam="
						+ Controller.webtestnameid;						
				// Spaces are replaced with %20 so the query string has no raw spaces.
				path = path.replace(" ", "%20");
				new GetFromServer(this).execute(path);
			}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Shows the server's reply text; Purchase opens Packages, and Cancel only closes the dialog.
	 */
	public void purchasePackageDialog(String msg) {
		try {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			TextView myMsg = new TextView(this);
			myMsg.setPadding(10, 10, 10, 10);
			myMsg.setTextSize(16);
			myMsg.setTextColor(Color.BLACK);
			myMsg.setText(msg);
			myMsg.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			b.setView(myMsg);
			b.setPositiveButton("Purchase",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog0, int id) {
							Intent intent = new Intent(Listwebsets.this,
									Packages.class);
							startActivity(intent);
						}
					});
			b.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog0, int id) {
						}
					});
			Dialog dialog = b.create();
			dialog.show();
		} catch (Exception ce) {
		}
	}	

	@Override
	public void processData(final String result) {
		try {
			// The spinner is dismissed first for both kinds of reply.
			pd.dismiss();
			if (currentrequest.equalsIgnoreCase("usercredit")) {
				// The reply is trimmed so surrounding whitespace or a trailing newline does not
				// break the match, which also ignores case; any other text is shown to the user as
				// the purchase message.
				if (result.trim().equalsIgnoreCase("allow_access")) {
					Intent i = new Intent(this, Instruction.class);
					i.putExtra("path", destPath);
					startActivity(i);
				} else {
					purchasePackageDialog(result.trim());
				}
			} else {
				try {
					JSONArray jArray = new JSONArray(result);
					// Each array is sized for every returned set, but only the first k slots are
					// filled, k being the number of sets not yet downloaded. For example, with 5
					// sets returned and 2 already on disk, k ends at 3 and slots 0 to 2 hold the
					// remaining sets in server order.
					final String[] sets = new String[jArray.length()];
					String[] count = new String[jArray.length()];
					final String[] setsid = new String[jArray.length()];
					final String[] url = new String[jArray.length()];
					final String[] etype = new String[jArray.length()];
					final String[] fsize = new String[jArray.length()];
					int k = 0;
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json_data = jArray.getJSONObject(i);
						// getString throws if any of these keys is missing, which jumps to the
						// catch below, so the list is not shown.
						if (!downloadedsets.contains(json_data
								.getString("title"))) {
							sets[k] = json_data.getString("title");
							count[k] = json_data.getString("count");
							setsid[k] = json_data.getString("setid");
							url[k] = json_data.getString("path");
							etype[k] = json_data.getString("etype");
							fsize[k] = json_data.getString("fsize");
							k++;
						}
					}
					List<RowItem> rowItems = new ArrayList<RowItem>();
					// Stops at k, not at the array length, so the unfilled null slots never become
					// rows.
					for (int i = 0; i < k; i++) {
						RowItem item = new RowItem(sets[i], etype[i]);
						rowItems.add(item);
					}
					TestAdapterType adapter = new TestAdapterType(this, rowItems);
					view.setAdapter(adapter);
					view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View v,
								int position, long id) {
							// Rows were added in the same order as the compact arrays, so the list
							// position indexes them directly. Values go into Controller's static
							// fields so the download, the confirm dialog and the access check
							// below all use the tapped set.
							Controller.websetname = sets[position];
							Controller.websetnameid = setsid[position];
							Controller.dpath = url[position];
							Controller.fsize = fsize[position];
							destPath = BasePaths.base + BasePaths.tests
									+ Controller.webcategory + "/"
									+ Controller.websubcategory + "/"
									+ Controller.webmedium + "/"
									+ Controller.webtestname + "/"
									+ Controller.websetname + "/";
							file_url = Controller.dpath;
							if (!aController.isConnectingToInternet()) {
								Toast.makeText(getApplicationContext(),
										"Internet connection not available",
										Toast.LENGTH_SHORT).show();
							} else {								
								// The stored size goes with the request; no list refresh follows
								// in this method.
								new GetFileFromServer(Listwebsets.this, Controller.fsize)
										.execute(file_url);
							}
						}
					});
				} catch (Exception ex) {
					// Reached on any parse failure, including a reply that is not a JSON array.
					Toast.makeText(this, "Tests not available",
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Shows the current set name with Start Test and Later; Later only closes the dialog.
	 */
	public void onDownloadComplete(String filepath) {
		try {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			TextView myMsg = new TextView(this);
			myMsg.setPadding(10, 10, 10, 10);
			myMsg.setTextSize(16);
			myMsg.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			myMsg.setText(Controller.websetname);
			b.setView(myMsg);
			b.setPositiveButton("Start Test",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog0, int id) {
							if (!aController.isConnectingToInternet()) {
								Toast.makeText(getApplicationContext(),
										"Internet connection not available",
										Toast.LENGTH_SHORT).show();
							} else {
								SharedPreferences sharedPref = getSharedPreferences(
										"mobileexam", Context.MODE_PRIVATE);
								// "no" is the default when no email is saved, and in that case
								// Start Test sends nothing and gives no message.
								String email = sharedPref.getString("email", "no");
								// The device's ANDROID_ID is sent with the email as the android_id
								// query parameter.
								String android_id = Settings.Secure
										.getString(getApplicationContext()
												.getContentResolver(),
												Settings.Secure.ANDROID_ID);

								if (!email.equalsIgnoreCase("no")) {
									pd.show();
									// Unlike loadData, this query sends the category, subcategory,
									// medium, exam and set names rather than their ids.
									String path = Controller.webpath
											+ "test/backend/repository/UserAccount.php?action=getMobileTestAccessDetails&id="
											+ email + "&android_id=" + android_id
											+ "&category="
											+ Controller.webcategory
											+ "&subcategory="
											+ Controller.websubcategory
											+ "&medium=" + Controller.webmedium
											+ "&exam=" + Controller.webtestname
											+ "&set=" + Controller.websetname;
									path = path.replace(" ", "%20");
									// Set before the request starts so processData treats the
									// reply as the access check rather than as a set list.
									currentrequest = "usercredit";
									new GetFromServer(listwebsets).execute(path);
								}
							}
						}
					});
			b.setNegativeButton("Later", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog0, int id) {
				}
			});
			Dialog dialog = b.create();
			dialog.show();
		} catch (Exception ce) {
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
				SharedPreferences sharedPref = getSharedPreferences("mobileexam",
						Context.MODE_PRIVATE);
				// commit writes synchronously, so the removed keys are saved before killProcess
				// ends the process on the next lines.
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
	 * Loads url into a WebView with JavaScript turned off, shown inside an alert dialog that only
	 * the OK button closes.
	 */
	public void openDialog(String title, String url) {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder.setTitle(title);
			// Back and outside touches do not close this dialog, so OK is the only way out.
			alertDialogBuilder.setCancelable(false);
			final EditText edittext = new EditText(this);
			edittext.setText("1");
			edittext.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			View dialogView = getLayoutInflater().inflate(
					R.layout.activity_webview, null);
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
