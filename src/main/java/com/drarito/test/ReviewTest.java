/*
 * Shows a finished test for review one question at a time, using the test folder path passed in
 * the intent and the question configuration that Controller already holds. An optional explanation
 * configuration is decrypted and parsed from the test's Explanation folder. currentQue is the
 * shared cursor: loadFirstQuestion, loadNext, loadPrevious, loadQuestion and
 * loadQuestionAfterShare each set it and then redraw the image views. All but
 * loadQuestionAfterShare also redraw the subtitle, answer verdict and review mark, and Initialize
 * or the method itself then calls showExplanation for the same index. Navigation comes from left
 * and right swipes on the two scroll views, from a numbered grid dialog, and from a menu that also
 * shares the current question as one stitched image.
 */
package com.drarito.test;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.drarito.test.adapters.ReviewTestAdapter;
import com.drarito.test.interfaces.GetThemeSetting;
import com.drarito.test.utility.Cryptography;
import com.drarito.test.utility.LoadGoogleAds;
import com.drarito.test.utility.OnSwipeTouchListener;
import com.drarito.test.utility.SocialShare;
import com.drarito.test.utility.TypefaceSpan;
import com.drarito.test.utility.XMLParserNew;
import com.drarito.test.utility.XmlValuesModel;
import com.drarito.test.utility.XmlValuesModelNew;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ReviewTest extends ActionBarActivity{

	TextView tstname,ans,review,suggestion;
	ImageView img,img1,img2,instruction;
	List<XmlValuesModel> myData=null;
	/**
	 * currentQue is a zero-based index into the question list. Navigation keeps it within startQue
	 * inclusive to endQue exclusive, and Initialize sets that range to 0 and the total question
	 * count.
	 */
	int maxQue=0,currentQue=0,startQue=0,endQue=0;
	ImageView image;
	Integer[] paras;
	List< File > files;
	ScrollView containerinner1,containerinner2;
	String []queList;
	Integer[] drawable;
	AlertDialog.Builder alertadd;
	View view;
	String result[];
	ArrayList<String> answer;
	ActionBar actionBar;
	LinearLayout container;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reviewtest);
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The action bar colour comes from the theme setting string, which Color.parseColor must
		// be able to read or onCreate throws.
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(GetThemeSetting.getThemeColor(getApplicationContext()))));
		// This copy must happen before Initialize, because Initialize reads the total question
		// count from it and every load method reads questions from it.
		xmlconfiguration=Controller.xmlconfiguration;
		
		container = (LinearLayout) findViewById(R.id.container);
		containerinner1 = (ScrollView)findViewById(R.id.containerinner1);
		containerinner2 = (ScrollView)findViewById(R.id.containerinner2);
		img = (ImageView)findViewById(R.id.imageView1);
		img1 = (ImageView)findViewById(R.id.imageView2);
		img2 = (ImageView)findViewById(R.id.imageView3);
		ans = (TextView)findViewById(R.id.answer);
		review = (TextView)findViewById(R.id.isreview);
		instruction = (ImageView)findViewById(R.id.instruction);
		tstname=(TextView)findViewById(R.id.testname);

		suggestion=(TextView)findViewById(R.id.suggestion);

		suggestion.setText(Html
				.fromHtml("To know the answer with Detail Explanation download <font color=#ea4335>Mobile Exam</font> App developed by <font color=#ea4335>Example Labs</font> from Playstore<br/>Hey friends! there are thousands of LATEST EXAM SETS available here. I found \"Mobile Exam App\" awesome.<br/><br/>www.quizapp.example"));
		
		// A swipe right goes back one question and a swipe left goes forward one. Taps and
		// vertical swipes do nothing here.
		containerinner1.setOnTouchListener(new OnSwipeTouchListener(this) {
			public boolean onTouch(View v, MotionEvent event) {
				// The event is handed to the listener's inherited gestureDetector, and its result
				// decides whether the touch is consumed.
				return gestureDetector.onTouchEvent(event);
			}
			

			public void onSwipeRight() {
				loadPrevious();
			}

			public void onSwipeLeft() {
				loadNext();
			}

			public void onSwipeTop() {
				
			}

			public void onSwipeBottom() {
				
			}

			@Override
			public void onClick() {
			}
		});
		// This is the same swipe mapping as on the first scroll view, so navigation works
		// whichever panel the finger is on.
		containerinner2.setOnTouchListener(new OnSwipeTouchListener(this) {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
			

			public void onSwipeRight() {
				loadPrevious();
			}

			public void onSwipeLeft() {
				loadNext();
			}

			public void onSwipeTop() {
				
			}

			public void onSwipeBottom() {
				
			}

			@Override
			public void onClick() {
			}
		});
		
		Initialize();
		
		// The ad request is built after the question views are filled, so a slow ad does not hold
		// up the first question.
		AdRequest adRequest = new AdRequest.Builder().build();
		
		LoadGoogleAds.adGoogleads(getApplicationContext(), adRequest);
	}
	
	String testPath,filepath;
	String testName;
	String testname=""; 
	int totalQuestions=0;
	/**
	 * explanationLoaded is true only while a parsed explanation configuration is available.
	 * readConfiguration sets it back to false if parsing fails.
	 */
	boolean explanationLoaded=false;
	public void Initialize() {
		
		// Without extras nothing is loaded and the views stay empty.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			filepath=extras.getString("path");
			
			// The last character of the path is dropped before the final segment is taken. For
			// example, "/sdcard/tests/Physics1/" becomes "/sdcard/tests/Physics1" and then
			// "Physics1".
			testname=filepath.substring(0,filepath.length()-1);
			testname = testname.substring(testname.lastIndexOf('/') + 1);
			
			tstname.setText(testname);
			// testname has to be set before this point, because readFile uses it as the decryption
			// key for the explanation config.
			File targetFile=new File(filepath+"/Explanation/"+"config");
			if(targetFile.exists()){
				// Explanations are optional. showExplanation touches the explanation config only
				// while explanationLoaded is true.
				explanationLoaded=true;
				readConfiguration(filepath+"/Explanation/"+"config");
				// readConfiguration stores its result on Controller, so it is copied into the
				// field only after that call has returned.
				xmlexplanationconfiguration=Controller.xmlexplanationconfiguration;
			}
			
			try{
					    SpannableString s = new SpannableString(testname);
					    // The custom font span is optional. If it fails to apply, the title is
					    // simply left as it was.
					    s.setSpan(new TypefaceSpan(getApplicationContext(), "robotolight.ttf"), 0, s.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					    actionBar.setTitle(s);
					} catch (Exception e) {}
			totalQuestions=Integer.parseInt(xmlconfiguration.getTotalquestion()); 
			startQue=0;
			// The reviewable range covers every question, for example 0 to 20 for a 20-question
			// test.
			endQue=maxQue=totalQuestions;
			currentQue=0;	
			
				loadFirstQuestion();
				// The first explanation is shown after the first question so that both panels
				// start on question 1.
				showExplanation();
			
		}
	}
	
	public void loadFirstQuestion(){
		try{
				// The subtitle reads "Q" plus the one-based number and the section, for example
				// "Q1 - Physics".
				actionBar.setSubtitle("Q"+(currentQue+1)+" - "+xmlconfiguration.getQuestions().get(0).getSection());
				
				// An answergiven value of "0" means unanswered. For example, "0" with answer "B"
				// gives "Not Attempted (B is correct)". Given "b" against answer "B" matches
				// ignoring case and gets a check mark, while "C" gets a cross.
				if(xmlconfiguration.getQuestions().get(currentQue).getAnswergiven().equalsIgnoreCase("0"))
					ans.setText("Not Attempted ("+xmlconfiguration.getQuestions().get(currentQue).getAnswer()+" is correct)");
				else if(xmlconfiguration.getQuestions().get(currentQue).getAnswer().equalsIgnoreCase(xmlconfiguration.getQuestions().get(currentQue).getAnswergiven()))
					ans.setText(xmlconfiguration.getQuestions().get(currentQue).getAnswergiven()+" ("+xmlconfiguration.getQuestions().get(currentQue).getAnswer()+" is correct) - \u2714");
				else
					ans.setText(xmlconfiguration.getQuestions().get(currentQue).getAnswergiven()+" ("+xmlconfiguration.getQuestions().get(currentQue).getAnswer()+" is correct) - \u2716");
				
				// Any review value other than "0" shows the "Review" label.
				if(xmlconfiguration.getQuestions().get(currentQue).getReview().equalsIgnoreCase("0"))
					review.setText("");
				else
					review.setText("Review");
				Cryptography c=new Cryptography();
				// "default" marks a part that has no image, so none is loaded for it.
				if(!xmlconfiguration.getQuestions().get(0).getQuestion().equalsIgnoreCase("default")){
					byte []original= c.getImagedata(filepath+xmlconfiguration.getQuestions().get(0).getQuestion());
					InputStream is1=new ByteArrayInputStream(original);
					Bitmap b=BitmapFactory.decodeStream(is1);
					img.setImageBitmap(b);
				}
				if(!xmlconfiguration.getQuestions().get(0).getOption().equalsIgnoreCase("default")){
					byte []original1= c.getImagedata(filepath+xmlconfiguration.getQuestions().get(0).getOption());
					InputStream is2=new ByteArrayInputStream(original1);
					Bitmap b2=BitmapFactory.decodeStream(is2);
					img1.setImageBitmap(b2);
				}
				
				if(!xmlconfiguration.getQuestions().get(0).getInstruction().equalsIgnoreCase("default")){
					byte [] byteArray = c.getImagedata(filepath+xmlconfiguration.getQuestions().get(0).getInstruction());
					InputStream is3=new ByteArrayInputStream(byteArray);
					Bitmap b3=BitmapFactory.decodeStream(is3);
		        	instruction.setImageBitmap(b3);
				}
				
		}catch(Exception e){
			
		}
		
		
	}
	
	
	
	@Override
	public void onBackPressed() {
		AlertDialog.Builder alert=new AlertDialog.Builder(this);
		TextView txt=new TextView(this);
		txt.setPadding(10, 10, 10, 10);
		txt.setTextSize(16);
		txt.setText("Are you sure you want to exit?");
		txt.setGravity(Gravity.CENTER);
		alert.setView(txt);
		// The dialog is not cancelable, so only its two buttons close it.
		alert.setCancelable(false);
		alert.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
					// Exit opens the category list and finishes this screen, rather than just
					// returning to the previous activity.
					Intent i=new Intent(ReviewTest.this,Listcategories.class);
				startActivity(i);
				finish();
				
			}
		});
		
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
		});
		final Dialog dialog=alert.create();
		dialog.show();
	}
	
	
	public void loadNext(){
		currentQue=currentQue+1;
		// Stepping past the last index is undone. For example, with endQue 20 and the cursor at
		// 19, the step to 20 is reverted to 19 and a toast is shown.
		if(currentQue>endQue-1){
			currentQue--;
			Toast.makeText(getApplicationContext(), "You have reached to the end of test", Toast.LENGTH_LONG).show();
		}else{
			try{
				actionBar.setSubtitle("Q"+(currentQue+1)+" - "+xmlconfiguration.getQuestions().get(currentQue).getSection());
				// Each field is redrawn in turn. Any exception while loading leaves the views
				// partly updated and is silently ignored.
				if(xmlconfiguration.getQuestions().get(currentQue).getAnswergiven().equalsIgnoreCase("0"))
					ans.setText("Not Attempted ("+xmlconfiguration.getQuestions().get(currentQue).getAnswer()+" is correct)");
				else if(xmlconfiguration.getQuestions().get(currentQue).getAnswer().equalsIgnoreCase(xmlconfiguration.getQuestions().get(currentQue).getAnswergiven()))
					ans.setText(xmlconfiguration.getQuestions().get(currentQue).getAnswergiven()+" ("+xmlconfiguration.getQuestions().get(currentQue).getAnswer()+" is correct) - \u2714");
				else
					ans.setText(xmlconfiguration.getQuestions().get(currentQue).getAnswergiven()+" ("+xmlconfiguration.getQuestions().get(currentQue).getAnswer()+" is correct) - \u2716");
				
				if(xmlconfiguration.getQuestions().get(currentQue).getReview().equalsIgnoreCase("0"))
					review.setText("");
				else
					review.setText("Review");
				
				Cryptography c=new Cryptography();
				// The image is cleared explicitly because the view still holds the previous
				// question's bitmap.
				if(xmlconfiguration.getQuestions().get(currentQue).getQuestion().equalsIgnoreCase("default")){
					img.setImageBitmap(null);
				}else{
					byte []original= c.getImagedata(filepath+xmlconfiguration.getQuestions().get(currentQue).getQuestion());
					InputStream is1=new ByteArrayInputStream(original);
					Bitmap b=BitmapFactory.decodeStream(is1);
					img.setImageBitmap(b);
				}
				if(xmlconfiguration.getQuestions().get(currentQue).getOption().equalsIgnoreCase("default")){
					img1.setImageBitmap(null);
					// Turning off view-bound adjustment while the option image is empty lets the
					// view drop the size of the last bitmap. It is turned back on before a new
					// bitmap is set.
					img1.setAdjustViewBounds(false);
				}else{
					byte []original1= c.getImagedata(filepath+xmlconfiguration.getQuestions().get(currentQue).getOption());
					InputStream is2=new ByteArrayInputStream(original1);
					Bitmap b2=BitmapFactory.decodeStream(is2);
					img1.setAdjustViewBounds(true);
					img1.setImageBitmap(b2);
				}
				if(xmlconfiguration.getQuestions().get(currentQue).getInstruction().equalsIgnoreCase("default")){
					instruction.setImageBitmap(null);
				}else{
					byte []original2= c.getImagedata(filepath+xmlconfiguration.getQuestions().get(currentQue).getInstruction());
					InputStream is3=new ByteArrayInputStream(original2);
					Bitmap b3=BitmapFactory.decodeStream(is3);
					instruction.setImageBitmap(b3);
				}
				showExplanation();
			}catch(Exception e){
			}
		}
	}
	
	public void loadPrevious(){
		currentQue=currentQue-1;
		// Stepping below startQue, which is 0 here, is undone and a toast is shown instead.
		if(currentQue<startQue){
			currentQue=currentQue+1;
			Toast.makeText(getApplicationContext(), "You have reached to the begining of test", Toast.LENGTH_LONG).show();
		}else{
			try{
				actionBar.setSubtitle("Q"+(currentQue+1)+" - "+xmlconfiguration.getQuestions().get(currentQue).getSection());
				if(xmlconfiguration.getQuestions().get(currentQue).getAnswergiven().equalsIgnoreCase("0"))
					ans.setText("Not Attempted ("+xmlconfiguration.getQuestions().get(currentQue).getAnswer()+" is correct)");
				else if(xmlconfiguration.getQuestions().get(currentQue).getAnswer().equalsIgnoreCase(xmlconfiguration.getQuestions().get(currentQue).getAnswergiven()))
					ans.setText(xmlconfiguration.getQuestions().get(currentQue).getAnswergiven()+" ("+xmlconfiguration.getQuestions().get(currentQue).getAnswer()+" is correct) - \u2714");
				else
					ans.setText(xmlconfiguration.getQuestions().get(currentQue).getAnswergiven()+" ("+xmlconfiguration.getQuestions().get(currentQue).getAnswer()+" is correct) - \u2716");

				if(xmlconfiguration.getQuestions().get(currentQue).getReview().equalsIgnoreCase("0"))
					review.setText("");
				else
					review.setText("Review");
				
				Cryptography c=new Cryptography();
				
				if(xmlconfiguration.getQuestions().get(currentQue).getQuestion().equalsIgnoreCase("default")){
					img.setImageBitmap(null);
				}else{
					byte []original= c.getImagedata(filepath+xmlconfiguration.getQuestions().get(currentQue).getQuestion());
					InputStream is1=new ByteArrayInputStream(original);
					Bitmap b=BitmapFactory.decodeStream(is1);
					img.setImageBitmap(b);
				}
				if(xmlconfiguration.getQuestions().get(currentQue).getOption().equalsIgnoreCase("default")){
					img1.setImageBitmap(null);
					img1.setAdjustViewBounds(false);
				}else{
					byte []original1= c.getImagedata(filepath+xmlconfiguration.getQuestions().get(currentQue).getOption());
					InputStream is2=new ByteArrayInputStream(original1);
					Bitmap b2=BitmapFactory.decodeStream(is2);
					img1.setAdjustViewBounds(true);
					img1.setImageBitmap(b2);
				}
				if(xmlconfiguration.getQuestions().get(currentQue).getInstruction().equalsIgnoreCase("default")){
					instruction.setImageBitmap(null);
				}else{
					byte []original2= c.getImagedata(filepath+xmlconfiguration.getQuestions().get(currentQue).getInstruction());
					InputStream is3=new ByteArrayInputStream(original2);
					Bitmap b3=BitmapFactory.decodeStream(is3);
					instruction.setImageBitmap(b3);
				}
				
				showExplanation();
			}catch(Exception e){
			}
		}
		
	}
	
	@Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    
		getMenuInflater().inflate(R.menu.view_menu, menu);
		return super.onCreateOptionsMenu(menu);
	  }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  // Any exception from either action is swallowed and the item is reported as not handled.
	  try {
	    switch (item.getItemId()) {
	    
	    case R.id.action_share:
	    	shareQuestion();
		    return true;
	    case R.id.action_view:
			showQuestions();
		    return true;
		default:
			return super.onOptionsItemSelected(item);
	    }
	  } catch (Exception E) {
	    return false;
	  }
	}
	
	public void showExplanation(){
		
			if(explanationLoaded){
			// The explanation list is indexed with the same currentQue as the question list, so
			// the two configs must list questions in the same order.
			String explanationPath=filepath+"/Explanation/"+xmlexplanationconfiguration.getQuestions().get(currentQue).getExplanation();
			if(xmlexplanationconfiguration.getQuestions().get(currentQue).getExplanation().equals("default")){
				img2.setImageBitmap(null);
			}else{
				Cryptography c=new Cryptography();
				byte[] original=c.getImagedata(explanationPath);
				InputStream is=new ByteArrayInputStream(original);
				Bitmap b=BitmapFactory.decodeStream(is);
				img2.setImageBitmap(b);
			}
		}
		
		// The scroll to the top is posted rather than run at once, so it runs after the current
		// round of view updates has been processed.
		containerinner1.post(new Runnable() {  
            @Override  
            public void run() {  
            	containerinner1.smoothScrollTo(0,0);  
            }  
        }); 
		
	}
	
	XmlValuesModelNew xmlconfiguration,xmlexplanationconfiguration;
	
	public void readConfiguration(String filePath){
		try {
			
			XMLParserNew parser = new XMLParserNew() ;
			// The decrypted text is wrapped in a StringReader so the SAX parser reads from memory
			// instead of the file on disk.
			BufferedReader br =new BufferedReader(new StringReader(readFile(filePath).toString() ));
			InputSource is=new InputSource(br);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser sp = factory.newSAXParser();
			XMLReader reader = sp.getXMLReader();
			reader.setContentHandler(parser);
			reader.parse(is);
			// The parsed data is left on Controller. Initialize copies it into
			// xmlexplanationconfiguration afterwards.
			Controller.xmlexplanationconfiguration=parser.data;
			
		} catch(Exception e) {
			// A read or parse failure shows a message, leaves the explanations off and then opens
			// the exit confirmation.
			explanationLoaded=false;
			Toast.makeText(this, "Error while loading Test.", Toast.LENGTH_LONG).show();
			this.onBackPressed();
		}
	}
	
	// Decrypts the config file with the test name as key and returns its text line by line
	public StringBuilder readFile(String filepath){
		Cryptography c=new Cryptography();
		// The config is decrypted with testname as the key, so Initialize must set testname before
		// anything reads a config.
		byte []decodeString= c.DecryptConfig(filepath,testname);
		
		InputStream is=new ByteArrayInputStream(decodeString);
		
		StringBuilder text = new StringBuilder();
		try {
		    BufferedReader br = new BufferedReader(new InputStreamReader(is));
		    String line;
		    // Each line is re-joined with '\n', so the returned text always ends with a newline.
		    // An IOException part way through returns the lines read up to that point.
		    while ((line = br.readLine()) != null) {
		        text.append(line);
		        text.append('\n');
		    }
		    br.close();
		}
		catch (IOException e) {
		}
		
		return text;
	}
	
	public void shareQuestion(){
		if(SocialShare.checkSharedPreference(this)){
			try{
				  ArrayList< Uri > files=new ArrayList<Uri>();
				  // Every snapshot is scaled to the width of the question image container so the
				  // stacked pieces line up.
				  View v3 = findViewById(R.id.imgcontainerinner1);
				  int width=v3.getWidth();
				  Bitmap b;
				  // The image is built top to bottom from the test name bar, then the instruction
				  // (only when one exists), the question image, the option image (only when one
				  // exists), and finally the suggestion text.
				  if (xmlconfiguration.getQuestions().get(currentQue).getInstruction().equalsIgnoreCase("default")){
					  b = SocialShare.mergeImage( SocialShare.scaleBitmap(SocialShare.getBitmapFromViewAsItIs( findViewById(R.id.tesnamecontainerinner)),width), 	SocialShare.scaleBitmap(SocialShare.getBitmapFromView( findViewById(R.id.imgcontainerinner1)),width));
					  if (xmlconfiguration.getQuestions().get(currentQue).getOption().equalsIgnoreCase("default")){
						  b = SocialShare.mergeImage( b, SocialShare.scaleBitmap(SocialShare.getBitmapFromViewAsItIs( findViewById(R.id.suggestioncontainerinner)),width));
					  } else {
						  b = SocialShare.mergeImage( b,	SocialShare.scaleBitmap(SocialShare.getBitmapFromView( findViewById(R.id.imgcontainerinner2)),width));
						  b = SocialShare.mergeImage( b,  SocialShare.scaleBitmap(SocialShare.getBitmapFromViewAsItIs( findViewById(R.id.suggestioncontainerinner)),width));
					  }
				  } else {
					  b = SocialShare.mergeImage( SocialShare.scaleBitmap(SocialShare.getBitmapFromViewAsItIs( findViewById(R.id.tesnamecontainerinner)),width),SocialShare.scaleBitmap(SocialShare.getBitmapFromView( findViewById(R.id.instructioncontainerinner)),width));
					  b = SocialShare.mergeImage( b,	SocialShare.scaleBitmap(SocialShare.getBitmapFromView( findViewById(R.id.imgcontainerinner1)),width));
					  if(xmlconfiguration.getQuestions().get(currentQue).getOption().equalsIgnoreCase("default")){
						  b = SocialShare.mergeImage( b,	SocialShare.scaleBitmap(SocialShare.getBitmapFromViewAsItIs( findViewById(R.id.suggestioncontainerinner)),width));
					  } else {
						  b = SocialShare.mergeImage( b,	SocialShare.scaleBitmap(SocialShare.getBitmapFromView( findViewById(R.id.imgcontainerinner2)),width));
						  b = SocialShare.mergeImage( b,  SocialShare.scaleBitmap(SocialShare.getBitmapFromViewAsItIs( findViewById(R.id.suggestioncontainerinner)),width));
					  }
				  }
				  // The merged bitmap is saved under the current time in milliseconds, so separate
				  // shares do not reuse one file.
				  File f = new File(SocialShare.saveImageForShare( b,System.currentTimeMillis()));
			      Uri uri = Uri.fromFile(f);
			      files.add(uri);
			      if(files.size() > 0) {
			          Intent intent = new Intent();
			          intent.setAction(Intent.ACTION_SEND_MULTIPLE);
			          intent.putExtra(Intent.EXTRA_SUBJECT, testname);

			          intent.setType("image/*");
			          intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
			          startActivity(intent);
			      }else{
			          Toast.makeText(this, "Unable to share...", Toast.LENGTH_SHORT).show();
			      }		
			}catch(Exception e){
				Toast.makeText(this, "Unable to share...", Toast.LENGTH_SHORT).show();
			}
			// After the snapshot the current question's images and explanation are loaded again.
			// This runs whether or not the share succeeded.
			loadQuestionAfterShare(currentQue);
		}else{
	  		  // When the share check returns false nothing is captured, and only the daily-limit
	  		  // toast is shown.
	  		  Toast.makeText(this, "You can share only 100 questions per day..!", Toast.LENGTH_SHORT).show();
	  	}
		
		
	}
	public void loadQuestionAfterShare(int pos){
		currentQue=pos;
		
			try{
				
				Cryptography c=new Cryptography();
				// Each image view is emptied before it is reloaded. The subtitle, answer and
				// review texts are left as they are.
				img.setImageBitmap(null);

				if(xmlconfiguration.getQuestions().get(currentQue).getQuestion().equalsIgnoreCase("default")){
					img.setImageBitmap(null);
				}else{
					byte []original= c.getImagedata(filepath+xmlconfiguration.getQuestions().get(currentQue).getQuestion());
					InputStream is1=new ByteArrayInputStream(original);
					Bitmap b1=BitmapFactory.decodeStream(is1);
					img.setImageBitmap(b1);
				}
				
				
				img1.setImageBitmap(null);
				if(xmlconfiguration.getQuestions().get(currentQue).getOption().equalsIgnoreCase("default")){
					img1.setImageBitmap(null);
					img1.setAdjustViewBounds(false);
				}else{
					byte []original1= c.getImagedata(filepath+xmlconfiguration.getQuestions().get(currentQue).getOption());
					InputStream is2=new ByteArrayInputStream(original1);
					Bitmap b2=BitmapFactory.decodeStream(is2);
					
					img1.setAdjustViewBounds(true);
					img1.setImageBitmap(b2);
				}
				instruction.setImageBitmap(null);
				if(xmlconfiguration.getQuestions().get(currentQue).getInstruction().equalsIgnoreCase("default")){
					instruction.setImageBitmap(null);
				}else{
					byte []original2= c.getImagedata(filepath+xmlconfiguration.getQuestions().get(currentQue).getInstruction());
					InputStream is3=new ByteArrayInputStream(original2);
					Bitmap b3=BitmapFactory.decodeStream(is3);
					instruction.setImageBitmap(b3);
				}
				showExplanation();
			}catch(Exception e){
				
			}
	}
	
	
	private void showQuestions(){
		
		// There is one grid cell per question in the range. Labels are one-based, so index 0 is
		// shown as "1".
		queList = new String[endQue-startQue];
		drawable=new Integer[endQue-startQue];
		for(int i=0;i<(endQue-startQue);i++){
			queList[i]=""+(startQue+(i+1));
			
			// The current question style wins first, then the review mark ("1"), then not
			// attempted ("0"), and anything else counts as attempted.
			if(startQue+i == (currentQue))
				drawable[i]=R.drawable.circulartextview_current;
			else
				if(xmlconfiguration.getQuestions().get(startQue+i).getReview().equals("1"))
					drawable[i]=R.drawable.circulartextview_review;
			else
				if(xmlconfiguration.getQuestions().get(startQue+i).getAnswergiven().equals("0"))
					drawable[i]=R.drawable.circulartextview_notattempted;
			else
				drawable[i]=R.drawable.circulartextview_attempted;
		}
		AlertDialog.Builder alert=new AlertDialog.Builder(this);
		GridView gridView=new GridView(this);
		gridView.setAdapter(new ReviewTestAdapter(this,queList,drawable));
		gridView.setNumColumns(5);
		gridView.setVerticalSpacing(10);
		gridView.setHorizontalSpacing(10);
		gridView.setGravity(Gravity.CENTER_VERTICAL| Gravity.CENTER_HORIZONTAL);
		// The grid is asked to scroll to the current cell before the dialog is shown.
		gridView.smoothScrollToPosition(currentQue);
		alert.setView(gridView);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
		});
		final Dialog d=alert.create();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The grid position is offset by startQue to get the question index. For example,
				// tapping position 4 with startQue 0 loads index 4, labelled "5".
				loadQuestion(startQue+position);
				d.dismiss();
			}});
		
		d.show();

	}
	
	public void loadQuestion(int pos){
		// The position is not range-checked here. Callers pass a grid cell that already lies
		// inside the range.
		currentQue=pos;
		
			try{
				actionBar.setSubtitle("Q"+(currentQue+1)+" - "+xmlconfiguration.getQuestions().get(currentQue).getSection());
				if(xmlconfiguration.getQuestions().get(currentQue).getAnswergiven().equalsIgnoreCase("0"))
					ans.setText("Not Attempted ("+xmlconfiguration.getQuestions().get(currentQue).getAnswer()+" is correct)");
				else if(xmlconfiguration.getQuestions().get(currentQue).getAnswer().equalsIgnoreCase(xmlconfiguration.getQuestions().get(currentQue).getAnswergiven()))
					ans.setText(xmlconfiguration.getQuestions().get(currentQue).getAnswergiven()+" ("+xmlconfiguration.getQuestions().get(currentQue).getAnswer()+" is correct) - \u2714");
				else
					ans.setText(xmlconfiguration.getQuestions().get(currentQue).getAnswergiven()+" ("+xmlconfiguration.getQuestions().get(currentQue).getAnswer()+" is correct) - \u2716");
				if(xmlconfiguration.getQuestions().get(currentQue).getReview().equalsIgnoreCase("0"))
					review.setText("");
				else
					review.setText("Review");
				Cryptography c=new Cryptography();
				
				if(xmlconfiguration.getQuestions().get(currentQue).getQuestion().equalsIgnoreCase("default")){
					img.setImageBitmap(null);
				}else{
					byte []original= c.getImagedata(filepath+xmlconfiguration.getQuestions().get(currentQue).getQuestion());
					InputStream is1=new ByteArrayInputStream(original);
					Bitmap b=BitmapFactory.decodeStream(is1);
					img.setImageBitmap(b);
				}
				if(xmlconfiguration.getQuestions().get(currentQue).getOption().equalsIgnoreCase("default")){
					img1.setImageBitmap(null);
					img1.setAdjustViewBounds(false);
				}else{
					byte []original1= c.getImagedata(filepath+xmlconfiguration.getQuestions().get(currentQue).getOption());
					InputStream is2=new ByteArrayInputStream(original1);
					Bitmap b2=BitmapFactory.decodeStream(is2);
					
					img1.setAdjustViewBounds(true);
					img1.setImageBitmap(b2);
				}
				if(xmlconfiguration.getQuestions().get(currentQue).getInstruction().equalsIgnoreCase("default")){
					instruction.setImageBitmap(null);
				}else{
					byte []original2= c.getImagedata(filepath+xmlconfiguration.getQuestions().get(currentQue).getInstruction());
					InputStream is3=new ByteArrayInputStream(original2);
					Bitmap b3=BitmapFactory.decodeStream(is3);
					instruction.setImageBitmap(b3);
				}
				showExplanation();
			}catch(Exception e){
			}
		
		
	}

}
