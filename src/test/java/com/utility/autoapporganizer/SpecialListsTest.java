/*
 * Each test installs apps, runs firstRun, then changes ap_app rows, preferences or the shadowed
 * ActivityManager directly. tab() selects an action bar tab and returns the labels of that tab's
 * list. usedDaysAgo sets use times relative to now. unusedWith changes the cut-off preference and
 * refreshes the active list in place. The last test recreates the activity through its controller
 * to check which tab comes back.
 */
package com.utility.autoapporganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.library.zts.Prefs;
import com.library.zts.ZTSPacket;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The Newbies, Uncategorized, Unused and Running tabs, and the search from the menu. */
public class SpecialListsTest extends InstalledAppsTestBase {
	@Test
	public void theTabsListTheirApps() throws Exception {
		installAppWithIcon("com.example.mail", "Mail", Color.RED);
		installAppWithIcon("com.example.chess", "Chess", Color.BLUE);
		installAppWithIcon("com.example.settings", "Settings", Color.GREEN);
		makeSystemApp("com.example.settings");
		MainForm mf = firstRun();
		installAppWithIcon("com.example.camera", "Camera", Color.YELLOW);
		// Camera arrives after the first run through the package-added receiver, which makes it
		// the only app on tab 1.
		new ReceiverPackageAdded().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.camera")));
		usedDaysAgo(mf, "com.example.chess", 40);
		// Both are 40 days unused, yet tab 3 expects only Chess, so Settings, the system app, is
		// not expected in the Unused list.
		usedDaysAgo(mf, "com.example.settings", 40);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.example.mail", "com.example.mail.Main");
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.example.service", "com.example.service.Main");
		// The second task's package has no installed app, so tab 4 expects its package name where
		// a label would be.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task, other));

		assertEquals(Arrays.asList("Camera"), tab(mf, 1));
		// NEWBIES is no category of its own: Camera is uncategorized too; Settings is in System
		assertEquals(Arrays.asList("AutoAppOrganizer", "Camera", "Chess", "Mail"), tab(mf, 2));
		assertEquals(Arrays.asList("Chess"), tab(mf, 3));
		assertEquals(Arrays.asList("Mail", "com.example.service"), tab(mf, 4));
		// Tab 0 has no app list; selecting it must simply not throw.
		tab(mf, 0);
	}

	@Test
	public void searchNarrowsTheListByName() throws Exception {
		installAppWithIcon("com.example.mail", "Mail", Color.RED);
		installAppWithIcon("com.example.chess", "Chess", Color.BLUE);
		MainForm mf = firstRun();
		// Menu item 65 opens the search, which then filters the list of the currently active tab.
		mf.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, optionsMenu(mf).findItem(65));
		idle();
		AppListAction list = mf.tabActiveApplistActionFragment();
		assertEquals(Arrays.asList("AutoAppOrganizer", "Chess", "Mail"), names(list.getListView()));

		// "MA" finds Mail, so the match ignores case; submit false filters as the text is typed.
		mf.mSearchView.setQuery("MA", false);
		assertEquals(Arrays.asList("Mail"), names(list.getListView()));
		mf.mSearchView.setQuery("xyz", false);
		assertEquals(Collections.emptyList(), names(list.getListView()));
		// an empty search is no mistake: it shows the whole list again
		mf.mSearchView.setQuery("", false);
		assertEquals(Arrays.asList("AutoAppOrganizer", "Chess", "Mail"), names(list.getListView()));
	}

	@Test
	public void unusedCutOffFollowsTheSetting() throws Exception {
		installAppWithIcon("com.example.mail", "Mail", Color.RED);
		installAppWithIcon("com.example.chess", "Chess", Color.BLUE);
		installAppWithIcon("com.example.notes", "Notes", Color.YELLOW);
		installAppWithIcon("com.example.settings", "Settings", Color.GREEN);
		makeSystemApp("com.example.settings");
		MainForm mf = firstRun();
		// Notes is placed in a category of its own here. Although unused for 100 days, it appears
		// in none of the expected Unused lists below.
		MainForm.dbAddCategory(mf, "KEEP_ME", "com.example.notes_#D_com.example.notes.Main");
		usedDaysAgo(mf, "com.example.mail", 10);
		usedDaysAgo(mf, "com.example.chess", 35);
		usedDaysAgo(mf, "com.example.notes", 100);
		usedDaysAgo(mf, "com.example.settings", 100);

		// With the default setting, Chess (35 days) is listed and Mail (10 days) is not, so the
		// default cut-off lies between them.
		assertEquals(Arrays.asList("Chess"), tab(mf, 3));
		// A cut-off of 5 days takes in Mail as well. At 40 days neither qualifies, and Notes and
		// Settings stay out even at 100 days.
		assertEquals(Arrays.asList("Chess", "Mail"), unusedWith(mf, "5"));
		assertEquals(Collections.emptyList(), unusedWith(mf, "40"));
		// A value that is not a number gives the same list as the default.
		assertEquals(Arrays.asList("Chess"), unusedWith(mf, "a month"));
	}

	@Test
	public void theChosenTabSurvivesRecreation() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, MainForm.class.getName());
		// setup() runs the full start lifecycle; recreate() then rebuilds the activity, and the
		// selected tab index must survive.
		ActivityController<MainForm> controller = Robolectric.buildActivity(MainForm.class, launcher).setup();
		ActionBar bar = controller.get().getSupportActionBar();
		bar.selectTab(bar.getTabAt(3));
		controller.recreate();
		idle();
		assertEquals(3, controller.get().getSupportActionBar().getSelectedNavigationIndex());

		// the last tab chosen, then turned off in Settings: the screen comes back on its first tab, its list gone
		bar = controller.get().getSupportActionBar();
		bar.selectTab(bar.getTabAt(4));
		Prefs.setBool(app, "key_aao_show_t_r", false);
		controller.recreate();
		idle();
		bar = controller.get().getSupportActionBar();
		assertEquals(4, bar.getTabCount());
		assertEquals(0, bar.getSelectedNavigationIndex());
		assertNull(controller.get().tabActiveApplistActionFragment());
	}

	static java.util.List<String> tab(MainForm mf, int index) {
		ActionBar bar = mf.getSupportActionBar();
		bar.selectTab(bar.getTabAt(index));
		idle();
		// Tab 0 has no list fragment, so callers get null for it and must not read names.
		return index == 0 ? null : names(mf.tabActiveApplistActionFragment().getListView());
	}

	static java.util.List<String> unusedWith(MainForm mf, String days) {
		Prefs.setString(mf, "key_aao_auto_unused", days);
		// The preference is only read when the list reloads, so refresh() must run before the
		// names are read.
		mf.tabActiveApplistActionFragment().refresh();
		return names(mf.tabActiveApplistActionFragment().getListView());
	}

	static void usedDaysAgo(MainForm mf, String pack, int days) {
		Calendar c = Calendar.getInstance();
		// A negative add moves back across month ends. dbDateFormat writes the timestamp in the
		// form the app stores, and the row is matched by the package key getPack builds.
		c.add(Calendar.DAY_OF_MONTH, -days);
		MainForm.dbGetDB(mf).execSQL("update ap_app set app_use_ts = ? where app_pack = ?",
				new Object[] {ZTSPacket.dbDateFormat(c), MainForm.getPack(pack, pack + ".Main")});
	}
}
