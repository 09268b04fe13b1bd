/*
 * Shows a test's instruction image before the test begins. The test folder path arrives in the
 * "path" extra; the last folder name becomes the test name, which is used to decrypt that folder's
 * config file. The config is parsed with SAX into Controller.xmlconfiguration, and the image file
 * it names is then decrypted and shown. If no image data comes back, the screen opens
 * TestDashboard at once; otherwise beginTest does so. A failure while loading shows a toast and
 * leaves the screen.
 */
package com.drarito.test;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarito.test.interfaces.GetThemeSetting;
import com.drarito.test.utility.Cryptography;
import com.drarito.test.utility.TypefaceSpan;
import com.drarito.test.utility.XMLParserNew;
import com.drarito.test.utility.XmlValuesModelNew;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Instruction extends ActionBarActivity {

	String testname,tpath;
	ImageView im;
	ActionBar actionBar;
	XmlValuesModelNew myData = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instruction);
		
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(GetThemeSetting.getThemeColor(getApplicationContext()))));
		im = (ImageView)findViewById(R.id.ins);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			tpath = extras.getString("path");
			// tpath must end with a separator: "/sdcard/exams/Maths/" loses its last character and
			// then keeps the text after the last '/', giving "Maths"; an empty path throws
			// StringIndexOutOfBoundsException.
			testname = tpath.substring(0,tpath.length()-1);
			testname = testname.substring(testname.lastIndexOf('/')+1);
			// This must come after testname is set, because readFile passes testname to
			// DecryptConfig.
			this.readConfiguration(tpath+"config");
			try {
			SpannableString s = new SpannableString(testname);
			s.setSpan(new TypefaceSpan(getApplicationContext(), "oswaldregular.ttf"), 0, s.length(),
			        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


			// Update the action bar title with the TypefaceSpan instance
			actionBar.setTitle(s);
			} catch(Exception e)
			{
				
			}	
		}
		
	}

	/**
	 * Gets decrypted image bytes from Cryptography; any decoding failure is ignored and leaves the
	 * view as it was, while null data skips the instructions and opens TestDashboard with the same
	 * folder path.
	 */
	public void loadInstruction(String path) {
		// your image path
		Cryptography c = new Cryptography();
		byte[] imgData = c.getImagedata(path);
		 
		if(imgData!= null)
		{
			try
			{
				InputStream inputStream = new ByteArrayInputStream(imgData);
			
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				im.setImageBitmap(bitmap);
			}catch(Exception e)
			{
				
			}
			}else
		     {
				
				Intent in=new Intent(Instruction.this,TestDashboard.class);
				in.putExtra("path", tpath);
				startActivity(in);
			}
			
	}

	/**
	 * Decrypted config text is parsed by a SAX reader, and the handler's result is stored in the
	 * static Controller.xmlconfiguration so later screens can use it. Any exception from
	 * decrypting, parsing or loading the image ends in the toast and onBackPressed.
	 */
	public void readConfiguration(final String path) {

		try {
			BufferedReader br = new BufferedReader(new StringReader(readFile(
					path).toString()));

			InputSource is = new InputSource(br);
			// create a SAXXMLHandler

			// Parse the xml
			XMLParserNew xmlHandler = new XMLParserNew();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			try {
				// Turning off external entities stops the parser from reading entity references
				// from outside files or URLs; parsers that refuse these features go on with their
				// defaults.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// parser does not support turning these features off
			}
			// set the ContentHandler
			xr.setContentHandler(xmlHandler);
			xr.parse(is);

			// Get our data through the passed in handler
			Controller.xmlconfiguration = xmlHandler.data;

			if (Controller.xmlconfiguration != null) {
			
				// The instruction file name in the config is relative to the test folder, so it is
				// appended to tpath.
				this.loadInstruction(tpath+Controller.xmlconfiguration.getExaminstruction());

			}

		} catch (Exception e) {
			Toast.makeText(this, "Error while loading Test.", Toast.LENGTH_LONG).show();
			// With the default back handling this finishes the activity, even when called from
			// onCreate.
			onBackPressed();	
		}

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();	

	}
	
	/**
	 * Rebuilds the decrypted config as text line by line, adding '\n' after each line including
	 * the last, using the platform default charset. Null data from DecryptConfig makes the stream
	 * constructor throw NullPointerException, which the catch in readConfiguration handles.
	 */
	public StringBuilder readFile(String filename) {

		Cryptography c = new Cryptography();
		byte[] configData = c.DecryptConfig(filename,this.testname);

		//to convert byte array into inputstream

		InputStream is = new ByteArrayInputStream(configData);

		StringBuilder text = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));

			String line;

			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
			br.close();

		} catch (IOException e) {
		}

		return text;

	}
	
	/**
	 * Sends the same folder path to TestDashboard that loadInstruction uses when there is no
	 * image.
	 */
	public void beginTest(View v)
	{
		Intent in=new Intent(Instruction.this,TestDashboard.class);
		in.putExtra("path", tpath);
		startActivity(in);
	}
}
