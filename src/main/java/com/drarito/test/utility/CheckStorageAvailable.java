/*
 * Reports whether external storage is mounted for reading and writing.
 */
package com.drarito.test.utility;

import android.os.Environment;

public class CheckStorageAvailable {
	public boolean isExternalStorageAvailableAndWriteable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
