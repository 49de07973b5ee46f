/*
 * Runs the new-app handling pass once per start while holding a partial wake lock, so the CPU
 * stays awake with the screen off, then stops itself. The pass runs when the stored flag asks for
 * it or the always-on constant is set, and the flag is cleared afterwards.
 */
package com.utility.autoapporganizer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.library.zts.ZTSPack;

public class ServiceOffTime extends Service
{
    public static void StartService(Context cn)
    {
    	Intent mServiceIntent=new Intent(cn,ServiceOffTime.class);
    	try{cn.startService(mServiceIntent);}catch(Exception e){}
    }

    @Override
    public void onStart(Intent intent, int startId) 
    {
        super.onStart(intent,startId);
        ZTSPack.ts("ServiceOffTime", "service started");
        final PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AAOScreenOFFWakeLock");
        wl.acquire();

        try
        {
        	boolean needNewbieCheck=MainForm.getIsNeedNewbieCheck(this);
        	if(needNewbieCheck || MainForm.ALWAYS_UPLOAD_OR_NEWBIES)
        	{
        		ZTSPack.ts("ServiceOffTime", "newbiescheck start");
        		MainForm.handleNewbies(this);
        		// Reached only if handleNewbies returns normally, so a pass that throws leaves the
        		// flag set for the next start.
        		MainForm.setNoNeedNewbieCheck(this);
        		ZTSPack.ts("ServiceOffTime", "newbiescheck end");
        	}
        }
        finally
        {
        	// Released in finally so an exception cannot leave the CPU held awake.
        	wl.release();
        }
        try{stopSelf();}catch(Exception e){}
        ZTSPack.ts("ServiceOffTime", "service stopped");
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
