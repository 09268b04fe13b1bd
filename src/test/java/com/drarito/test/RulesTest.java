/*
 * Tests rules that need no portal: the config's encryption under its set name, the default values
 * the config parser fills in, scoring with zero negative marking on the Result screen, and the
 * daily reset of the share counter. The Robolectric runner provides the application for
 * preferences and for starting Result.
 */
package com.drarito.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import com.drarito.test.utility.BasePaths;
import com.drarito.test.utility.Cryptography;
import com.drarito.test.utility.SocialShare;
import com.drarito.test.utility.XMLParserNew;
import com.drarito.test.utility.XmlValuesModel;
import com.drarito.test.utility.XmlValuesModelNew;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** The rules the exam jobs rest on: the set's config, its scoring and the share limit. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/** Parses a config as Instruction does: plain SAX with XMLParserNew as the handler. */
	static XmlValuesModelNew parse(String xml) throws Exception {
		// Returns the handler's data once the whole document has been parsed.
		XMLParserNew handler = new XMLParserNew();
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
		return handler.data;
	}

	/**
	 * JUnit creates a new folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void configIsSealedUnderTheSetName() throws Exception {
		File dir = folder.newFolder("Set 1");
		byte[] xml = "<test totalquestion=\"1\"/>".getBytes("UTF-8");
		Files.write(new File(dir, "config.xml").toPath(), xml);
		Cryptography c = new Cryptography();
		FileOutputStream out = new FileOutputStream(new File(dir, "config"));
		// EncryptConfig reads the XML from the given path and returns the bytes, which are written
		// to "config". Decrypting with the same set name gives back the original bytes, while
		// another name or a missing file gives null.
		out.write(c.EncryptConfig(dir + "/config.xml", "Set 1"));
		out.close();

		assertArrayEquals(xml, c.DecryptConfig(dir + "/config", "Set 1"));
		assertNull(c.DecryptConfig(dir + "/config", "Set 2"));
		assertNull(c.DecryptConfig(dir + "/missing", "Set 1"));
	}

	@Test
	public void configAttributesLeftOutKeepTheirDefaults() throws Exception {
		XmlValuesModelNew config = parse("<?xml version=\"1.0\"?><test examinstruction=\"ins.png\" totalquestion=\"2\""
				+ " examtime=\"90\" negativemarks=\"25\" sections=\"1-Reasoning,2-English\">"
				+ "<question section=\"Reasoning\" question=\"q1.png\" option=\"o1.png\" instruction=\"i1.png\""
				+ " answer=\"2\" mark=\"2\" explanation=\"e1.png\"/><question answer=\"4\"/></test>");
		assertEquals("ins.png 2 90 25 1-Reasoning,2-English", config.getExaminstruction() + " " + config.getTotalquestion()
				+ " " + config.getExamtime() + " " + config.getNegativemarks() + " " + config.getSections());
		XmlValuesModel full = config.getQuestions().get(0), bare = config.getQuestions().get(1);
		assertEquals("Reasoning q1.png o1.png i1.png 2 2 e1.png", full.getSection() + " " + full.getQuestion() + " "
				+ full.getOption() + " " + full.getInstruction() + " " + full.getAnswer() + " " + full.getMark() + " "
				+ full.getExplanation());
		// Attributes left out of a question read as "default", except mark, which is 1, and
		// answer-given and review, which are 0.
		assertEquals("default default default 4 1 default 0 0", bare.getQuestion() + " " + bare.getOption() + " "
				+ bare.getInstruction() + " " + bare.getAnswer() + " " + bare.getMark() + " " + bare.getExplanation()
				+ " " + bare.getAnswergiven() + " " + bare.getReview());
		assertEquals("default", parse("<test totalquestion=\"0\"/>").getExaminstruction());
	}

	@Test
	public void withoutNegativeMarkingAWrongAnswerCostsNothing() throws Exception {
		// The parsed config is placed straight into the static that Result reads, instead of being
		// loaded from set files.
		Controller.xmlconfiguration = parse("<test totalquestion=\"3\" examtime=\"5\" negativemarks=\"0\""
				+ " sections=\"1-General\"><question answer=\"1\" mark=\"2\"/><question answer=\"2\"/>"
				+ "<question answer=\"3\"/></test>");
		// Question 1 is right and worth 2 marks, question 2 is wrong, and question 3 is
		// unanswered. The total is 2+1+1=4, and with 0% negative marking the score is 2.0.
		Controller.xmlconfiguration.getQuestions().get(0).setAnswergiven("1");
		Controller.xmlconfiguration.getQuestions().get(1).setAnswergiven("4");
		// the extras as the exam screen's End Test puts them
		Intent end = new Intent().putExtra("path", BasePaths.base + BasePaths.tests + "A/B/C/D/Set 9/")
				.putExtra("testName", "Set 9").putExtra("sections", new ArrayList<String>(Arrays.asList("General")))
				.putExtra("sectionindex", new ArrayList<String>(Arrays.asList("1")));
		// The path, set name and section lists mirror what the exam screen sends, so Result can
		// label the score per section.
		Result result = PortalCase.start(Result.class, end);
		assertEquals("2.0 out of 4", result.getSupportActionBar().getSubtitle().toString());
		String table = Shadows.shadowOf((WebView) result.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
		assertTrue(table.contains("0% negative marking"));
		assertTrue(table.contains("<b>General</b></br>2 out of 4"));
	}

	@Test
	public void aNewDayStartsTheShareCountAgain() {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// 86400000 ms is one day, so the stored date is yesterday's.
		String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
		PortalCase.prefs().edit().putString("sharedate", yesterday).putInt("sharecount", 100).commit();
		// The check must allow the share even though the stored count is 100. It also restarts the
		// count at 1, which includes this share, and stores today's date.
		assertTrue(SocialShare.checkSharedPreference(RuntimeEnvironment.getApplication()));
		assertEquals(today, PortalCase.prefs().getString("sharedate", null));
		assertEquals(1, PortalCase.prefs().getInt("sharecount", 0));
	}
}
