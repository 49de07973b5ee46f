/*
 * Queues package names passed in through start intents and files each one into the app database:
 * it refreshes the stored icon and runs an on-install backup when that mode is set. It then tries
 * to fetch a category from the network, falling back to a manual dialog or a notification.
 * StartService puts the package in an intent extra, and onStart adds it to the queue and drains
 * the queue through handlePackage before stopping the service. The queue is created in onCreate
 * and is only touched through the synchronized addOrProcessOrGet.
 */
package com.utility.autoapporganizer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;

import com.library.zts.Prefs;
import com.library.zts.ZTSPacket;

import java.util.ArrayList;

public class ServiceCategorize extends Service
{
	/**
	 * Selects the action of addOrProcessOrGet: Get takes the head of the queue, while Add and
	 * Remove both first drop an existing entry for the package.
	 */
	private enum AddOrProcessOrGetModes{Add,Get,Remove};
	
	public static String EXTRA_PACK="extra_pack";
    /**
     * FIFO queue of packages waiting for handlePackage.
     */
    private ArrayList<WorkWithMe> list;
    
    public static void StartService(Context cn, String pack)
    {
    	Intent mServiceIntent=new Intent(cn, ServiceCategorize.class);
    	mServiceIntent.putExtra(EXTRA_PACK, pack);
    	cn.startService(mServiceIntent);
    }
    
    /**
     * Returns the removed head package in Get mode, and null in the other modes or when the queue
     * is empty.
     */
    private synchronized String addOrProcessOrGet(String pack, AddOrProcessOrGetModes mode)
    {
    	if(mode==AddOrProcessOrGetModes.Remove || mode==AddOrProcessOrGetModes.Add)
    	{
    		
    		// Walks a snapshot array so that removing from the live list cannot disturb the
    		// iteration; only the first match is removed.
    		for(Object o:list.toArray())
    		{
    			WorkWithMe one=(WorkWithMe)o;
    			if(ZTSPacket.cmpString(one.pack, pack))
    			{
    				list.remove(o);
    				ZTSPacket.log("ServiceCategorize", "AddOrProcessOrGetModes deleting:"+pack);
    				break;
    			}
    		}
    		// Re-adding moves a package to the tail, for example queue [a, b] with Add a becomes
    		// [b, a].
    		if(mode==AddOrProcessOrGetModes.Add)
    		{
    			WorkWithMe o=new WorkWithMe();
	    		o.pack=pack;
	    		list.add(o);
	    		ZTSPacket.log("ServiceCategorize", "AddOrProcessOrGetModes adding:"+pack);
    		}
    	}
    	else 
    	{
    		if(!list.isEmpty())
    		{
    			String pass=list.get(0).pack;
    			list.remove(0);
    			ZTSPacket.log("ServiceCategorize", "AddOrProcessOrGetModes getting:"+pass);
    			return pass;
    		}
    	}
		return null;
    }

    @Override
    public void onStart(Intent intent, int startId) 
    {
        super.onStart(intent,startId);
		
        ZTSPacket.log("ServiceCategorize", "start");
        
        // Without extras nothing is added, and the loop below only drains what is already queued.
        Bundle extras = intent.getExtras();
		if(extras!=null)
		{
			addOrProcessOrGet(extras.getString(EXTRA_PACK), AddOrProcessOrGetModes.Add);
		}
        
		ZTSPacket.log("ServiceCategorize", "while start");
		
		boolean doMe=true;
		
        // process queued packages until the queue is empty
        while(doMe)
        {
        	// Each pass removes and handles the head package; the loop stops at the first value
        	// that cmpString equates with the empty string.
        	String doThis=addOrProcessOrGet(null, AddOrProcessOrGetModes.Get);
        	if(!ZTSPacket.cmpString(doThis, ""))
        	{
        		handlePackage(this,doThis);
        		
        		ZTSPacket.log("ServiceCategorize", "while dooo:"+doThis);
        	}
        	else
        	{
        		doMe=false;
        		ZTSPacket.log("ServiceCategorize", "while quiter:"+doThis);
        	}
        }
        ZTSPacket.log("ServiceCategorize", "while end");
        // Any exception from stopSelf is ignored.
        try{stopSelf();}catch(Exception e){}
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate() 
    {
        // onStart relies on this list existing, which holds because the Service lifecycle calls
        // onCreate first.
        list=new ArrayList<WorkWithMe>();
        ZTSPacket.log("ServiceCategorize", "create");
    }
	
    @Override
    public void onDestroy()
    {
        ZTSPacket.log("ServiceCategorize", "destroy");
    }
    
    private class WorkWithMe
    {
    	String pack;
    }
    
	/**
	 * Finds the category id for the spec, loads the category list filtered to that id and takes
	 * the first name. Returns null when the spec or id is empty, or the list has no first name.
	 */
	private String getCategoryNameBySpec(String spec)
    {
		String catnm=null;
		if(!ZTSPacket.cmpString(spec, ""))
		{
			String catid=MainForm.dbFindCategoryBySpec(this, spec);
			if(!ZTSPacket.cmpString(catid, ""))
			{
				MainForm.CategoryList catlist=MainForm.dbGetCategories(this, null, false, true, catid, null, true, true, true, false, false);
				if(catlist!=null && catlist.listNames.length>0 && catlist.listNames[0]!=null)catnm=String.valueOf(catlist.listNames[0]);
			}
		}
		return catnm;
    }

	/**
	 * Resolves the display name and database id, stores the icon and optionally backs the app up.
	 * It then reports the app as already categorized, or tries network categorization and, failing
	 * that, asks the user or posts an uncategorized notice.
	 */
	private void handlePackage(Context cn, String appPack)
	{
		ZTSPacket.log("ServiceCategorize", "started");
		
		MainForm.dbGetDB(cn);
		
		String appName=MainForm.getPackName(appPack);
		String appID=null;
		try
		{
			PackageManager pm=cn.getPackageManager();
			ApplicationInfo app=pm.getApplicationInfo(MainForm.getPackName(appPack), PackageManager.GET_META_DATA);
			AppListAction.RowData rd=MainForm.getInstalledAppData(cn, pm, appPack, app);
			appName=rd.getRowData(AppListAction.RowData.DATA_NAME);
			
			// appID stays null if getApplicationInfo throws.
			appID=MainForm.dbFindAppByPackage(cn, appPack);
			
    		if(!ZTSPacket.cmpString(appID, ""))
    		{
    			Drawable icon=app.loadIcon(getPackageManager());
    			byte[] bicon=ZTSPacket.imgHandle.convertToByteArray(icon);
    			// The icon is stored only for apps with a database row, and only when the
    			// conversion yields bytes.
    			if(bicon!=null)MainForm.safeInsertOrUpdateAppImage(cn, MainForm.DB_IMAGE_TYPE_APP_ICON, appID, bicon, appPack);
    		}
		}
		catch (PackageManager.NameNotFoundException e)
		{
	        ZTSPacket.log("ServiceCategorize", "NAMENOTFOUND!:"+appPack);
		}
		
		String msgBackedUp="";
		
        ZTSPacket.log("ServiceCategorize", "app before backup");

        if(SettingsForm.getPrefBackupMode(cn)==SettingsForm.BackupMode.OnInstall)
        {
    		if(MainForm.runAppBackup(cn, appPack))
    		{
    			msgBackedUp=" ("+cn.getString(R.string.backup_executed)+")";
    	        ZTSPacket.log("ServiceCategorize", "backed up");
    		}
    		else
    		{
    			msgBackedUp=" ("+cn.getString(R.string.backup_FAILED)+")";
    	        ZTSPacket.log("ServiceCategorize", "backed up");
    		}//backup
    	}	
		
		// An empty id takes the same already-categorized path as an app already sorted, so only
		// uncategorized rows reach the network step.
		if(ZTSPacket.cmpString(appID, "") || MainForm.dbGetIsAppCategorized(cn, appID))
		{
			ZTSPacket.log("ServiceCategorize", "was already categorized");
			// Placeholder 1 takes the app name and 2 the backup suffix; the categorized text below
			// also fills 3 with the category name.
			String text=cn.getString(R.string.xy_already_categorized).replace(ZTSPacket.repStr("1"),appName).replace(ZTSPacket.repStr("2"), msgBackedUp);
			Notifying.showNotification(cn, text, Notifying.ENotifType.AutoCategorizationEvent);
		}
		else //not categorized yet
		{
        	ZTSPacket.log("ServiceCategorize", "app exists, not categorized");
        	// Stays 0 when offers are disabled, which sends the app straight to the manual branch.
        	int doneCating=0;
			if(Prefs.getBool(cn, "key_aao_enable_offer",true))
    		{
        		ZTSPacket.log("ServiceCategorize", "enable offer true");
				// Single-slot request for this package; listSpec[0] is read back after the call to
				// name the category, and a return above zero counts as categorized.
				MainForm.CatOffers offers=new MainForm.CatOffers();
		    	offers.appPack=new String[1];
		    	offers.listSpec=new String[1];
		    	offers.appName=new String[1];
		    	offers.appPack[0]=appPack;
		    	doneCating=MainForm.updateAppCatFromNet(cn, null, offers, false);
		    	ZTSPacket.log("ServiceCategorize", "Adding automatically:"+doneCating+" pack:"+appPack);
    			if(doneCating>0)
    			{
    				String catNm=getCategoryNameBySpec(offers.listSpec[0]);
    				String text=cn.getString(R.string.xy_categorized).replace(ZTSPacket.repStr("1"),appName).replace(ZTSPacket.repStr("3"), catNm).replace(ZTSPacket.repStr("2"), msgBackedUp);
    	    		Notifying.showNotification(cn, text, Notifying.ENotifType.AutoCategorizationEvent);
    			}
    		}
    		ZTSPacket.log("ServiceCategorize", "Was cating?:"+doneCating+" pack:"+appPack);
    		if(doneCating==0)
    		{
    			ZTSPacket.log("ServiceCategorize", "Need manually:"+doneCating+" pack:"+appPack);
    			// Defaults to true, so unless it is disabled the user is asked through
    			// DialogActivity and no notification is posted.
    			if(Prefs.getBool(cn, "key_aao_enable_ask_category",true))
    			{
    				DialogActivity.callMeAsIntent(cn,appName, appPack, "Y", true, false);
    			}
    			else
    			{
    				String text=cn.getString(R.string.xy_uncategorized).replace(ZTSPacket.repStr("1"), appName).replace(ZTSPacket.repStr("2"), msgBackedUp);
    	    		Notifying.showNotification(cn, text, Notifying.ENotifType.AutoCategorizationEvent);
    			}
    		}
		}//not categorized
	}
}
