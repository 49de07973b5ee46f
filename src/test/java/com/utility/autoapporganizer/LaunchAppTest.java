/*
 * Installs a Mail app, runs the first run, then launches it from the All apps list, from a
 * ShortcutLanding intent, from a row whose launcher has gone, from a list whose neighbour was just
 * removed, and from the Running tab. Each launch is checked through the next started component,
 * the last-run preferences and the app_use_ts column, which useTs reads for the row keyed by MAIL.
 * The short sleeps before a launch let the clock move, so a new timestamp can differ from the one
 * read before.
 */
package com.utility.autoapporganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.library.zts.Prefs;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A tap on an app row starts the app and records it as last launched with its use time. */
public class LaunchAppTest extends InstalledAppsTestBase {
	/**
	 * Key of Mail's row: package, "_#D_", then the launcher activity class.
	 */
	static final String MAIL = "com.example.mail_#D_com.example.mail.Main";

	@Test
	public void tappingAnAppStartsIt() throws Exception {
		installAppWithIcon("com.example.mail", "Mail", Color.RED);
		MainForm mf = firstRun();
		String before = useTs(mf);
		Thread.sleep(5);
		// Tapping All apps fills the detail list that the next tap reads.
		tapRow(mf.tabGetMaster().getListView(), "All apps");
		tapRow(mf.tabGetDetail().getListView(), "Mail");

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"), started.getComponent());
		assertEquals(MAIL, Prefs.getString(mf, "key_aao_save_last_runned_app", ""));
		assertEquals("Mail", Prefs.getString(mf, "key_aao_save_last_runned_app_name", ""));
		assertNotEquals(before, useTs(mf));
	}

	@Test
	public void aShortcutStartsTheAppToo() throws Exception {
		installAppWithIcon("com.example.mail", "Mail", Color.RED);
		MainForm mf = firstRun();
		// Clearing first makes the next started activity the one the shortcut starts.
		shadowOf(app).clearNextStartedActivities();
		Intent shortcut = new Intent(app, ShortcutLanding.class).putExtra(ShortcutLanding.EXTRA_APP_ID, MainForm.dbFindAppByPackage(mf, MAIL));
		// Only create() is run, so the launch must already happen there.
		Robolectric.buildActivity(ShortcutLanding.class, shortcut).create();

		assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"), shadowOf(app).getNextStartedActivity().getComponent());
		assertEquals(MAIL, Prefs.getString(mf, "key_aao_save_last_runned_app", ""));
	}

	@Test
	public void anAppWithoutLauncherSaysSo() throws Exception {
		installAppWithIcon("com.example.mail", "Mail", Color.RED);
		MainForm mf = firstRun();
		// an update took the launcher activity away
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.example.mail", "com.example.mail.Main"));
		tapRow(mf.tabGetMaster().getListView(), "All apps");
		// Cleared after the category tap so that a null next activity proves the app tap started
		// nothing.
		shadowOf(app).clearNextStartedActivities();
		tapRow(mf.tabGetDetail().getListView(), "Mail");

		assertNull(shadowOf(app).getNextStartedActivity());
		assertNotNull(dialogWithMessage(mf.getString(R.string.App_not_launchable)));
	}

	@Test
	public void theUseTimeIsRecordedAfterAnotherAppWasRemoved() throws Exception {
		installAppWithIcon("com.example.mail", "Mail", Color.RED);
		installAppWithIcon("com.example.chess", "Chess", Color.BLUE);
		MainForm mf = firstRun();
		tapRow(mf.tabGetMaster().getListView(), "All apps");
		ListView apps = mf.tabGetDetail().getListView();
		int mail = names(apps).indexOf("Mail");
		// the icons are loaded (and cached) before the removal, so nothing reopens the database
		for (int i = 0; i < apps.getAdapter().getCount(); i++) icon(row(apps, i));
		String before = useTs(mf);
		Thread.sleep(5);
		shadowOf(app.getPackageManager()).deletePackage("com.example.chess");
		// Removed as the system would: package manager first, then the broadcast.
		new ReceiverPackageAdded().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chess")));
		// The position was read before the removal and no row view is passed; the tap must still
		// find Mail and record its use.
		apps.performItemClick(null, mail, mail);

		assertNotNull(shadowOf(app).getNextStartedActivity());
		assertNotEquals(before, useTs(mf));
	}

	@Test
	public void aRunningAppJustLaunchedReadsUsedNow() throws Exception {
		installAppWithIcon("com.example.mail", "Mail", Color.RED);
		MainForm mf = firstRun();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.example.mail", "com.example.mail.Main");
		// A running task with Mail on top gives the Running list a row for it.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		ActionBar bar = mf.getSupportActionBar();
		// The fifth tab shows the list that tabActiveApplistActionFragment returns.
		bar.selectTab(bar.getTabAt(4));
		idle();
		Thread.sleep(5);
		ListView running = mf.tabActiveApplistActionFragment().getListView();
		tapRow(running, "Mail");
		String used = useTs(mf);
		// the Running list reloads itself every 2 seconds
		for (long end = System.currentTimeMillis() + 20000; !used.equals(((AppListAction.RowData) running.getAdapter().getItem(0))
				.getRowData(AppListAction.RowData.DATA_LASTUSED)) && System.currentTimeMillis() < end; idle())
			Thread.sleep(20);
		// The row text is read before leaving the tab; it must say used now.
		String text = text(row(running, 0), R.id.info1_1);
		bar.selectTab(bar.getTabAt(0));
		idle();
		assertEquals(mf.getString(R.string.t_use) + ":" + mf.getString(R.string.t_now), text);
	}

	static String useTs(MainForm mf) {
		return value("select app_use_ts from ap_app where app_pack = ?", MAIL);
	}
}
