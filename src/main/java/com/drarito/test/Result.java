/*
 * Shows the scored outcome of a finished test. The questions come from the shared
 * Controller.xmlconfiguration, and the section names and their 1-based start indexes come from the
 * launching Intent. onCreate wires four buttons, copies the last five path segments into
 * Controller's static name fields, and calls prepareResult. prepareResult fills the per-section
 * arrays, sets the action-bar subtitle, renders an HTML table into the WebView and builds a second
 * HTML summary used for email. Getting explanations takes three steps: downloadExplanation asks
 * the server for the test details, processData parses the reply and starts the file download, and
 * onDownloadComplete offers to open the review screen.
 */
package com.drarito.test;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.drarito.test.interfaces.GetThemeSetting;
import com.drarito.test.interfaces.ProcessData;
import com.drarito.test.utility.GetExplanationFileFromServer;
import com.drarito.test.utility.GetFromServer;
import com.drarito.test.utility.LoadGoogleAds;
import com.drarito.test.utility.TransparentProgressDialog;
import com.drarito.test.utility.TypefaceSpan;
import com.drarito.test.utility.XmlValuesModelNew;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Result extends ActionBarActivity implements ProcessData {

	String[] result;
	/**
	 * HTML shown in the WebView, rebuilt from scratch by prepareResult.
	 */
	String data = "";
	/**
	 * Email body as HTML, appended by prepareResult; emailResult turns it into plain text.
	 */
	String dataemail = "";
	WebView container;
	LinearLayout viewexplanation, reviewtest, show, downloadexplanation, mail;
	String testPath, testName;
	public TransparentProgressDialog pd;
	String negativeMarking;
	Controller aController;
	XmlValuesModelNew xmlconfiguration;
	/**
	 * Parallel to sectionindex: sectionindex.get(j) is the 1-based number of the question where
	 * section sections.get(j) starts.
	 */
	ArrayList<String> sections;
	ArrayList<String> sectionindex;
	/**
	 * Per-section obtained, maximum and wrong-answer marks, stored as strings and indexed like
	 * sections.
	 */
	String[] sectionobtained;
	String[] sectionoutof;
	String[] sectionneg;
	String[] review;
	ArrayList<String> answer;
	ArrayList<String> marks;
	ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Color.parseColor throws IllegalArgumentException if the theme color string is not in a
		// recognised format.
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(GetThemeSetting.getThemeColor(getApplicationContext()))));
		aController = (Controller) getApplicationContext();
		xmlconfiguration = Controller.xmlconfiguration;
		container = (WebView) findViewById(R.id.webView1);
		container.setBackgroundColor(Color.TRANSPARENT);
		reviewtest = (LinearLayout) findViewById(R.id.review);
		show = (LinearLayout) findViewById(R.id.loop);
		mail = (LinearLayout) findViewById(R.id.email);
		downloadexplanation = (LinearLayout) findViewById(R.id.downloadexplanation);
		reviewtest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reviewQuestions();
			}
		});
		show.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reviewResult();
			}
		});
		mail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				emailResult();
			}
		});
		downloadexplanation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				downloadExplanation();
			}
		});
		
		pd = new TransparentProgressDialog(this,  R.drawable.ic_action_refresh);
		// Pressing back while the progress dialog is up closes it and shows a toast instead of
		// leaving the activity.
		pd.setOnKeyListener(new Dialog.OnKeyListener() {
	        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
	            if (keyCode == KeyEvent.KEYCODE_BACK) {
	                pd.dismiss();
	                Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
	                return true;
	            }
	            return false;
	        }
	    });
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			testPath = extras.getString("path");
			testName = extras.getString("testName");
			sections = extras.getStringArrayList("sections");
			sectionindex = extras.getStringArrayList("sectionindex");
			try {
				// Takes the last five "/" segments as category, subcategory, medium, exam and set;
				// for example ".../Cat/Sub/English/ExamA/Set1" gives setname "Set1". If there are
				// fewer than five segments, the index goes below zero and throws, so the catch
				// retries with backslash separators.
				String temp[] = testPath.split("/");
				Controller.categoryname = temp[temp.length - 5];
				Controller.subcategoryname = temp[temp.length - 4];
				Controller.mediumname = temp[temp.length - 3];
				Controller.examname = temp[temp.length - 2];
				Controller.setname = temp[temp.length - 1];
			} catch (Exception ex) {
				// The regex "\\\\" matches a single backslash character.
				String temp[] = testPath.split("\\\\");
				Controller.categoryname = temp[temp.length - 5];
				Controller.subcategoryname = temp[temp.length - 4];
				Controller.mediumname = temp[temp.length - 3];
				Controller.examname = temp[temp.length - 2];
				Controller.setname = temp[temp.length - 1];
			}
			// An explanation config already on disk means the explanation was downloaded before,
			// so the download button is hidden.
			File targetFile = new File(testPath + "/Explanation/config");
			if (targetFile.exists()) {
				downloadexplanation.setVisibility(View.GONE);
			}
		}
		// Needs the "sections" extra; each array gets one slot per section and must exist before
		// prepareResult runs.
		sectionobtained = new String[sections.size()];
		sectionoutof = new String[sections.size()];
		sectionneg = new String[sections.size()];
		  SpannableString s = new SpannableString(testName);
		    s.setSpan(new TypefaceSpan(getApplicationContext(), "oswaldregular.ttf"), 0, s.length(),
		            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		    // Update ActionBar title to set font
		    actionBar.setTitle(s);
		prepareResult();
		AdRequest adRequest = new AdRequest.Builder().build();
		LoadGoogleAds.adGoogleads(getApplicationContext(),adRequest);
	}

	/**
	 * Method to download explanation of the test
	 */
	private void downloadExplanation() {
		// Show ProgressDialog
		pd.show();
		String url = Controller.webpath
				+ "test/backend/repository/Tests.php?action=getMobileSingleTestDetails&category="
				+ Controller.categoryname + "&subcategory="
				+ Controller.subcategoryname + "&medium="
				+ Controller.mediumname + "&exam=" + Controller.examname
				+ "&set=" + Controller.setname;

		// Replace blank spaces in url with %20
		url = url.replace(" ", "%20");

		// Post URL and parameters to web server
		new GetFromServer(this).execute(url);
	}

	// Computes the per-section and total scores and renders them
	public void prepareResult() {
		// The obtained score is a float because the negative-marking deduction can leave
		// fractions.
		float mark_obtained = 0.0F;
		int mark_total = 0;
		// negativemarks is a whole-number percentage; parseInt throws if it is not numeric.
		int negpercent = Integer.parseInt(xmlconfiguration.getNegativemarks());
		for (int i = 0; i < xmlconfiguration.getQuestions().size(); i++) {
			try {
				mark_total = mark_total
						+ Integer.parseInt(xmlconfiguration.getQuestions()
								.get(i).getMark());
			} catch (Exception ex) {
				// A question whose mark does not parse still counts as 1 toward the total; marks
				// "2", "x" and "3" give a total of 6.
				mark_total = mark_total + 1;
			}
		}

		for (int j = 0; j < sections.size(); j++) {
			int secobt = 0;
			int sectotal = 0;
			int secneg = 0;
			// Section j runs from question index sectionindex[j]-1 up to, but not including, the
			// next section's start minus 1; the last section ends at totalquestion. With
			// sectionindex ["1","11"] and 25 questions, section 0 covers 0..9 and section 1 covers
			// 10..24.
			int start = Integer.parseInt(sectionindex.get(j)) - 1;
			int end = Integer.parseInt(xmlconfiguration.getTotalquestion());
			if (j != sections.size() - 1) {
				end = Integer.parseInt(sectionindex.get(j + 1)) - 1;
			}
			for (int i = start; i < end; i++) {
				// Unlike the total loop above, a mark that does not parse here throws.
				sectotal = sectotal
						+ Integer.parseInt(xmlconfiguration.getQuestions()
								.get(i).getMark());
				// Only questions with review "0" are scored; a question marked for review adds to
				// sectotal but earns neither marks nor a penalty.
				if (xmlconfiguration.getQuestions().get(i).getReview()
						.equals("0")) {
					if (xmlconfiguration.getQuestions().get(i).getAnswergiven() != "0"
							&& xmlconfiguration.getQuestions().get(i)
									.getAnswergiven()
									.equals(xmlconfiguration.getQuestions()
											.get(i).getAnswer())) {
						secobt = secobt
								+ Integer.parseInt(xmlconfiguration
										.getQuestions().get(i).getMark());
					} else {
						// answergiven "0" means unanswered, which costs nothing.
						if (!xmlconfiguration.getQuestions().get(i)
								.getAnswergiven().equals("0")) {
							secneg = secneg
									+ Integer.parseInt(xmlconfiguration
											.getQuestions().get(i).getMark());
						}
					}
				}
			}
			sectionobtained[j] = secobt + "";
			sectionoutof[j] = sectotal + "";
			sectionneg[j] = secneg + "";
		}
		
		if(negpercent>0){
			for (int j = 0; j < sections.size(); j++) {
				// Deducts wrong marks times the percentage over 100: 30 obtained, 8 wrong marks
				// and 25% give 30 - 8*25/100 = 28.0. After this step the strings read like "28.0";
				// with no negative marking they stay whole numbers like "30".
				sectionobtained[j]=(Float.parseFloat(sectionobtained[j])-(Float.parseFloat(sectionneg[j])*negpercent)/100)+"";
			}
		}

		for (int j = 0; j < sections.size(); j++) {
			// The total reflects the deductions, while mark_total counts every question, including
			// any outside the section ranges.
			mark_obtained = mark_obtained + Float
					.parseFloat(sectionobtained[j]);
		}

		/*
		 * Show the score, e.g. "65.0 out of 100", as the subtitle of the
		 * actionBar
		 */
		actionBar.setSubtitle(mark_obtained + " out of " + mark_total);

		// Inline CSS gives the results table full width, collapsed borders and centred cells,
		// except cells with class "align".
		data = "<html><head> <style> *{font-size:18px;} table{border-collapse:collapse;width:100%} table td,th{border:1px solid #CCC;background-color: #f9f2f4;color: #c7254e;} table td{text-align:center} table td.align{text-align:left} </style> </head><body>";
		data = data + "<b>" + testName + "</b><br>";
		data = data + negpercent + "% negative marking";
		data = data + "<br><br>";
		dataemail = dataemail + "<h3>" + testName + "</h3>";
		// The email version uses headings instead of a table so it still reads well once
		// Html.fromHtml strips the tags.
		dataemail = dataemail + "<br><h4>" + mark_obtained + " out of "
				+ mark_total + "<h4><br>";
		dataemail = dataemail + "<br><h4>Section<h4><br>";
		String temp = "";
		for (int i = 0; i < sections.size(); i++) {
			temp = temp + "<tr>";
			// Each section gets one row with its name in bold, then "obtained out of max".
			temp = temp + "<td class='align'><b>" + sections.get(i)
					+ "</b></br>" + sectionobtained[i] + " out of "
					+ sectionoutof[i] + "</td>";
			temp = temp + "</tr>";
			dataemail = dataemail + "<h5>" + sections.get(i) + " - "
					+ sectionobtained[i] + " out of " + sectionoutof[i]
					+ "</h5>";
		}
		// The TOTAL row uses the same overall figures as the action-bar subtitle.
		temp = temp + "<tr>";
		temp = temp + "<td class='align'><b>TOTAL</b></br>" + mark_obtained
				+ " out of " + mark_total + "</td>";
		temp = temp + "</tr>";

		data = data
				+ "<table  border='0' align='center' cellspacing='0' cellpadding='5'><tr><th>Section</th></tr>"
				+ temp + "</table> ";
		data = data + "</body></html>";
		// A null base URL is enough because the page loads no relative resources.
		container.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
	}

	public void emailResult() {
		// ACTION_SENDTO with a bare "mailto:" limits the chooser to email apps and leaves the
		// recipient empty.
		Intent shareIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Testomine - Test Result");
		shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(dataemail).toString());
		startActivity(shareIntent);
	}

	public void reviewResult() {
		// Opens ReviewTest on the same test folder and name.
		Intent intent = new Intent(this, ReviewTest.class);
		intent.putExtra("path", testPath);
		intent.putExtra("testName", testName);
		startActivity(intent);
	}

	/**
	 * Shows a dialog table with one row per question. The given answer is shown with the correct
	 * one in brackets, but only for answers "1" to "5". The other columns hold the mark, the
	 * outcome and whether the question was marked for review.
	 */
	private void reviewQuestions() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Result.this);
		WebView wv = new WebView(this);
		String data = "";
		// Loops up to totalquestion, so the question list must hold at least that many entries.
		for (int i = 0; i < Integer.parseInt(xmlconfiguration.getTotalquestion()); i++) {
			data = data + "<tr>";
			if (xmlconfiguration.getQuestions().get(i).getAnswergiven()
					.equals("1")) {
				data = data
						+ "<th>Q"
						+ (i + 1)
						+ " - 1("
						+ xmlconfiguration.getQuestions().get(i).getAnswer()
						+ ")</th>";
			} else if (xmlconfiguration.getQuestions().get(i).getAnswergiven()
					.equals("2")) {
				data = data
						+ "<th>Q"
						+ (i + 1)
						+ " - 2("
						+ xmlconfiguration.getQuestions().get(i).getAnswer()
						+ ")</th>";
			} else if (xmlconfiguration.getQuestions().get(i).getAnswergiven()
					.equals("3")) {
				data = data
						+ "<th>Q"
						+ (i + 1)
						+ " - 3("
						+ xmlconfiguration.getQuestions().get(i).getAnswer()
						+ ")</th>";
			} else if (xmlconfiguration.getQuestions().get(i).getAnswergiven()
					.equals("4")) {
				data = data
						+ "<th>Q"
						+ (i + 1)
						+ " - 4("
						+ xmlconfiguration.getQuestions().get(i).getAnswer()
						+ ")</th>";
			} else if (xmlconfiguration.getQuestions().get(i).getAnswergiven()
					.equals("5")) {
				data = data
						+ "<th>Q"
						+ (i + 1)
						+ " - 5("
						+ xmlconfiguration.getQuestions().get(i).getAnswer()
						+ ")</th>";
			} else {
				// Any answer other than "1" to "5", including "0" for unanswered, shows just the
				// question number.
				data = data + "<th>Q" + (i + 1) + " </th>";
			}
			data = data + "<th>"
					+ xmlconfiguration.getQuestions().get(i).getMark() + "</th>";
			// Outcome column: ✔ correct, ✖ wrong, and "-" when unanswered or marked for review,
			// matching the scoring rules in prepareResult.
			if (xmlconfiguration.getQuestions().get(i).getReview().equals("0")) {
				if (xmlconfiguration.getQuestions().get(i).getAnswergiven() != "0"
						&& xmlconfiguration.getQuestions().get(i)
								.getAnswergiven()
								.equals(xmlconfiguration.getQuestions().get(i)
										.getAnswer())) {
					data = data + "<th>✔</th>";
				} else {
					if (xmlconfiguration.getQuestions().get(i).getAnswergiven()
							.equals("0")) {
						data = data + "<th>-</th>";
					} else {
						data = data + "<th>✖</th>";
					}
				}
			} else {
				data = data + "<th>-</th>";
			}
			// The review column is ticked only for review "1".
			if (xmlconfiguration.getQuestions().get(i).getReview().equals("1")) {
				data = data + "<th>✔</th>";
			} else {
				data = data + "<th>-</th>";
			}
			data = data + "</tr>";
		}
		String str = "<table  border='0' align='center' cellspacing='0' cellpadding='5'><tr><th>Q Given(Correct)</th><th>Mark</th><th>#</th><th>Review</th></tr>"
				+ data + "</table> ";
		wv.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);

		builder.setView(wv);

		// The empty listener still adds the OK button, and the dialog closes when it is tapped.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		// Asks for confirmation before leaving. setCancelable(false) means only the two buttons
		// can close the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(Result.this);
		TextView txt = new TextView(this);
		txt.setPadding(10, 10, 10, 10);
		txt.setTextSize(16);
		txt.setText("Are you sure you want to exit?");
		txt.setGravity(Gravity.CENTER);
		builder.setView(txt);
		builder.setCancelable(false);
		builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Exit opens Listcategories instead of finishing, so Result stays on the back
				// stack.
				Intent i = new Intent(Result.this, Listcategories.class);
				startActivity(i);
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void processData(String data) {
		try {
			// The progress dialog is dismissed first so it never stays up, whichever branch
			// follows.
			pd.dismiss();
			// The server signals "no explanation" with the literal text "null" and an unfinished
			// feature with "coming soon".
			if (data.trim().equalsIgnoreCase("null")) {
				Toast.makeText(Result.this, "No Explanation available.",
						Toast.LENGTH_LONG).show();
			} else if (data.trim().equalsIgnoreCase("coming soon")) {
				Toast.makeText(Result.this,
						"We are working on this feature.please stay tuned.", Toast.LENGTH_LONG).show();
			} else {
				try {
					JSONArray jArray = new JSONArray(data);
					// Extract the explanation path and size from the json
					String explanation_path = "",explanationsize="";
					// If the array holds several objects, the values from the last one are used.
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json_data = jArray.getJSONObject(i);
						explanation_path = json_data
								.getString("explanation_path");
						explanationsize = json_data
								.getString("explanationsize");
					}
					// Connectivity is checked again because the file download is a separate,
					// larger request.
					if (!aController.isConnectingToInternet()) {
						Toast.makeText(getApplicationContext(),
								"Internet connection not available",
								Toast.LENGTH_SHORT).show();
					} else {
						// The expected size goes to the download task along with the path to
						// fetch.
						new GetExplanationFileFromServer(Result.this,explanationsize)
								.execute(explanation_path);
					}
				} catch (Exception e) {
					// Any JSON parse or missing-key error ends up here.
					Toast.makeText(Result.this, "Tests not available",
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Shows the set name and offers to open ReviewTest on the current test; "Later" just closes
	 * the dialog.
	 */
	public void onDownloadComplete(String filepath) {
		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(Result.this);
			TextView txt = new TextView(this);
			txt.setPadding(10, 10, 10, 10);
			txt.setTextSize(16);
			txt.setGravity(Gravity.CENTER);
			txt.setText(Controller.setname);
			builder.setView(txt);
			builder.setPositiveButton("Go Throught Test",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent(Result.this, ReviewTest.class);
					intent.putExtra("path", testPath);
					intent.putExtra("testName", testName);
					startActivity(intent);
				}
			});
			builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			Dialog dialog = builder.create();
			dialog.show();
			}
			catch(Exception ex)
			{
			}
	}
}
