/*
 * Fragment listing the test folders found on local storage under the tests directory, each with
 * its name and last-modified date. Tapping a row stores that folder's path and name in static
 * Controller fields and opens the subcategory screen. A long press offers Delete, which removes
 * the folder recursively on a worker thread. The files and list fields hold the same folders in
 * the same order, so a row position indexes both, and deletion removes from both at that index.
 * onRefresh rebuilds everything through loadData.
 */
package com.drarito.test;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.drarito.test.adapters.TestAdapter;
import com.drarito.test.bean.RowItem;
import com.drarito.test.interfaces.OnRefreshListener;
import com.drarito.test.utility.BasePaths;
import com.drarito.test.utility.FileHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public  class availabletests   extends Fragment implements OnRefreshListener{
    
	public availabletests(){}
	ListView view;
	List<File> files;
	 TestAdapter adapter;
	 AdView adView;
		List<RowItem> list;
		InterstitialAd interstitial;
		/**
		 * Row chosen from the context menu; written on the UI thread when the menu opens and read
		 * later by the deletion thread.
		 */
		int pos=0;
		private static int showAfter5=0;
		View rootView;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
		        Bundle savedInstanceState) {
			// Any failure while inflating or loading is swallowed, so the fragment shows whatever
			// was set up before the exception instead of crashing.
			try{
		rootView = inflater.inflate(R.layout.activity_listtests, container, false);
		view = (ListView)rootView.findViewById(R.id.listview) ;
		loadData();
		loadAdView();
			}catch(Exception e)
			{
			}
		return rootView;
		}		
		
		public void loadAdView()
		{
			try{
				 // Look up the AdView as a resource and load a request.
				adView = (AdView) rootView.findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				
				  adView.loadAd(adRequest);
			}
			catch(Exception e)
			{
				
			}
		  }
		 void loadData()
		 {
			 try{
			 // Creates the base, downloads and tests directories if absent, so the listing below
			 // has a folder to read even on first run.
			 File f=   new File(BasePaths.base);
			 if(!f.exists())
				 f.mkdirs();
			 f=new File(BasePaths.base+BasePaths.downloads);
			 if(!f.exists())
				 f.mkdirs();
			 f=new File(BasePaths.base+BasePaths.tests);
			 if(!f.exists())
				 f.mkdirs();
				String mFilePath=BasePaths.base+BasePaths.tests;
				files = FileHandler.getListFiles(new File(mFilePath));
				
				String[] categories = new String[files.size()];
				String[] datecreated = new String[files.size()];
				for (int i = 0; i < files.size(); i++) {
					categories[i] = files.get(i).getName();
					// The last-modified time is formatted as day.month.year with two-digit day and
					// month, for the adapter's second line.
					datecreated[i] = ""+ new SimpleDateFormat("dd.MM.yyyy").format(new Date(files.get(i).lastModified()));
				}
				list = new ArrayList<RowItem>();

				for (int i = 0; i < categories.length; i++) {
					RowItem rowitem = new RowItem(categories[i], datecreated[i]);
					list.add(rowitem);
				} 
				

				// A new adapter over a new list is built on every call, so a refresh replaces the
				// previous rows rather than appending.
				adapter = new TestAdapter(getActivity(),list);
				view.setAdapter(adapter);
				view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View itemView, int position, long id) {
								

								// position indexes files directly, relying on files and list being
								// built in the same order.
								Controller.categorypath=files.get(position).getAbsolutePath();
								Controller.categoryname=files.get(position).getName();

									Intent intent = new Intent(
											getActivity(),
											Listsubcategoriesonsdcard.class);

									startActivity(intent);
							
								
								}
						});
				registerForContextMenu( view);
			 }catch(Exception e)
			 {}
		 }
		 
		 @Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				super.onCreateContextMenu(menu, v, menuInfo);
				try{
					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
						// Saved for deleteAction, which reads it once the menu item is chosen.
						pos = info.position;
					menu.add(0, 0, 0, "Delete");
					
					}catch(Exception ex)
					{
						
					}
			}

			@Override
			public boolean onContextItemSelected(MenuItem item) {
				try{
					if(item.getTitle() == "Delete")
					{
						deleteAction();
					}else{
						return false;
					}
				}catch(Exception ex)
				{
					
				}
				return true;
			}

			
			private void deleteAction() {
				try{
					// Kept here, as getActivity() is null once the fragment is detached.
					final Activity activity = getActivity();
					final ProgressDialog dialog = ProgressDialog.show(activity, "", "deleting...please wait", true);

					Runnable myRun = new Runnable() {
						
						@Override
						public void run() {
							// Runs off the UI thread; deleteTest posts the list removal to the
							// view before this posts the notify, so on the UI queue the entries
							// are removed before the adapter is told to redraw.
							final boolean deleted = availabletests.this.deleteTest(pos);
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									dialog.dismiss();
									Toast.makeText(activity, deleted ? "test deleted..." : "Unable to delete test...", Toast.LENGTH_LONG).show();
									adapter.notifyDataSetChanged();
								}
							});
						}
					};
					Thread t= new Thread(myRun);
					t.start();
				
				}catch(Exception ex)
				{
					
				}
			}



			/**
			 * id is a row position. The folder, its files entry and its list entry are removed at
			 * the same index so the lists stay aligned; the entries on the UI thread, where the list
			 * view reads them. Returns whether the folder is gone.
			 */
			public boolean deleteTest(final int id) {
				try{
					DeleteRecursive(files.get(id));
					if (files.get(id).exists())
						return false;
					view.post(new Runnable() {
						public void run() {
							files.remove(id);
							list.remove(id);
						}
					});
					return true;
				}catch(Exception ex)
				{
					return false;
				}
			}
			
			
			/**
			 * Children are deleted first because File.delete removes a directory only when it is
			 * empty. Failures are ignored here; deleteTest checks afterwards whether the folder
			 * still exists.
			 */
			void DeleteRecursive(File fileOrDirectory) {
				try{
					if (fileOrDirectory.isDirectory())
				        for (File child : fileOrDirectory.listFiles())
				        	DeleteRecursive(child);

					fileOrDirectory.delete();
				}catch(Exception ex)
				{
					
				}
			}
			
			@Override
			public void onRefresh() {
				try{
					loadData();
				}catch(Exception ex)
				{
					
				}
			}
			

			  
}
