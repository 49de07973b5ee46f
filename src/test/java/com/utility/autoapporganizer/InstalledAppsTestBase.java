package com.utility.autoapporganizer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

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
