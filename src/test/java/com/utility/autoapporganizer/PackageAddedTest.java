/*
 * Drives ACTION_PACKAGE_ADDED broadcasts through the receiver and the ServiceCategorize it starts,
 * then checks app rows, category specs and toasts. The broadcast gives a launchable app a NEWBIES
 * row and queues the service. Depending on the offer and ask preferences, the service then takes a
 * category from a server, asks the user through DialogActivity, or reports that no category was
 * given. Replacing updates, unknown packages and packages without a launcher activity must add
 * nothing. A stored package-only row is taken over with its category.
 */
package com.utility.autoapporganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.library.zts.Prefs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An installed app gets its NEWBIES row, then ServiceCategorize categorizes it, asks, or reports it. */
public class PackageAddedTest extends SystemEventTestBase {
	/**
	 * Key under which the app is queried: the package, a separator, then its launcher activity
	 * class.
	 */
	private static final String NEW = "com.new_#D_com.new.Main";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aNewAppIsCategorizedByTheCategoryService() throws Exception {
		Path table = tmp.newFile().toPath();
		Files.write(table, "com.new##Tools\n".getBytes("UTF-8"));
		// The category server answers from the table file written just above, which maps com.new
		// to Tools.
		startCategoryServer(1, table);
		installApp("com.new", "New");

		deliver(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.new"));
		// Right after the broadcast, before any service has run, only NEWBIES is set, which shows
		// that categorizing happens in the service.
		assertEquals(Arrays.asList("NEWBIES"), specsOf(NEW));

		assertEquals(Arrays.asList("ServiceCategorize"), runStartedServices());
		assertEquals(Arrays.asList("NEWBIES", "Tools"), specsOf(NEW));
		assertEquals("New was put into Tools", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aServiceAnswerOfAllAppsIsReported() throws Exception {
		// The Recorder replies with this body, which puts com.new into ALL. The finally block
		// stops its server even when a step throws, so it is not left running.
		CategoryServiceTest.Recorder server = new CategoryServiceTest.Recorder(":AAO_RESP:\ncom.new##ALL\n:AAO_RESP:\n");
		try {
			installApp("com.new", "New");
			deliver(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.new"));
			runStartedServices();
		} finally {
			server.server.stop(0);
		}
		assertEquals(Arrays.asList("ALL", "NEWBIES"), specsOf(NEW));
		// The toast shows the display name All apps rather than the spec ALL.
		assertEquals("New was put into All apps", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutAnOfferTheUserIsAskedOrTold() throws Exception {
		// With the offer preference off, the service goes on to ask the user.
		Prefs.setBool(app, "key_aao_enable_offer", false);
		installApp("com.new", "New");
		deliver(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.new"));
		runStartedServices();

		Intent ask = shadowOf(app).getNextStartedActivity();
		// The started intent is resolved through the package manager, and d_pack must carry the
		// same key stored in the database.
		assertEquals(DialogActivity.class.getName(), app.getPackageManager().resolveActivity(ask, 0).activityInfo.name);
		assertEquals(NEW, ask.getStringExtra("d_pack"));
		Robolectric.buildActivity(DialogActivity.class, ask).setup();
		Dialog categories = ShadowDialog.getLatestDialog();
		assertTrue(categories.isShowing());

		Prefs.setBool(app, "key_aao_enable_ask_category", false);
		// Calling StartService with the key reruns categorizing without a new broadcast. With
		// asking also off, no activity starts and a toast reports the outcome.
		ServiceCategorize.StartService(app, NEW);
		runStartedServices();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("New got no category", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachQueuedPackageIsHandledOnceAndTheServiceStops() throws Exception {
		Prefs.setBool(app, "key_aao_enable_offer", false);
		Prefs.setBool(app, "key_aao_enable_ask_category", false);
		installApp("com.new", "New");
		installApp("com.other", "Other");
		deliver(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.new"));
		deliver(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.other"));
		Intent first = shadowOf(app).getNextStartedService();
		Intent second = shadowOf(app).getNextStartedService();

		// Both intents go to one service instance with start ids 1 and 2. After idle, exactly two
		// toasts and stopSelf show that each package was handled once and that the service has
		// stopped itself by the end.
		ServiceController<ServiceCategorize> service = Robolectric.buildService(ServiceCategorize.class, first).create();
		service.withIntent(first).startCommand(0, 1);
		service.withIntent(second).startCommand(0, 2);
		idle();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Other got no category", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void aReplacingUpdateOrAnUnknownPackageAddsNothing() throws Exception {
		installApp("com.new", "New");
		// EXTRA_REPLACING marks an update of an installed app, which must neither add a row nor
		// start the service.
		deliver(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.new").putExtra(Intent.EXTRA_REPLACING, true));
		// com.gone was never installed, so the lookup fails and only the not-found toast appears.
		deliver(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.gone"));

		assertEquals(Collections.emptyList(), column("app_id", NEW));
		// The like pattern catches any row for the package, whatever launcher class follows it.
		assertEquals(Collections.emptyList(), rows("select app_id from ap_app where app_pack like 'com.gone%'"));
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals("broadcast Package notfound:com.gone", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void packageOnlyEntries() throws Exception {
		// an app without a launcher activity gets no row
		PackageInfo pi = new PackageInfo();
		// A PackageInfo installed by hand declares no activities, so the package has no launcher
		// entry.
		pi.packageName = "com.service";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = "com.service";
		pi.applicationInfo.sourceDir = "/data/app/com.service.apk";
		shadowOf(app.getPackageManager()).installPackage(pi);
		deliver(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.service"));
		assertEquals(Collections.emptyList(), column("app_id", "com.service"));
		assertNull(shadowOf(app).getNextStartedService());

		// a stored package-only row of an uninstalled app is taken over by its launcher entry, with its category
		MainForm.CategoryList tools = new MainForm.CategoryList();
		tools.listCount = 1;
		tools.listNames = new CharSequence[] { "" };
		tools.listSpecs = new String[] { "Tools" };
		// The row is saved by package alone with Tools as its category. The later assertion
		// expects this same id back, so the delete must leave a row that the receiver can take
		// over.
		String id = MainForm.dbSaveAppAndCategories(app, tools, MainForm.CategType.CategOnlyOnInsert, "New", "com.new");
		MainForm.dbDeleteAppByID(app, id);
		installApp("com.new", "New");
		deliver(packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.new"));
		assertEquals(Arrays.asList(id), column("app_id", NEW));
		assertEquals(Arrays.asList("Y"), column("app_active", NEW));
		assertEquals(Arrays.asList("Tools"), specsOf(NEW));
		runStartedServices();
		// The taken-over row already carries Tools, so the service only reports that.
		assertEquals("New already has a category", ShadowToast.getTextOfLatestToast());
	}
}
