package com.utility.autoapporganizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.library.zts.Prefs;
import com.library.zts.ZTSPack;
import com.sun.net.httpserver.HttpServer;

import catserver.CategoryServer;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Shared set-up of the app's tests: the app's statics start clean for every test (Robolectric keeps
 * them between tests), and apps are installed through Robolectric's package manager.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;

	@Before
	public void resetAppState() {
		app = RuntimeEnvironment.getApplication();
		Prefs.settings = null;
		MainForm.db = null;
		MainForm.openHelper = null;
		MainForm.mf = null;
		MainForm.dbDirty = false;
		MainForm.packageList = null;
		MainForm.threadMode = MainForm.ThreadMode.modeNone;
		ZTSPack.hasTicketCacheClear();
	}

	@After
	public void closeDatabaseAndServer() {
		if (MainForm.openHelper != null) MainForm.openHelper.close();
		if (server != null) server.stop(0);
	}

	private HttpServer server;

	/** Starts the category server of stubs/ where the app's aao.server setting points (pom.xml). */
	protected void startCategoryServer(int latestVersion, Path startTable) throws IOException {
		server = CategoryServer.start(Integer.getInteger("aao.port"), latestVersion, startTable);
	}

	/** Installs an app with one launcher activity, as a user's phone has them. */
	protected void installApp(String pack, String label) {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = pack;
		ai.name = label;
		ai.nonLocalizedLabel = label;
		ai.sourceDir = "/data/app/" + pack + ".apk";
		ai.flags = ApplicationInfo.FLAG_INSTALLED;
		ActivityInfo activity = new ActivityInfo();
		activity.packageName = pack;
		activity.name = pack + ".Main";
		activity.nonLocalizedLabel = label;
		activity.applicationInfo = ai;
		activity.exported = true;
		PackageInfo pi = new PackageInfo();
		pi.packageName = pack;
		pi.versionCode = 1;
		pi.versionName = "1.0";
		pi.applicationInfo = ai;
		pi.firstInstallTime = pi.lastUpdateTime = System.currentTimeMillis();
		pm.installPackage(pi);
		pm.addOrUpdateActivity(activity);
		ComponentName cn = new ComponentName(pack, activity.name);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		launcher.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(cn, launcher);
	}

	/** Starts MainForm as the launcher does and lets its main looper run. */
	protected MainForm launchMainForm() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, MainForm.class.getName());
		MainForm activity = Robolectric.buildActivity(MainForm.class, launcher).setup().get();
		idle();
		return activity;
	}

	/** The first run as the user runs it: first start, Yes on the Welcome dialog, wait for the reading of the apps. */
	protected MainForm firstRun() {
		MainForm mf = launchMainForm();
		dialogWithMessage(mf.getString(R.string.On_this_first_run)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> MainForm.threadMode == MainForm.ThreadMode.modeNone);
		return mf;
	}

	/** The shown dialog whose message is the given text, or null. */
	protected static AlertDialog dialogWithMessage(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView tv = d.findViewById(android.R.id.message);
			if (d.isShowing() && tv != null && message.contentEquals(tv.getText())) return (AlertDialog) d;
		}
		return null;
	}

	/** The options menu as the window builds it: ActionBarSherlock fills a platform menu. */
	protected static Menu optionsMenu(Activity activity) {
		Menu menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (at most 60 s): worker runs report through it. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Column 0 of every row of the query on the app's database. */
	protected static List<String> rows(String sql, String... args) {
		List<String> rows = new ArrayList<>();
		Cursor c = MainForm.dbGetDB(RuntimeEnvironment.getApplication()).rawQuery(sql, args);
		while (c.moveToNext()) rows.add(c.getString(0));
		c.close();
		return rows;
	}

	/** Column 0 of the query's first row, null when there is none. */
	protected static String value(String sql, String... args) {
		List<String> rows = rows(sql, args);
		return rows.isEmpty() ? null : rows.get(0);
	}
}
