/*
 * Robolectric tests that drive MainForm's two lists: tapping a row of the master list of
 * categories fills the detail list with that category's apps, and each app row shows its usage
 * text, category, status icon and icon. The tests cover a real category ("System"), a filtered
 * category list, the "All apps" row, and the last-launched-app row that appears after an app is
 * started from a list.
 */
package com.utility.autoapporganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

/** A tap on a category of the Categories tab opens its app list; the virtual rows work too. */
public class BrowseCategoriesTest extends InstalledAppsTestBase {
	@Test
	public void tappingACategoryListsItsApps() throws Exception {
		installAppWithIcon("com.example.mail", "Mail", Color.RED);
		installAppWithIcon("com.example.settings", "Settings", Color.GREEN);
		// Only Settings is made a system app, so the "System" category lists Settings but not
		// Mail.
		makeSystemApp("com.example.settings");
		MainForm mf = firstRun();
		tapRow(mf.tabGetMaster().getListView(), "System");

		ListView apps = mf.tabGetDetail().getListView();
		assertEquals(Arrays.asList("Settings"), names(apps));
		View settings = row(apps, 0);
		// The expected text is built from the string resources, so the check holds in any locale.
		assertEquals(mf.getString(R.string.t_use) + ":" + mf.getString(R.string.t_now), text(settings, R.id.info1_1));
		assertEquals("System", text(settings, R.id.info1_2));
		assertEquals(R.drawable.status_installed,
				shadowOf(((ImageView) settings.findViewById(R.id.img_status)).getDrawable()).getCreatedFromResId());
		// Pixel (1,1) must be the green that Settings was installed with; Mail's red icon would
		// show that the row took another app's icon.
		assertEquals(Color.GREEN, ((BitmapDrawable) icon(settings).getDrawable()).getBitmap().getPixel(1, 1));
	}

	@Test
	public void aFilteredCategoryListShowsEachRowsOwnIcon() {
		MainForm mf = firstRun();
		ListView cats = mf.tabGetMaster().getListView();
		// The rows are laid out once unfiltered and again after filtering, so child 0 is the Tools
		// row drawn after the filter changed the adapter's data.
		shadowOf(cats).populateItems();
		mf.tabGetMaster().adapter.setFilterText("Tools");
		shadowOf(cats).populateItems();
		assertEquals("Tools", text(cats.getChildAt(0), R.id.text_app_name));
		// The category's stored image bytes are decoded and compared pixel for pixel with the
		// bitmap shown in img_photo.
		byte[] tools = MainForm.dbGetImage(app, 1, MainForm.dbFindCategoryByName(app, "Tools"));
		assertTrue(BitmapFactory.decodeByteArray(tools, 0, tools.length).sameAs(
				((BitmapDrawable) ((ImageView) cats.getChildAt(0).findViewById(R.id.img_photo)).getDrawable()).getBitmap()));
	}

	@Test
	public void allAppsAndLastLaunchedAppRows() throws Exception {
		installAppWithIcon("com.example.mail", "Mail", Color.RED);
		installAppWithIcon("com.example.chess", "Chess", Color.BLUE);
		MainForm mf = firstRun();
		tapRow(mf.tabGetMaster().getListView(), "All apps");
		ListView apps = mf.tabGetDetail().getListView();
		// "All apps" lists every installed app, including the organizer itself, in name order;
		// Chess at row 1 has no category and shows TEXT_UNCATEGORIZED.
		assertEquals(Arrays.asList("AutoAppOrganizer", "Chess", "Mail"), names(apps));
		assertEquals(AppListAction.TEXT_UNCATEGORIZED, text(row(apps, 1), R.id.info1_2));
		// Starting Chess from the list makes it the last launched app, which the category list
		// shows as its first row after Back.
		tapRow(apps, "Chess");

		mf.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		ListView cats = mf.tabGetMaster().getListView();
		assertEquals("Chess", text(row(cats, 0), R.id.text_app_name));
		assertEquals(mf.getString(R.string.Last_launched_app), text(row(cats, 0), R.id.info1_2));
		// Old started intents are cleared, so the next one read is the launch caused by the tap
		// below.
		shadowOf(app).clearNextStartedActivities();
		tapRow(cats, "Chess");
		assertEquals(new ComponentName("com.example.chess", "com.example.chess.Main"), shadowOf(app).getNextStartedActivity().getComponent());
	}
}
