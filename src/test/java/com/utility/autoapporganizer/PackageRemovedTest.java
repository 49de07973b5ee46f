/*
 * Checks what ACTION_PACKAGE_REMOVED and the external-applications broadcast do to stored app
 * rows. An ordinary removal marks the row N and keeps its categories. With hard uninstall on, a
 * plain row disappears, while the row marked O becomes B and keeps its icon. With backup icons
 * dropped, both rows stay but the B row loses its icon. installBoth and removeBoth give each
 * memory-saving test the same two apps, set up and removed in the same order.
 */
package com.utility.autoapporganizer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.library.zts.Prefs;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** A removed app's row is marked uninstalled or cleaned up as the settings say; SD status follows the system. */
public class PackageRemovedTest extends SystemEventTestBase {
	private static final String APP = "com.app_#D_com.app.Main";
	private static final String SAVED = "com.saved_#D_com.saved.Main";

	/** Installs both apps as the system announces them; com.saved is backed up and has its icon stored. */
	private String[] installBoth() throws Exception {
		installApp("com.app", "App");
		installApp("com.saved", "Saved");
		deliver(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.app"));
		deliver(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.saved"));
		// Rows are looked up by the package-and-class key the receiver stored.
		String app1 = MainForm.dbFindAppByPackage(app, APP);
		String saved = MainForm.dbFindAppByPackage(app, SAVED);
		// Marking com.saved O is what sets it apart from com.app on removal. Both apps get a type
		// 2 image so that the icon clean-up can be seen.
		MainForm.dbUpdateAppActive(app, saved, "O");
		MainForm.safeInsertOrUpdateAppImage(app, 2, saved, new byte[] { 1 }, SAVED);
		MainForm.safeInsertOrUpdateAppImage(app, 2, app1, new byte[] { 1 }, APP);
		return new String[] { app1, saved };
	}

	private void removeBoth() throws Exception {
		for (String pack : new String[] { "com.app", "com.saved" }) {
			// Each package leaves the package manager before its broadcast, so the receiver sees
			// it as gone.
			shadowOf(app.getPackageManager()).removePackage(pack);
			deliver(packageIntent(Intent.ACTION_PACKAGE_REMOVED, pack));
		}
	}

	private static List<String> icons(String appID) {
		// Lists the type 2 images that refer to an app id, the kind installBoth stores.
		return rows("select img_id from im_images where img_type = 2 and img_ref_id = ?", appID);
	}

	@Test
	public void aRemovedAppIsMarkedUninstalled() throws Exception {
		installApp("com.app", "App");
		deliver(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.app"));

		shadowOf(app.getPackageManager()).removePackage("com.app");
		deliver(packageIntent(Intent.ACTION_PACKAGE_REMOVED, "com.app"));
		assertEquals(Arrays.asList("N"), column("app_active", APP));
		assertEquals(Arrays.asList("NEWBIES"), specsOf(APP));
	}

	@Test
	public void eachMemorySavingSettingDoesItsOwnCleanUp() throws Exception {
		String[] ids = installBoth();
		Prefs.setBool(app, "key_aao_hard_uninstall", true);
		removeBoth();
		// Hard uninstall deletes the plain row entirely, while the backed-up row survives as B
		// with its one icon.
		assertEquals(Collections.emptyList(), column("app_active", APP));
		assertEquals(Arrays.asList("B"), column("app_active", SAVED));
		assertEquals(1, icons(ids[1]).size());
	}

	@Test
	public void droppingBackupIconsKeepsTheUninstalledRows() throws Exception {
		String[] ids = installBoth();
		Prefs.setBool(app, "key_aao_drop_backup_icons", true);
		removeBoth();
		assertEquals(Arrays.asList("N"), column("app_active", APP));
		// Only the B row loses its image; com.app keeps its N row and its icon.
		assertEquals(1, icons(ids[0]).size());
		assertEquals(Arrays.asList("B"), column("app_active", SAVED));
		assertEquals(Collections.emptyList(), icons(ids[1]));
	}

	@Test
	public void aReplacingUpdateOrAnUnknownPackageRemovesNothing() throws Exception {
		installApp("com.app", "App");
		deliver(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.app"));
		Prefs.setBool(app, "key_aao_hard_uninstall", true);

		deliver(packageIntent(Intent.ACTION_PACKAGE_REMOVED, "com.app").putExtra(Intent.EXTRA_REPLACING, true));
		// A REMOVED and ADDED pair with EXTRA_REPLACING is how an update arrives. Even with hard
		// uninstall on, the row stays Y in NEWBIES, and the unknown package adds no second row.
		deliver(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.app").putExtra(Intent.EXTRA_REPLACING, true));
		deliver(packageIntent(Intent.ACTION_PACKAGE_REMOVED, "com.unknown"));
		assertEquals(Arrays.asList("Y"), column("app_active", APP));
		assertEquals(Arrays.asList("NEWBIES"), specsOf(APP));
		assertEquals("1", rows("select count(*) from ap_app").get(0));
	}

	@Test
	public void appsOnTheSdCardGetTheirStatus() throws Exception {
		installApp("com.app", "App");
		deliver(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.app"));
		// Setting FLAG_EXTERNAL_STORAGE on the stored package info makes the app appear on
		// external storage when the broadcast lists it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.app").applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;

		deliver(new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE)
				.putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, new String[] { "com.app" }));
		assertEquals(Arrays.asList("S"), column("app_sd", APP));
	}
}
