/*
 * Each test drives one entry of the All apps operations menu on a MainForm set up by firstRun,
 * using the inherited menu, pick and yes helpers. It then waits with waitFor for the background
 * work. Results are read straight from the database and from the list fragments' adapters. App
 * keys in ap_app have the form pack + "_#D_" + activity class, which packsShown and categories
 * rely on.
 */
package com.utility.autoapporganizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.pm.ShortcutManager;
import android.database.Cursor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The operations on all apps (menu All apps operations, dialog 111). */
public class AllAppsOperationsTest extends JobTestBase {
	@Test
	public void refreshInstallsReloadsTheAppTableAndTheShownList() {
		installApp("com.a", "Alpha");
		MainForm mf = firstRun();
		// The list is opened before "com.late" is installed, so it shows the late app only if the
		// refresh also reloads the list on screen.
		AppListAction list = mf.tabNavigateToList(app.getString(R.string.CAT_All_apps), "ALL", 0, false);
		idle();
		installApp("com.late", "Late");

		menu(mf, R.string.All_apps_operations);
		pick(R.string.Refresh_installs);
		yes();
		// The wait ends when MainForm.threadMode is back to modeNone, after the refresh thread has
		// run.
		waitFor(() -> MainForm.threadMode == MainForm.ThreadMode.modeNone);

		assertEquals("Y", status("com.late"));
		assertTrue(packsShown(list).contains("com.late_#D_com.late.Main"));
	}

	@Test
	public void offerCategoryForAllAppliesTheAnswersOfTheCategoryService() throws Exception {
		installApp("com.a", "Alpha");
		installApp("com.b", "Beta");
		// The temporary table has one "package##category" line per app and is served by
		// startCategoryServer.
		Path table = Files.createTempFile("cats", ".txt");
		Files.write(table, "com.a##Games\ncom.b##Tools\n".getBytes());
		startCategoryServer(1, table);
		MainForm mf = firstRun();

		menu(mf, R.string.All_apps_operations);
		pick(R.string.Offer_category_for_all);
		yes();
		// The test waits for the completion text with 3 and 2 put into its two tokens.
		String done = app.getString(R.string.From_the_given__apps_are_categorized).replace("{1}", "3").replace("{2}", "2");
		waitFor(() -> done.equals(message(latestDialog())));

		assertEquals("[Games]", categories("com.a").toString());
		assertEquals("[Tools]", categories("com.b").toString());
	}

	@Test
	public void savedSettingsLoadBackIntoAClearedDatabase() {
		installApp("com.a", "Alpha");
		MainForm mf = firstRun();
		String alpha = column("app_id", "com.a");
		MainForm.dbInsertCategory(app, null, "Work", "", true);
		String work = MainForm.dbFindCategoryByName(app, "Work");
		// Work gets a custom image, and both Work and the Games category are linked to Alpha. So
		// the save must carry categories, links and images.
		byte[] icon = { 1, 2, 3 };
		MainForm.dbInsertOrUpdateImage(app, 1, work, icon);
		MainForm.dbAddCategory(app, work, alpha, true);
		MainForm.dbAddCategory(app, MainForm.dbFindCategoryBySpec(app, "Games"), alpha, true);
		List<String> before = categories("com.a");

		menu(mf, R.string.All_apps_operations);
		pick(R.string.Save_all_user_settings);
		yes();
		File saved = new File(backupDir(), "auto");
		// Saving writes an "auto" folder in the backup folder, holding cats.xml, appcat.xml and a
		// .byt file named after Work's id.
		assertTrue(new File(saved, "cats.xml").exists() && new File(saved, "appcat.xml").exists() && new File(saved, work + ".byt").exists());

		// The helper is closed before the database file is deleted, and firstRun then sets up a
		// new database in which Work is absent.
		MainForm.openHelper.close();
		app.deleteDatabase("zts_applications");
		MainForm cleared = firstRun();
		assertEquals("", MainForm.dbFindCategoryByName(app, "Work"));

		menu(cleared, R.string.All_apps_operations);
		pick(R.string.Load_all_user_settings);
		yes();
		// Loading runs in the background, so the test waits until Alpha's categories equal the
		// saved list and the Work row shows a count of "1". The image bytes must come back
		// unchanged.
		waitFor(() -> before.equals(categories("com.a")));
		waitFor(() -> "1".equals(countShown(cleared.tabActiveLabelListFragment(), "Work")));
		assertArrayEquals(icon, MainForm.dbGetImage(app, 1, MainForm.dbFindCategoryByName(app, "Work")));
	}

	@Test
	public void loadingWithNoSavedFileOnlyWarns() {
		MainForm mf = firstRun();
		menu(mf, R.string.All_apps_operations);
		pick(R.string.Load_all_user_settings);
		yes();
		// Nothing was saved first, so loading only shows the not-found message and creates no Work
		// category.
		assertEquals(app.getString(R.string.Load_all_user_file_not_found), message(latestDialog()));
		assertEquals("", MainForm.dbFindCategoryByName(app, "Work"));
	}

	@Test
	public void specialOptionsRefreshQuicklyAndPutAShortcutForEachCategory() {
		MainForm mf = firstRun();
		AppListAction list = mf.tabNavigateToList(app.getString(R.string.CAT_All_apps), "ALL", 0, false);
		idle();
		installApp("com.late", "Late");

		menu(mf, R.string.All_apps_operations);
		pick(R.string.Special_options);
		pick(R.string.Quick_Refresh_installs);
		yes();
		waitFor(() -> MainForm.threadMode == MainForm.ThreadMode.modeNone);
		assertEquals("Y", status("com.late"));
		assertTrue(packsShown(list).contains("com.late_#D_com.late.Main"));

		// The category count taken with these flags must equal the number of pinned shortcuts once
		// the progress dialog closes.
		int folders = MainForm.dbGetCategories(app, null, false, true, null, null, true, true, false, false, false).listCount;
		menu(mf, R.string.All_apps_operations);
		pick(R.string.Special_options);
		pick(R.string.Shortcut_all_cats);
		AlertDialog progress = latestDialog();
		waitFor(() -> !progress.isShowing());
		assertEquals(folders, app.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());
	}

	private static List<String> packsShown(AppListAction list) {
		List<String> packs = new ArrayList<>();
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			packs.add(((AppListAction.RowData) list.getListAdapter().getItem(i)).getRowData(AppListAction.RowData.DATA_PACK));
		}
		return packs;
	}

	private static String countShown(LabelList labels, String name) {
		for (int i = 0; i < labels.getListAdapter().getCount(); i++) {
			LabelList.RowData row = (LabelList.RowData) labels.getListAdapter().getItem(i);
			if (name.equals(row.getRowData(LabelList.RowData.DATA_NAME))) return row.getRowData(LabelList.RowData.DATA_COUNT);
		}
		// null means no label row has that name.
		return null;
	}

	private List<String> categories(String pack) {
		List<String> names = new ArrayList<>();
		// LIKE on pack + "_#D_%" finds the package's app row whatever its activity class. Sorting
		// by cat_name lets the lists be compared in order.
		Cursor c = MainForm.dbGetDB(app).rawQuery("select cat_name from ap_app, ap_app_cat_rel, ca_cat where apc_app_id = app_id and apc_cat_id = cat_id"
				+ " and app_pack like ? order by cat_name", new String[] { pack + "_#D_%" });
		while (c.moveToNext()) names.add(c.getString(0));
		c.close();
		return names;
	}
}
