/*
 * Drives shortcut creation end to end under Robolectric. An app is added through the shared base.
 * A DialogShortcutPut activity is built from the intent that a folder action or a helper produces,
 * and its radio button and checkbox pick the shortcut kind. OK then pins a shortcut, which the
 * test reads back from the shortcut manager. Shortcuts of the list kind point at ShortcutLanding,
 * so the tests also launch it with an app id to see whether it starts the app, offers a backup or
 * the market, or reports an unknown id. idle runs posted work before a newly shown dialog is read.
 */
package com.utility.autoapporganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowShortcutManager;
import org.robolectric.shadows.ShadowToast;

/** An app's shortcut, put from its actions, opens through ShortcutLanding. */
public class AppShortcutTest extends ShortcutTestBase {
	@Test
	public void theShortcutFromTheAppsActionsStartsTheApp() {
		String chess = addApp("com.example.chess", "Chess");
		// The folder is opened from the same intent a category label shortcut uses, and the test
		// takes position 0 of its grid to be the Chess entry.
		CategoryAsFolder folder = openFolder(CategoryAsFolder.class, ShortcutPutter.createOpenLabelIntent(app, addCategory("Games", chess)));

		// Long press on the app, flip to its actions, "Shortcut app to home", the list kind, OK.
		GridView grid = grid(folder);
		// Calls the grid's long-click listener directly with the first item's view. The neutral
		// button of the dialog it shows then flips to the app's actions.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
		latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		AlertDialog actions = latestDialog();
		int pos = 0;
		while (!app.getString(R.string.Shortcut_app_to_home).contentEquals((CharSequence) actions.getListView().getItemAtPosition(pos))) pos++;
		shadowOf(actions).clickOnItem(pos);
		// Robolectric records started activities without running them, so the test builds
		// DialogShortcutPut itself from the recorded intent.
		DialogShortcutPut put = Robolectric.buildActivity(DialogShortcutPut.class, shadowOf(folder).getNextStartedActivity()).setup().get();
		((RadioButton) put.findViewById(R.id.id_dlg_sc_radio_aao)).setChecked(true);
		put.findViewById(R.id.id_btn_ok).performClick();

		// The pinned shortcut carries the app's label but targets ShortcutLanding. Landing then
		// forwards to the launcher activity com.example.chess.Main and finishes itself.
		ShortcutInfo shortcut = onlyPinnedShortcut();
		assertEquals("Chess", shortcut.getShortLabel());
		assertEquals(ShortcutLanding.class.getName(), shortcut.getIntent().getComponent().getClassName());
		ShortcutLanding landing = Robolectric.buildActivity(ShortcutLanding.class, shortcut.getIntent()).setup().get();
		assertEquals("com.example.chess.Main", shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
		assertTrue(landing.isFinishing());
	}

	@Test
	public void anUninstalledAppOffersItsBackupOrTheMarket() {
		String chess = addApp("com.example.chess", "Chess");
		// Stores a backup entry for chess.apk and sets status B, so landing stays open with its
		// backup and market buttons instead of finishing.
		MainForm.dbUpdateAppBackupInfo(app, chess, "1", "1.0", "chess.apk");
		MainForm.dbUpdateAppActive(app, chess, "B");

		ShortcutLanding landing = land(chess);
		assertFalse(landing.isFinishing());
		// The backup button views the backup file under the apk MIME type. Only the path's ending
		// is checked, because the folder it lives in is not fixed here.
		landing.findViewById(R.id.btnBackup).performClick();
		Intent install = shadowOf(landing).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/chess.apk"));
		assertTrue(landing.isFinishing());

		landing = land(chess);
		landing.findViewById(R.id.btnMarket).performClick();
		assertEquals("market://details?id=com.example.chess", shadowOf(landing).getNextStartedActivity().getDataString());

		// Without a backup the market opens straight away.
		MainForm.dbUpdateAppActive(app, chess, "N");
		landing = land(chess);
		assertEquals("market://details?id=com.example.chess", shadowOf(landing).getNextStartedActivity().getDataString());
		assertTrue(landing.isFinishing());
	}

	@Test
	public void aMissingOrUnknownIdShowsNoApp() {
		// Three cases share one outcome: no extra, an empty id, and an id with no row. Each gives
		// the no-id toast, a finishing activity and no started activity.
		for (Intent shortcut : new Intent[] { new Intent(), new Intent().putExtra(ShortcutLanding.EXTRA_APP_ID, ""),
				new Intent().putExtra(ShortcutLanding.EXTRA_APP_ID, "999") }) {
			ShortcutLanding landing = Robolectric.buildActivity(ShortcutLanding.class, shortcut).setup().get();
			assertEquals(app.getString(R.string.dlg_sc_land_no_id), ShadowToast.getTextOfLatestToast());
			assertTrue(landing.isFinishing());
			assertNull(shadowOf(landing).getNextStartedActivity());
		}
	}

	@Test
	public void theNormalKindStartsTheAppAndTheStealthKindGetsTheTransparentIcon() {
		String chess = addApp("com.example.chess", "Chess");
		// Without a stored icon the shortcut gets the default image.
		MainForm.dbDeleteImage(app, 2, chess);
		// The app call type with the default kind pins a shortcut that launches the app's own
		// activity directly.
		put(chess).findViewById(R.id.id_btn_ok).performClick();
		ShortcutInfo normal = onlyPinnedShortcut();
		assertEquals("com.example.chess.Main", normal.getIntent().getComponent().getClassName());
		assertTrue(normal.getIcon().getBitmap().sameAs(shortcutImage(R.drawable.noimage)));
		// Clears the pinned shortcuts so that onlyPinnedShortcut sees only the stealth one next.
		ShadowShortcutManager.reset();

		DialogShortcutPut put = put(chess);
		((RadioButton) put.findViewById(R.id.id_dlg_sc_radio_aao)).setChecked(true);
		((CheckBox) put.findViewById(R.id.id_dlg_sc_chb_stealth)).setChecked(true);
		// List kind plus stealth routes through ShortcutLanding and carries the transparent icon
		// instead of the app's image.
		put.findViewById(R.id.id_btn_ok).performClick();
		ShortcutInfo stealth = onlyPinnedShortcut();
		assertEquals(ShortcutLanding.class.getName(), stealth.getIntent().getComponent().getClassName());
		assertTrue(stealth.getIcon().getBitmap().sameAs(shortcutImage(R.drawable.icon_transparent)));
	}

	@Test
	public void anEmptyNameIsPutButNeverStored() {
		String chess = addApp("com.example.chess", "Chess");
		DialogShortcutPut put = put(chess);
		((TextView) put.findViewById(R.id.id_dlg_sc_name)).setText("");
		put.findViewById(R.id.id_btn_ok).performClick();
		// An empty name brings up a confirmation dialog. Its positive button still pins the
		// shortcut, but the stored name stays Chess.
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("com.example.chess.Main", onlyPinnedShortcut().getIntent().getComponent().getClassName());
		assertEquals("Chess", MainForm.dbGetAppDetail(app, chess).name);

		// Editing the entry: the dialog stays open with its warning.
		DialogShortcutPut modify = Robolectric.buildActivity(DialogShortcutPut.class, intent(chess, DialogShortcutPut.EXTRA_CALL_TYPE_VALUE_APPMOD)).setup().get();
		((TextView) modify.findViewById(R.id.id_dlg_sc_name)).setText("");
		// With the APPMOD call type, the same empty name shows the no-label warning instead and
		// the activity does not finish.
		modify.findViewById(R.id.id_btn_ok).performClick();
		assertEquals(app.getString(R.string.dlg_sc_warn_no_label), shadowOf(latestDialog()).getMessage().toString());
		assertFalse(modify.isFinishing());
		assertEquals("Chess", MainForm.dbGetAppDetail(app, chess).name);
	}

	/**
	 * Launches ShortcutLanding as a pinned list-kind shortcut would, carrying only the app id
	 * extra.
	 */
	private ShortcutLanding land(String appId) {
		return Robolectric.buildActivity(ShortcutLanding.class, new Intent().putExtra(ShortcutLanding.EXTRA_APP_ID, appId)).setup().get();
	}

	private Intent intent(String appId, String type) {
		return new Intent(app, DialogShortcutPut.class).putExtra(DialogShortcutPut.EXTRA_ID, appId).putExtra(DialogShortcutPut.EXTRA_CALL_TYPE, type);
	}

	private DialogShortcutPut put(String appId) {
		return Robolectric.buildActivity(DialogShortcutPut.class, intent(appId, DialogShortcutPut.EXTRA_CALL_TYPE_VALUE_APP)).setup().get();
	}
}
