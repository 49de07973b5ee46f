package com.utility.autoapporganizer;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Delivers system broadcasts and service starts to the app's own components, and reads back the app table. */
public abstract class SystemEventTestBase extends AppTestBase {
	/** Hands the broadcast to the app's receivers whose manifest filters match it, as the system does. */
	protected void deliver(Intent intent) throws Exception {
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		assertFalse(receivers.isEmpty());
		for (ResolveInfo ri : receivers) {
			((BroadcastReceiver) Class.forName(ri.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
		}
		idle();
	}

	protected static Intent packageIntent(String action, String pack) {
		return new Intent(action, Uri.parse("package:" + pack));
	}

	/** Runs the services the app has started so far, in order; returns their class names. */
	@SuppressWarnings("unchecked")
	protected List<String> runStartedServices() throws Exception {
		List<String> names = new ArrayList<>();
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			String name = service.getComponent().getClassName();
			names.add(name.substring(name.lastIndexOf('.') + 1));
			Robolectric.buildService((Class<Service>) Class.forName(name), service).create().startCommand(0, 0);
			idle();
		}
		return names;
	}

	/** The category specs of the app's row, sorted. */
	protected static List<String> specsOf(String appPack) {
		return rows("select cat_spec from ap_app, ap_app_cat_rel, ca_cat where apc_app_id = app_id"
				+ " and cat_id = apc_cat_id and app_pack = ? order by cat_spec", appPack);
	}

	/** The given column of the app rows whose pack is appPack (none when it has no row). */
	protected static List<String> column(String column, String appPack) {
		return rows("select " + column + " from ap_app where app_pack = ?", appPack);
	}

}
