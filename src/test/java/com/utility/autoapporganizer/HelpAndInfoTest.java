/*
 * Covers the help dialog and HelpForm, the info-center items, the news page after an update and
 * the rotation of start-up tips. A dialog's page is recognised by the last URL loaded in the first
 * WebView found in its view tree. Menu items are found by title, searching submenus too. select,
 * find and the dialog helpers are static so that other tests can reuse them.
 */
package com.utility.autoapporganizer;

import static com.utility.autoapporganizer.CategoryServiceTest.click;
import static com.utility.autoapporganizer.CategoryServiceTest.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.library.zts.Prefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The help dialog and HelpForm, the news page of a new version, the tips, the info center. */
public class HelpAndInfoTest extends AppTestBase {
	static final String HELP = "file:///android_asset/zts_help_html.htm";
	static final String NEWS = "file:///android_asset/zts_version_html.htm";

	@Test
	public void helpShowsTheHelpPageAndMoreHelpOpensHelpForm() {
		MainForm mf = launchMainForm();
		select(mf, R.string.TEXT_MENU_LABEL_HELP);
		AlertDialog help = pageDialogs(HELP).get(0);
		assertEquals(mf.getString(R.string.help_call_button), help.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

		// The neutral button only fires an intent; the test builds HelpForm from that intent
		// itself to check that it loads the same help page.
		click(help, AlertDialog.BUTTON_NEUTRAL);
		Intent more = shadowOf(mf).getNextStartedActivity();
		assertEquals(HelpForm.class.getName(), more.getComponent().getClassName());
		HelpForm form = Robolectric.buildActivity(HelpForm.class, more).setup().get();
		assertEquals(HELP, shadowOf(webViewIn(form.findViewById(android.R.id.content))).getLastLoadedUrl());
	}

	@Test
	public void infoCenterItemsOpenTheirPagesAndMail() {
		MainForm mf = launchMainForm();
		assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), viewed(mf, R.string.TEXT_MENU_LABEL_RATE));
		assertEquals(Uri.parse("market://search?q=pub:ExampleDeveloper"), viewed(mf, R.string.TEXT_MENU_LABEL_OTH));
		assertEquals(Uri.parse("market://details?id=zts.ticket.autoapporganizer"), viewed(mf, R.string.TEXT_MENU_LABEL_PAID));
		assertEquals(Uri.parse("http://www.app-site.example/"), viewed(mf, R.string.TEXT_MENU_LABEL_WEB_PAGE));

		select(mf, R.string.TEXT_MENU_LABEL_EMAIL_DEV);
		Intent chooser = shadowOf(mf).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The send intent is wrapped in a chooser and is read back from EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("AutoAppOrganizer 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		select(mf, R.string.TEXT_MENU_LABEL_VERSION);
		assertNotNull(dialogWith("AutoAppOrganizer 1.0\n" + mf.getString(R.string.zts_free)));
	}

	@Test
	public void theNewsPageShowsOnceAfterAnUpdate() {
		installApp("com.a", "App A");
		new ReceiverPackageAdded().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.a")));
		// With 0 stored as the seen news version, the next launch shows the news once; the count
		// staying 1 after the second launch means that launch showed no new news dialog.
		Prefs.setInt(app, "key_zts_news_version", 0);
		launchMainForm();
		assertEquals(1, pageDialogs(NEWS).size());
		launchMainForm();
		assertEquals(1, pageDialogs(NEWS).size());
	}

	@Test
	public void eachStartShowsTheNextTipOnce() {
		String banner = app.getString(R.string.Welcome_Check_click_banner);
		String notification = app.getString(R.string.Welcome_Click_StatusBar);
		launchMainForm();
		launchMainForm();
		assertNull(dialogWith(banner)); // tips 1 and 2 have no text and only take their turn
		MainForm mf = launchMainForm();
		// The third start shows the banner tip, and its neutral button opens the market search.
		click(dialogWith(banner), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(Uri.parse("market://search?q=pub:ExampleDeveloper"), shadowOf(mf).getNextStartedActivity().getData());

		launchMainForm();
		AlertDialog tip = dialogWith(notification);
		assertEquals(app.getString(R.string.Welcome_Tip_of_the_day), shadowOf(tip).getTitle().toString());
		// The fourth start's tip has a title and no neutral button.
		assertEquals(View.GONE, tip.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
	}

	/** Selects the info-center item as the options menu does. */
	static void select(Activity activity, int label) {
		MenuItem item = find(optionsMenu(activity), activity.getString(label));
		// The label text is the failure message, so a missing item names itself.
		assertNotNull(activity.getString(label), item);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		idle();
	}

	static Uri viewed(Activity activity, int label) {
		select(activity, label);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getData();
	}

	static MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// contentEquals compares the title's characters whatever CharSequence type it is; the
			// search is depth first and returns the first match.
			if (title.contentEquals(item.getTitle())) return item;
			MenuItem sub = item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
			if (sub != null) return sub;
		}
		return null;
	}

	/** The shown dialogs whose page is the url. */
	static List<AlertDialog> pageDialogs(String url) {
		List<AlertDialog> found = new ArrayList<AlertDialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Dismissed dialogs stay in the shown list, so only those still showing count; a
			// matching dialog is assumed to be an AlertDialog.
			WebView page = d.isShowing() ? webViewIn(d.getWindow().getDecorView()) : null;
			if (page != null && url.equals(shadowOf(page).getLastLoadedUrl())) found.add((AlertDialog) d);
		}
		return found;
	}

	static WebView webViewIn(View v) {
		if (v instanceof WebView) return (WebView) v;
		// The loop runs only for ViewGroups, so a leaf that is not a WebView yields null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webViewIn(((ViewGroup) v).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}
}
