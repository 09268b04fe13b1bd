package com.drarito.test.utility;

import com.drarito.test.Controller;
import com.drarito.test.Result;

/** Downloads a set's explanation zip and unpacks it into the set folder's Explanation/. */
public class GetExplanationFileFromServer extends GetFileFromServer {

	public GetExplanationFileFromServer(Result activity, String size) {
		super(activity, size);
	}

	@Override
	String destination() {
		return BasePaths.base + BasePaths.tests + Controller.categoryname + "/" + Controller.subcategoryname + "/"
				+ Controller.mediumname + "/" + Controller.examname + "/" + Controller.setname + "/Explanation/";
	}

	@Override
	void done(String path) {
		((Result) activity).onDownloadComplete(path);
	}
}
