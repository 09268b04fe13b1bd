package com.drarito.test.utility;

import android.os.Environment;

/** The app's folders on external storage, each ending in "/". */
public class BasePaths {
	public static String base = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mobileexam/";
	public static String downloads = "downloads/";
	public static String tests = "tests/";
}
