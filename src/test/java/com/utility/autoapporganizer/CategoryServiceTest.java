/*
 * Tests the exchange with a category server. A local HTTP server, either the table-file server or
 * Recorder, answers with package##spec lines. MainForm turns these answers into category relations
 * and marks the database dirty. On a later start with Wi-Fi connected, MainForm's upload thread
 * sends the categorizations back and clears the dirty flag. The helpers answer the first-run
 * dialogs, wait for dialogs by their message prefix, and cut the upload thread's wait short so
 * each test can join it. recorder is shared with the @After method, which stops its server.
 */
package com.utility.autoapporganizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.library.zts.Prefs;
import com.library.zts.ZTSPack;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Categories from the category service, and the upload of the user's categorizations. */
public class CategoryServiceTest extends AppTestBase {

	@Test
	public void serverSpecsBecomeCategoriesAndTheNextStartOnWifiUploadsThem() throws Exception {
		installApp("com.a", "App A");
		installApp("com.b", "App B");
		// Each table line pairs a package with a spec as "package##spec".
		Path table = table("com.a##Tools\ncom.b##Games\n");
		// The 57 given here is the value the upload later leaves in key_aao_latest_version.
		startCategoryServer(57, table);
		// The first-run categorization gives com.a Tools and com.b Games from the table and sets
		// the dirty flag.
		categorizeAllOnFirstRun();
		assertEquals("[Tools]", specsOf("com.a").toString());
		assertEquals("[Games]", specsOf("com.b").toString());
		assertTrue(Prefs.getBool(app, MainForm.KEY_AAO_DB_DIRTY, false));

		// The last upload time lies far in the past, so the next start treats an upload as due.
		Prefs.setString(app, "key_aao_last_upload_time", "2000-01-01");
		setWifi(true);
		runUploadThread(launchMainForm());

		String stored = new String(Files.readAllBytes(table), StandardCharsets.UTF_8);
		// The table now holds its two lines twice: the uploaded pairs were written back in the
		// same package##spec form.
		assertEquals("com.a##Tools\ncom.b##Games\ncom.a##Tools\ncom.b##Games\n", stored);
		assertEquals("57", Prefs.getString(app, "key_aao_latest_version", null));
		// After a successful upload, both the dirty flag and the need-upload check are cleared.
		assertFalse(Prefs.getBool(app, MainForm.KEY_AAO_DB_DIRTY, true));
		assertFalse(MainForm.getIsNeedUpload(app));
	}

	@Test
	public void offerCategoryInAFolderFromTheHomeScreen() throws Exception {
		installApp("com.c", "App C");
		startCategoryServer(57, table("com.c##Multimedia\n"));
		// The package-added broadcast handles com.c as a fresh install; the folder opened below is
		// the category whose spec is NEWBIES.
		new ReceiverPackageAdded().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.c")));
		Intent shortcut = ZTSPack.getShortcutIntentByClass(app.getPackageName(), "cat_id",
				MainForm.dbFindCategoryBySpec(app, "NEWBIES"), CategoryAsFolder.class.getName());
		// The service is only created here; its startCommand later plays the unlock.
		ServiceController<ServiceRecentApps> userPresent = Robolectric.buildService(ServiceRecentApps.class).create();
		CategoryAsFolder folder = Robolectric.buildActivity(CategoryAsFolder.class, shortcut).setup().get();
		GridView grid = folder.findViewById(R.id.shortcutGrid);
		// The long press on cell 0 targets com.c, the only app in the folder.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		idle();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL); // from the categories to the actions
		clickItem(ShadowAlertDialog.getLatestAlertDialog(), folder.getString(R.string.Offer_category));
		dialogWith(folder.getString(R.string.Do_you_want_to_get_category)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask(); // Yes starts the progress worker
		// The screen is unlocked before its end report arrives: USER_PRESENT closes the shared database.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Threads are matched by name, and each one is joined for at most 60 s, so the
			// worker's own work is done before the unlock.
			if (t.getName().equals("ZTSProgressThread")) t.join(60000);
		}
		userPresent.startCommand(0, 0);
		// Before the mend the end report refreshed the counters through MainForm.mf, which is null here.
		String done = folder.getString(R.string.From_the_given__apps_are_categorized).replace("{1}", "1").replace("{2}", "1");
		waitFor(() -> dialogWith(done) != null);

		assertTrue(specsOf("com.c").contains("Multimedia"));
	}

	@Test
	public void replyLinesCountOnlyAsPackageAndSpecUpToTheSecondBorder() throws Exception {
		MainForm.dbGetDB(app);
		recorder = new Recorder(":AAO_RESP:\ncom.a##Games##Tools\ncom.b##Tools\n:AAO_RESP:\ncom.c##Fun\n");
		MainForm.CatOffers offers = new MainForm.CatOffers();
		// Entries are "package_#D_class". com.b appears twice, so its one reply line must fill
		// both slots. listSpec and appName are sized to match the four entries.
		offers.appPack = new String[] { "com.a_#D_com.a.Main", "com.b_#D_com.b.Main", "com.b_#D_com.b.Other", "com.c_#D_com.c.Main" };
		offers.listSpec = new String[4];
		offers.appName = new String[4];
		MainForm.getAppCatFromNet(app, offers, false);

		// com.a's line splits in three, com.b was sent twice, com.c comes after the closing border.
		assertArrayEquals(new String[] { null, "Tools", "Tools", null }, offers.listSpec);
		// The failure message is the recorded body itself. The URL-decoded body sends the spec
		// list as l and the packages as p, quoted and comma-separated, with com.b once per entry.
		assertTrue(recorder.bodies.get(0), recorder.bodies.get(0).contains(
				"&l='Applications','Internet','Tools','Multimedia','Games','Fun'&p='com.a','com.b','com.b','com.c'"));
	}

	@Test
	public void withoutWifiNothingIsUploadedAndTheDatabaseStaysDirty() throws Exception {
		// A reply is ready in case an upload is attempted, but the test expects no request at all.
		recorder = new Recorder("OK##57##");
		Prefs.setBool(app, MainForm.KEY_AAO_DB_DIRTY, true);
		Prefs.setString(app, "key_aao_last_upload_time", "2000-01-01");
		// The first start runs with the test environment's initial network state, and the second
		// runs with no Wi-Fi network info; neither may send anything.
		runUploadThread(launchMainForm());
		// a phone without Wi-Fi hardware has no Wi-Fi network info at all
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		runUploadThread(launchMainForm());

		// No body reached the server, so the dirty flag and the need for an upload both remain.
		assertEquals(0, recorder.bodies.size());
		assertTrue(Prefs.getBool(app, MainForm.KEY_AAO_DB_DIRTY, false));
		assertTrue(MainForm.getIsNeedUpload(app));
	}

	@Test
	public void aStartWithoutChangesLeavesTheDatabaseClean() {
		// A start that categorizes nothing must not mark the database dirty.
		launchMainForm();
		assertFalse(Prefs.getBool(app, MainForm.KEY_AAO_DB_DIRTY, false));
	}

	Recorder recorder;

	@After
	public void stopRecorder() {
		// The server is stopped after each test so the next test can bind the same aao.port again.
		if (recorder != null) recorder.server.stop(0);
	}

	/** A server on the app's aao.server port that answers every POST with one reply and keeps the decoded bodies. */
	static class Recorder {
		/**
		 * The handler runs on the server's thread while the test reads on its own thread, so the
		 * list is copy-on-write.
		 */
		final List<String> bodies = new CopyOnWriteArrayList<String>();
		final HttpServer server;

		Recorder(String reply) throws IOException {
			// The aao.port system property must be set; Integer.getInteger returns null otherwise,
			// and unboxing that null throws.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("aao.port")), 0);
			server.createContext("/", ex -> {
				// The raw bytes are read as ISO-8859-1 and then URL-decoded, so the stored body
				// reads like the plain text asserted above.
				bodies.add(URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1));
				byte[] b = reply.getBytes(StandardCharsets.UTF_8);
				// The Content-Length is the byte count of the UTF-8 reply, not its character
				// count.
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			});
			server.start();
		}
	}

	/** First start: the welcome question, the sync, then Yes to the automatic categorization. */
	MainForm categorizeAllOnFirstRun() {
		MainForm mf = launchMainForm();
		click(dialogWith(mf.getString(R.string.On_this_first_run)), AlertDialog.BUTTON_POSITIVE);
		String question = mf.getString(R.string.Do_you_want_me_to_automatically);
		waitFor(() -> dialogWith(question) != null);
		click(dialogWith(question), AlertDialog.BUTTON_POSITIVE);
		// Only the text before the first "{" is matched, since the counts that fill the
		// placeholders depend on the run.
		String done = mf.getString(R.string.From_the_given__apps_are_categorized).split("\\{")[0];
		waitFor(() -> dialogWith(done) != null);
		return mf;
	}

	static void setWifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The arguments are: state CONNECTED, type Wi-Fi, subtype 0, available true, and connected
		// as given.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
	}

	/** Cuts the upload thread's 10 s wait short (its sleep ends on an interrupt) and waits for its end. */
	static void runUploadThread(MainForm mf) throws InterruptedException {
		// The thread is read by reflection, so MainForm must have started it during launch.
		Thread t = ReflectionHelpers.getField(mf, "threadInternet");
		assertNotNull("no upload thread", t);
		Throwable[] crash = new Throwable[1];
		// Any exception thrown in the thread is kept so the test fails on it below, rather than
		// only on the thread ending.
		t.setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		t.interrupt();
		t.join(60000);
		assertFalse(t.isAlive());
		assertNull("the upload thread crashed", crash[0]);
		// Runs the main-looper work that the thread posted before it ended.
		idle();
	}

	static Path table(String lines) throws Exception {
		Path t = Files.createTempFile("cattable", ".txt");
		// Each table file is removed when the JVM exits.
		t.toFile().deleteOnExit();
		Files.write(t, lines.getBytes(StandardCharsets.UTF_8));
		return t;
	}

	List<String> specsOf(String pack) {
		List<String> specs = new ArrayList<String>();
		// A prefix LIKE on app_pack finds the app by its package name; it would also match other
		// packages that share the prefix.
		Cursor c = MainForm.dbGetDB(app).rawQuery("select cat_spec from ap_app, ap_app_cat_rel, ca_cat"
				+ " where apc_app_id = app_id and cat_id = apc_cat_id and app_pack like ? order by cat_spec",
				new String[] { pack + "%" });
		while (c.moveToNext()) specs.add(c.getString(0));
		c.close();
		return specs;
	}

	/** The shown dialog whose message starts with the text, or null. */
	static AlertDialog dialogWith(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Dialogs that were shown and later dismissed stay in getShownDialogs, so only dialogs
			// still showing are searched.
			TextView m = d.isShowing() ? (TextView) d.findViewById(android.R.id.message) : null;
			if (m != null && m.getText().toString().startsWith(text)) return (AlertDialog) d;
		}
		return null;
	}

	static void clickItem(AlertDialog dialog, String item) {
		ListView items = dialog.getListView();
		for (int i = 0; i < items.getCount(); i++) {
			// Items are compared by toString; if nothing matches, an AssertionError names the
			// missing item.
			if (item.equals(items.getItemAtPosition(i).toString())) {
				shadowOf(dialog).clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no item " + item);
	}

	static void click(AlertDialog dialog, int button) {
		// Fails with a clear message when dialogWith found no such dialog.
		assertNotNull(dialog);
		dialog.getButton(button).performClick();
		idle();
	}

}
