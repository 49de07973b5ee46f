/*
 * Shows app events as long toasts. It also shows, then empties, a log of events kept as a Prefs
 * stack under one key. showDialogWithLog reads that stack, joins it into a numbered list for a
 * dialog, and then flushes it.
 */
package com.utility.autoapporganizer;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.Toast;

import com.library.zts.Prefs;
import com.library.zts.ZTSPacket;

public class Notifying {
    /**
     * Used to check whether the current activity was launched from a notification
     * managed by this class.
     */
    public static final String EXTRA_LAUNCHED_FROM_NOTIFYING_NOTIFICATION = "from_NOTIF_notification";
    private static NotificationManager mNM;
    // Unique id
    private static int FREQUENT_NOTIFICATIONS = R.layout.lmainform; 
        // Hopefully this is an unused resource identifier

    private static String KEY_STACK_NOTIFICATIONS = "aao_n";

    
    private static void deleteLog(Context context) {
    	Prefs.stackFlush(context, KEY_STACK_NOTIFICATIONS); 
    }
    
    public static void showDialogWithLog(Activity activity) {
    	String list[] = Prefs.stackContents(activity, KEY_STACK_NOTIFICATIONS);
    	String smes = "";
    	if (list != null) {
    		// The dialog appears only for two or more entries, and for ["a","b"] the text is "1.
    		// a\n2. b". The log is flushed whether or not it was shown.
    		if (list.length > 1) {
    			int i = 1;
    			for (String s : list) {
    				// The newline goes before every entry except the first, so the text has no
    				// trailing line break.
    				if (! ZTSPacket.cmpString(smes, ""))
    					smes += "\n";
    				smes += i + ". " + s;
    				i++;
    			}
    			ZTSPacket.ztsDialog(activity, activity.getString(R.string.AAO_event), smes);
    		}
    	}
    	deleteLog(activity);
    }

    public static void showNotification(Context context, String text, ENotifType notifType) {
    	// Both event types show the same long toast.
    	switch (notifType) {
    	case AutoCategorizationEvent:
    		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    		break;
    	case BackingUpEvent:
    		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    		break;
    	}
    }

    public enum ENotifType {AutoCategorizationEvent, BackingUpEvent};

}
