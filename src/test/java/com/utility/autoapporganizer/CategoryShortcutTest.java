/*
 * Tests the shortcut that opens a category as a folder. The shortcut is made either from the main
 * screen's long-press popup, which pins it through DialogShortcutPut, or from the ShortcutPutter
 * picker, which returns it as a result intent. Both carry a cat_id extra that CategoryAsFolder
 * reads to fill its grid. Further tests cover the folder's options menu, the iPhone-frame variant
 * that the folder restarts into, and the virtual ids -2 (all categories) and -3 (uncategorized
 * apps).
 */
package com.utility.autoapporganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.library.zts.Prefs;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A category's shortcut, placed from the main screen or returned to the launcher's picker, opens its folder view. */
public class CategoryShortcutTest extends ShortcutTestBase {
	@Test
	public void shortcutToHomeOpensTheFolderWhoseCellsStartTheApps() {
		String chess = addApp("com.example.chess", "Chess");
		String games = addCategory("Games", chess);
		MainForm mf = launchMainForm();

		// Long press on the category, then "Shortcut to Home" in the popup, then OK in the dialog.
		ListView list = (ListView) mf.findViewById(android.R.id.list);
		// The scan finds the row whose column 1 holds "Games"; if no row matches, it runs past the
		// end and throws.
		int pos = 0;
		while (!"Games".equals(((LabelList.RowData) list.getItemAtPosition(pos)).getRowData(1))) pos++;
		list.setSelection(pos);
		// Selecting the row and laying the list out tall gives the row a child view, found at pos
		// minus the first visible position.
		list.layout(0, 0, 320, 2000);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
		// The popup's content holds its entries as TextViews under its first child; the one titled
		// Shortcut_to_Home is clicked.
		ViewGroup popup = (ViewGroup) ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0);
		for (int i = 0; i < popup.getChildCount(); i++)
			if (mf.getString(R.string.Shortcut_to_Home).contentEquals(((TextView) popup.getChildAt(i)).getText()))
				popup.getChildAt(i).performClick();
		Intent put = shadowOf(mf).getNextStartedActivity();
		// The popup starts DialogShortcutPut, and pressing its OK button pins the shortcut that is
		// checked below.
		Robolectric.buildActivity(DialogShortcutPut.class, put).setup().get().findViewById(R.id.id_btn_ok).performClick();

		ShortcutInfo shortcut = onlyPinnedShortcut();
		assertEquals("Games", shortcut.getShortLabel());
		assertNotNull(shortcut.getIcon());
		assertEquals(CategoryAsFolder.class.getName(), shortcut.getIntent().getComponent().getClassName());
		// The shortcut's intent must carry the category's id as cat_id.
		assertEquals(games, shortcut.getIntent().getStringExtra("cat_id"));

		CategoryAsFolder folder = openFolder(CategoryAsFolder.class, shortcut.getIntent());
		assertEquals(Arrays.asList("Chess"), cells(folder));
		tapCell(folder, "Chess");
		assertEquals("com.example.chess.Main", shadowOf(folder).getNextStartedActivity().getComponent().getClassName());
		// Tapping a cell starts that app's Main activity and finishes the folder.
		assertTrue(folder.isFinishing());
	}

	@Test
	public void thePickerReturnsTheShortcutWithTheIconOfThePickedCategory() {
		String board = addCategory("Board");
		// The main screen last showed another category.
		MainForm.setSelectedLabel(app, "Games", app.getString(R.string.SPEC_TXT_GAMES));

		ShortcutPutter picker = Robolectric.buildActivity(ShortcutPutter.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		ListView list = picker.getListView();
		int pos = 0;
		while (!"Board".equals(((LabelList.RowData) list.getItemAtPosition(pos)).getRowData(1))) pos++;
		// A null view is passed; only the position selects the category.
		list.performItemClick(null, pos, pos);

		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("Board", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(board, target.getStringExtra("cat_id"));
		// The returned icon is the same bitmap as the tab_oth_s shortcut image.
		assertTrue(((Bitmap) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)).sameAs(shortcutImage(R.drawable.tab_oth_s)));
	}

	@Test
	public void theFolderMenuOrdersFiltersSelectsAndStartsScreens() throws InterruptedException {
		String chess = addApp("com.example.chess", "Chess");
		String go = addApp("com.example.go", "Go");
		String games = addCategory("Games", chess, go);
		CategoryAsFolder folder = openFolder(CategoryAsFolder.class, ShortcutPutter.createOpenLabelIntent(app, games));
		Menu menu = optionsMenu(folder);

		folder.onOptionsItemSelected(menu.findItem(CategoryAsFolder.MENU_ORDER));
		// Item 0 of the order dialog, confirmed with the neutral button, reverses the grid to Go,
		// Chess.
		shadowOf(latestDialog()).clickOnItem(0);
		latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(Arrays.asList("Go", "Chess"), cells(folder));

		folder.onOptionsItemSelected(menu.findItem(CategoryAsFolder.MENU_SEL_ALL));
		shadowOf(latestDialog()).clickOnItem(0);
		String[] selected = null;
		// Select-all finishes off the main thread, so the selection is polled every 50 ms for at
		// most about 10 s until it is no longer null.
		for (int i = 0; i < 200 && selected == null; i++) {
			Thread.sleep(50);
			idle();
			selected = Db.dbMultiSelectionGetAll(app);
		}
		assertEquals(2, selected.length);

		// View mode "only backups" shows the backed-up app that is no longer installed.
		MainForm.dbUpdateAppActive(app, go, "B");
		folder.onOptionsItemSelected(menu.findItem(CategoryAsFolder.MENU_SEL_MODE));
		// Mode list item 3 is the view mode the comment above describes.
		shadowOf(latestDialog()).clickOnItem(3);
		idle();
		assertEquals(Arrays.asList("Go"), cells(folder));

		folder.onOptionsItemSelected(menu.findItem(CategoryAsFolder.MENU_MAINAPP));
		// The last two menu items only start other screens: MainForm and SettingsForm.
		assertEquals(MainForm.class.getName(), shadowOf(folder).getNextStartedActivity().getComponent().getClassName());
		folder.onOptionsItemSelected(menu.findItem(CategoryAsFolder.MENU_SETTINGS));
		assertEquals(SettingsForm.class.getName(), shadowOf(folder).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theIPhoneFrameOpensWhenChosen() {
		String games = addCategory("Games", addApp("com.example.chess", "Chess"));
		// With the frame preference set to value_iphone, the plain folder does not show its grid.
		Prefs.setString(app, "kaao_folder_frame", "value_iphone");

		// create() alone is enough: the plain folder finishes and starts CategoryAsFolderiPhone
		// with the same intent.
		CategoryAsFolder first = Robolectric.buildActivity(CategoryAsFolder.class, ShortcutPutter.createOpenLabelIntent(app, games)).create().get();
		assertTrue(first.isFinishing());
		Intent restart = shadowOf(first).getNextStartedActivity();
		assertEquals(CategoryAsFolderiPhone.class.getName(), restart.getComponent().getClassName());

		CategoryAsFolderiPhone folder = openFolder(CategoryAsFolderiPhone.class, restart);
		TextView label = (TextView) folder.findViewById(R.id.shortcut_gr_text_label);
		// The iPhone frame shows the category name in a visible label above the cells.
		assertEquals(View.VISIBLE, label.getVisibility());
		assertEquals("Games", label.getText().toString());
		assertEquals(Arrays.asList("Chess"), cells(folder));
		// A tap on the shortcutLayoutCage view closes the folder.
		folder.findViewById(R.id.shortcutLayoutCage).performClick();
		assertTrue(folder.isFinishing());
	}

	@Test
	public void virtualIdsOpenAllCategoriesOrTheUncategorizedApps() {
		addCategory("Games", addApp("com.example.chess", "Chess"));
		addApp("com.example.notes", "Notes");

		// -2: the picker's first row.
		ShortcutPutter picker = Robolectric.buildActivity(ShortcutPutter.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		// Row 0 returns the All_categories shortcut, whose cat_id is the virtual "-2".
		picker.getListView().performItemClick(null, 0, 0);
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(app.getString(R.string.All_categories), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent all = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("-2", all.getStringExtra("cat_id"));
		CategoryAsFolder folder = openFolder(CategoryAsFolder.class, all);
		assertTrue(cells(folder).contains("Games"));
		tapCell(folder, "Games");
		assertEquals(Arrays.asList("Chess"), cells(folder));
		// In the all-categories folder, tapping Games shows its apps. Back returns to the category
		// cells and onKeyDown returns true.
		assertTrue(folder.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(cells(folder).contains("Games"));

		// -3: the uncategorized shortcut of the special options.
		result = MainForm.putShortcut(picker, "-3", MainForm.EShortcutMode.OnlyReturnIntent);
		assertEquals(app.getString(R.string.Uncategorized), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		folder = openFolder(CategoryAsFolder.class, (Intent) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
		assertEquals(Arrays.asList("Notes"), cells(folder));
	}
}
