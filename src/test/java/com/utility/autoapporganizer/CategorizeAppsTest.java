/*
 * Tests that change which categories an app belongs to through three paths: the category dialog
 * opened by a long press, the multi-select action mode, and the "Add apps" mode. Each test checks
 * the relation rows and the stored cat_count through the CategoryJobsBase helpers. In the
 * multi-select path the dialog's negative button adds the checked categories and its positive
 * button replaces an app's categories. In "Add apps" every tap on a row saves at once.
 */
package com.utility.autoapporganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.util.StateSet;
import android.widget.ListView;

import com.library.zts.Prefs;

import java.util.Arrays;

import org.junit.Test;

/** Apps are put into categories from the category dialog, the multi-select action mode and "Add apps". */
public class CategorizeAppsTest extends CategoryJobsBase {
	@Test
	public void theCategoryDialogReplacesAnAppsCategories() {
		String alpha = addApp("com.example.alpha", "Alpha", "Games");
		// With key_aao_show_keep_me off, the dialog must not list "Keep-me", which the loop below
		// checks row by row.
		Prefs.setBool(app, "key_aao_show_keep_me", false);
		MainForm mf = launch();
		longClick(openCategory(mf, "Games").getListView(), 0);
		AlertDialog d = dialog(mf, DialogActivity.DIALOG_CATEGORIES_LIST);
		for (int i = 0; i < d.getListView().getCount(); i++) assertNotEquals("Keep-me", String.valueOf(d.getListView().getItemAtPosition(i)));
		checkOnly(d, "Tools", "Fun");
		// OK replaces the categories: Alpha leaves Games for Fun and Tools, so the Games count
		// drops to 0 and the Tools count rises to 1 (countOf returns text).
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(Arrays.asList("Fun", "Tools"), categoriesOf(alpha));
		assertEquals(Arrays.asList("0", "1"), Arrays.asList(countOf("Games"), countOf("Tools")));
	}

	@Test
	public void theMultiSelectActionModeAddsOrOverwritesForEverySelectedApp() {
		// "Work" is created so that the overwrite below can pick a category that neither app has
		// yet.
		MainForm.dbInsertCategory(app, null, "Work", "", false);
		String alpha = addApp("com.example.alpha", "Alpha", "Games");
		String beta = addApp("com.example.beta", "Beta", "Games", "Fun");
		MainForm mf = launch();
		ListView lv = openCategory(mf, "Games").getListView();

		// The negative button only adds: each app keeps what it had and gains Tools, so Beta ends
		// with Fun, Games and Tools.
		chooseForBoth(mf, lv, AlertDialog.BUTTON_NEGATIVE, "Tools");
		assertEquals(Arrays.asList("Games", "Tools"), categoriesOf(alpha));
		assertEquals(Arrays.asList("Fun", "Games", "Tools"), categoriesOf(beta));

		// The positive button overwrites: both apps end with exactly Hidden apps and Work, both
		// ap_app rows get app_hidden = 'Y', and Games is left with a count of 0.
		chooseForBoth(mf, lv, AlertDialog.BUTTON_POSITIVE, "Hidden apps", "Work");
		assertEquals(Arrays.asList("Hidden apps", "Work"), categoriesOf(alpha));
		assertEquals(Arrays.asList("Hidden apps", "Work"), categoriesOf(beta));
		assertEquals(Arrays.asList("Y", "Y"), rows("select app_hidden from ap_app order by app_id"));
		assertEquals(Arrays.asList("2", "0"), Arrays.asList(countOf("Hidden apps"), countOf("Games")));
	}

	@Test
	public void theFirstRowsCheckBoxShowsEachTap() {
		addApp("com.example.alpha", "Alpha", "Games");
		ListView lv = openCategory(launch(), "Games").getListView();
		// The second tap must clear the check mark, so the drawn check box state is tested, not
		// just the row data.
		checkRow(lv, 0);
		assertTrue(shownChecked(lv));
		checkRow(lv, 0);
		assertFalse(shownChecked(lv));
	}

	private static boolean shownChecked(ListView lv) {
		shadowOf(lv).populateItems();
		// stateSetMatches is true only when the check view's drawable state contains
		// state_checked.
		return StateSet.stateSetMatches(new int[] {android.R.attr.state_checked}, lv.getChildAt(0).findViewById(R.id.img_check).getDrawableState());
	}

	/**
	 * Checks rows 0 and 1, which are the category's two apps. It then picks menu_select_folders
	 * from the action mode, sets the dialog to exactly the given categories, and presses the given
	 * button.
	 */
	private void chooseForBoth(MainForm mf, ListView lv, int button, String... categories) {
		checkRow(lv, 0);
		checkRow(lv, 1);
		clickActionModeItem(mf, mf.getString(R.string.menu_select_folders));
		AlertDialog d = dialog(mf, DialogActivity.DIALOG_CATEGORIES_LIST);
		checkOnly(d, categories);
		d.getButton(button).performClick();
		idle();
	}

	@Test
	public void addAppsModeStartsWithTheMembersCheckedAndEachTapSavesAtOnce() {
		String alpha = addApp("com.example.alpha", "Alpha", "Games");
		String beta = addApp("com.example.beta", "Beta", "Fun");
		MainForm mf = launch();
		openCategory(mf, "Games");
		// Options item 64 is followed by a confirmation dialog whose positive button enters the
		// add-apps mode.
		menuClick(mf, 64);
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// A pause and resume come before the checks, so the assertions look at the add-apps list
		// as it stands after the screen is resumed.
		controller.pause().resume();
		idle();
		AppListAction list = mf.tabActiveApplistActionFragment();
		ListView lv = list.getListView();
		// Both apps are offered, and only Alpha, already in Games, starts checked (selectedCount
		// 1).
		assertEquals(2, lv.getCount());
		assertEquals(1, list.selectedCount);
		assertTrue(rowData(lv, "Alpha").isChecked);

		// Each tap saves right away: Beta joins Games, giving a count of 2. The next two taps
		// remove Alpha and Beta again, giving a count of 0.
		click(lv, rowOf(lv, "Beta"));
		assertEquals(Arrays.asList("Fun", "Games"), categoriesOf(beta));
		assertEquals("2", countOf("Games"));
		click(lv, rowOf(lv, "Alpha"));
		click(lv, rowOf(lv, "Beta"));
		assertEquals(Arrays.asList(), categoriesOf(alpha));
		assertEquals(Arrays.asList("Fun"), categoriesOf(beta));
		assertEquals("0", countOf("Games"));

		// The action-mode item's title is the add-apps string with {1} replaced by the category
		// name. Tapping it returns to NORMAL mode on Games, which now lists no apps.
		clickActionModeItem(mf, mf.getString(R.string.action_add_apps_to_cat).replace("{1}", "Games"));
		list = mf.tabActiveApplistActionFragment();
		assertEquals(AppListAction.ListMode.NORMAL, list.mListMode);
		assertEquals("Games", AppListAction.currCatName);
		assertEquals(0, list.getListView().getCount());
	}

	@Test
	public void addAppsModeOpensFromTheNewbiesTab() {
		// Alpha starts in Newbies and Beta in no category.
		String alpha = addApp("com.example.alpha", "Alpha", "Newbies");
		String beta = addApp("com.example.beta", "Beta");
		MainForm mf = launch();
		// Tab index 1 is the tab the add-apps mode is opened from here, in place of a category
		// opened from the Categories tab.
		mf.getSupportActionBar().selectTab(mf.getSupportActionBar().getTabAt(1));
		idle();
		menuClick(mf, 64);
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		AppListAction list = mf.tabActiveApplistActionFragment();
		assertEquals(AppListAction.ListMode.CATEGORY_ADD, list.mListMode);
		ListView lv = list.getListView();
		assertEquals(2, lv.getCount());
		assertTrue(rowData(lv, "Alpha").isChecked);
		// Tapping Beta adds it to Newbies while Alpha stays a member.
		click(lv, rowOf(lv, "Beta"));
		assertEquals(Arrays.asList("Newbies"), categoriesOf(beta));
		assertEquals(Arrays.asList("Newbies"), categoriesOf(alpha));
	}
}
