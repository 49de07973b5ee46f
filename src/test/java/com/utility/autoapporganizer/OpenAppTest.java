/*
 * Launches MainForm through the test base and checks the free-edition screen. It must show four
 * action bar tabs with Categories first and Unused last, a visible ad warning, the paid and
 * Settings menu entries, and NotifService as the started service. Installing the unlock package
 * before launch must hide the warning and the paid entry. findItem walks the options menu and its
 * submenus depth first to locate an entry by its title.
 */
package com.utility.autoapporganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.library.zts.Prefs;
import com.library.zts.ZTSConstants;

import org.junit.Test;

/** The launcher opens the main screen with its tabs, the free edition's banner and menu, and the notification service. */
public class OpenAppTest extends AppTestBase {
	@Test
	public void launcherOpensTheMainScreen() {
		// The preference is written before launch so the screen is checked with that option off.
		Prefs.setBool(app, "key_aao_show_t_r", false);
		MainForm mf = launchMainForm();

		ActionBar bar = mf.getSupportActionBar();
		assertEquals(4, bar.getTabCount());
		assertEquals(mf.getString(R.string.Categories), bar.getTabAt(0).getText());
		assertEquals(mf.getString(R.string.Unused), bar.getTabAt(3).getText());

		assertEquals(View.VISIBLE, mf.findViewById(R.id.ad_warn).getVisibility());
		assertNotNull(findItem(optionsMenu(mf), mf.getString(ZTSConstants.TEXT_MENU_LABEL_PAID)));
		assertNotNull(findItem(optionsMenu(mf), mf.getString(R.string.Settings)));

		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(NotifService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void theUnlockTicketMakesItTheFullEdition() {
		installApp(ZTSConstants.TEXT_MARKET_PAYED_FIX_APP_PACK, "Ticket");
		MainForm mf = launchMainForm();

		assertEquals(View.GONE, mf.findViewById(R.id.ad_warn).getVisibility());
		assertNull(findItem(optionsMenu(mf), mf.getString(ZTSConstants.TEXT_MENU_LABEL_PAID)));
	}

	static MenuItem findItem(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// contentEquals compares characters, so a styled CharSequence title still matches a
			// plain String.
			if (title.contentEquals(item.getTitle())) return item;
			if (item.hasSubMenu()) {
				MenuItem sub = findItem(item.getSubMenu(), title);
				if (sub != null) return sub;
			}
		}
		// Returning null instead of throwing lets a test assert that an entry is absent, as the
		// unlock test does.
		return null;
	}
}
