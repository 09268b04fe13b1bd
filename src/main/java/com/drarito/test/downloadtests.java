/*
 * Fragment that fetches the online test categories and lists each with its test count. loadData
 * must run first after inflation because it creates the progress dialog, finds the list and
 * fetches the Controller used for the connectivity check. The request goes to GetFromServer with
 * this fragment as its ProcessData target, and processData turns the returned JSON into rows.
 * Tapping a row stores the category title and id in static Controller fields and opens the web
 * subcategory screen. onRefresh repeats the request, showing the progress dialog first.
 */
package com.drarito.test;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.drarito.test.adapters.TestAdapter;
import com.drarito.test.bean.RowItem;
import com.drarito.test.interfaces.OnRefreshListener;
import com.drarito.test.interfaces.ProcessData;
import com.drarito.test.utility.GetFromServer;
import com.drarito.test.utility.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public  class downloadtests   extends Fragment implements ProcessData,OnRefreshListener{
    public downloadtests(){}
	
    Controller aController;
	ListView view;
	AdView adView;
	public TransparentProgressDialog pd;
	View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		try{
	rootView = inflater.inflate(R.layout.activity_listtests, container, false);
	loadData();
	if (!aController.isConnectingToInternet()) {
		Toast.makeText(getActivity(),
				"Internet connection not available", Toast.LENGTH_SHORT)
				.show();
	}else{
	Toast.makeText(getActivity(), "Loading exams...", Toast.LENGTH_SHORT).show();
		new GetFromServer(this).execute(Controller.webpath+"test/backend/repository/Categories.php?action=getcategories");}
	loadAdView();
		}catch(Exception e)
		{
			
		}
	return rootView;
  
	}
	
	 public void loadAdView()
		{
		try{
			 adView = (AdView) rootView.findViewById(R.id.adView);
			// Requests ads with the emulator registered as a test device.
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
			  adView.loadAd(adRequest);
		}catch(Exception e)
		{
			
		}
	  }
	 
	 void loadData()
	 {
		 try{
		 pd = new TransparentProgressDialog(getActivity(),R.drawable.ic_action_refresh);
		 pd.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

					// Back dismisses the dialog and consumes the key; other keys pass through to
					// the default handling.
					if (keyCode == KeyEvent.KEYCODE_BACK) {

						pd.dismiss();

						Toast.makeText(getActivity().getApplicationContext(),
								 "No Internet Connection", Toast.LENGTH_SHORT)
								.show();

						return true;
					}
					return false;
				}
			});
		 view = (ListView)rootView.findViewById(R.id.listview) ;
		 aController = (Controller) getActivity().getApplicationContext();
		 }catch(Exception e)
		 {
			 
		 }
	 }

	 @Override
		public void processData(String str) {
			try{
			 pd.dismiss();
		 try {
			 // Expects an array of objects, each with title, count and categoryid as strings; e.g.
			 // {"title":"Math","count":"3","categoryid":"7"} becomes a row "Math" / "3 test's
			 // available", and tapping it sets webcategoryid to "7".
			 JSONArray jArray = new JSONArray(str);
			 // categories and categoriesid are final so the click listener can read them; they
			 // share indexes with the rows.
			 final String[] categories = new String[jArray.length()];
			 String[] count = new String[jArray.length()];
			 final String[] categoriesid = new String[jArray.length()];
				 for (int i = 0; i < jArray.length(); i++) {
			        JSONObject json_data = jArray.getJSONObject(i);
			        categories[i] =json_data.getString("title");
			        count[i]= json_data.getString("count");
					categoriesid[i]= json_data.getString("categoryid");
						             }
				List<RowItem> list= new ArrayList<RowItem>();


				for (int i = 0; i < categories.length; i++) {
					RowItem rowitem = new RowItem(categories[i], count[i]+" test's available");
					list.add(rowitem);
				} 
				
				TestAdapter adapter = new TestAdapter(getActivity(),list);
			
				view.setAdapter(adapter);
				view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View itemView, int position, long id) {
								
								Controller.webcategory=categories[position];
								Controller.webcategoryid=categoriesid[position];
								Intent intent = new Intent(
										getActivity(),
										Listwebsubcategories.class);
								startActivity(intent);

							}
						});

			 } catch (Exception e) {
				 // Bad JSON or a missing key lands here and shows a toast; the outer catch
				 // swallows anything else, such as a null dialog.
				 Toast.makeText(getActivity(),
							"Tests not available", Toast.LENGTH_SHORT).show();
			 }
			}catch(Exception e)
			{
				
			}
		}

	@Override
	public void onRefresh() {
		try{
			if (!aController.isConnectingToInternet()) {
				Toast.makeText(getActivity(),
						"Internet connection not available", Toast.LENGTH_SHORT)
						.show();
			}else{
			 // Unlike the first load, a refresh shows the progress dialog, which processData
			 // dismisses.
			 pd.show();
			new GetFromServer(this).execute(Controller.webpath+"test/backend/repository/Categories.php?action=getcategories");
			}
		}catch(Exception e)
		{
			
		}
	}
	
}
