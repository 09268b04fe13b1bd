/*
 * Tests that take a set prepared by the DeviceTestsTest helpers through Instruction,
 * TestDashboard, Result and ReviewTest. Instruction loads the set's config into
 * Controller.xmlconfiguration, whose question models the tests read to check each given answer and
 * review flag after dashboard actions. finish chains begin, one answer per question with left
 * swipes between them, and the end-test confirmation into a started Result screen. The dialog
 * helpers read Robolectric's latest AlertDialog, and idle runs pending main-looper work so the
 * effects of clicks and swipes are in place before the checks.
 */
package com.drarito.test;

import static com.drarito.test.AccountTest.assertOpens;
import static com.drarito.test.AccountTest.awaitToast;
import static com.drarito.test.DeviceTestsTest.downloaded;
import static com.drarito.test.DeviceTestsTest.encrypt;
import static com.drarito.test.DeviceTestsTest.onDevice;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarito.test.utility.XmlValuesModel;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A set on the device, from its instruction through the test to the result and review. */
public class ExamTest extends PortalCase {

	static final String SET = "Banking/Clerk/English/Prelims/Set 1";
	/**
	 * Indexed by answer minus one: "1" is radioA and "5" is radioE.
	 */
	static final int[] OPTIONS = { R.id.radioA, R.id.radioB, R.id.radioC, R.id.radioD, R.id.radioE };

	/** Opens a set's instruction as the set list does, with the folder ending in "/". */
	static Instruction instruction(File set) {
		// The trailing "/" matches the path the set list passes to Instruction.
		return start(Instruction.class, new Intent().putExtra("path", set.getAbsolutePath() + "/"));
	}

	static TestDashboard begin(File set) {
		Instruction ins = instruction(set);
		click(ins, R.id.beginTest);
		// The dashboard is started from the intent Begin Test produced, so it gets the same path
		// extra.
		return start(TestDashboard.class, shadowOf(ins).getNextStartedActivity());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Swipes across the question: to the left for the next one, to the right for the previous one. */
	static void swipe(Activity a, boolean left) {
		View v = a.findViewById(R.id.containerinner1);
		// Left swipe runs from x 300 to 20, a 280 px move; a right swipe reverses it, always at y
		// 100.
		float from = left ? 300 : 20, to = left ? 20 : 300;
		long t = SystemClock.uptimeMillis();
		// Down, move at the midpoint, then up over 100 ms, all sharing downTime t so the events
		// form one gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 100, 0));
		// The question change is posted, so the looper is run before anyone reads the screen.
		idle();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String dialogText() {
		return ((TextView) shadowOf(dialog()).getView()).getText().toString();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		// Click handlers of the dialog may post work, so the looper is run right after.
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean hasImage(Activity a, int id) {
		return ((ImageView) a.findViewById(id)).getDrawable() != null;
	}

	static String subtitle(TestDashboard a) {
		return a.getSupportActionBar().getSubtitle().toString();
	}

	/** The question grid's cells, as the drawable each shows. */
	static int[] grid(GridView grid) {
		int[] cells = new int[grid.getAdapter().getCount()];
		for (int i = 0; i < cells.length; i++)
			cells[i] = shadowOf(grid.getAdapter().getView(i, null, grid).getBackground()).getCreatedFromResId();
		return cells;
	}

	/** Takes the test with these answers ("1" to "5", "0" for none, "R" after one to mark it) and ends it. */
	static Result finish(File set, String... answers) {
		TestDashboard dash = begin(set);
		for (int i = 0; i < answers.length; i++) {
			// The first question shows on begin; each later answer needs a left swipe to reach its
			// question.
			if (i > 0)
				swipe(dash, true);
			if (answers[i].charAt(0) != '0')
				click(dash, OPTIONS[answers[i].charAt(0) - '1']);
			if (answers[i].endsWith("R"))
				click(dash, R.id.chkReview);
		}
		click(dash, R.id.endtest);
		// The end-test dialog's positive button confirms the end, after which the dashboard starts
		// the Result screen.
		press(DialogInterface.BUTTON_POSITIVE);
		return start(Result.class, shadowOf(dash).getNextStartedActivity());
	}

	@Test
	public void instructionLoadsTheConfigAndBeginsTheTest() throws Exception {
		File set = downloaded(SET, false);
		Instruction ins = instruction(set);
		assertEquals("10", Controller.xmlconfiguration.getExamtime());
		assertEquals(4, Controller.xmlconfiguration.getQuestions().size());
		assertTrue(hasImage(ins, R.id.ins));
		// Instruction must not start the test on its own for this set.
		assertNull(shadowOf(ins).getNextStartedActivity());
		click(ins, R.id.beginTest);
		Intent dash = shadowOf(ins).getNextStartedActivity();
		assertOpens(TestDashboard.class, dash);
		assertEquals(set.getAbsolutePath() + "/", dash.getStringExtra("path"));

		File mock = downloaded("Railways/Group D/English/Mock/Set A", false);
		// This set's instruction starts the dashboard at once, without Begin Test being clicked.
		assertOpens(TestDashboard.class, shadowOf(instruction(mock)).getNextStartedActivity());

		File wrongKey = onDevice("Banking/Clerk/Hindi/Prelims/Set 1");
		// The folder is "Set 1" but the key is "Set 2", so decrypting fails, a toast shows and
		// Instruction finishes.
		encrypt(wrongKey, "Set 2");
		Instruction broken = instruction(wrongKey);
		assertEquals("Error while loading Test.", ShadowToast.getTextOfLatestToast());
		assertTrue(broken.isFinishing());
	}

	@Test
	public void takeTheTest() throws Exception {
		File set = downloaded(SET, false);
		Instruction ins = instruction(set);
		click(ins, R.id.beginTest);
		// Built step by step so the timer text can be checked after create, before the screen
		// starts.
		ActivityController<TestDashboard> opening = Robolectric.buildActivity(TestDashboard.class,
				shadowOf(ins).getNextStartedActivity());
		TestDashboard dash = opening.create().get();
		// Ten minutes from the config, shown as hours : minutes : seconds.
		assertEquals("0 : 10 : 0", text(dash, R.id.time));
		opening.start().postCreate(null).resume().visible();
		List<XmlValuesModel> q = Controller.xmlconfiguration.getQuestions();
		assertEquals("Q1 - Reasoning", subtitle(dash));
		assertTrue(hasImage(dash, R.id.imageView1) && hasImage(dash, R.id.imageView2) && hasImage(dash, R.id.instruction));

		click(dash, R.id.radioB);
		// radioB records "2", clear resets to "0", radioE records "5", and the review box sets
		// review to "1".
		assertEquals("2", q.get(0).getAnswergiven());
		click(dash, R.id.clear);
		assertEquals("0", q.get(0).getAnswergiven());
		click(dash, R.id.radioE);
		click(dash, R.id.chkReview);
		assertEquals("5", q.get(0).getAnswergiven());
		assertEquals("1", q.get(0).getReview());

		// A right swipe on Q1 cannot go back, so only a toast appears.
		swipe(dash, false);
		assertEquals("You have reached to the beginning of test/section", ShadowToast.getTextOfLatestToast());
		swipe(dash, true);
		assertEquals("Q2 - Reasoning", subtitle(dash));
		// -1 means no option checked: Q1's choice is not carried over to Q2.
		assertEquals(-1, ((RadioGroup) dash.findViewById(R.id.radiooptions)).getCheckedRadioButtonId());
		click(dash, R.id.radioA);

		click(dash, R.id.questions);
		((GridView) shadowOf(dialog()).getView()).performItemClick(null, 3, 3);
		assertEquals("Q4 - English", subtitle(dash));
		click(dash, R.id.questions);
		// Cell states: Q1 marked for review, Q2 answered, Q3 untouched, Q4 current.
		assertArrayEquals(new int[] { R.drawable.circulartextview_review, R.drawable.circulartextview_attempted,
				R.drawable.circulartextview_notattempted, R.drawable.circulartextview_current },
				grid((GridView) shadowOf(dialog()).getView()));

		click(dash, R.id.sections);
		// In the sections dialog, children 1 and 2 are Reasoning and English; English jumps to its
		// first question, Q3.
		View english = ((RadioGroup) shadowOf(dialog()).getView()).getChildAt(2);
		assertEquals("English", ((TextView) english).getText().toString());
		english.performClick();
		assertEquals("Q3 - English", subtitle(dash));
		// Q3 starts the English section, so a right swipe stays on Q3.
		swipe(dash, false);
		assertEquals("Q3 - English", subtitle(dash));
		swipe(dash, true);
		// From Q3, one left swipe reaches Q4 and the next gives the end-of-section toast.
		swipe(dash, true);
		assertEquals("You have reached to the end of test/section", ShadowToast.getTextOfLatestToast());
		click(dash, R.id.sections);
		((RadioGroup) shadowOf(dialog()).getView()).getChildAt(1).performClick();
		// Reasoning jumps to Q1; the first swipe reaches Q2 and the second stops at the section's
		// end, leaving Q2.
		swipe(dash, true);
		swipe(dash, true);
		assertEquals("Q2 - Reasoning", subtitle(dash));

		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// Ninety-nine shares are recorded for today, so one more is allowed and the next is
		// refused at the limit of 100.
		prefs().edit().putString("sharedate", today).putInt("sharecount", 99).commit();
		shadowOf(dash).clickMenuItem(R.id.action_share);
		Intent share = shadowOf(dash).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		Uri png = share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
		byte[] head = Arrays.copyOf(Files.readAllBytes(new File(png.getPath()).toPath()), 4);
		// The shared file must start with the PNG signature bytes.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, head);
		shadowOf(dash).clickMenuItem(R.id.action_share);
		assertEquals("You can share only 100 questions per day..!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(dash).getNextStartedActivity());

		dash.onBackPressed();
		assertEquals("Are you sure you want to exit?", dialogText());
		// The negative button keeps the test open.
		press(DialogInterface.BUTTON_NEGATIVE);

		// Running the main looper ten minutes ahead lets the timer run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertEquals("Time expired.Please proceed to view result", dialogText());
		press(DialogInterface.BUTTON_POSITIVE);
		assertOpens(Result.class, shadowOf(dash).getNextStartedActivity());
		// The dashboard still handles End Test after finishing, so the result extras can be
		// checked from a fresh start.
		assertTrue(dash.isFinishing()); // back from the result does not reopen the test

		click(dash, R.id.endtest);
		press(DialogInterface.BUTTON_POSITIVE);
		Intent result = shadowOf(dash).getNextStartedActivity();
		assertOpens(Result.class, result);
		assertEquals(set.getAbsolutePath() + "/", result.getStringExtra("path"));
		assertEquals("Set 1", result.getStringExtra("testName"));
		assertEquals(Arrays.asList("Reasoning", "English"), result.getStringArrayListExtra("sections"));
		// Section start questions, taken from the config's "1-Reasoning,3-English".
		assertEquals(Arrays.asList("1", "3"), result.getStringArrayListExtra("sectionindex"));
	}

	@Test
	public void aFirstQuestionWithoutAnOptionImageShowsItsInstruction() throws Exception {
		File set = onDevice(SET);
		File xml = new File(set, "config.xml");
		// Only the first question's option image becomes "default", and the edit is encrypted like
		// a download.
		Files.write(xml.toPath(), new String(Files.readAllBytes(xml.toPath()), "UTF-8")
				.replaceFirst("option=\"o1.png\"", "option=\"default\"").getBytes("UTF-8"));
		encrypt(set, set.getName());
		TestDashboard dash = begin(set);
		assertTrue(hasImage(dash, R.id.imageView1) && hasImage(dash, R.id.instruction));
		assertFalse(hasImage(dash, R.id.imageView2));
	}

	@Test
	public void resultScoresTheSectionsAndFetchesTheExplanation() throws Exception {
		final File set = downloaded(SET, false);
		// Q1 right (1 mark), Q2 right but marked for review, Q3 wrong (2 marks, 25% off), Q4 left
		final Result result = finish(set, "2", "1R", "1", "0");
		// Reasoning: Q1 gives 1 and Q2 gives nothing because it is marked for review, so 1.0 out
		// of 2. English: Q3 wrong gives -0.5 and Q4 gives 0, so -0.5 out of 3. Total: 0.5 out of
		// 5.
		assertEquals("0.5 out of 5", result.getSupportActionBar().getSubtitle().toString());
		String table = shadowOf((WebView) result.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
		assertTrue(table.contains("<b>Reasoning</b></br>1.0 out of 2"));
		assertTrue(table.contains("<b>English</b></br>-0.5 out of 3"));

		click(result, R.id.email);
		Intent mail = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("English - -0.5 out of 3"));

		click(result, R.id.review);
		String answers = shadowOf((WebView) shadowOf(dialog()).getView()).getLastLoadDataWithBaseURL().data;
		assertTrue(answers, answers.contains("<th>Q Given(Correct)</th>"));
		// Q2's row shows answer 1 given and 1 correct, with a tick.
		assertTrue(answers, answers.contains("<tr><th>Q2 - 1(1)</th><th>1</th><th>-</th><th>\u2714</th></tr>"));

		click(result, R.id.loop);
		Intent review = shadowOf(result).getNextStartedActivity();
		assertOpens(ReviewTest.class, review);
		assertEquals(set.getAbsolutePath() + "/", review.getStringExtra("path"));

		click(result, R.id.downloadexplanation);
		// Waits for the dialog whose positive label is exactly "Go Throught Test", which appears
		// once the explanation has been downloaded.
		await(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = dialog();
				return d != null && d.isShowing() && d.getButton(DialogInterface.BUTTON_POSITIVE) != null
						&& "Go Throught Test".equals(d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			}
		});
		// The explanation is stored as an encrypted config in the set's Explanation folder.
		assertTrue(new File(set, "Explanation/config").isFile());
		press(DialogInterface.BUTTON_POSITIVE);
		ReviewTest explained = start(ReviewTest.class, shadowOf(result).getNextStartedActivity());
		assertTrue(hasImage(explained, R.id.imageView3));

		// The portal holds no explanation for this set, so the request ends in a toast.
		Result none = finish(downloaded("Banking/Clerk/Hindi/Prelims/Set 1", false));
		click(none, R.id.downloadexplanation);
		awaitToast("No Explanation available.");
	}

	@Test
	public void reviewShowsEachAnswerWithItsExplanation() throws Exception {
		// With its explanation on the device, each reviewed question also shows the explanation
		// image.
		Result result = finish(downloaded(SET, true), "2", "3", "4R", "0");
		click(result, R.id.loop);
		ReviewTest review = start(ReviewTest.class, shadowOf(result).getNextStartedActivity());
		// The answer line reads given (correct is correct) followed by a tick or a cross.
		assertEquals("2 (2 is correct) - \u2714", text(review, R.id.answer));
		assertEquals("", text(review, R.id.isreview));
		assertTrue(hasImage(review, R.id.imageView1) && hasImage(review, R.id.imageView3));

		swipe(review, true);
		assertEquals("3 (1 is correct) - \u2716", text(review, R.id.answer));
		swipe(review, true);
		assertEquals("4 (4 is correct) - \u2714", text(review, R.id.answer));
		assertEquals("Review", text(review, R.id.isreview));

		shadowOf(review).clickMenuItem(R.id.action_view);
		((GridView) shadowOf(dialog()).getView()).performItemClick(null, 3, 3);
		// Q4 was left empty, so it reads Not Attempted with the correct option.
		assertEquals("Not Attempted (3 is correct)", text(review, R.id.answer));
		swipe(review, true);
		assertEquals("You have reached to the end of test", ShadowToast.getTextOfLatestToast());

		File other = downloaded("Banking/Clerk/English/Prelims/Set 2", false);
		assertTrue(new File(other, "Explanation").mkdir());
		// Three bytes cannot decrypt as a config, so ReviewTest toasts an error but stays open
		// without an explanation image.
		Files.write(new File(other, "Explanation/config").toPath(), new byte[] { 1, 2, 3 });
		Result unreadable = finish(other, "3");
		click(unreadable, R.id.loop);
		ReviewTest none = start(ReviewTest.class, shadowOf(unreadable).getNextStartedActivity());
		assertEquals("Error while loading Test.", ShadowToast.getTextOfLatestToast());
		assertFalse(hasImage(none, R.id.imageView3));
	}
}
