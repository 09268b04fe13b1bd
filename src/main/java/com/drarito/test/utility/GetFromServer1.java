/*
 * Fetches a url off the UI thread with the same request and "null"-on-failure rule as
 * GetFromServer. It then hands the body to processData1 instead of processData.
 */
package com.drarito.test.utility;

import android.os.AsyncTask;

import com.drarito.test.interfaces.ProcessData1;

/** GetFromServer for a ProcessData1 receiver. */
public class GetFromServer1 extends AsyncTask<String, Void, String> {
	private final ProcessData1 receiver;

	public GetFromServer1(ProcessData1 receiver) {
		this.receiver = receiver;
	}

	@Override
	protected String doInBackground(String... urls) {
		return GetFromServer.get(urls[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		receiver.processData1(result);
	}
}
