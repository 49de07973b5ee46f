/*
 * Exercises the backup features through the dialogs a user taps. Each test installs apps through
 * the base and runs firstRun so the database is filled. It then opens an app's action list or the
 * options menu, picks an action and confirms it. Background work is awaited by polling with
 * waitFor on a toast, a report dialog, the status column or the thread mode. The status letter
 * tracks the backup state, and the tests check its moves against the files in the backup folder.
 */
package com.utility.autoapporganizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.library.zts.Prefs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Backing apps up, installing from a backup and deleting it, and the backup on install. */
public class BackupTest extends JobTestBase {
	@Test
	public void backupThenInstallFromItThenDeleteIt() throws Exception {
		File apk = installAppWithApk("com.a", "Alpha");
		MainForm mf = firstRun();

		// One app given, one backed up. The copy is named by label and version, matches the
		// installed apk byte for byte, and turns the status to O.
		assertEquals(backedUp(1, 1), backUp(mf, "com.a"));
		File backup = new File(backupDir(), "Alpha(1.0).apk");
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(backup.toPath()));
		assertEquals("O", status("com.a"));

		// Uninstalling moves O to B: a backup exists for an app that is gone.
		uninstall("com.a");
		assertEquals("B", status("com.a"));
		action(mf, "com.a", R.string.Install_from_backup);
		// The install from backup ends with the done toast. Only after that does the recorded
		// intent point at the backup file.
		waitFor(() -> app.getString(R.string.InstallBackup_done).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		Intent install = shadowOf(mf).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(backup), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// Deleting the backup, confirmed with yes, empties the backup folder and ends with status
		// N.
		action(mf, "com.a", R.string.Delete_backup);
		yes();
		waitFor(() -> "N".equals(status("com.a")));
		assertEquals("[]", Arrays.toString(backupDir().list()));
	}

	@Test
	public void anAppInstalledInOnInstallModeIsBackedUp() throws Exception {
		// In on-install mode, the package-added receiver starts ServiceCategorize, and running
		// that service makes the backup.
		Prefs.setString(app, SettingsForm.KEY_AAO_BACKUP_MODE, SettingsForm.KEY_VALUE_BACKUP_MODE_ON_INSTALL);
		firstRun();
		installAppWithApk("com.new", "Newcomer");
		// Clearing the started services leaves the receiver's service as the next one.
		shadowOf(app).clearStartedServices();

		new ReceiverPackageAdded().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.new")));
		Robolectric.buildService(ServiceCategorize.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 0);

		assertEquals("O", status("com.new"));
		assertEquals("[Newcomer(1.0).apk]", Arrays.toString(backupDir().list()));
	}

	@Test
	public void anAppWhoseApkIsMissingIsNotBackedUp() {
		installApp("com.a", "Alpha");
		MainForm mf = firstRun();

		// Without an apk file the report counts one given and none done, the status stays Y and
		// the folder stays empty.
		assertEquals(backedUp(1, 0), backUp(mf, "com.a"));
		assertEquals("Y", status("com.a"));
		assertEquals("[]", Arrays.toString(backupDir().list()));
	}

	@Test
	public void aBackupTakesTheInstalledNameAndVersion() throws Exception {
		installAppWithApk("com.a", "Alpha");
		MainForm mf = firstRun();
		backUp(mf, "com.a");

		// updates arrive as REPLACING broadcasts, which the app skips
		installAppWithApk("com.a", "Alpha Pro");
		// The second backup takes the installed label Alpha Pro, and only one file remains, so the
		// earlier Alpha(1.0).apk is replaced.
		backUp(mf, "com.a");
		assertEquals("[Alpha Pro(1.0).apk]", Arrays.toString(backupDir().list()));

		PackageInfo pi = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.a");
		// Raising the version adds a second file beside the old one, and app_b_ver_text takes the
		// new version name.
		pi.versionCode = 2;
		pi.versionName = "2.0";
		backUp(mf, "com.a");
		String[] files = backupDir().list();
		Arrays.sort(files);
		assertEquals("[Alpha Pro(1.0).apk, Alpha Pro(2.0).apk]", Arrays.toString(files));
		assertEquals("2.0", column("app_b_ver_text", "com.a"));
	}

	@Test
	public void aRefreshMarksABackupOlderThanTheAppOutdatedAndTakesAnUnreadableOneForNone() throws Exception {
		// com.a gets a real version-1 archive, while com.b keeps the file installAppWithApk wrote,
		// which the refresh cannot read.
		writeApk(installAppWithApk("com.a", "Alpha"), "com.a");
		installAppWithApk("com.b", "Beta");
		MainForm mf = firstRun();
		backUp(mf, "com.a");
		backUp(mf, "com.b");
		// Installed version 2 against a version-1 backup makes com.a outdated (E), while com.b's
		// unreadable backup counts as none and stays Y.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.a").versionCode = 2;

		menu(mf, R.string.All_apps_operations);
		pick(R.string.Refresh_installs);
		yes();
		waitFor(() -> MainForm.threadMode == MainForm.ThreadMode.modeNone);
		assertEquals("E", status("com.a"));
		assertEquals("Y", status("com.b"));
	}

	/** Makes the file a package archive of version 1 that the package manager reads, as aapt builds one. */
	private static void writeApk(File apk, String pack) throws Exception {
		Path manifest = Files.createTempDirectory("apk").resolve("AndroidManifest.xml");
		Files.write(manifest, ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pack
				+ "\" android:versionCode=\"1\"><application/></manifest>").getBytes());
		// Needs aapt on the path and framework resources at that location. A non-zero exit fails
		// the test.
		assertEquals(0, new ProcessBuilder("aapt", "package", "-f", "-M", manifest.toString(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start().waitFor());
	}

	/** Opens the action list of the app as its list row does, and taps the action. */
	private void action(MainForm mf, String pack, int actionRes) {
		// Opens the action list dialog with the app's stored name, key and status, as its list row
		// would.
		DialogActivity.callMeAsDialog(mf, column("app_name", pack), column("app_pack", pack), status(pack), false, false, false, DialogActivity.DIALOG_ACTION_LIST);
		idle();
		pick(actionRes);
	}

	/** Backs the app up through its action list and gives the report shown at the end. */
	private String backUp(MainForm mf, String pack) {
		action(mf, pack, R.string.Backup_app);
		// The backup runs in the background, and the report dialog that starts with "Of the" marks
		// its end.
		waitFor(() -> message(latestDialog()).startsWith("Of the"));
		String report = message(latestDialog());
		yes();
		return report;
	}

	private String backedUp(int of, int done) {
		// Fills the {1} and {2} placeholders of the report string with the given and done counts.
		return app.getString(R.string.From_the_given__backed_up).replace("{1}", String.valueOf(of)).replace("{2}", String.valueOf(done));
	}
}
