package com.utility.autoapporganizer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.android.internal.view.menu.ActionMenuItemView;
import com.library.zts.Prefs;
import com.library.zts.ZTSListDataSkeleton;
import com.library.zts.ZTSPacket;

import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Apps and categories made by the test, and the taps of the category tests. */
abstract class CategoryJobsBase extends AppTestBase {
	protected ActivityController<MainForm> controller;

	/** Installs the app, gives it its ap_app row and puts it into the categories named. */
	protected String addApp(String pack, String label, String... categories) {
		installApp(pack, label);
		String id = MainForm.dbSaveAppAndCategories(app, null, MainForm.CategType.None, label, MainForm.getPack(pack, pack + ".Main"));
		for (String name : categories) MainForm.dbAddCategory(app, MainForm.dbFindCategoryByName(app, name), id, true);
		return id;
	}

	/** Opens the main screen as the launcher does, the day's newbie scan done, so no worker changes the lists. */
	protected MainForm launch() {
		Prefs.setString(app, "key_aao_last_newbiecheck_time", ZTSPacket.dbGetSysdateDate());
		AppListAction.currCatName = AppListAction.currCatSpec = "";
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, MainForm.class.getName());
		controller = Robolectric.buildActivity(MainForm.class, launcher).setup();
		idle();
		return controller.get();
	}

	/** Taps the category's row on the Categories tab and returns the list that opens. */
	protected AppListAction openCategory(MainForm mf, String name) {
		ListView lv = mf.tabActiveLabelListFragment().getListView();
		click(lv, rowOf(lv, name));
		AppListAction list = mf.tabActiveApplistActionFragment();
		assertNotNull(list);
		return list;
	}

	protected static int rowOf(ListView lv, String name) {
		for (int i = 0; i < lv.getCount(); i++) {
			if (name.equals(((ZTSListDataSkeleton) lv.getItemAtPosition(i)).textToSearch)) return i;
		}
		fail("no row " + name);
		return -1;
	}

	protected static AppListAction.RowData rowData(ListView lv, String name) {
		return (AppListAction.RowData) lv.getItemAtPosition(rowOf(lv, name));
	}

	protected static void click(ListView lv, int position) {
		shadowOf(lv).populateItems();
		lv.performItemClick(lv.getChildAt(position), position, lv.getItemIdAtPosition(position));
		idle();
	}

	protected static void longClick(ListView lv, int position) {
		shadowOf(lv).populateItems();
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(position), position, position);
		idle();
	}

	/** Taps the check box of an app row. */
	protected static void checkRow(ListView lv, int position) {
		shadowOf(lv).populateItems();
		lv.getChildAt(position).findViewById(R.id.img_check).performClick();
		idle();
	}

	/** The managed dialog the activity shows under that id. */
	protected static AlertDialog dialog(Activity activity, int id) {
		AlertDialog d = (AlertDialog) shadowOf(activity).getDialogById(id);
		assertNotNull(d);
		return d;
	}

	/** Taps the rows of a multi-choice dialog so that exactly the names given are checked. */
	protected static void checkOnly(AlertDialog d, String... names) {
		ListView lv = d.getListView();
		List<String> wanted = Arrays.asList(names);
		for (int i = 0; i < lv.getCount(); i++) {
			if (wanted.contains(String.valueOf(lv.getItemAtPosition(i))) != lv.isItemChecked(i)) {
				lv.performItemClick(lv.getChildAt(i), i, i);
			}
		}
	}

	/** Picks the options menu item as the window does. */
	protected static void menuClick(MainForm mf, int id) {
		mf.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, optionsMenu(mf).findItem(id));
		idle();
	}

	/** Taps the item of the action bar's contextual mode (the multi-select action mode). */
	protected static void clickActionModeItem(MainForm mf, String title) {
		if (!clickMenuItemView(mf.getWindow().getDecorView(), title)) fail("no action mode item " + title);
		idle();
	}

	private static boolean clickMenuItemView(View v, String title) {
		if (v instanceof ActionMenuItemView && v.isShown() && title.contentEquals(((ActionMenuItemView) v).getItemData().getTitle())) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (clickMenuItemView(((ViewGroup) v).getChildAt(i), title)) return true;
			}
		}
		return false;
	}

	/** The names of the app's categories, in name order. */
	protected List<String> categoriesOf(String appId) {
		return rows("select cat_name from ca_cat, ap_app_cat_rel where apc_cat_id = cat_id and apc_app_id = ? order by cat_name", appId);
	}

	protected String countOf(String catName) {
		return rows("select cat_count from ca_cat where cat_name = ?", catName).get(0);
	}

	/** The category manager the app started, created as Android creates it. */
	protected static DialogFolderManager folderManager(Activity from) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertNotNull(started);
		return Robolectric.buildActivity(DialogFolderManager.class, started).setup().get();
	}

	/** Taps OK of the category manager and waits until its worker has reported back. */
	protected static void pressOk(DialogFolderManager fm) {
		fm.findViewById(R.id.id_btn_ok).performClick();
		android.app.Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
	}

	protected static int indexOf(android.widget.AdapterView<?> v, String item) {
		for (int i = 0; i < v.getCount(); i++) if (item.equals(String.valueOf(v.getItemAtPosition(i)))) return i;
		fail("no item " + item);
		return -1;
	}

	protected static View findGrid(View v) {
		if (v instanceof android.widget.GridView) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View g = findGrid(((ViewGroup) v).getChildAt(i));
			if (g != null) return g;
		}
		return null;
	}
}
