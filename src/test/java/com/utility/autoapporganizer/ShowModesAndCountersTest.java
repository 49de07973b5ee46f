/*
 * Five apps are installed and Settings is made a system app; after the first run, the database is
 * edited directly: Chess gets active flag "N", Notes gets "B", and Photos goes into HIDDEN. Each
 * mode is then applied through assertShows. It refreshes the counters before reading the All list,
 * so the list and the ALL counter are checked under the same mode. The SYSTEM and HIDDEN counters
 * are read afterwards from the same refresh.
 */
package com.utility.autoapporganizer;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.library.zts.Prefs;
import com.library.zts.ZTSListDataSkeleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The show modes filter the lists and the category counters alike; hidden and system apps count by their rules. */
public class ShowModesAndCountersTest extends InstalledAppsTestBase {
	@Test
	public void showModesFilterListsAndCounters() throws Exception {
		installAppWithIcon("com.example.mail", "Mail", Color.RED);
		installAppWithIcon("com.example.chess", "Chess", Color.BLUE);
		installAppWithIcon("com.example.notes", "Notes", Color.YELLOW);
		installAppWithIcon("com.example.photos", "Photos", Color.CYAN);
		installAppWithIcon("com.example.settings", "Settings", Color.GREEN);
		makeSystemApp("com.example.settings");
		MainForm mf = firstRun();
		// Going by the assertions below, "N" puts Chess only under Uninstalled, and "B" puts Notes
		// under InstalledOrBackedUp and OnlyBackup. Photos, once in HIDDEN, appears in no All
		// list.
		MainForm.dbUpdateAppActive(mf, id(mf, "com.example.chess"), "N");
		MainForm.dbUpdateAppActive(mf, id(mf, "com.example.notes"), "B");
		MainForm.dbAddCategory(mf, "HIDDEN", pack("com.example.photos"));

		// The app under test is installed as well, so its own label heads the alphabetical list.
		assertShows(mf, MainForm.ShowMode.Installed, "AutoAppOrganizer", "Mail", "Settings");
		assertEquals("1", count(mf, "SYSTEM"));
		assertEquals("1", count(mf, "HIDDEN"));
		assertShows(mf, MainForm.ShowMode.InstalledOrBackedUp, "AutoAppOrganizer", "Mail", "Notes", "Settings");
		assertShows(mf, MainForm.ShowMode.Uninstalled, "Chess");
		// Settings and Photos are installed, so in Uninstalled mode the SYSTEM and HIDDEN counters
		// drop from 1 to 0.
		assertEquals("0", count(mf, "SYSTEM"));
		assertEquals("0", count(mf, "HIDDEN"));
		assertShows(mf, MainForm.ShowMode.OnlyBackup, "Notes");

		Prefs.setBool(mf, "key_aao_hide_system", true);
		// The preference only takes effect once getShowSetup reloads the show setup. Afterwards
		// Settings leaves the All list, while the SYSTEM counter still counts it.
		MainForm.getShowSetup(mf);
		assertShows(mf, MainForm.ShowMode.Installed, "AutoAppOrganizer", "Mail");
		assertEquals("1", count(mf, "SYSTEM"));
	}

	/** The All apps list and its counter in the given show mode. */
	static void assertShows(MainForm mf, MainForm.ShowMode mode, String... names) {
		MainForm.setShowMode(mf, mode);
		MainForm.dbRefreshCatCounters(mf);
		List<String> shown = new ArrayList<>();
		// Each row's textToSearch is collected in list order, so names must be passed in the order
		// the list yields them.
		for (ZTSListDataSkeleton r : MainForm.dbGetCatContents(mf, "ALL", null, null, 30, MainForm.showSetup,
				new MainForm.AppDataNeed(MainForm.EAppDataNeedFieldSet.AppList)))
			shown.add(r.textToSearch);
		assertEquals(Arrays.asList(names), shown);
		assertEquals(String.valueOf(names.length), count(mf, "ALL"));
	}

	static String count(MainForm mf, String spec) {
		// Reads the stored counter straight from ca_cat by spec, so it sees exactly what
		// dbRefreshCatCounters wrote, as text.
		return value("select cat_count from ca_cat where cat_spec = ?", spec);
	}

	static String pack(String name) {
		// Builds the package key the app stores its rows under, from the package and its main
		// activity name.
		return MainForm.getPack(name, name + ".Main");
	}

	static String id(MainForm mf, String name) {
		return MainForm.dbFindAppByPackage(mf, pack(name));
	}
}
