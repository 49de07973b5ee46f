/*
 * Starts ServiceRecentApps on every broadcast it receives, without checking the intent's action.
 */
package com.utility.autoapporganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverUserPresent extends BroadcastReceiver {
    @Override
public void onReceive(Context context, Intent intent) {
    	ServiceRecentApps.StartService(context);
	}
}
