/*
 * Robolectric tests that drive the home screen and the portal list screens against a local
 * PortalServer. They cover the version check on start, then browsing category, subcategory, medium
 * and exam to the sets, downloading a set and opening it. Helpers read list rows as "first /
 * second" text, tap a row, and start the next activity from the intent that tap produced, so each
 * browse step builds on the screen before it. Tests share the static Controller fields, the files
 * under BasePaths.base and the latest dialog Robolectric recorded, so the order of steps inside a
 * test matters.
 */
package com.drarito.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarito.test.utility.BasePaths;
import com.drarito.test.utility.ListCategoriesDemoDialog;

import java.io.File;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import portal.PortalServer;

/** The catalogue jobs: home, browsing the portal's lists, downloading a set and opening it. */
public class CatalogueTest extends PortalCase {

	/**
	 * Exam folder under BasePaths.base where a downloaded set lands as one folder per set; tests
	 * create or check "Set 1" under it.
	 */
	static final String SETS = "tests/Banking/Clerk/English/Prelims/";

	/** Restarts the portal replacement as one that reports this server version. */
	void restartPortal(String version) {
		// The old server is stopped before the field is replaced, so only one instance serves at a
		// time.
		portal.stop();
		portal = new PortalServer(new File("stubs/portal/data"), version);
		// Port 0 lets the system pick a free port, so Controller.webpath must be re-pointed at the
		// new base or later screens would call the stopped server.
		portal.start(0);
		Controller.webpath = portal.base();
	}

	/** Waits for the list to be filled, and returns its rows as "first line / second line". */
	static List<String> rows(final ListView list) throws Exception {
		// The adapter stays null until the portal reply is handled, and reading it earlier would
		// throw.
		await(() -> list.getAdapter() != null);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A fresh row view is built for each position (no convertView), so the text comes from
			// the adapter's data and not from whatever is laid out, e.g. "Banking / 5 test's
			// available".
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.firstLine)).getText() + " / "
					+ ((TextView) row.findViewById(R.id.secondLine)).getText());
		}
		return rows;
	}

	static void tap(final ListView list, int position) throws Exception {
		await(() -> list.getAdapter() != null);
		// The position is passed as both position and id, so a listener that reads either gets the
		// same index.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.listview);
	}

	static ListView downloadList(Listcategories home) {
		// The Download Tests page is a fragment in the home pager, found by its type among the
		// attached fragments.
		for (Fragment f : home.getSupportFragmentManager().getFragments())
			if (f instanceof downloadtests)
				return (ListView) f.getView().findViewById(R.id.listview);
		throw new AssertionError("no Download Tests page");
	}

	/** Taps the row with this title and starts the screen it opens. */
	static <T extends Activity> T open(Activity from, ListView list, String title, Class<T> next) throws Exception {
		// Matching the prefix title + " / " keeps "Set 1" from matching a row such as "Set 10 /
		// free".
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).startsWith(title + " / ")) {
				tap(list, i);
				// The tap's intent is checked for its target and then used to start that screen,
				// so extras set by the tap reach it.
				Intent intent = awaitStarted(from);
				AccountTest.assertOpens(next, intent);
				return start(next, intent);
			}
		throw new AssertionError(title + " not in " + rows);
	}

	/** From home through Banking, Clerk, English and Prelims to their sets. */
	static Listwebsets browseToPrelims() throws Exception {
		Listcategories home = start(Listcategories.class);
		Listwebsubcategories subs = open(home, downloadList(home), "Banking", Listwebsubcategories.class);
		Listwebmedium mediums = open(subs, list(subs), "Clerk", Listwebmedium.class);
		Listwebexams exams = open(mediums, list(mediums), "English", Listwebexams.class);
		return open(exams, list(exams), "Prelims", Listwebsets.class);
	}

	/**
	 * Requiring a showing dialog whose positive button carries this label keeps an earlier dialog
	 * that is still the latest from satisfying the wait.
	 */
	static AlertDialog awaitDialogWith(final String button) throws Exception {
		await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().equals(button);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String text(AlertDialog d) {
		// These dialogs put their message in a custom TextView, so the text is read from the
		// shadow's view.
		return ((TextView) shadowOf(d).getView()).getText().toString();
	}

	static int demoDialogs() {
		// Counts every demo dialog shown so far, not just the latest, so a second one from a later
		// start would raise the count.
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			n += d instanceof ListCategoriesDemoDialog ? 1 : 0;
		return n;
	}

	@Test
	public void homeOpensOnDownloadTestsAndChecksTheVersion() throws Exception {
		storeAccount("9000000020", "active");
		Listcategories home = start(Listcategories.class);
		ActionBar bar = home.getSupportActionBar();
		// Two tabs, with index 1 (Download Tests) selected and the pager on the same page.
		assertEquals(2, bar.getTabCount());
		assertEquals("Tests on Device", bar.getTabAt(0).getText().toString());
		assertEquals("Download Tests", bar.getTabAt(1).getText().toString());
		assertEquals(1, bar.getSelectedNavigationIndex());
		assertEquals(1, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("Mobile Exam", home.getTitle().toString());
		// The action bar container keeps its background in a private field, read here by
		// reflection and compared as a ColorDrawable.
		Object background = ReflectionHelpers.getField(home.findViewById(R.id.action_bar_container), "mBackground");
		assertEquals(Color.parseColor("#1aa395"), ((ColorDrawable) background).getColor());
		assertEquals(1, demoDialogs());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ListCategoriesDemoDialog);

		rows(downloadList(start(Listcategories.class))); // the version reply is handled before the list's
		// A second start must not add another demo dialog, and with the portal's default version
		// no alert is raised.
		assertEquals(1, demoDialogs());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		home.onBackPressed();
		// Back on home asks for confirmation instead of closing at once.
		assertEquals("You want to exit ?", text(ShadowAlertDialog.getLatestAlertDialog()));

		// With "2.0:2" reported, the next start must raise an update alert titled "Update
		// Available 2.0(2)" that names the installed 1.0(1).
		restartPortal("2.0:2");
		start(Listcategories.class);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Update Available 2.0(2)".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("old version 1.0(1)"));
	}

	@Test
	public void downloadTestsBrowsesToTheSetsAndHidesOnesOnTheDevice() throws Exception {
		storeAccount("9000000021", "active");
		Listcategories home = start(Listcategories.class);
		assertEquals(Arrays.asList("Banking / 5 test's available", "Railways / 1 test's available"),
				rows(downloadList(home)));
		Listwebsets sets = browseToPrelims();
		assertEquals("Prelims", sets.getTitle().toString());
		assertEquals(Arrays.asList("Set 1 / free", "Set 2 / paid"), rows(list(sets)));

		// A Set 1 folder where a download would put it counts as on the device, so a fresh set
		// list leaves only Set 2.
		new File(BasePaths.base + SETS + "Set 1").mkdirs();
		assertEquals(Arrays.asList("Set 2 / paid"), rows(list(start(Listwebsets.class))));
	}

	@Test
	public void tappingASetDownloadsAndUnpacksIt() throws Exception {
		storeAccount("9000000022", "active");
		Listwebsets sets = browseToPrelims();
		// Row 0 is the free Set 1; tapping it downloads the set, and the "Start Test" offer
		// appears once the set is unpacked.
		tap(list(sets), 0);
		AlertDialog offer = awaitDialogWith("Start Test");
		assertEquals("Set 1", text(offer));
		File set = new File(BasePaths.base + SETS + "Set 1");
		for (String f : new String[] { "config", "instruction.png", "i1.png", "q1.png", "q4.png", "o4.png" })
			assertTrue(f, new File(set, f).isFile());
	}

	@Test
	public void startTestOpensAFreeSetAndOffersPurchaseForAPaidOne() throws Exception {
		account("9000000023", "secret", true);
		storeAccount("9000000023", "active");
		Listwebsets sets = browseToPrelims();
		tap(list(sets), 0);
		awaitDialogWith("Start Test").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent instruction = awaitStarted(sets);
		AccountTest.assertOpens(Instruction.class, instruction);
		assertEquals(BasePaths.base + SETS + "Set 1/", instruction.getStringExtra("path"));
		// Cleared so the next checks prove Instruction loaded the config from the given path.
		Controller.xmlconfiguration = null;
		start(Instruction.class, instruction);
		assertEquals("4", Controller.xmlconfiguration.getTotalquestion());
		// These sections agree with ExamTest, where Q1–Q2 are Reasoning and Q3–Q4 English.
		assertEquals("1-Reasoning,3-English", Controller.xmlconfiguration.getSections());

		// Row 1 is the paid Set 2; Start Test leads to the purchase dialog, whose positive button
		// opens Packages.
		tap(list(sets), 1);
		awaitDialogWith("Start Test").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog purchase = awaitDialogWith("Purchase");
		assertEquals("This is a Paid Test. Purchase Tests to give all exams.", text(purchase));
		purchase.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AccountTest.assertOpens(Packages.class, awaitStarted(sets));
	}

	@Test
	public void listScreensWithoutAChoiceGoBackToTheCategoriesAndClose() throws Exception {
		// All ids and paths are cleared, so every list screen starts with no choice made.
		Controller.webcategoryid = Controller.websubcategoryid = Controller.webmediumid = Controller.webtestnameid = null;
		Controller.categorypath = Controller.subcategorypath = Controller.mediumpath = Controller.testpath = null;
		for (Class<? extends Activity> screen : Arrays.asList(Listwebsubcategories.class, Listwebmedium.class,
				Listwebexams.class, Listwebsets.class, Listsubcategoriesonsdcard.class, Listmediumsonsdcard.class,
				Listtestonsdcard.class, Listsetsonsdcard.class)) {
			// The screen is only created, so the redirect to the categories and the finish must
			// already happen in onCreate.
			Activity a = Robolectric.buildActivity(screen).create().get();
			AccountTest.assertOpens(Listcategories.class, shadowOf(a).getNextStartedActivity());
			assertTrue(screen.getSimpleName(), a.isFinishing());
		}
	}

	@Test
	public void listScreensReportNoConnectionAndUnusableReplies() throws Exception {
		storeAccount("9000000024", "active");
		// Id "999" names nothing in the portal data, so each screen gets an unusable reply and
		// shows "Tests not available".
		Controller.webcategoryid = Controller.websubcategoryid = Controller.webmediumid = Controller.webtestnameid = "999";
		Controller.webcategory = Controller.websubcategory = Controller.webmedium = Controller.webtestname = "None";
		List<Class<? extends Activity>> screens = Arrays.asList(Listwebsubcategories.class, Listwebmedium.class,
				Listwebexams.class, Listwebsets.class);
		for (Class<? extends Activity> screen : screens) {
			// Reset so the awaited toast is this screen's, not the one the previous screen left.
			ShadowToast.reset();
			start(screen);
			AccountTest.awaitToast("Tests not available");
		}

		// This socket is bound but accepts nothing until the end; with webpath pointing at it, any
		// request the screens send waits in its backlog.
		ServerSocket silent = new ServerSocket(0);
		try {
			Controller.webpath = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			// The default network is marked inactive, so each screen must notice it is offline
			// before sending anything.
			shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
			Listcategories home = start(Listcategories.class);
			assertEquals("Internet connection not available", ShadowToast.getTextOfLatestToast());
			for (Class<? extends Activity> screen : screens) {
				ShadowToast.reset();
				start(screen);
				assertEquals(screen.getSimpleName(), "Internet connection not available", ShadowToast.getTextOfLatestToast());
			}
			// No adapter means the download list was never filled while offline.
			assertNull(downloadList(home).getAdapter());
			// Any queued request is accepted within 300 ms and fails the test; the timeout is the
			// passing case.
			silent.setSoTimeout(300);
			try {
				silent.accept();
				throw new AssertionError("a request was sent while offline");
			} catch (SocketTimeoutException expected) {
			}
		} finally {
			// Closed in finally so the port is released even when an assertion fails.
			silent.close();
		}
	}
}
