/*
 * Checks that the edition reads free unless the ticket package is installed. The first test tries
 * each search code, the debug menu items and the ticket-access preference on one launch. It then
 * starts a second MainForm with an upload pending and expects the ad warning, the paid menu item,
 * a free version dialog and "&free=FREE&" in the upload body. The second test installs the ticket
 * and expects full in the dialog and in the body. startWithAnUpload must run before the upload
 * thread, because it creates the recorder that receives the body and that stopRecorder later
 * shuts.
 */
package com.utility.autoapporganizer;

import static com.utility.autoapporganizer.CategoryServiceTest.dialogWith;
import static com.utility.autoapporganizer.CategoryServiceTest.runUploadThread;
import static com.utility.autoapporganizer.CategoryServiceTest.setWifi;
import static com.utility.autoapporganizer.HelpAndInfoTest.find;
import static com.utility.autoapporganizer.HelpAndInfoTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.view.Window;

import com.android.internal.view.menu.MenuBuilder;
import com.library.zts.Prefs;
import com.library.zts.ZTSConstants;
import com.library.zts.ZTSPack;

import org.junit.After;
import org.junit.Test;

/** The free edition unless the unlock ticket is installed; nothing else makes it full. */
public class EditionTest extends AppTestBase {
	/**
	 * Set only by startWithAnUpload; it stays null in a test that never calls it, which is why
	 * stopRecorder checks for null.
	 */
	CategoryServiceTest.Recorder recorder;

	@After
	public void stopRecorder() {
		if (recorder != null) recorder.server.stop(0);
	}

	@Test
	public void codesThePreferenceAndTheDebugItemsLeaveItFree() throws Exception {
		Prefs.setBool(app, "key_last_solidified_ticket_access", true);
		MainForm first = launchMainForm();
		for (String code : new String[] { ZTSConstants.CHEAT_LEVEL1, ZTSConstants.CHEAT_LEVEL2, ZTSConstants.CHEAT_LEVEL3, ZTSConstants.CHEAT_LEVEL10 }) {
			first.queryTextListener.onQueryTextSubmit(code);
		}
		Menu debug = new MenuBuilder(first);
		for (int id : new int[] { MainForm.MENU_DEBUG_MENUITEM1, MainForm.MENU_DEBUG_MENUITEM2, 63 }) {
			first.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, debug.add(0, id, 0, "debug"));
		}
		// Set again after the codes and debug items, so the second launch starts with the
		// preference true whatever they changed; even with it true, the edition must still read
		// free.
		Prefs.setBool(app, "key_last_solidified_ticket_access", true);
		ZTSPack.hasTicketCacheClear();

		MainForm mf = startWithAnUpload();
		assertEquals(View.VISIBLE, mf.findViewById(R.id.ad_warn).getVisibility());
		assertNotNull(find(optionsMenu(mf), mf.getString(ZTSConstants.TEXT_MENU_LABEL_PAID)));
		select(mf, R.string.TEXT_MENU_LABEL_VERSION);
		assertNotNull(dialogWith("AutoAppOrganizer 1.0\n" + mf.getString(R.string.zts_free)));
		runUploadThread(mf);
		assertTrue(recorder.bodies.get(0), recorder.bodies.get(0).contains("&free=FREE&"));
	}

	@Test
	public void withTheTicketTheVersionAndTheUploadSayFull() throws Exception {
		installApp(ZTSConstants.TEXT_MARKET_PAYED_FIX_APP_PACK, "Ticket");
		MainForm mf = startWithAnUpload();
		select(mf, R.string.TEXT_MENU_LABEL_VERSION);
		assertNotNull(dialogWith("AutoAppOrganizer 1.0\n" + mf.getString(R.string.zts_full)));
		runUploadThread(mf);
		assertTrue(recorder.bodies.get(0), recorder.bodies.get(0).contains("&free=FULL&"));
	}

	/** A start that uploads: a dirty database, no upload today, Wi-Fi on. */
	MainForm startWithAnUpload() throws Exception {
		recorder = new CategoryServiceTest.Recorder("OK##57##");
		Prefs.setBool(app, MainForm.KEY_AAO_DB_DIRTY, true);
		Prefs.setString(app, "key_aao_last_upload_time", "2000-01-01");
		setWifi(true);
		return launchMainForm();
	}
}
