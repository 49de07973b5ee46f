package com.utility.autoapporganizer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.GridView;
import android.widget.TextView;

import com.library.zts.ZTSPacket;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Apps and categories in the database, and the folder view's grid, for the shortcut and widget tests. */
abstract class ShortcutTestBase extends AppTestBase {
	/** Installs an app and stores it as the install refresh does; returns its id. */
	String addApp(String pack, String label) {
		installApp(pack, label);
		String appPack = MainForm.getPack(pack, pack + ".Main");
		MainForm.dbRefreshAppUltra(app, appPack, MainForm.AppKowledge.SURE_INSTALLED, null);
		return MainForm.dbFindAppByPackage(app, appPack);
	}

	/** The category of that name (made without a spec when new), holding the given apps; returns its id. */
	String addCategory(String name, String... appIds) {
		MainForm.dbInsertCategory(app, "", name, "", true);
		String id = MainForm.dbFindCategoryByName(app, name);
		for (String appId : appIds) MainForm.dbAddCategory(app, id, appId, true);
		return id;
	}

	/** Opens a folder shortcut as the launcher does and lets its grid load. */
	static <T extends CategoryAsFolder> T openFolder(Class<T> cls, Intent shortcut) {
		T folder = Robolectric.buildActivity(cls, shortcut).setup().get();
		idle();
		return folder;
	}

	static GridView grid(Activity folder) {
		return (GridView) folder.findViewById(R.id.shortcutGrid);
	}

	static List<String> cells(Activity folder) {
		GridView grid = grid(folder);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++)
			texts.add(((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString());
		return texts;
	}

	static void tapCell(Activity folder, String text) {
		GridView grid = grid(folder);
		int pos = cells(folder).indexOf(text);
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		idle();
	}

	/** The drawable as a shortcut shows it: at the launcher's icon size. */
	Bitmap shortcutImage(int drawable) {
		return ZTSPacket.imgHandle.getScaledImage(BitmapFactory.decodeResource(app.getResources(), drawable),
				ZTSPacket.imgHandle.getProperShortcutImageSize(app));
	}

	ShortcutInfo onlyPinnedShortcut() {
		List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
		assertEquals(1, pinned.size());
		return pinned.get(0);
	}
}
