/*
 * Opens SettingsForm from MainForm's menu and works its preferences as a user would: clicking,
 * choosing list entries, typing into edit dialogs and answering alerts. It then checks the stored
 * values and what they drive. openSettings must run first, because pref, click, choose and enter
 * act on the activity it stores. The tests cover the notification restart, backup mode and folder,
 * the folder frame reset and reopen, fallback for invalid day counts, and memory-saving clean-ups
 * that run only once confirmed.
 */
package com.utility.autoapporganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.library.zts.Prefs;
import com.library.zts.ZTSPack;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen shows each preference, saves it, and what it drives follows. */
public class SettingsTest extends JobTestBase {
	/**
	 * Activity stored by openSettings; it is null until that runs.
	 */
	private SettingsForm settings;

	@Test
	public void settingsAreSavedAndDriveTheApp() {
		MainForm mf = launchMainForm();
		openSettings(mf);

		// Clearing drops the NotifService start caused by launching MainForm, so the next check
		// sees only the start the toggle causes.
		shadowOf(app).clearStartedServices();
		click(SettingsForm.KEY_AAO_NEED_NOTIF);
		assertFalse(Prefs.getBool(app, SettingsForm.KEY_AAO_NEED_NOTIF, true));
		assertEquals(NotifService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		click(SettingsForm.KEY_AAO_SHOW_TAB_NEWBIES);
		click(SettingsForm.KEY_AAO_FOLDER_SHOW_MULTISELECT);
		assertFalse(Prefs.getBool(app, SettingsForm.KEY_AAO_FOLDER_SHOW_MULTISELECT, true));
		choose(SettingsForm.KEY_AAO_BACKUP_MODE, SettingsForm.KEY_VALUE_BACKUP_MODE_MANUAL);
		// The manual backup value is expected to read back as BackupMode.None.
		assertEquals(SettingsForm.BackupMode.None, SettingsForm.getPrefBackupMode(app));

		// The backup folder is picked in the folder browser the preference starts.
		File chosen = new File(Environment.getExternalStorageDirectory(), "mybackups");
		chosen.mkdirs();
		click(SettingsForm.KEY_AAO_BACKUP_DIR);
		// The backup folder preference starts a folder browser instead of an edit dialog, and the
		// test builds that activity from the captured intent.
		Intent browse = shadowOf(settings).getNextStartedActivity();
		ZTSPack.AndroidFileBrowser browser = Robolectric.buildActivity(ZTSPack.AndroidFileBrowser.class, browse).setup().get();
		ListView folders = find(browser.getWindow().getDecorView(), ListView.class, null);
		for (int i = 0; i < folders.getCount(); i++) {
			// Folder entries are listed with a trailing slash.
			if ("mybackups/".equals(folders.getItemAtPosition(i))) shadowOf(folders).performItemClick(i);
		}
		find(browser.getWindow().getDecorView(), Button.class, browser.getString(R.string.zts_use_folder)).performClick();
		// The stored path ends with a slash, so the expected value appends one.
		assertEquals(chosen.getAbsolutePath() + "/", MainForm.fileGetAppFilesDir(app));

		MainForm again = launchMainForm();
		// A fresh MainForm reads the saved settings, and its tab count is still expected to be
		// four.
		assertEquals(4, again.getSupportActionBar().getTabCount());
	}

	@Test
	public void aNewFolderFrameResetsTheFolderLookAndReopensAtTheFolderScreen() {
		openSettings(launchMainForm());
		Prefs.setString(app, SettingsForm.KEY_AAO_FOLDER_ICON_SIZE, "64");
		Prefs.setString(app, SettingsForm.KEY_AAO_FOLDER_LABEL_COL_INSTALLED, "red");

		choose(SettingsForm.KEY_AAO_FOLDER_FRAME, SettingsForm.KEY_VALUE_FOLDER_FRAME_IPHONE);
		assertEquals(app.getString(R.string.Folderview_frame_confirm), message(latestDialog()));
		// Confirming must reset icon size and installed label colour to their defaults, finish the
		// settings screen and start it again.
		yes();

		assertEquals(SettingsForm.DEFAULT_AAO_FOLDER_ICON_SIZE, Prefs.getString(app, SettingsForm.KEY_AAO_FOLDER_ICON_SIZE, null));
		assertEquals(SettingsForm.DEFAULT_AAO_FOLDER_LABEL_COL_INSTALLED, Prefs.getString(app, SettingsForm.KEY_AAO_FOLDER_LABEL_COL_INSTALLED, null));
		assertTrue(settings.isFinishing());
		Intent restart = shadowOf(settings).getNextStartedActivity();
		// The restart intent is built into a new SettingsForm; after idle, the latest dialog must
		// be the folder view settings screen.
		Robolectric.buildActivity(SettingsForm.class, restart).setup();
		idle();
		Dialog screen = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.Folderview_settings), String.valueOf(shadowOf(screen).getTitle()));
	}

	@Test
	public void invalidDayCountsAreReplacedByTheirDefaultsWithAWarning() {
		openSettings(launchMainForm());

		// 3.5 is not a whole number of days, so the default is stored and the invalid-setting
		// warning shows. An empty entry also falls back to its default, while -4 is stored as
		// typed without that warning.
		enter(SettingsForm.KEY_AAO_AUTO_UNUSED, "3.5");
		assertEquals(SettingsForm.DEFAULT_AAO_AUTO_UNUSED, Prefs.getString(app, SettingsForm.KEY_AAO_AUTO_UNUSED, null));
		assertEquals(app.getString(R.string.Warning_invalid_setting), message(latestDialog()));
		yes();

		enter(SettingsForm.KEY_AAO_AUTO_NEWBIE, "");
		assertEquals(SettingsForm.DEFAULT_AUTO_NEWBIE, Prefs.getString(app, SettingsForm.KEY_AAO_AUTO_NEWBIE, null));

		enter(SettingsForm.KEY_AAO_AUTO_NEWBIE, "-4");
		assertEquals("-4", Prefs.getString(app, SettingsForm.KEY_AAO_AUTO_NEWBIE, null));
		assertFalse(message(latestDialog()).equals(app.getString(R.string.Warning_invalid_setting)));
	}

	@Test
	public void memorySavingCleansUpOnlyOnceConfirmed() throws Exception {
		installApp("com.gone", "Gone");
		installAppWithApk("com.kept", "Kept");
		MainForm mf = firstRun();
		// The backup must succeed for com.kept, whose APK exists, so that on uninstall it stays as
		// B instead of being deleted.
		assertTrue(MainForm.runAppBackup(app, "com.kept_#D_com.kept.Main"));
		uninstall("com.gone");
		uninstall("com.kept");
		String keptID = column("app_id", "com.kept");
		assertNotNull(MainForm.dbGetImage(app, 2, keptID));
		openSettings(mf);

		click(SettingsForm.KEY_AAO_MEM_SAVE_HARD_UNINSTALL);
		// Cancelling must leave the preference off and the N row untouched, so clean-up happens
		// only on yes.
		latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(Prefs.getBool(app, SettingsForm.KEY_AAO_MEM_SAVE_HARD_UNINSTALL, true));
		assertEquals("N", status("com.gone"));

		click(SettingsForm.KEY_AAO_MEM_SAVE_HARD_UNINSTALL);
		yes();
		// The message template has a {1} placeholder, here filled with 1 for the single deleted
		// row of com.gone.
		assertEquals(app.getString(R.string.X_Items_deleted).replace("{1}", "1"), message(latestDialog()));
		assertNull(status("com.gone"));
		assertEquals("B", status("com.kept"));

		click(SettingsForm.KEY_AAO_MEM_SAVE_DROP_BACKUP_ICONS);
		yes();
		// Dropping backup icons removes com.kept's image but keeps its B row.
		assertNull(MainForm.dbGetImage(app, 2, keptID));
		assertEquals("B", status("com.kept"));
	}

	private void openSettings(MainForm mf) {
		menu(mf, R.string.Settings);
		// Built from the intent MainForm started through its Settings menu entry, and stored for
		// the helpers below.
		settings = Robolectric.buildActivity(SettingsForm.class, shadowOf(mf).getNextStartedActivity()).setup().get();
	}

	private Preference pref(String key) {
		return settings.getPreferenceScreen().findPreference(key);
	}

	private void click(String key) {
		pref(key).performClick(settings.getPreferenceScreen());
		// idle runs posted work such as dialogs and change listeners before the test checks
		// anything.
		idle();
	}

	private void choose(String key, String value) {
		ListPreference list = (ListPreference) pref(key);
		click(key);
		// The click opens the list dialog; the value is converted to its row index and that row is
		// clicked.
		shadowOf(((AlertDialog) list.getDialog()).getListView()).performItemClick(list.findIndexOfValue(value));
		idle();
	}

	private void enter(String key, String text) {
		EditTextPreference edit = (EditTextPreference) pref(key);
		click(key);
		// The text is confirmed through the dialog's positive button, the same path as a user
		// pressing OK.
		edit.getEditText().setText(text);
		((AlertDialog) edit.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static <T extends View> T find(View root, Class<T> type, String text) {
		// Text matching reads the view as a Button, and only the Button lookup passes text; with
		// null text the first instance found depth first wins.
		if (type.isInstance(root) && (text == null || text.equals(String.valueOf(((Button) root).getText())))) return type.cast(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) return found;
			}
		}
		// Returns null when nothing in the tree matches.
		return null;
	}
}
