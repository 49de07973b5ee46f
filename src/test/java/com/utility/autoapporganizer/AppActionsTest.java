/*
 * These tests drive an app's action list. One way is a long press on a row of the All apps folder,
 * then flipping the category dialog to its actions. The other is calling
 * DialogActivity.callMeAsDialog directly, as action does. Outgoing intents are read from
 * MainForm's Robolectric shadow, files from the backup folder and rows from the database. The row
 * and dialog helpers throw AssertionError when nothing matches, so a wrong screen fails at once
 * instead of clicking something else.
 */
package com.utility.autoapporganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.widget.Button;
import android.widget.ListView;

import com.library.zts.Prefs;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The actions of an app's action list: details, market, uninstall, settings, send, delete entry. */
public class AppActionsTest extends JobTestBase {
	@Test
	public void longPressThenDetailsShowsTheAppsData() {
		installApp("com.a", "Alpha");
		MainForm mf = firstRun();
		AppListAction list = openAllApps(mf);

		longPress(list, "Alpha");
		flipToActions();
		pick(R.string.Show_app_details);

		String details = message(latestDialog());
		// For an app without a backup, the details give the status, the name, "(uncategorized)", a
		// zero size, the version and the package with its activity. The absence of "{" shows that
		// every placeholder was filled in.
		assertTrue(details, details.startsWith("Status: " + app.getString(R.string.Installed_NO_backup) + "\nName: Alpha\n"));
		assertTrue(details, details.contains("\nCategories: (uncategorized)\nSize: 0 B (0 bytes)\nVersion: 1 (1.0)\nPackage: com.a(com.a.Main)\n"));
		assertTrue(details, details.contains("\nBackup version: - (-)\nBackup file: -\nSD card: ") && !details.contains("{"));
	}

	@Test
	public void marketUninstallAndSettingsIntentsGoOut() throws Exception {
		installAppWithApk("com.a", "Alpha");
		installApp("com.android.settings", "Settings");
		// A settings activity with a VIEW filter on the "pkg" scheme gives the App2SD and kill
		// actions something to resolve to.
		ActivityInfo details = new ActivityInfo();
		details.packageName = "com.android.settings";
		details.name = "com.android.settings.applications.InstalledAppDetails";
		shadowOf(app.getPackageManager()).addOrUpdateActivity(details);
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		view.addDataScheme("pkg");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(details.packageName, details.name), view);
		MainForm mf = firstRun();

		action(mf, "com.a", false, R.string.Check_on_market);
		// Check on market opens a market details URI for the package.
		assertEquals(Uri.parse("market://details?id=com.a"), shadowOf(mf).getNextStartedActivity().getData());

		action(mf, "com.a", false, R.string.App2SD);
		Intent settings = shadowOf(mf).getNextStartedActivity();
		assertEquals(new ComponentName("com.android.settings", details.name), settings.getComponent());
		assertEquals(Uri.fromParts("pkg", "com.a", null), settings.getData());

		// With running true, the kill action opens the same settings component as App2SD.
		action(mf, "com.a", true, R.string.dlg_option_kill);
		assertEquals(settings.getComponent(), shadowOf(mf).getNextStartedActivity().getComponent());

		// the default backup mode backs up an app that is no newbie before it goes
		action(mf, "com.a", false, R.string.Uninstall_app);
		Intent uninstall = shadowOf(mf).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals(Uri.parse("package:com.a"), uninstall.getData());
		// The backup file is named after the app name and version name, as "Alpha(1.0).apk".
		assertTrue(new File(backupDir(), "Alpha(1.0).apk").exists());
	}

	@Test
	public void sendMailsTheChosenApps() throws Exception {
		installApp("com.a", "Alpha");
		installAppWithApk("com.b", "Beta");
		installApp("com.c", "Gamma");
		// In full-check list mode, tapping Alpha and Beta selects them, and Gamma is left out of
		// the mail.
		Prefs.setString(app, SettingsForm.KEY_AAO_LIST_MODE, SettingsForm.KEY_AAO_LIST_MODE_FULL_CHECK);
		MainForm mf = firstRun();
		AppListAction list = openAllApps(mf);

		tap(list, "Alpha");
		tap(list, "Beta");
		longPress(list, "Beta");
		flipToActions();
		pick(R.string.Send_selected_apps);
		pick(R.string.Send_mode_email_market_link);
		waitFor(() -> shadowOf(mf).peekNextStartedActivity() != null);

		// The mail intent is carried as EXTRA_INTENT of the started intent, and it starts
		// asynchronously, hence the wait.
		Intent mail = shadowOf(mf).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(app.getString(R.string.Applist_email_template_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String html = mail.getStringExtra(Intent.EXTRA_HTML_TEXT);
		// Each chosen app appears as a store link with its name as the link text.
		assertTrue(html, html.contains("<a href='https://play.google.com/store/apps/details?id=com.a'>Alpha</a>"));
		assertTrue(html, html.contains("<a href='https://play.google.com/store/apps/details?id=com.b'>Beta</a>"));
		assertTrue(html, !html.contains("Gamma"));

		// with the files attached, an installed app sends a copy of its APK
		action(mf, "com.b", false, R.string.Send_selected_apps);
		pick(R.string.Send_mode_email_attach);
		waitFor(() -> shadowOf(mf).peekNextStartedActivity() != null);
		mail = shadowOf(mf).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		// The attached stream is a file whose contents are the APK text that installAppWithApk
		// gave com.b.
		assertEquals("apk of com.b", new String(java.nio.file.Files.readAllBytes(new File(attached.getPath()).toPath())));
	}

	@Test
	public void theLastLaunchedRowSendsItsAppAfterTheEntryWasDeleted() {
		installApp("com.a", "Alpha");
		MainForm mf = firstRun();
		// Alpha is saved as the last launched app and its entry is then deleted, so the label
		// list's first row points at an app with no row left.
		AppListAction.setSavedLastRunnedApp(app, column("app_pack", "com.a"), "Alpha");
		action(mf, "com.a", false, R.string.DeleteAppEnrty);
		yes();
		waitFor(() -> status("com.a") == null);
		LabelList labels = mf.tabActiveLabelListFragment();
		labels.refresh();
		// Long-pressing that first label row opens the actions. With no name left, the mail uses
		// the package name as the link text.
		labels.getListView().getOnItemLongClickListener().onItemLongClick(labels.getListView(), null, 0, 0);
		idle();
		pick(R.string.Send_selected_apps);
		pick(R.string.Send_mode_email_attach);
		waitFor(() -> shadowOf(mf).peekNextStartedActivity() != null);
		String html = shadowOf(mf).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_HTML_TEXT);
		assertTrue(html, html.contains("details?id=com.a'>com.a</a>"));
	}

	@Test
	public void deleteEntryRemovesTheAppsRowOnceConfirmed() {
		installApp("com.a", "Alpha");
		MainForm mf = firstRun();
		// Linking the app to Games first lets the test show that the delete also clears
		// ap_app_cat_rel.
		MainForm.dbAddCategory(app, MainForm.dbFindCategoryBySpec(app, "Games"), column("app_id", "com.a"), true);

		action(mf, "com.a", false, R.string.DeleteAppEnrty);
		yes();
		// The deleted toast appears after the background delete, so the database checks wait for
		// it.
		waitFor(() -> app.getString(R.string.DeleteAppEnrty_deleted).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertNull(status("com.a"));
		assertEquals("0", MainForm.dbGetDB(app).compileStatement("select count(*) from ap_app_cat_rel").simpleQueryForString());
	}

	/** Opens the All apps folder from the Categories tab. */
	private static AppListAction openAllApps(MainForm mf) {
		ListView labels = mf.tabActiveLabelListFragment().getListView();
		for (int i = 0; i < labels.getCount(); i++) {
			// Clicks the row whose spec is "ALL", then idles so the fragment switch completes
			// before the list is returned.
			if ("ALL".equals(((LabelList.RowData) labels.getItemAtPosition(i)).getRowData(LabelList.RowData.DATA_SPEC))) {
				shadowOf(labels).performItemClick(i);
			}
		}
		idle();
		return mf.tabActiveApplistActionFragment();
	}

	private static int row(AppListAction list, String name) {
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			if (name.equals(((AppListAction.RowData) list.getListAdapter().getItem(i)).getRowData(AppListAction.RowData.DATA_NAME))) return i;
		}
		throw new AssertionError("no row " + name);
	}

	private static void tap(AppListAction list, String name) {
		shadowOf(list.getListView()).performItemClick(row(list, name));
		idle();
	}

	private static void longPress(AppListAction list, String name) {
		ListView lv = list.getListView();
		int i = row(list, name);
		// The long-click listener is called directly with the row's position and id, as no real
		// row view is needed.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, i, lv.getItemIdAtPosition(i));
		idle();
	}

	/** Flips the category list the long press opened over to the actions. */
	private static void flipToActions() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Button flip = d instanceof AlertDialog ? ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEUTRAL) : null;
			// The category dialog is the shown AlertDialog whose neutral button reads
			// Flip_to_options.
			if (d.isShowing() && flip != null && d.getContext().getString(R.string.Flip_to_options).contentEquals(flip.getText())) {
				flip.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no category list");
	}

	@Test
	public void lookupsOfAnAppFindItsActivityAndAnswerEmptyWithoutARow() {
		installApp("com.a", "Alpha");
		// The class name is the part after "_#D_". An unknown package gives "", and an unknown app
		// id gives null.
		assertEquals("com.a.Main", MainForm.getInstalledAppDataClassName(app, "com.a_#D_com.a.Main"));
		assertEquals("", MainForm.dbFindAppByPackage(app, "com.none"));
		assertNull(MainForm.dbGetAppDetails(app, "999"));
	}

	/** Opens the action list of the app as its list row does (in the running apps list with running), and taps the action. */
	private void action(MainForm mf, String pack, boolean running, int actionRes) {
		// The dialog gets the app's name, package key and current status from the database, and
		// running says whether it is opened as from the running apps list.
		DialogActivity.callMeAsDialog(mf, column("app_name", pack), column("app_pack", pack), status(pack), false, false, running, DialogActivity.DIALOG_ACTION_LIST);
		idle();
		pick(actionRes);
	}
}
