package com.utility.autoapporganizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Window;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;

/** Steps the job tests share: a synced database, apps with a real APK file, waits for worker runs. */
abstract class JobTestBase extends AppTestBase {
	@Before
	public void mountExternalStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Installs an app whose APK is a file the test wrote, so that a backup can copy it. */
	protected File installAppWithApk(String pack, String label) throws IOException {
		installApp(pack, label);
		File apk = File.createTempFile(pack, ".apk");
		apk.deleteOnExit();
		Files.write(apk.toPath(), ("apk of " + pack).getBytes());
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pack).applicationInfo.sourceDir = apk.getPath();
		return apk;
	}

	/** Picks the menu item with this title as the window would. */
	protected static void menu(MainForm mf, int titleRes) {
		mf.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, OpenAppTest.findItem(optionsMenu(mf), mf.getString(titleRes)));
		idle();
	}

	/** Taps the row of the latest list dialog that shows this text. */
	protected static void pick(int textRes) {
		ListView list = latestDialog().getListView();
		String text = list.getContext().getString(textRes);
		for (int i = 0; i < list.getCount(); i++) {
			if (String.valueOf(list.getItemAtPosition(i)).startsWith(text)) {
				shadowOf(list).performItemClick(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Answers the latest dialog with its positive button (Yes / OK). */
	protected static void yes() {
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Removes the package as the system does: the package manager, then its broadcast. */
	protected void uninstall(String pack) {
		shadowOf(app.getPackageManager()).deletePackage(pack);
		new ReceiverPackageAdded().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pack)));
	}

	protected static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The status letter of the app's row (Y, O, E, B, N), null when it has no row. */
	protected String status(String pack) {
		return column("app_active", pack);
	}

	protected String column(String column, String pack) {
		return value("select " + column + " from ap_app where app_pack like ?", pack + "_#D_%");
	}

	protected File backupDir() {
		return new File(MainForm.fileGetAppFilesDir(app));
	}
}
