/*
 * Activity that shows the available-tests layout under an up-enabled action bar tinted with a
 * fixed colour, then toasts the external storage check as true or false. unPackZipFile extracts
 * temp.zip from the downloads folder into the Banks Test folder under tests. It reports success or
 * failure by toast and logs the exception.
 */
package com.drarito.test;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.drarito.test.adapters.TestAdapter;
import com.drarito.test.bean.RowItem;
import com.drarito.test.utility.ArchiveZipFiles;
import com.drarito.test.utility.BasePaths;
import com.drarito.test.utility.CheckStorageAvailable;

import java.io.File;
import java.util.List;

public class zipex  extends     ActionBarActivity {
	 ListView view;
		List<File> files;
		 TestAdapter adapter;
		 
			List<RowItem> list;
			@Override
			protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
	
					setContentView(R.layout.fragment_availabletests);
					
					ActionBar actionBar = getSupportActionBar();
					actionBar.setHomeButtonEnabled(true);
					actionBar.setDisplayHomeAsUpEnabled(true);
					actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1aa395")));
					
				getFilesDir();
					
				CheckStorageAvailable c=new CheckStorageAvailable();
				
				 // Shows "true" or "false" from the storage check.
				 Toast.makeText(getApplicationContext(), c.isExternalStorageAvailableAndWriteable()+"", Toast.LENGTH_LONG).show();
			}
			int pos=0;
			
			
		public void unPackZipFile()
		{
			try {

				// Both paths are built by concatenation, so BasePaths.downloads and tests must end
				// with a separator for the file and folder names to join.
				ArchiveZipFiles.mUnpackZipFile(BasePaths.base+BasePaths.downloads+"temp.zip", BasePaths.base+BasePaths.tests+"Banks Test/");
				ArchiveZipFiles.unzipDestination.toString();
			Toast.makeText(getApplicationContext(),  "ok", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			
			Toast.makeText(getApplicationContext(),  "fila", Toast.LENGTH_LONG).show();
		Log.e("FileSelectorTestActivity", "File select error", e);

		}

			
		}
	
	
}
