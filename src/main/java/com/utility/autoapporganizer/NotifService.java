/*
 * Keeps an ongoing status-bar notification that opens either the main screen or one chosen
 * category folder, and keeps a screen-off receiver registered while the service lives. Boot and
 * user-present broadcasts reach the nested receivers, which call StartService. Each onStart then
 * rereads the preferences, registers the receiver once, and either posts the notification or stops
 * the service. The notification manager field is set only while notifications are enabled, and
 * showNotification relies on it being non-null. onDestroy cancels the notification and unregisters
 * the receiver.
 */
package com.utility.autoapporganizer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.library.zts.Prefs;
import com.library.zts.ZTSPacket;

public class NotifService extends Service {
    /**
     * Used to check whether the current activity was launched from a notification
     * managed by this class.
     */
    public static final String EXTRA_LAUNCHED_FROM_NOTIFICATION = "from_notification";
    private NotificationManager mNM;
    // Unique id
    private static int MOOD_NOTIFICATIONS = R.layout.main; 
        // Hopefully this is an unused resource identifier

    private BroadcastReceiver mReceiverScreenOFF;

String needMode = "MAIN";
String needFolder = "-2";
boolean needNotification = true;
boolean needNotificationIcon = true;

    /**
     * Any failure to start the service is swallowed, so the receivers that call this never see an
     * exception.
     */
    public static void StartService(Context context) {
    	try {
    		Intent mServiceIntent = new Intent(context, NotifService.class);
    		context.startService(mServiceIntent);    		
    	} catch (Exception e) {}
    }
    


    @Override
    public void onStart(Intent intent, int startId) {
    	super.onStart(intent, startId);
    	// Preferences are reread on every start, so a changed setting takes effect on the next
    	// StartService call.
    	needNotification = Prefs.getBool(this, "key_aao_notif", true);
    	needNotificationIcon = Prefs.getBool(this, "key_aao_notif_icon", true);
    	needMode = Prefs.getString(this, "kaao_launchit", "MAIN"); 
    	needFolder = Prefs.getString(this, "kaao_launch_fld", "-2"); 
    	// Passing the stored receiver back in means repeated onStart calls register it only once.
    	mReceiverScreenOFF = ReceiverScreenOFF.initReceiver(this, mReceiverScreenOFF);
        
        // Turning notifications off clears the posted one and drops the manager, so a later enable
        // fetches the manager again below.
        if (mNM != null && ! needNotification) {
        	mNM.cancel(MOOD_NOTIFICATIONS);
        	mNM = null;
        }
        if (needNotification && mNM == null) {
        	mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        }
        
        if (needNotification) {
            // Display a notification about us starting up
        	if (needNotificationIcon)
        		showNotification(R.drawable.mainicon);
        	else 
        		showNotification(R.drawable.mainicon_null);
        } else
        	this.stopSelf(); 
        
    }

    @Override
    public void onCreate() {
    	
    }

    @Override
    public void onDestroy() {
        // Cancel the persistent notification.
    	if (mNM != null)
    		mNM.cancel(MOOD_NOTIFICATIONS);
    	try {
    		// Exceptions are ignored, such as the one unregisterReceiver throws for a receiver
    		// that was never registered.
    		unregisterReceiver(this.mReceiverScreenOFF);
    	} catch (Exception e) {}
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showNotification(int iconId) {
        // The PendingIntent to launch our activity if the user selects this notification
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_LAUNCHED_FROM_NOTIFICATION, true);

        Intent i = null;
            
        // Only the mode "FOLDER" opens a folder, and the stored folder id is passed as "cat_id".
        // Any other mode opens MainForm.
        if (ZTSPacket.cmpString(needMode, "FOLDER")) {
        	i = new Intent(this, CategoryAsFolder.class);
        	i.putExtra("cat_id", needFolder);
        } else {
        	i = new Intent(this, MainForm.class);
        }
        
        i.putExtra(EXTRA_LAUNCHED_FROM_NOTIFICATION, true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so the target chosen on the latest start wins.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        
        
        Notification notification = new Notification.Builder(this)
        	.setContentTitle("AutoAppOrganizer")
        	.setContentText(getString(R.string.Quick_access_to_application))
            .setExtras(bundle)
        	.setContentIntent(contentIntent)
        	.setSmallIcon(iconId).build();
        // Marks the notification as ongoing, so the user cannot swipe it away.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNM.notify(MOOD_NOTIFICATIONS, notification);
        
    }

    public static class UserPresentReceiver extends BroadcastReceiver {
	    	@Override
	        public void onReceive(Context context, Intent intent) {
	        	ZTSPacket.log("UserPresentReceiver", "Service start");
	        	
	    		StartService(context);
	    	}
    }
    public static class BootReceiver extends BroadcastReceiver {
	    	@Override
	        public void onReceive(Context context, Intent bootintent) {
	        	ZTSPacket.log("BootReceiver", "Service start");
	        	
	    		StartService(context);
	    	}
    }

}
