/*
 * Serves as the app's main screen: two action-bar tabs kept in step with a ViewPager, plus a check
 * of the installed version against a server reply. Tapping a tab moves the pager, and swiping the
 * pager selects the tab and refreshes the page's fragment. When online, onCreate hands this
 * activity, as the ProcessData target, to GetFromServer; processData parses a "name:code" reply
 * and may show a non-cancellable update dialog. The theme colour is applied in onCreate and again
 * in onResume. A first-run flag in the "mobileexam" preferences makes the demo dialog show once.
 * The options menu opens other screens, shows remote pages in a dialog, or logs out.
 */
package com.drarito.test;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.drarito.test.adapters.TabsPagerAdapter;
import com.drarito.test.interfaces.GetThemeSetting;
import com.drarito.test.interfaces.OnRefreshListener;
import com.drarito.test.interfaces.ProcessData;
import com.drarito.test.utility.GetFromServer;
import com.drarito.test.utility.ListCategoriesDemoDialog;
import com.drarito.test.utility.TypefaceSpan;

public class Listcategories extends ActionBarActivity implements
		ActionBar.TabListener, ProcessData  {

	/**
	 * Set by each call to buildAppUpdatedialog, which replaces the builder before showing it.
	 */
	AlertDialog.Builder builder ;
	Controller aController;
	private ViewPager viewPager;
	private TabsPagerAdapter mAdapter;
	private ActionBar actionBar;
    ListCategoriesDemoDialog appdemo;
	private String themeColorValue;
	public static final String MyPREFERENCES = "MyPrefs";
	public static final String Name = "colorNameKey";

	// Tab titles
	private String[] tabs = { "Tests on Device","Download Tests"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			setContentView(R.layout.activity_listcategories);
			
			 // The cast only succeeds if the application object is a Controller. Any exception
			 // from here to the end of the block goes to the empty catch, and the remaining setup
			 // is skipped.
			 aController = (Controller) getApplicationContext();
				
			if(aController.isConnectingToInternet()){
				// The request is made only when a connection is reported, so offline launches
				// never reach processData.
				new GetFromServer(Listcategories.this).execute(Controller.webpath+"versioninfo.php");	
			}
			
			// Initilization
			viewPager = (ViewPager) findViewById(R.id.pager);
			actionBar = getSupportActionBar();
			mAdapter = new TabsPagerAdapter(getSupportFragmentManager());

			viewPager.setAdapter(mAdapter);
			actionBar.setHomeButtonEnabled(false);
		     // Color.parseColor throws IllegalArgumentException for a string it cannot read, which
		     // ends onCreate early through the catch.
		     actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(GetThemeSetting.getThemeColor(getApplicationContext()))));
		     // The stacked background paints the strip that holds the tabs when they sit below the
		     // bar, so both strips get the same colour.
		     actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor(GetThemeSetting.getThemeColor(getApplicationContext()))));
		     actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			
			
			SharedPreferences firsttimelistcategoriesdialogstatus = getSharedPreferences(
					"mobileexam", Context.MODE_PRIVATE);
			
			String firsttimelistcategoriesdialogremember = firsttimelistcategoriesdialogstatus.getString(
					"firsttimelistcategories", "false");
			
			
			// The default "false" makes a missing key count as a first run. The flag is stored as
			// a string, not a boolean.
			if (firsttimelistcategoriesdialogremember.equalsIgnoreCase("false")) {
				
				appdemo=new ListCategoriesDemoDialog(Listcategories.this);
				appdemo.show();
				
				// The flag is written right after the dialog is shown, whatever the user then does
				// with it, so the demo appears once per install.
				getSharedPreferences("mobileexam", Context.MODE_PRIVATE).edit()
						.putString("firsttimelistcategories", "true").commit();

			} 
			
			
			    SpannableString s = new SpannableString("Mobile Exam");
			    s.setSpan(new TypefaceSpan(getApplicationContext(), "oswaldregular.ttf"), 0, s.length(),
			            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    // Update the action bar title with the TypefaceSpan instance
			    setTitle(s);

			// Adding Tabs
			for (String tab_name : tabs) {
				// Tabs are added in array order, so tab positions 0 and 1 are the positions passed
				// to the pager in onTabSelected.
				actionBar.addTab(actionBar.newTab().setText(tab_name)
						.setTabListener(this));
			}

			viewPager
					.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {

					// Selecting the tab calls onTabSelected, which asks the pager for the page it
					// is already showing.
					actionBar.getTabAt(position).select();
                    // For a pager adapter, instantiateItem returns the fragment already made for
                    // that position. Each page fragment must implement OnRefreshListener for this
                    // cast to succeed.
                    OnRefreshListener fragment = (OnRefreshListener) mAdapter.instantiateItem(viewPager, position);

                    
                 if (fragment != null) {
                      fragment.onRefresh();
                   }

				}
			});

			
			// Opens on position 1, "Download Tests". The page change selects tab 1 and refreshes
			// that fragment through the listener above.
			viewPager.setCurrentItem(1, true);
			
			
		} catch (Exception e) {

		}

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Drives the pager from tab taps. This is the other half of the two-way link with
		// onPageSelected.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		try {
			// Each handled case breaks out to the final return true. Unknown ids go to the
			// superclass.
			switch (item.getItemId()) {
			case R.id.action_profile: {
				Intent i = new Intent(Listcategories.this, MyAccount.class);
				startActivity(i);

				break;
			}
			case R.id.action_changepassword: {
				Intent i = new Intent(Listcategories.this, ChangePassword.class);
				startActivity(i);

				break;
			}
			
			case R.id.action_theme: {
				Intent i = new Intent(Listcategories.this, ChangeTheme.class);
				startActivity(i);

				break;
			}
			
			case R.id.action_purchase: {
				Intent i = new Intent(Listcategories.this, Packages.class);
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

			// Removes only the listed account keys from "mobileexam". The first-run flag survives,
			// so the demo is not shown again after logout.
			case R.id.action_logout: {
				SharedPreferences preferences = getSharedPreferences(
						"mobileexam", Context.MODE_PRIVATE);
				// commit writes synchronously, so the removals are on disk before the process is
				// killed below.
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
			// False reports the item as not handled when any step above throws.
			return false;

		}
		return true;
	}
	
	
	/**
	 * Shows a remote page in a dialog that only its button can close. JavaScript is off, so pages
	 * that need scripts will not run them.
	 */
	public void openDialog(String title,String url) {
		try {

			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					Listcategories.this);

			// set title
			alertDialogBuilder.setTitle(title);

			alertDialogBuilder.setCancelable(false);
			final EditText quantity = new EditText(Listcategories.this);
			quantity.setText("1");
			quantity.setGravity(Gravity.CENTER);

			LayoutInflater localLayoutInflater = getLayoutInflater();
			View dialogView = localLayoutInflater.inflate(
					R.layout.activity_webview, null);
			alertDialogBuilder.setView(dialogView);
			
			WebView webview = (WebView) dialogView.findViewById(R.id.webview);
			webview.getSettings().setJavaScriptEnabled(false);
			webview.loadUrl(url);

			// The empty listener still closes the dialog, since AlertDialog buttons dismiss it
			// after the click.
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

	
	/**
	 * installedVersion and serverVersion are both "name(code)". The dialog cannot be cancelled;
	 * UPDATE opens the app's store listing.
	 */
	public void buildAppUpdatedialog(String installedVersion,String serverVersion) {
		try {

			builder = new AlertDialog.Builder(Listcategories.this);

			
			
			builder.setCancelable(false);

			builder.setPositiveButton("UPDATE",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							Intent marketIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=com.drarito.test"));
							
							startActivity(marketIntent);
						}
					});
			// LATER closes the dialog without storing anything. A later launch with the same
			// mismatch shows the dialog again.
			builder.setNegativeButton("LATER",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
			
			builder.setTitle("Update Available "+serverVersion);
	        // The version strings go into HTML parsed by Html.fromHtml, so markup characters in
	        // them are interpreted as markup.
	        builder.setMessage(Html.fromHtml("You are using an old version "+installedVersion+" of App. Please update to enjoy more exciting features"));
            
			builder.show();
		}

		catch (Exception e) {
		}

	}
	
	

	/**
	 * Replaces the default back action with a confirmation. Yes ends the whole process the same
	 * way logout does, and No only closes the dialog.
	 */
	@Override
   public void onBackPressed() {
       try {
           AlertDialog.Builder builder = new AlertDialog.Builder(Listcategories.this);

           TextView txt = new TextView(Listcategories.this);

           txt.setPadding(10, 10, 10, 10);
           txt.setTextSize(16);
           txt.setTextColor(Color.BLACK);
           txt.setText("You want to exit ?");
           txt.setGravity(Gravity.CENTER);

           builder.setView(txt);

           builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int id) {
                   moveTaskToBack(true);
                   android.os.Process.killProcess(android.os.Process.myPid());
                   System.exit(1);
               }
           });

           builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int id) {

               }
           });

           Dialog d = builder.create();
           d.show();
       } catch (Exception e) {
       }
   }
 
	@Override
	public void processData(String content) {
		try{
			// The reply is split on ':'. For example, "1.2:5" gives name "1.2" and code "5". A
			// reply with no colon throws at index 1, and the outer catch drops it with no dialog.
			String newVersionName=	content.split(":")[0];
			String newVersionCode= content.split(":")[1];
			
			try {
			      PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			      String currentVersionName = pInfo.versionName;
			      String currentVersionCode = pInfo.versionCode+"";
			      // The dialog appears when either part differs after trimming, in either
			      // direction. Installed 1.3(6) against a reply of "1.2:5" still shows it.
			      if ((!newVersionName.trim().equalsIgnoreCase(currentVersionName)) || (!newVersionCode.trim().equalsIgnoreCase(currentVersionCode))) {
				      // Both arguments are built as name(code), the form buildAppUpdatedialog
				      // expects.
				      buildAppUpdatedialog(currentVersionName+"("+currentVersionCode+")",newVersionName.trim()+"("+newVersionCode.trim()+")");
			      }
			      
			     
	         }
				catch (PackageManager.NameNotFoundException e) {
			      e.printStackTrace();
			    }
		
	
		}
		catch(Exception e)
		{
			
		}
		
	
	}

	 @Override
	    protected void onResume() {
	        // The colour is applied again on each resume, so a colour changed while another
	        // activity was in front shows on return. If onCreate failed before actionBar was set,
	        // the null access here is caught.
	        super.onResume();
	        try
	        {
	        	actionBar.setBackgroundDrawable(new ColorDrawable(Color
						.parseColor(GetThemeSetting.getThemeColor(getApplicationContext()))));
				actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color
						.parseColor(GetThemeSetting.getThemeColor(getApplicationContext()))));
	           
	           
	        }catch (Exception e)
	        {}
	    }
	 
	 
}
