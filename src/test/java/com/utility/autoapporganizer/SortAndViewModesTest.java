/*
 * Each test puts three apps in Games and launches the main form. The tests drive menu items 58, 61
 * and 54 and press rows or buttons in dialogs 107 and 109, calling idle() before reading the list.
 * The set helper gives each app a size, install time and last-use time that differ, so every sort
 * key yields its own order. Rows and check marks are read from the adapter's RowData items, not
 * from drawn views.
 */
package com.utility.autoapporganizer;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The app lists re-sort (dialog 107), filter by install and SD state and select all or none (dialog 109). */
public class SortAndViewModesTest extends CategoryJobsBase {
	/**
	 * App ids filled in by launchWithApps, for set() and the tests.
	 */
	private String alpha, beta, gamma;

	/** Three apps in Games: name, size, install date and last use give each key another order. */
	private MainForm launchWithApps() {
		alpha = addApp("com.example.alpha", "Alpha", "Games");
		// The lowercase label lets the expected orders tell case-sensitive from case-insensitive
		// name sorting.
		beta = addApp("com.example.beta", "beta", "Games");
		gamma = addApp("com.example.gamma", "Gamma", "Games");
		set(alpha, "100", "2020-03-01 10:00:00.000", "2021-01-01 10:00:00.000");
		set(beta, "9", "2020-01-01 10:00:00.000", "2021-03-01 10:00:00.000");
		set(gamma, "20", "2020-02-01 10:00:00.000", "2021-02-01 10:00:00.000");
		return launch();
	}

	private void set(String id, String size, String installed, String used) {
		MainForm.dbGetDB(app).execSQL("update ap_app set app_size = ?, app_crea_ts = ?, app_use_ts = ? where app_id = ?", new Object[] {size, installed, used, id});
	}

	@Test
	public void changeOrderResortsTheList() {
		MainForm mf = launchWithApps();
		ListView lv = openCategory(mf, "Games").getListView();
		// Key 3 with Desc gives Alpha, Gamma, beta, the reverse of its Asc order below.
		order(mf, 3, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(Arrays.asList("Alpha", "Gamma", "beta"), rows(lv));
	}

	@Test
	public void eachSortKeyOrdersAscendingAndDescending() {
		MainForm mf = launchWithApps();
		MainForm.dbAddCategory(app, MainForm.dbFindCategoryBySpec(app, "FAVORITE"), gamma, true);
		ListView lv = openCategory(mf, "Games").getListView();
		// Key 1 follows the sizes 9, 20 and 100: beta, Gamma, Alpha. Key 3 follows the use
		// timestamps with the latest first. Key 2 expects Alpha, Gamma, beta, which matches the
		// install timestamps latest first. Key 0 puts the favorite Gamma before Alpha and beta.
		List<List<String>> ascending = Arrays.asList(
				Arrays.asList("Gamma", "Alpha", "beta"),
				Arrays.asList("beta", "Gamma", "Alpha"),
				Arrays.asList("Alpha", "Gamma", "beta"),
				Arrays.asList("beta", "Gamma", "Alpha"));
		for (int key = 0; key < 4; key++) {
			order(mf, key, AlertDialog.BUTTON_POSITIVE);
			assertEquals(ascending.get(key), rows(lv));
			order(mf, key, AlertDialog.BUTTON_NEUTRAL);
			List<String> descending = new ArrayList<String>(ascending.get(key));
			java.util.Collections.reverse(descending);
			// Under key 0 the favorite stays on top. The reversed list beta, Alpha, Gamma becomes
			// Gamma, beta, Alpha once Gamma moves back to the front.
			if (key == 0) descending.add(0, descending.remove(2));
			assertEquals(descending, rows(lv));
		}
		// Pressing Asc without picking a key keeps the key left from the last loop pass (3), so
		// the rows match key 3's Asc order.
		order(mf, -1, AlertDialog.BUTTON_POSITIVE);
		assertEquals(ascending.get(3), rows(lv));
	}

	/** Menu Change order: picks the key (none for -1) and presses Asc or Desc. */
	private void order(MainForm mf, int key, int button) {
		menuClick(mf, 58);
		AlertDialog d = dialog(mf, 107);
		// A null view with a position is enough to select the row; -1 skips the pick entirely.
		if (key >= 0) d.getListView().performItemClick(null, key, key);
		d.getButton(button).performClick();
		idle();
	}

	@Test
	public void viewModeFiltersByInstallAndSdState() {
		MainForm mf = launchWithApps();
		MainForm.dbUpdateAppActive(app, beta, "B");
		MainForm.dbUpdateAppActive(app, gamma, "N");
		MainForm.dbUpdateAppSDStatus(app, alpha, "S");
		MainForm.dbUpdateAppSDStatus(app, beta, "N");
		ListView lv = openCategory(mf, "Games").getListView();
		// Gamma, marked "N", is missing in the default view, while beta's "B" still shows.
		assertEquals(Arrays.asList("Alpha", "beta"), rows(lv));

		viewMode(mf, 2);
		assertEquals(Arrays.asList("beta"), rows(lv));
		// The Games counter follows the view filter, not the full membership.
		assertEquals("1", countOf("Games"));
		viewMode(mf, 3);
		assertEquals(Arrays.asList("Gamma"), rows(lv));
		viewMode(mf, 1);
		assertEquals(Arrays.asList("Alpha", "beta"), rows(lv));
		viewMode(mf, 0);
		// Row 0 of dialog 109 opens a further list dialog, reached through latestDialog. Its row 1
		// keeps Alpha, whose SD status "S" sets it apart from beta's "N".
		latestDialog().getListView().performItemClick(null, 1, 1);
		idle();
		assertEquals(Arrays.asList("Alpha"), rows(lv));
		assertEquals("1", countOf("Games"));
	}

	private void viewMode(MainForm mf, int row) {
		menuClick(mf, 61);
		dialog(mf, 109).getListView().performItemClick(null, row, row);
		idle();
	}

	@Test
	public void selectAllAndNoneSetEveryRow() {
		MainForm mf = launchWithApps();
		AppListAction list = openCategory(mf, "Games");
		menuClick(mf, 54);
		// Menu 54 reuses dialog id 109. Row 0 selects every row and row 1 clears them, and both
		// selectedCount and each row's isChecked must follow.
		dialog(mf, 109).getListView().performItemClick(null, 0, 0);
		idle();
		assertEquals(3, list.selectedCount);
		assertEquals(Arrays.asList(true, true, true), checks(list.getListView()));
		menuClick(mf, 54);
		dialog(mf, 109).getListView().performItemClick(null, 1, 1);
		idle();
		assertEquals(0, list.selectedCount);
		assertEquals(Arrays.asList(false, false, false), checks(list.getListView()));
	}

	private static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++) out.add(((AppListAction.RowData) lv.getItemAtPosition(i)).textToSearch);
		return out;
	}

	private static List<Boolean> checks(ListView lv) {
		List<Boolean> out = new ArrayList<Boolean>();
		for (int i = 0; i < lv.getCount(); i++) out.add(((AppListAction.RowData) lv.getItemAtPosition(i)).isChecked);
		return out;
	}
}
