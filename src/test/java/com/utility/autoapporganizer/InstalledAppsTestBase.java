package com.utility.autoapporganizer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Apps with a launcher, a label and an icon on the phone, the first run that reads them in, and list helpers. */
abstract class InstalledAppsTestBase extends AppTestBase {
	/** Installs an app with a launcher activity whose icon is a plain square of the given colour. */
	protected void installAppWithIcon(String pack, String label, int color) {
		installApp(pack, label);
		Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		icon.eraseColor(color);
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.setUnbadgedApplicationIcon(pack, new BitmapDrawable(app.getResources(), icon));
		pm.setApplicationIcon(pack, new BitmapDrawable(app.getResources(), icon));
	}

	protected void makeSystemApp(String pack) {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pack).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
	}

	/** The shown dialog whose message is the given text, or null. */
	protected static AlertDialog dialogWithMessage(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView tv = d.findViewById(android.R.id.message);
			if (d.isShowing() && tv != null && message.contentEquals(tv.getText())) return (AlertDialog) d;
		}
		return null;
	}

	/** Waits (bounded) until the progress run of refreshThreadStarter has ended on the main looper. */
	protected static void waitForSyncEnd() throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		do {
			Thread.sleep(20);
			idle();
		} while (MainForm.threadMode != MainForm.ThreadMode.modeNone && System.currentTimeMillis() < end);
		assertTrue("the app sync ended", MainForm.threadMode == MainForm.ThreadMode.modeNone);
	}

	/** J2 as the user runs it: first start, Yes on the Welcome dialog, wait for the sync. */
	protected MainForm firstRun() throws InterruptedException {
		MainForm mf = launchMainForm();
		dialogWithMessage(mf.getString(R.string.On_this_first_run)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForSyncEnd();
		return mf;
	}

	/** Column 0 of the first row of a query with parameters. */
	protected static String query(MainForm mf, String sql, String... args) {
		Cursor c = MainForm.dbGetDB(mf).rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** A row as the list shows it. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The names the list shows, top to bottom. */
	protected static List<String> names(ListView list) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) l.add(text(row(list, i), R.id.text_app_name));
		return l;
	}

	/** The row's icon, once the drawable manager has loaded it (bounded wait). */
	protected static ImageView icon(View row) throws InterruptedException {
		ImageView icon = row.findViewById(R.id.img_photo);
		for (long end = System.currentTimeMillis() + 20000; icon.getDrawable() == null && System.currentTimeMillis() < end; idle())
			Thread.sleep(10);
		return icon;
	}

	/** Taps the row that shows this name. */
	protected static void tapRow(ListView list, String name) {
		int i = names(list).indexOf(name);
		assertTrue("a row " + name, i >= 0);
		list.performItemClick(row(list, i), i, list.getAdapter().getItemId(i));
		idle();
	}
}
