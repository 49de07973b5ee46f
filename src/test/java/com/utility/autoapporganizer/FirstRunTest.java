/*
 * Installs apps into the shadow package manager, launches MainForm, answers the welcome dialog and
 * waits for the background read to finish. It then checks the rows written to the app, image and
 * category tables and the counts on the Categories tab. Each launcher activity becomes its own
 * ap_app row, keyed by package, "_#D_" and activity class, and tapping such a row starts exactly
 * that component. The installAppWithIcon, row, text and names helpers come from
 * InstalledAppsTestBase.
 */
package com.utility.autoapporganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The first run reads the installed apps into the database; the Categories tab counts them. */
public class FirstRunTest extends InstalledAppsTestBase {
	@Test
	public void welcomeYesReadsTheInstalledApps() throws Exception {
		installAppWithIcon("com.example.mail", "Mail", Color.RED);
		installAppWithIcon("com.example.settings", "Settings", Color.GREEN);
		// The system flag is what puts Settings, and only it, under the System category checked
		// below.
		makeSystemApp("com.example.settings");
		MainForm mf = launchMainForm();
		dialogWithMessage(mf.getString(R.string.On_this_first_run)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The read runs off the main thread, and threadMode returns to modeNone when it ends, so
		// assertions made before that would race it.
		waitFor(() -> MainForm.threadMode == MainForm.ThreadMode.modeNone);

		String mail = "com.example.mail_#D_com.example.mail.Main";
		String id = MainForm.dbFindAppByPackage(mf, mail);
		assertEquals("Mail", value("select app_name from ap_app where app_id = ?", id));
		assertEquals("Y", value("select app_active from ap_app where app_id = ?", id));
		assertEquals("0", value("select app_size from ap_app where app_id = ?", id));
		assertNotNull(value("select app_crea_ts from ap_app where app_id = ?", id));
		// The stored icon bytes must decode back to the 8x8 square, so pixel (1,1) must still be
		// red.
		byte[] icon = MainForm.dbGetImage(mf, 2, id);
		assertEquals(Color.RED, BitmapFactory.decodeByteArray(icon, 0, icon.length).getPixel(1, 1));
		assertEquals("System", value("select cat_name from ca_cat, ap_app_cat_rel, ap_app where cat_id = apc_cat_id"
				+ " and apc_app_id = app_id and app_pack like 'com.example.settings%'"));
		assertNotNull(dialogWithMessage(mf.getString(R.string.Do_you_want_me_to_automatically)));

		// the organizer itself is a launchable app too: Mail, Settings and the organizer
		ListView cats = mf.tabGetMaster().getListView();
		assertEquals("3 " + mf.getString(R.string.apps), text(row(cats, names(cats).indexOf("All apps")), R.id.info1_1));
		assertEquals("1 " + mf.getString(R.string.apps), text(row(cats, names(cats).indexOf("System")), R.id.info1_1));
		assertEquals("0 " + mf.getString(R.string.apps), text(row(cats, names(cats).indexOf("Games")), R.id.info1_1));
	}

	@Test
	public void eachLauncherActivityIsARowInPackDClassForm() throws Exception {
		installAppWithIcon("com.example.office", "Writer", Color.BLUE);
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// A second exported activity in the same package, with its own label and a MAIN/LAUNCHER
		// filter, makes the package expose two launchable entries.
		ActivityInfo sheets = new ActivityInfo();
		sheets.packageName = "com.example.office";
		sheets.name = "com.example.office.Sheets";
		sheets.nonLocalizedLabel = "Sheets";
		sheets.applicationInfo = pm.getInternalMutablePackageInfo("com.example.office").applicationInfo;
		sheets.exported = true;
		pm.addOrUpdateActivity(sheets);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(new ComponentName(sheets.packageName, sheets.name), launcher);
		MainForm mf = firstRun();

		String pack = "com.example.office_#D_com.example.office.Sheets";
		assertEquals("Sheets", value("select app_name from ap_app where app_pack = ?", pack));
		// The Main activity keeps the application label while Sheets uses its own, so each row's
		// name comes from its activity.
		assertEquals("Writer", value("select app_name from ap_app where app_pack = ?", "com.example.office_#D_com.example.office.Main"));
		assertEquals("com.example.office", MainForm.getPackName(pack));
		assertEquals("com.example.office.Sheets", MainForm.getPackClass(pack));
		// Without the "_#D_" separator a key counts as package only and has no class part.
		assertFalse(MainForm.isPackOnly(pack));
		assertTrue(MainForm.isPackOnly("com.example.office"));
		assertNull(MainForm.getPackClass("com.example.office"));

		tapRow(mf.tabGetMaster().getListView(), "All apps");
		tapRow(mf.tabGetDetail().getListView(), "Sheets");
		// The started component is the one encoded in the tapped row's key.
		assertEquals(new ComponentName("com.example.office", "com.example.office.Sheets"), shadowOf(app).getNextStartedActivity().getComponent());
	}
}
