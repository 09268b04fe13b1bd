package com.drarito.test.utility;

import android.os.AsyncTask;

import com.drarito.test.interfaces.ProcessData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a url off the UI thread and hands the body to processData on it. A failed request hands
 * on "null", the callers' own no.
 */
public class GetFromServer extends AsyncTask<String, Void, String> {
	private final ProcessData receiver;

	public GetFromServer(ProcessData receiver) {
		this.receiver = receiver;
	}

	@Override
	protected String doInBackground(String... urls) {
		return get(urls[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		receiver.processData(result);
	}

	static String get(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = con.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				in.close();
				return out.toString("UTF-8");
			} finally {
				con.disconnect();
			}
		} catch (Exception e) {
			return "null";
		}
	}
}
