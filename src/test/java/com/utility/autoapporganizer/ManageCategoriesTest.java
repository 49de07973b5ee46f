/*
 * Drives DialogFolderManager through the category actions. The dialog is opened from a menu item
 * or from the QuickAction popup of a row on the Categories tab, filled in through its name field,
 * icon picker and spinners, and closed with OK, Cancel or Delete. Results are read back from
 * ca_cat and the relation tables, and from the order of the Categories tab. quickAction finds the
 * popup item by its text, while topLevel, children and labels read the order and counters that the
 * assertions compare.
 */
package com.utility.autoapporganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Categories are created, renamed, given an icon, nested, moved, ordered and deleted. */
public class ManageCategoriesTest extends CategoryJobsBase {
	@Test
	public void newCategoryGetsItsNameIconAndParent() {
		MainForm mf = launch();
		menuClick(mf, 100);
		DialogFolderManager fm = folderManager(mf);
		name(fm).setText("Work");
		fm.findViewById(R.id.id_dlg_img).performClick();
		idle();
		// The icon picker is a grid in a second dialog; populateItems creates its item views so
		// the second icon can be tapped.
		GridView icons = (GridView) findGrid(dialog(fm, 108).getWindow().getDecorView());
		shadowOf(icons).populateItems();
		icons.performItemClick(icons.getChildAt(1), 1, icons.getItemIdAtPosition(1));
		idle();
		setParent(fm, "Games");
		pressOk(fm);

		assertTrue(fm.isFinishing());
		String work = MainForm.dbFindCategoryByName(app, "Work");
		assertEquals(MainForm.dbFindCategoryByName(app, "Games"), MainForm.dbGetCategoryDetails(app, work).ancCatID);
		// Work is Games' only direct child, so Games counts 1.
		assertEquals("1", rows("select cat_children from ca_cat where cat_name = 'Games'").get(0));
		assertEquals(1, rows("select img_id from im_images where img_type = 1 and img_ref_id = ?", work).size());
		// No category named like "New category" is left behind.
		assertEquals(Collections.emptyList(), rows("select cat_id from ca_cat where cat_name like 'New category%'"));
	}

	@Test
	public void anEmptyOrDuplicateNameIsRefusedWithItsWarning() {
		MainForm mf = launch();
		menuClick(mf, 100);
		DialogFolderManager fm = folderManager(mf);
		// While the dialog is open, a category already exists under the default name; its id shows
		// that failed saves leave it unchanged and that Cancel removes it.
		String id = MainForm.dbFindCategoryByName(app, mf.getString(R.string.dlg_folder_default_categname));

		name(fm).setText("");
		// Each refused OK keeps the dialog open and shows its own warning, and the name in the
		// database stays the default.
		pressOk(fm);
		assertWarning(fm, R.string.dlg_folder_warn_no_name);
		name(fm).setText("Games");
		pressOk(fm);
		assertWarning(fm, R.string.dlg_folder_warn_duplicate);
		assertEquals(mf.getString(R.string.dlg_folder_default_categname), MainForm.dbGetCategoryDetails(app, id).catName);
		assertEquals(1, rows("select cat_id from ca_cat where cat_name = 'Games'").size());

		fm.findViewById(R.id.id_btn_cancel).performClick();
		assertEquals(null, MainForm.dbGetCategoryDetails(app, id));
	}

	private void assertWarning(DialogFolderManager fm, int message) {
		assertFalse(fm.isFinishing());
		assertEquals(fm.getString(message), shadowOf(latestDialog()).getMessage().toString());
	}

	@Test
	public void quickActionModifyRenamesTheCategoryAndItsAppsShowTheNewName() {
		String alpha = addApp("com.example.alpha", "Alpha", "Games");
		MainForm mf = launch();
		quickAction(mf, "Games", R.string.Modify);
		DialogFolderManager fm = folderManager(mf);
		assertEquals("Games", name(fm).getText().toString());
		name(fm).setText("Play");
		pressOk(fm);

		assertEquals(Arrays.asList("Play"), categoriesOf(alpha));
		// The category text kept per app in tx_app_cat_rel follows the rename too.
		assertEquals(Arrays.asList("Play"), rows("select txt_cat_text from tx_app_cat_rel where txt_app_id = ?", alpha));
	}

	@Test
	public void aNewSubcategoryComesFromTheQuickActionMenuAndFromATabListsMenu() {
		MainForm mf = launch();
		quickAction(mf, "Games", R.string.quickmenu_newsubcat);
		DialogFolderManager fm = folderManager(mf);
		name(fm).setText("Puzzle");
		pressOk(fm);
		assertEquals(MainForm.dbFindCategoryByName(app, "Games"), MainForm.dbGetCategoryDetails(app, MainForm.dbFindCategoryByName(app, "Puzzle")).ancCatID);

		mf.getSupportActionBar().selectTab(mf.getSupportActionBar().getTabAt(1));
		idle();
		// On the second tab, this menu item files the new category under the category whose spec
		// is NEWBIES.
		menuClick(mf, 68);
		fm = folderManager(mf);
		name(fm).setText("Fresh");
		pressOk(fm);
		assertEquals(MainForm.dbFindCategoryBySpec(app, "NEWBIES"), MainForm.dbGetCategoryDetails(app, MainForm.dbFindCategoryByName(app, "Fresh")).ancCatID);
	}

	@Test
	public void deletingACategoryLeavesItsAppsAndSubcategoriesWithoutIt() {
		String alpha = addApp("com.example.alpha", "Alpha", "Games", "Tools");
		String beta = addApp("com.example.beta", "Beta", "Games");
		MainForm.dbInsertCategory(app, MainForm.dbFindCategoryByName(app, "Games"), "Puzzle", "", false);
		MainForm mf = launch();
		quickAction(mf, "Games", R.string.Modify);
		DialogFolderManager fm = folderManager(mf);
		fm.findViewById(R.id.id_btn_delete).performClick();
		idle();
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertTrue(fm.isFinishing());
		// An empty string, not null, means no category has that name.
		assertEquals("", MainForm.dbFindCategoryByName(app, "Games"));
		// Puzzle survives as a top-level category, with its parent reference cleared.
		assertEquals(null, MainForm.dbGetCategoryDetails(app, MainForm.dbFindCategoryByName(app, "Puzzle")).ancCatID);
		// Alpha keeps only Tools in its category text and Beta's text becomes empty; Beta, left in
		// no category, shows in the UNCAT listing.
		assertEquals(Arrays.asList("Tools", ""), rows("select txt_cat_text from tx_app_cat_rel where txt_app_id in (?, ?) order by txt_app_id", alpha, beta));
		assertEquals(Arrays.asList("Beta"), names(MainForm.dbGetCatContents(app, "UNCAT", null, null, 0, MainForm.showSetup, new MainForm.AppDataNeed(MainForm.EAppDataNeedFieldSet.AppList))));
	}

	@Test
	public void theAutoCategorizationSpecListsEachOfferOnceAndNamesTheCategory() {
		MainForm mf = launch();
		quickAction(mf, "Fun", R.string.Modify);
		DialogFolderManager fm = folderManager(mf);
		Spinner specs = (Spinner) fm.findViewById(R.id.sp_cats);
		// Position 0 of the spec spinner shows the current name, and that name is not listed a
		// second time.
		assertEquals(0, specs.getSelectedItemPosition());
		assertEquals("Fun", specs.getItemAtPosition(0));
		assertFalse("Fun".equals(specs.getItemAtPosition(1)));

		specs.setSelection(indexOf(specs, "Casual"));
		idle();
		// Picking a spec copies its name into the name field.
		assertEquals("Casual", name(fm).getText().toString());
		pressOk(fm);
		assertEquals("Casual", MainForm.dbGetCategoryDetails(app, MainForm.dbFindCategoryBySpec(app, "Casual")).catName);
		// Fun is renamed to Casual, not kept beside it.
		assertEquals("", MainForm.dbFindCategoryByName(app, "Fun"));
	}

	@Test
	public void categoriesMoveAmongTheirSiblingsAndStopAtTheEnds() {
		String games = MainForm.dbFindCategoryByName(app, "Games");
		MainForm.dbInsertCategory(app, games, "Arcade", "", false);
		MainForm.dbInsertCategory(app, games, "Puzzle", "", false);
		MainForm mf = launch();
		// The top-level order right after launch, before any move.
		List<String> byName = Arrays.asList("All apps", "Newbies", "Keep-me", "Applications", "Favorites", "Fun", "Games", "Hidden apps", "Internet", "Multimedia", "System", "Tools");

		quickAction(mf, "Games", R.string.Move_up);
		assertEquals(swap(byName, "Fun", "Games"), topLevel());
		// All apps is first and Tools last, so these moves leave the order as it was.
		quickAction(mf, "All apps", R.string.Move_up);
		quickAction(mf, "Tools", R.string.Move_down);
		assertEquals(swap(byName, "Fun", "Games"), topLevel());

		quickAction(mf, "Arcade", R.string.Move_down);
		assertEquals(Arrays.asList("Puzzle", "Arcade"), rows("select cat_name from ca_cat where cat_anc_cat_id = ? order by cat_order, cat_id", games));
		// Arcade is already last among Games' children, so the second move changes nothing, and no
		// subcategory move touches the top level.
		quickAction(mf, "Arcade", R.string.Move_down);
		assertEquals(Arrays.asList("Puzzle", "Arcade"), rows("select cat_name from ca_cat where cat_anc_cat_id = ? order by cat_order, cat_id", games));
		assertEquals(swap(byName, "Fun", "Games"), topLevel());
	}

	@Test
	public void orderCategoriesPutsTheBuiltInOnesFirstMixedInOrLast() {
		MainForm mf = launch();
		List<String> first = Arrays.asList("All apps", "Newbies", "Keep-me", "Applications", "Favorites", "Fun", "Games", "Hidden apps", "Internet", "Multimedia", "System", "Tools");
		List<String> mixed = Arrays.asList("All apps", "Applications", "Favorites", "Fun", "Games", "Hidden apps", "Internet", "Keep-me", "Multimedia", "Newbies", "System", "Tools");
		List<String> last = Arrays.asList("All apps", "Applications", "Favorites", "Fun", "Games", "Hidden apps", "Internet", "Multimedia", "System", "Tools", "Newbies", "Keep-me");
		List<List<String>> expected = Arrays.asList(first, mixed, last);
		// Counting down from 2 makes every choice differ from the order in force, since the launch
		// order equals choice 0; each step then proves a change.
		for (int i = 2; i >= 0; i--) {
			quickAction(mf, "Games", R.string.Order_categories);
			// Position i of the ordering dialog picks the i-th expected list; both the database
			// order and the tab's labels must match it.
			dialog(mf, 112).getListView().performItemClick(null, i, i);
			idle();
			assertEquals(expected.get(i), topLevel());
			assertEquals(expected.get(i), labels(mf));
		}
	}

	@Test
	public void subcategoryCountersCountDirectChildren() {
		MainForm.dbInsertCategory(app, null, "Work", "", false);
		MainForm.dbInsertCategory(app, null, "Deep", "", false);
		MainForm mf = launch();
		reparent(mf, "Work", "Games");
		reparent(mf, "Deep", "Work");
		// Counters hold direct children only: Games has Work, Work has Deep, Deep has none, and
		// Deep does not add to Games.
		assertEquals(Arrays.asList("1", "1", "0"), children("Games", "Work", "Deep"));
		reparent(mf, "Work", mf.getString(R.string.FolderDialog_Root_level));
		// Moving Work to the root drops Games to 0 while Work keeps Deep.
		assertEquals(Arrays.asList("0", "1", "0"), children("Games", "Work", "Deep"));
	}

	private void reparent(MainForm mf, String category, String parent) {
		quickAction(mf, category, R.string.Modify);
		DialogFolderManager fm = folderManager(mf);
		setParent(fm, parent);
		pressOk(fm);
	}

	private List<String> children(String... categories) {
		List<String> out = new java.util.ArrayList<String>();
		// Each name must have a row, or get(0) fails.
		for (String c : categories) out.add(rows("select cat_children from ca_cat where cat_name = ?", c).get(0));
		return out;
	}

	private List<String> topLevel() {
		// Roots in display order, with ties broken by cat_id.
		return rows("select cat_name from ca_cat where cat_anc_cat_id is null order by cat_order, cat_id");
	}

	private static List<String> labels(MainForm mf) {
		ListView lv = mf.tabActiveLabelListFragment().getListView();
		List<String> out = new java.util.ArrayList<String>();
		// The tab's rows give their names through textToSearch.
		for (int i = 0; i < lv.getCount(); i++) out.add(((LabelList.RowData) lv.getItemAtPosition(i)).textToSearch);
		return out;
	}

	private static List<String> names(List<? extends com.library.zts.ZTSListDataSkeleton> rows) {
		List<String> out = new java.util.ArrayList<String>();
		for (com.library.zts.ZTSListDataSkeleton r : rows) out.add(r.textToSearch);
		return out;
	}

	private static List<String> swap(List<String> list, String a, String b) {
		List<String> out = new java.util.ArrayList<String>(list);
		// Works on a copy; both names must be present, since an indexOf of -1 would make swap
		// throw.
		Collections.swap(out, out.indexOf(a), out.indexOf(b));
		return out;
	}

	private static EditText name(DialogFolderManager fm) {
		return (EditText) fm.findViewById(R.id.id_dlg_name);
	}

	private static void setParent(DialogFolderManager fm, String parent) {
		Spinner spinner = (Spinner) fm.findViewById(R.id.spinnerAncestor);
		// The parent is chosen by its position in the ancestor spinner.
		spinner.setSelection(indexOf(spinner, parent));
	}

	/** Long-taps the category's row on the Categories tab and taps the item of the QuickAction popup. */
	private void quickAction(MainForm mf, String category, int item) {
		ListView lv = mf.tabActiveLabelListFragment().getListView();
		// The long tap opens the QuickAction popup, whose first content child holds one text view
		// per item.
		longClick(lv, rowOf(lv, category));
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ViewGroup row = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
		for (int i = 0; i < row.getChildCount(); i++) {
			if (mf.getString(item).contentEquals(((TextView) row.getChildAt(i)).getText())) {
				row.getChildAt(i).performClick();
				idle();
				return;
			}
		}
		// An item absent from the popup fails the test with its label.
		fail("no item " + mf.getString(item));
	}
}
