/*
 * Splits the work across threads: onPreExecute and onPostExecute run on the UI thread, and
 * doInBackground runs on a worker thread. The worker streams the url into downloads/temp.zip,
 * publishes percentages for the dialog, then unpacks into destination(). Subclasses change only
 * destination() and done(), so other screens reuse the same download path. Any exception in the
 * worker becomes a null result and a failure toast.
 */
package com.drarito.test.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.drarito.test.Controller;
import com.drarito.test.Listwebsets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a test set's zip into downloads/ with a progress dialog, unpacks it into the set's
 * folder under tests/ and hands that folder to the screen.
 */
public class GetFileFromServer extends AsyncTask<String, Integer, String> {
	final Activity activity;
	private final String size;
	private ProgressDialog dialog;

	/**
	 * Public entry for the list of web sets; the package-private constructor lets subclasses pass
	 * other screens.
	 */
	public GetFileFromServer(Listwebsets activity, String size) {
		this((Activity) activity, size);
	}

	GetFileFromServer(Activity activity, String size) {
		this.activity = activity;
		this.size = size;
	}

	/**
	 * Read on the worker thread after the download, so the Controller fields must keep their
	 * values until then.
	 */
	String destination() {
		return BasePaths.base + BasePaths.tests + Controller.webcategory + "/" + Controller.websubcategory + "/"
				+ Controller.webmedium + "/" + Controller.webtestname + "/" + Controller.websetname + "/";
	}

	void done(String path) {
		((Listwebsets) activity).onDownloadComplete(path);
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(activity);
		dialog.setMessage("Downloading...");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMax(100);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected String doInBackground(String... urls) {
		// Every download uses the same temp.zip, so each one overwrites the last.
		String zip = BasePaths.base + BasePaths.downloads + "temp.zip";
		try {
			new File(BasePaths.base + BasePaths.downloads).mkdirs();
			HttpURLConnection con = (HttpURLConnection) new URL(urls[0]).openConnection();
			// A server that sends no length gives -1, so the size passed in is used; with a total
			// of 2,000,000 bytes and 500,000 read, the dialog shows 25. A size of 0 or one that is
			// not a number throws and ends as a failed download.
			long total = con.getContentLength();
			if (total <= 0)
				total = Long.parseLong(size.trim());
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(zip);
			try {
				byte[] buf = new byte[8192];
				long read = 0;
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					read += n;
					// read is a long, so read * 100 does not overflow on files over about 21 MB.
					publishProgress((int) (read * 100 / total));
				}
			} finally {
				out.close();
				in.close();
				con.disconnect();
			}
			String dest = destination();
			// Unpacked only after the streams are closed, so the zip on disk is complete.
			ArchiveZipFiles.mUnpackZipFile(zip, dest);
			return dest;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		dialog.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(String path) {
		dialog.dismiss();
		if (path == null)
			Toast.makeText(activity, "Download failed", Toast.LENGTH_SHORT).show();
		else
			done(path);
	}
}
