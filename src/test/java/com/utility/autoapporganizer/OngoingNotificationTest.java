/*
 * Checks the ongoing notification that NotifService posts, under Robolectric. After a boot
 * broadcast, NotifService must be the only started service, and its single notification must be
 * ongoing, use the main icon, and open MainForm with the launched-from-notification extra. A
 * second test sets a folder launch target and a hidden icon, then starts the service directly. It
 * then turns the notification setting off and feeds the restart intent into the same service
 * instance, expecting the notification gone and the service stopped.
 */
package com.utility.autoapporganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.library.zts.Prefs;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/** NotifService posts the ongoing notification the settings describe, and removes it when turned off. */
public class OngoingNotificationTest extends SystemEventTestBase {
	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private Notification theNotification() {
		// Asserting exactly one posted notification first means a duplicate post or an empty
		// manager fails here instead of returning some arbitrary notification.
		assertEquals(1, notifications().size());
		return notifications().getAllNotifications().get(0);
	}

	@Test
	public void afterBootTheNotificationOpensTheMainScreen() throws Exception {
		deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(Arrays.asList("NotifService"), runStartedServices());

		Notification n = theNotification();
		// The flag is tested with a bit mask because the flags field can carry other bits as well.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(R.drawable.mainicon, n.getSmallIcon().getResId());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainForm.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra(NotifService.EXTRA_LAUNCHED_FROM_NOTIFICATION, false));
	}

	@Test
	public void settingChangesRestartItWithFolderIconOrNone() throws Exception {
		Prefs.setString(app, "kaao_launchit", "FOLDER");
		Prefs.setString(app, "kaao_launch_fld", "7");
		Prefs.setBool(app, "key_aao_notif_icon", false);
		// The preferences are written before create and the first startCommand, so the
		// notification posted there already reflects the folder target and the icon setting.
		ServiceController<NotifService> service = Robolectric.buildService(NotifService.class).create().startCommand(0, 1);

		Notification n = theNotification();
		assertEquals(R.drawable.mainicon_null, n.getSmallIcon().getResId());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(CategoryAsFolder.class.getName(), open.getComponent().getClassName());
		assertEquals("7", open.getStringExtra("cat_id"));

		// SettingsForm restarts the service this way when a notification setting changes
		Prefs.setBool(app, "key_aao_notif", false);
		NotifService.StartService(app);
		Intent restart = shadowOf(app).getNextStartedService();
		assertEquals(NotifService.class.getName(), restart.getComponent().getClassName());
		// The restart intent goes into the existing controller, so onStartCommand reaches the
		// running instance and the check covers removal of the notification it posted earlier.
		service.withIntent(restart).startCommand(0, 2);
		assertEquals(0, notifications().size());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
