package com.drarito.test.interfaces;

import android.content.Context;

import com.drarito.test.ChangeTheme;

/** The bar colour chosen on ChangeTheme, or the default one. */
public class GetThemeSetting {
	public static String getThemeColor(Context context) {
		return context.getSharedPreferences(ChangeTheme.MyPREFERENCES, Context.MODE_PRIVATE)
				.getString(ChangeTheme.Name, "#1aa395");
	}
}
