/*
 * Application subclass that holds process-wide state in static fields, which every activity reads
 * and writes directly: the current selection's names and paths, the parsed XML configurations and
 * the server base URLs. The static values live only as long as the process. It also offers a
 * connectivity check that the screens call before each request.
 */
package com.drarito.test;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarito.test.utility.XmlValuesModelNew;

public class Controller extends Application {

	
	public static String subcategoryname,categoryname,examname,setname,testname,mediumname,dpath,categorypath,subcategorypath,mediumpath,testpath,fsize;
	public static int showAfter5=0;
	public static XmlValuesModelNew xmlconfiguration;
	public static XmlValuesModelNew xmlexplanationconfiguration;
	public static String webcategory;
	public static String websubcategory;
	public static String websetname;
	public static String webtestnameid;
	public static String webmediumid;
	public static String webcategoryid;
	public static String websubcategoryid;
	public static String websetnameid;
	public static String webtestname;
	public static String webmedium;
	/**
	 * webpath ends with a slash, because callers append relative paths such as "test/backend/..."
	 * to it.
	 */
	public static String webpath="http://exam-portal.example/app/";
	public static String weburl="http://exam-portal.example/app/test/api/mobile/";
	public static String surl="http://exam-portal.example/app/test/payment_success.php";
	public static String furl="http://exam-portal.example/app/test/failure_success.php";
	
	/**
	 * Returns true as soon as any network reports CONNECTED, and false when the connectivity
	 * service or its network list is null; this checks only the connection state, not whether the
	 * server can be reached.
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}

		}
		return false;
	}
	
}
