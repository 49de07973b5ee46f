/*
 * Reacts to screen on and off broadcasts. It starts ServiceOffTime when the screen turns off and
 * does nothing when the screen turns on. initReceiver registers it at runtime for both actions and
 * returns the instance for the caller to keep.
 */
package com.utility.autoapporganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.library.zts.ZTSPack;

public class ReceiverScreenOFF extends BroadcastReceiver {  
    @Override 
    public void onReceive(Context context, Intent intent) {
    	ZTSPack.ts("ReceiverScreenOFF", "start");

    	if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
    		ZTSPack.ts("ReceiverScreenOFF", "start service");
    		ServiceOffTime.StartService(context);
    	} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
    	}
    	
    }

	public static BroadcastReceiver initReceiver(Context context, BroadcastReceiver receiver) {
		
    	// A non-null receiver is treated as already registered and returned unchanged, so callers
    	// pass back their stored value to avoid registering twice.
    	if (receiver == null) {
        	IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        	filter.addAction(Intent.ACTION_SCREEN_OFF);
        	receiver = new ReceiverScreenOFF();
        	
        	// Screen on and off broadcasts reach only receivers registered at runtime, not ones
        	// declared in the manifest.
        	context.registerReceiver(receiver, filter);
        	ZTSPack.ts("ReceiverScreenOFF", "receiver registered");
    	} else {
    		ZTSPack.ts("ReceiverScreenOFF", "receiver already registered, no need to do it again");
    	}

    	return receiver;
	}
}
