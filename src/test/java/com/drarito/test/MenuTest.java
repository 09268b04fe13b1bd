/*
 * Drives the app's menu screens under Robolectric against the local portal that PortalCase starts,
 * and checks what each menu item opens and what that screen loads or stores. Each test starts a
 * screen, clicks a menu item through the activity's shadow, and follows the next started intent
 * into the following screen. Page contents are checked by fetching the same URL from the portal.
 * JavaScript does not run here, so the payment test calls the page's bridge methods by hand, and
 * PostingWebView captures the form that the order screen posts. One test also resets the static
 * Controller.showAfter5 counter before counting ad loads.
 */
package com.drarito.test;

import static com.drarito.test.AccountTest.assertOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarito.test.utility.BasePaths;
import com.drarito.test.utility.LoadGoogleAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The menu's jobs and the rest (theme, help, purchase, order, zipex, ads), against the portal replacement. */
public class MenuTest extends PortalCase {

	/** A WebView that also records what the page POSTs, which Robolectric's does not. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Both stay null until postUrl is called; the purchase test reads them only after
		 * ProcessOrder has started.
		 */
		String postedUrl;
		byte[] postedData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			postedData = postData;
		}
	}

	/** The colour the screen's action bar is drawn with. */
	static int barColour(Activity screen) {
		// Reads the private mBackground field by reflection; the cast throws ClassCastException if
		// the bar's background is not a ColorDrawable.
		View bar = screen.findViewById(R.id.action_bar_container);
		return ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor();
	}

	/** A GET of a full address on the portal. */
	String fetch(String url) throws Exception {
		// The base is stripped because get() adds it back, after turning spaces into %20.
		assertTrue(url, url.startsWith(portal.base()));
		return get(url.substring(portal.base().length()));
	}

	/**
	 * Sends the bytes unchanged as a form-encoded body. The "\\A" delimiter makes Scanner return
	 * the whole reply as one token, and next() throws NoSuchElementException on an empty reply,
	 * where get() returns "".
	 */
	static String post(String url, byte[] data) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(data);
		out.close();
		InputStream in = c.getInputStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	@Test
	public void changeThemeColoursTheBars() throws Exception {
		storeAccount("9000000020", "active");
		Listcategories home = start(Listcategories.class);
		shadowOf(home).clickMenuItem(R.id.action_theme);
		Intent i = shadowOf(home).getNextStartedActivity();
		assertOpens(ChangeTheme.class, i);
		ChangeTheme s = start(ChangeTheme.class, i);
		ListView rows = (ListView) s.findViewById(R.id.listview);
		assertEquals(s.getResources().getStringArray(R.array.themeColorName).length, rows.getCount());
		// The adapter's row 2 is expected to be Red: background #e53935 with white second-line
		// text.
		View red = rows.getAdapter().getView(2, null, rows);
		assertEquals("Red", ((TextView) red.findViewById(R.id.firstLine)).getText().toString());
		assertEquals(Color.parseColor("#e53935"), ((ColorDrawable) red.getBackground()).getColor());
		assertEquals(Color.WHITE, ((TextView) red.findViewById(R.id.secondLine)).getCurrentTextColor());

		// The click stores the hex string under colorNameKey in MyPrefs and starts Listcategories.
		// The bar is then checked on that screen and on a freshly started Packages, so each screen
		// takes its colour from the stored preference.
		rows.performItemClick(red, 2, 2);
		assertEquals("Theme changed to Red", ShadowToast.getTextOfLatestToast());
		assertEquals("#e53935", s.getSharedPreferences("MyPrefs", 0).getString("colorNameKey", null));
		i = shadowOf(s).getNextStartedActivity();
		assertOpens(Listcategories.class, i);
		assertEquals(Color.parseColor("#e53935"), barColour(start(Listcategories.class, i)));
		assertEquals(Color.parseColor("#e53935"), barColour(start(Packages.class)));
	}

	@Test
	public void helpAndTermsShowThePortalsPagesInADialog() throws Exception {
		Listcategories home = start(Listcategories.class);
		int[] items = { R.id.action_help, R.id.action_tandc };
		String[] pages = { "help.php", "tandc.php" };
		String[] titles = { "Help", "Terms and Conditions" };
		// items, pages and titles are parallel arrays indexed by n.
		for (int n = 0; n < items.length; n++) {
			shadowOf(home).clickMenuItem(items[n]);
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			assertEquals(titles[n], shadowOf(d).getTitle().toString());
			String url = shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl();
			// Controller.webpath is the portal base set in PortalCase, so the dialog's page can be
			// fetched back from the local portal.
			assertEquals(Controller.webpath + pages[n], url);
			assertTrue(fetch(url).contains("<h3>" + titles[n] + "</h3>"));
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Dismissal is posted to the main looper, so isShowing only turns false once the
			// looper has idled.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void purchaseShowsThePackagesForTheStoredAccount() throws Exception {
		Listcategories home = start(Listcategories.class);
		shadowOf(home).clickMenuItem(R.id.action_purchase);
		Intent i = shadowOf(home).getNextStartedActivity();
		assertOpens(Packages.class, i);
		// With nothing stored under "contact", Packages shows a toast and leaves its WebView
		// unloaded.
		Packages none = start(Packages.class, i);
		assertEquals("User not registered...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((WebView) none.findViewById(R.id.packages)).getLastLoadedUrl());

		// The account must exist and be verified on the portal for payment.php to list packages;
		// storeAccount then puts the contact where Packages reads it.
		account("9000000021", "secret", true);
		storeAccount("9000000021", "active");
		Packages s = start(Packages.class, i);
		String url = shadowOf((WebView) s.findViewById(R.id.packages)).getLastLoadedUrl();
		assertEquals(Controller.weburl + "payment.php?contact=9000000021", url);
		assertTrue(fetch(url).contains("Starter Pack"));
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void buyingOnThePaymentPageStartsProcessOrderWhichPostsTheOrderAndFollowsThePagesAnswer() throws Exception {
		account("9000000022", "secret", true);
		storeAccount("9000000022", "active");
		Packages packages = start(Packages.class);
		WebView list = (WebView) packages.findViewById(R.id.packages);
		// The page escapes single quotes as &#39;, so they are restored before the quoted
		// arguments are matched.
		String html = fetch(shadowOf(list).getLastLoadedUrl()).replace("&#39;", "'");
		Matcher call = Pattern.compile("activity\\.BuyMethod\\(([^)]*)\\)").matcher(html);
		assertTrue(html, call.find());
		// Only the first BuyMethod call is used, and its quoted arguments are taken in order. If
		// fewer than eight are found, the rest stay null and the list comparison fails.
		Matcher arg = Pattern.compile("'([^']*)'").matcher(call.group(1));
		String[] v = new String[8];
		for (int n = 0; n < v.length; n++)
			v[n] = arg.find() ? arg.group(1) : null;
		assertEquals(Arrays.asList("1", "Starter Pack", "5", "99", "0", "30", "1", "50"), Arrays.asList(v));
		// The button's onclick, called as the page calls it: JavaScript does not run here.
		((Packages.MyJavaScriptInterface) shadowOf(list).getJavascriptInterface("activity")).BuyMethod(v[0], v[1], v[2],
				v[3], v[4], v[5], v[6], v[7]);
		Intent order = shadowOf(packages).getNextStartedActivity();
		assertOpens(ProcessOrder.class, order);
		// The eighth BuyMethod argument, "50", is passed on as reg_fee.
		assertEquals("50", order.getStringExtra("reg_fee"));

		ProcessOrder s = start(ProcessOrder.class, order);
		WebView page = (WebView) s.findViewById(R.id.packages);
		PostingWebView web = Shadow.extract(page);
		// ProcessOrder posts to test/preprocessorder.php under Controller.webpath.
		assertEquals(Controller.webpath + "test/preprocessorder.php", web.postedUrl);
		String form = new String(web.postedData, StandardCharsets.UTF_8);
		// The amount of 149.0 matches the package price of 99 plus the reg_fee of 50 from the
		// BuyMethod arguments.
		assertTrue(form, form.startsWith("amount=149.0&"));
		assertTrue(form, form.contains("&phone=9000000022&"));
		assertTrue(form, form.contains("&packageid=1&title=Starter Pack&testallowed=5&"));

		// The WebView loads nothing, so the captured form is posted to the portal directly, and
		// its reply carries the FailureMethod call that the page would make.
		Matcher m = Pattern.compile("activity\\.FailureMethod\\('([^']*)'\\)").matcher(post(web.postedUrl, web.postedData));
		assertTrue(m.find());
		assertEquals("Payment failed: Starter Pack for Rs. 149.0 was not charged.", m.group(1));
		ProcessOrder.MyJavaScriptInterface activity = (ProcessOrder.MyJavaScriptInterface) web.getJavascriptInterface("activity");
		// Calls the bridge as the page's script would, with the portal's message.
		activity.FailureMethod(m.group(1));
		assertEquals(m.group(1), ShadowToast.getTextOfLatestToast());
		assertOpens(Packages.class, shadowOf(s).getNextStartedActivity());

		// The same bridge object is reused; success sets reg_fee to true in the "mobileexam"
		// preferences and opens MyAccount.
		activity.SuccessMethod("success", "", "");
		assertTrue(prefs().getBoolean("reg_fee", false));
		assertOpens(MyAccount.class, shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void zipexChecksStorageAndUnpacksTheDownloadedZip() throws Exception {
		// The storage check reports its result as a toast: "false" for read-only media and "true"
		// for mounted media.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		start(zipex.class);
		assertEquals("false", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		zipex s = start(zipex.class);
		assertEquals("true", ShadowToast.getTextOfLatestToast());
		// No temp.zip exists yet, so unpacking toasts "fila".
		s.unPackZipFile();
		assertEquals("fila", ShadowToast.getTextOfLatestToast());

		// The zip is built under BasePaths.base, which PortalCase clears before and after each
		// test. Its single entry is expected to come out under the tests folder in "Banks Test/".
		File zip = new File(BasePaths.base + BasePaths.downloads + "temp.zip");
		zip.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("Set 1/config.xml"));
		out.write("<config/>".getBytes(StandardCharsets.UTF_8));
		out.close();
		s.unPackZipFile();
		assertEquals("ok", ShadowToast.getTextOfLatestToast());
		File unpacked = new File(BasePaths.base + BasePaths.tests + "Banks Test/Set 1/config.xml");
		assertEquals("<config/>", new String(Files.readAllBytes(unpacked.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void adsLoadOnTheTabsAndTheInterstitialEveryFifthCall() throws Exception {
		// Resets the static counter so that the ten calls below start counting from zero.
		Controller.showAfter5 = 0;
		Listcategories home = start(Listcategories.class);
		Set<Class<?>> pages = new HashSet<Class<?>>();
		// Every tab fragment must contain an AdView, and the set of fragment classes must be
		// exactly availabletests and downloadtests.
		for (Fragment page : home.getSupportFragmentManager().getFragments()) {
			assertTrue(page.getView().findViewById(R.id.adView) instanceof AdView);
			pages.add(page.getClass());
		}
		assertEquals(new HashSet<Class<?>>(Arrays.asList(availabletests.class, downloadtests.class)), pages);

		AdRequest request = new AdRequest.Builder().build();
		// Of calls 1 to 10, only calls 5 and 10 are expected to return a non-null result.
		for (int call = 1; call <= 10; call++)
			assertEquals("call " + call, call % 5 == 0,
					LoadGoogleAds.adGoogleads(RuntimeEnvironment.getApplication(), request) != null);
	}
}
