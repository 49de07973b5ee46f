/*
 * Reads up to MAX_RECENT_TASKS entries of the system recent-task list and hands them to
 * MainForm.dbUpdateUseTS, then stops the service. Each start does this only while
 * MainForm.threadMode is modeNone. bindRecents is static, so other code can run the same update
 * with any Context.
 */
package com.utility.autoapporganizer;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.library.zts.ZTSPack;
import com.library.zts.ZTSPacket;

import java.util.List;

public class ServiceRecentApps extends Service
{
	private static int MAX_RECENT_TASKS=20;
	
	public ServiceRecentApps()
	{
	}
  
	public static void StartService(Context cn)
    {
    	Intent mServiceIntent=new Intent(cn,ServiceRecentApps.class);
    	try{cn.startService(mServiceIntent);}catch(Exception e){}
    }

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		ZTSPacket.log("ServiceRecentApps", "start");
		
		if(MainForm.threadMode==MainForm.ThreadMode.modeNone)
		{
			// The debugger database is opened before bindRecents and closed after it, bracketing
			// the debugger output that bindRecents produces.
			ZTSPack.onCreateForDebuggerDB(this);
			ZTSPack.onStartForDebuggerGetMode(this);    	
			
			ZTSPacket.debugger("ScreenreceiverService ON USERPRESENT!!!!!");
			
		    ZTSPack.ts("ScreenreceiverService", "1");
			bindRecents(ServiceRecentApps.this);	
			ZTSPack.onDestroyForDebuggerDB(this);
		}
		
		ZTSPacket.log("ServiceRecentApps", "while end");
		try{stopSelf();}catch(Exception e){}
	}

	public static void bindRecents(Context cn)
	{
	    ZTSPack.ts("ScreenreceiverService", "2");
		ActivityManager tasksManager=(ActivityManager)cn.getSystemService(Context.ACTIVITY_SERVICE);        
	    ZTSPack.ts("ScreenreceiverService", "3");
		// Flags 0 requests the plain recent list, capped at 20 entries.
		List <ActivityManager.RecentTaskInfo> recentTasks =
	    tasksManager.getRecentTasks(MAX_RECENT_TASKS, 0);
	    
	    ZTSPack.ts("ScreenreceiverService", "4");
	    // Opens the database that dbUpdateUseTS writes to; the helper is closed right after,
	    // before the returned error text goes to the debugger.
	    MainForm.dbGetDB(cn);
	    ZTSPack.ts("ScreenreceiverService", "5 size:"+recentTasks.size());
	    String error=MainForm.dbUpdateUseTS(cn, recentTasks);
	    
	    ZTSPack.ts("ScreenreceiverService", "6");
	    MainForm.openHelper.close();
	    ZTSPack.ts("ScreenreceiverService", "7");
	    
	    ZTSPacket.debugger(error);
	    ZTSPack.ts("ScreenreceiverService", "8");
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		ZTSPacket.log("ServiceRecentApps", "create");
	}

	@Override
	public void onDestroy()
	{
		ZTSPacket.log("ServiceRecentApps", "destroy");
	}
}
