/*
 * Checks two background reactions to system broadcasts. Apps are added through the package-added
 * broadcast, and the services it starts are drained. The tests then edit ap_app rows directly to
 * backdate timestamps. runStartedServices runs whatever a broadcast started and returns their
 * names, while specsOf and column read a row's state back.
 */
package com.utility.autoapporganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.library.zts.ZTSPacket;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Screen off runs the daily newbie check; user present takes the last-use times from the recent tasks. */
public class BackgroundChecksTest extends SystemEventTestBase {
	/**
	 * Row keys in the form the app stores them in app_pack: the package and its launcher activity
	 * joined by _#D_.
	 */
	private static final String OLD = "com.old_#D_com.old.Main";
	private static final String FRESH = "com.fresh_#D_com.fresh.Main";

	private void added(String pack, String label) throws Exception {
		installApp(pack, label);
		deliver(packageIntent(Intent.ACTION_PACKAGE_ADDED, pack));
		// Drains the started-service queue without running anything, so a later runStartedServices
		// sees only what the test triggers.
		while (shadowOf(app).getNextStartedService() != null) { } // its categorization is PackageAddedTest's
	}

	private static void set(String column, String value, String appPack) {
		MainForm.dbGetDB(org.robolectric.RuntimeEnvironment.getApplication())
				.execSQL("update ap_app set " + column + " = ? where app_pack = ?", new Object[] { value, appPack });
	}

	@Test
	public void screenOffDismissesOldNewbiesOnceADay() throws Exception {
		added("com.old", "Old");
		added("com.fresh", "Fresh");
		set("app_crea_ts", "2000-01-01 10:00:00.000", OLD);
		// Starting NotifService registers the receiver that the screen-off broadcasts below reach.
		Robolectric.buildService(NotifService.class).create().startCommand(0, 1); // registers the screen receiver

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		// Screen off starts ServiceOffTime, which drops NEWBIES from Old and keeps it on Fresh.
		assertEquals(Arrays.asList("ServiceOffTime"), runStartedServices());
		assertEquals(Collections.emptyList(), specsOf(OLD));
		assertEquals(Arrays.asList("NEWBIES"), specsOf(FRESH));

		set("app_crea_ts", "2000-01-01 10:00:00.000", FRESH);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		runStartedServices();
		assertEquals(Arrays.asList("NEWBIES"), specsOf(FRESH));
	}

	@Test
	public void userPresentTakesLastUseTimesFromRecentTasks() throws Exception {
		added("com.old", "Old");
		added("com.fresh", "Fresh");
		set("app_use_ts", "2000-01-01 10:00:00.000", OLD);
		set("app_use_ts", "2000-01-01 10:00:00.000", FRESH);
		// Only Old appears in the recent tasks, through its launch intent.
		ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
		task.baseIntent = app.getPackageManager().getLaunchIntentForPackage("com.old");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(Arrays.asList(task));

		deliver(new Intent(Intent.ACTION_USER_PRESENT));
		// ServiceRecentApps stamps Old's use time with today's date and leaves Fresh's backdated
		// time as it was.
		assertTrue(runStartedServices().contains("ServiceRecentApps"));
		assertTrue(column("app_use_ts", OLD).get(0).startsWith(ZTSPacket.dbGetSysdateDate()));
		assertEquals(Arrays.asList("2000-01-01 10:00:00.000"), column("app_use_ts", FRESH));
	}
}
