/*
 * Tests for the "Tests on Device" tab and the sdcard list screens, with sets laid out by copying
 * catalogue files under BasePaths.base + BasePaths.tests instead of downloading them. The helpers
 * copy a set's images and config.xml, can swap config.xml for an encrypted "config" keyed by the
 * folder's name, tap rows to start the next screen, and delete rows through the long-press menu.
 * ExamTest reuses onDevice, encrypt and downloaded to prepare its sets, so their on-disk layout is
 * shared by both classes.
 */
package com.drarito.test;

import static com.drarito.test.AccountTest.assertOpens;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarito.test.utility.BasePaths;
import com.drarito.test.utility.Cryptography;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The sets on the device, from the home screen's "Tests on Device" tab. */
public class DeviceTestsTest extends PortalCase {

	/**
	 * Stub portal catalogue; a set's path below it is the same as its path below the device tests
	 * folder.
	 */
	static final String CATALOGUE = "stubs/portal/data/catalogue/";

	/** Copies a catalogue set's images and plain config.xml onto the device, as by hand; returns its folder. */
	static File onDevice(String set) throws Exception {
		return copy(new File(CATALOGUE + set), new File(BasePaths.base + BasePaths.tests + set));
	}

	/**
	 * mkdirs also creates missing parents and is harmless when the folder exists. Only .png files
	 * and config.xml are copied, so subfolders such as Explanation are skipped, which is why
	 * downloaded copies Explanation on its own.
	 */
	private static File copy(File from, File to) throws Exception {
		to.mkdirs();
		for (File f : from.listFiles())
			if (f.getName().endsWith(".png") || f.getName().equals("config.xml"))
				Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		return to;
	}

	/** Turns the folder's config.xml into the encrypted config a download leaves, keyed by that name. */
	static void encrypt(File dir, String key) throws Exception {
		File xml = new File(dir, "config.xml");
		FileOutputStream out = new FileOutputStream(new File(dir, "config"));
		// EncryptConfig reads the XML at this path and returns the encrypted bytes, which become
		// the "config" file.
		out.write(new Cryptography().EncryptConfig(xml.getPath(), key));
		out.close();
		// The plain file is removed so only the encrypted config is left, as after a real
		// download.
		xml.delete();
	}

	/** A set as a download leaves it (encrypted config), with its explanation where asked. */
	static File downloaded(String set, boolean explanation) throws Exception {
		File dir = onDevice(set);
		// The key is the folder name, e.g. "Set 1"; ExamTest encrypts with "Set 2" instead to make
		// loading fail.
		encrypt(dir, dir.getName());
		if (explanation)
			encrypt(copy(new File(CATALOGUE + set, "Explanation"), new File(dir, "Explanation")), dir.getName());
		return dir;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String row(ListView list, int position) {
		return text(list.getAdapter().getView(position, null, list), R.id.firstLine);
	}

	/** Taps a row and starts the screen it opens. */
	private static <T extends Activity> T tap(Activity from, ListView list, int position, Class<T> next) {
		// No waiting: the tap must start the next screen at once, or the assertion fails on a null
		// intent.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertOpens(next, i);
		return start(next, i);
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	/**
	 * Deletes the row by its context menu, and checks that its folder goes first and the rows
	 * change only on the UI thread, the list view's own.
	 */
	private static void delete(ListView list, int position, File folder) throws Exception {
		int rows = list.getAdapter().getCount();
		// The long click uses the laid-out child, and item 0 of the context menu it opens is the
		// delete entry.
		assertTrue(list.getChildAt(position).performLongClick());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Polls every 20 ms for up to 10 s, since the folder is removed off the test thread.
		for (long end = System.currentTimeMillis() + 10000; folder.exists(); Thread.sleep(20))
			assertTrue("timed out", System.currentTimeMillis() < end);
		// After a pause the count must still be unchanged, and only after running the main looper
		// does it drop by one, so the rows are updated by a post to the UI thread.
		Thread.sleep(200);
		assertEquals(rows, list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(rows - 1, list.getAdapter().getCount());
		assertEquals("test deleted...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void afterADeleteEachRowStillOpensItsOwnFolderUnderItsOwnName() throws Exception {
		storeAccount("9000000023", "active");
		// Besides the real set, an empty folder "A" sits at each level, expected at row 0 so
		// deleting it leaves the real folder on that row.
		onDevice("Banking/Clerk/English/Prelims/Set 1");
		String tests = BasePaths.base + BasePaths.tests;
		String[] first = { "A", "Banking/A", "Banking/Clerk/A", "Banking/Clerk/English/A", "Banking/Clerk/English/Prelims/A" };
		for (String folder : first)
			assertTrue(new File(tests + folder).mkdir());

		Listcategories home = start(Listcategories.class);
		ListView tab = null;
		for (Fragment f : home.getSupportFragmentManager().getFragments())
			if (f instanceof availabletests)
				tab = (ListView) f.getView().findViewById(R.id.listview);
		delete(tab, 0, new File(tests + first[0]));
		// After the delete, row 0 must open the surviving folder (Banking), not the deleted one.
		Activity subcategories = tap(home, tab, 0, Listsubcategoriesonsdcard.class);
		delete(list(subcategories), 0, new File(tests + first[1]));
		Activity mediums = tap(subcategories, list(subcategories), 0, Listmediumsonsdcard.class);
		assertEquals("Clerk", Controller.subcategoryname);
		delete(list(mediums), 0, new File(tests + first[2]));
		Activity exams = tap(mediums, list(mediums), 0, Listtestonsdcard.class);
		assertEquals("English", Controller.mediumname);
		delete(list(exams), 0, new File(tests + first[3]));
		Activity sets = tap(exams, list(exams), 0, Listsetsonsdcard.class);
		assertEquals("Prelims", Controller.testname);
		assertEquals(tests + "Banking/Clerk/English/Prelims", Controller.testpath);
		delete(list(sets), 0, new File(tests + first[4]));
		assertEquals("Set 1", row(list(sets), 0));
	}

	@Test
	public void setsOnTheDeviceOpenAfterTheAccessCheckAndCanBeDeleted() throws Exception {
		account("9000000021", "secret", true);
		storeAccount("9000000021", "active");
		final File free = onDevice("Banking/Clerk/English/Prelims/Set 1");
		final File paid = onDevice("Banking/Clerk/English/Prelims/Set 2");
		File category = new File(BasePaths.base + BasePaths.tests + "Banking");
		// The category folder's modification date is what the tab shows as the row's second line,
		// formatted dd.MM.yyyy.
		assertTrue(category.setLastModified(new SimpleDateFormat("dd.MM.yyyy").parse("05.03.2015").getTime()));

		Listcategories home = start(Listcategories.class);
		ListView tab = null;
		for (Fragment f : home.getSupportFragmentManager().getFragments())
			if (f instanceof availabletests)
				tab = (ListView) f.getView().findViewById(R.id.listview);
		View first = tab.getAdapter().getView(0, null, tab);
		assertEquals("Banking", text(first, R.id.firstLine));
		assertEquals("05.03.2015", text(first, R.id.secondLine));

		Activity subcategories = tap(home, tab, 0, Listsubcategoriesonsdcard.class);
		assertEquals("Clerk", row(list(subcategories), 0));
		Activity mediums = tap(subcategories, list(subcategories), 0, Listmediumsonsdcard.class);
		Activity exams = tap(mediums, list(mediums), 0, Listtestonsdcard.class);
		assertEquals("Prelims", row(list(exams), 0));
		// The view passed is null, so the screen must act on the position alone.
		list(exams).performItemClick(null, 0, 0);
		final Listsetsonsdcard sets = start(Listsetsonsdcard.class, shadowOf(exams).getNextStartedActivity());
		final ListView setList = list(sets);
		assertEquals(2, setList.getAdapter().getCount());

		File blocked = new File(free, "config");
		// After the tap, config.xml must still exist; the screen still starts a screen, which
		// awaitStarted clears.
		assertTrue(blocked.mkdir()); // the encrypted config cannot be written: the plain one stays
		setList.performItemClick(null, 0, 0);
		assertTrue(new File(free, "config.xml").exists());
		awaitStarted(sets);
		assertTrue(blocked.delete());
		// With the folder gone, the tap writes config, removes config.xml, and the result decrypts
		// with key "Set 1" to the catalogue's bytes.
		setList.performItemClick(null, 0, 0);
		assertFalse(new File(free, "config.xml").exists());
		assertArrayEquals(Files.readAllBytes(new File(CATALOGUE + "Banking/Clerk/English/Prelims/Set 1/config.xml").toPath()),
				new Cryptography().DecryptConfig(free + "/config", "Set 1"));
		Intent instruction = awaitStarted(sets);
		assertOpens(Instruction.class, instruction);
		assertEquals(free.getAbsolutePath() + "/", instruction.getStringExtra("path"));

		// Row 1 is the paid Set 2, which leads to the purchase dialog.
		setList.performItemClick(null, 1, 1);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog purchase = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("This is a Paid Test. Purchase Tests to give all exams.",
				((TextView) shadowOf(purchase).getView()).getText().toString());
		purchase.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertOpens(Packages.class, awaitStarted(sets));

		assertTrue(setList.getChildAt(1).performLongClick());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The context menu must be a new dialog, not the purchase dialog still recorded as latest.
		assertNotSame(purchase, menu);
		shadowOf(menu).clickOnItem(0);
		// Waits until both the folder is gone and the list has one row, as the two happen at
		// different times.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !paid.exists() && setList.getAdapter().getCount() == 1;
			}
		});
		assertEquals("Set 1", row(setList, 0));
	}
}
