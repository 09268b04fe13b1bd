/*
 * Shows the theme colours from two parallel string-array resources, one of names and one of colour
 * values, in a list. Tapping a row stores that colour value under colorNameKey in the MyPrefs
 * preferences and opens Listcategories. The action bar is coloured with the value GetThemeSetting
 * returns.
 */
package com.drarito.test;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.drarito.test.adapters.ThemeAdapter;
import com.drarito.test.bean.RowItem;
import com.drarito.test.interfaces.GetThemeSetting;
import com.drarito.test.utility.TypefaceSpan;

import java.util.ArrayList;
import java.util.List;

public class ChangeTheme extends ActionBarActivity {

	ListView view;
	List<RowItem> list;
	ThemeAdapter adapter ; 
	/**
	 * MyPREFERENCES and Name are the preference file and key that the chosen colour is written to;
	 * they are public so other code can read the same place.
	 */
	public static final String MyPREFERENCES = "MyPrefs";
	public static final String Name = "colorNameKey";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_availabletests);

		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Color.parseColor throws IllegalArgumentException if the returned string is not a colour
		// format it recognises.
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(GetThemeSetting.getThemeColor(getApplicationContext()))));
		
		view=(ListView)findViewById(R.id.listview);
		registerForContextMenu(view);
		SpannableString s = new SpannableString("Change Theme");
		s.setSpan(new TypefaceSpan(getApplicationContext(), "oswaldregular.ttf"), 0, s.length(),
		        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


		// Update the action bar title with the TypefaceSpan instance
		actionBar.setTitle(s);
		
		// The two arrays are paired by index, so name i goes with value i; if the value array is
		// shorter, the loop throws ArrayIndexOutOfBoundsException.
		final String[] themeColorName = getResources().getStringArray(R.array.themeColorName);
		final String[] themeColorValue = getResources().getStringArray(R.array.themeColorValue);

		list= new ArrayList<RowItem>();
		for (int i = 0; i < themeColorName.length; i++) {
			RowItem item = new RowItem(themeColorName[i], themeColorValue[i]);
			list.add(item);
		}
		adapter = new ThemeAdapter(this, list);
		view.setAdapter(adapter);

		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
		
					SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, 
				            Context.MODE_PRIVATE);
				    
				    SharedPreferences.Editor editor = sharedpreferences.edit();
					 
				    // commit writes synchronously, so the value is stored before the next activity
				    // starts.
				    editor.putString(Name, themeColorValue[position]);
				    editor.commit();
				    Toast.makeText(getApplicationContext(), "Theme changed to " + themeColorName[position], Toast.LENGTH_SHORT).show();
					// A new Listcategories is started and this screen stays on the back stack.
					Intent intent = new Intent(ChangeTheme.this, Listcategories.class);
					startActivity(intent);
					
					
			}
		});

		
		
	}

	
}
