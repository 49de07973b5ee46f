/*
 * Keeps the app database in step with package broadcasts. A fresh install is recorded under the
 * NEWBIES category and handed to ServiceCategorize. An uninstall deletes the matching rows and,
 * depending on two preferences, purges them for good or drops their backup icon. Apps that become
 * available on external storage get their SD status refreshed. Broadcasts flagged as replacing
 * skip both the add and the remove path, so an app update leaves the database as it is. Both paths
 * force a list refresh and rebuild the category counters.
 */
package com.utility.autoapporganizer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.library.zts.Prefs;
import com.library.zts.ZTSPack;
import com.library.zts.ZTSPacket;

public class ReceiverPackageAdded extends BroadcastReceiver {
    @Override
public void onReceive(Context context, Intent broadcast) {
    	// The cache clear runs on every broadcast, before the action is examined.
    	ZTSPack.hasTicketCacheClear();

	    String appPackName = null;

	    //get bundle  
	    Bundle bundle = broadcast.getExtras();
	    		
	    boolean replacing = false;
	    // REPLACING is read only for add and remove broadcasts. An app update arrives as a removal
	    // and an addition, both flagged true, and both are skipped below.
	    if (broadcast.getAction().compareTo("android.intent.action.PACKAGE_ADDED") == 0
	    || broadcast.getAction().compareTo ("android.intent.action.PACKAGE_REMOVED") == 0
	    		) {
	    	if (bundle != null) {
	    		replacing = bundle.getBoolean("android.intent.extra.REPLACING", false);
	        }
	    	
	        // The package name comes from the data URI, and for "package:com.example" the
	        // scheme-specific part is "com.example".
	        appPackName = broadcast.getData().getEncodedSchemeSpecificPart();
	    }
	    if ( ! replacing && broadcast.getAction().compareTo(Intent.ACTION_PACKAGE_ADDED) == 0)
	    {
	    	// Forces the main list to reload, since the set of installed apps changed.
	    	MainForm.forceRefreshList(true);
	    	
	    	MainForm.dbGetDB(context);

	    	// The database timestamp is taken once and stored as the app's last-use time.
	    	String appUseTS = ZTSPacket.dbGetSysdate();
	    	
	            try
	            {	                
	                final PackageManager pm = context.getPackageManager();
	                ApplicationInfo ai;
	                ai = pm.getApplicationInfo( appPackName, PackageManager.GET_META_DATA);
	                
	                AppListAction.RowData rd = MainForm.getInstalledAppData(context, pm, appPackName, ai);

	                String appPack = appPackName;
	                Intent intent = pm.getLaunchIntentForPackage(appPackName);

	                if (intent != null) {
	                    	ComponentName c = intent.getComponent();
	                    	// With a launcher activity, the stored key combines the package and
	                    	// the activity class via getPack. Without one, it stays the bare
	                    	// package name.
	                    	appPack = MainForm.getPack(appPackName, c.getClassName());
	                    	ZTSPacket.log("ReceiverPackageAdded", "appPack:" + appPack + " packname:" + appPackName);
	                    } else {
	                    	ZTSPacket.log("ReceiverPackageAdded", "INENT NULL: packname:" + appPackName);	                    	
	                    }
	                	
                  // the new app gets the single "NEWBIES" category until it is categorized
                  MainForm.CategoryList gotList = new MainForm.CategoryList();
                  gotList.listCount = 1;
                  gotList.listNames = new CharSequence[gotList.listCount];
                  gotList.listSpecs = new String[gotList.listCount];
                  gotList.listNames[0] = "";
                  gotList.listSpecs[0] = "NEWBIES";
	                  
	                  String appName = rd.getRowData(AppListAction.RowData.DATA_NAME);
	                  
	                  ZTSPacket.log("ReceiverPackageAdded", " saving pack:" + appPack);
	                  
	                // When the key is the bare package name, nothing is saved or categorized.
	                // Otherwise, the key of any existing row found by the bare package name is
	                // rewritten to the combined key before the save.
	                if ( ! MainForm.isPackOnly(appPack)) {
	                	ZTSPacket.log("ReceiverPackageAdded", "IS packonly");
	                	String appID = MainForm.dbFindAppByPackage(context, appPackName);
	                	// An empty id means no existing row was found, so nothing is rewritten.
	                	if ( ! ZTSPacket.cmpString(appID, "") ) {
	                		MainForm.dbUpdateDONTUSEMEPack(context, appPack, appID);
	                		ZTSPacket.log("ReceiverPackageAdded", "packname updated to:" + appPack);	                		
	                	}
	                	
	                  // Passes the one-entry NEWBIES list with CategOnlyOnInsert and
	                  // ForceInstalled. The creation date, size and version values come from the
	                  // row data built above.
	                  MainForm.dbSaveAppAndCategories(
	                		context, gotList, MainForm.CategType.CategOnlyOnInsert, appName, appPack, 
	                		rd.getRowData(AppListAction.RowData.DATA_CREATED), appUseTS, rd.getRowData(AppListAction.RowData.DATA_SIZE), rd.getRowData(AppListAction.RowData.DATA_VER), rd.getRowData(AppListAction.RowData.DATA_VER_TEXT), MainForm.ForceStatus.ForceInstalled);
	                	
	                  MainForm.getShowSetup(context);
	                  
	                  MainForm.dbRefreshCatCounters(context);
	                  
	                  // Categorization of the new app is handed to a separate service.
	                  ServiceCategorize.StartService(context, appPack);

	                }

	            }
	            catch( android.content.pm.PackageManager.NameNotFoundException e )
	            {
	            	// A package that cannot be looked up only gets a toast, and nothing is saved.
	            	Toast.makeText(context, "broadcast Package notfound:" + appPackName, Toast.LENGTH_LONG).show();
	            }		    
	        	}
	    if ( ! replacing && broadcast.getAction().compareTo(Intent.ACTION_PACKAGE_REMOVED) == 0)
	    {
	    	MainForm.forceRefreshList(true);
	    	
	    	MainForm.dbGetDB(context);

	    	// The lookup is tried first with the flag true and, when that returns null, again with
	    	// false.
	    	String appIDs[] = MainForm.dbFindAppsByPackageName(context, appPackName, true);
	    	if (appIDs == null) {
	    		appIDs = MainForm.dbFindAppsByPackageName(context, appPackName, false);
	    	}
    	
	    	if (appIDs != null) {
	    		for (String appID : appIDs) {
	    			// Each matched row is deleted by id, and the cleanup below then acts on the
	    			// same ids.
	    			MainForm.dbDeleteAppByID(context, appID);
	    		}
	    	}
	    	
    	boolean memHardUninstall = Prefs.getBool(context, "key_aao_hard_uninstall", false);
    	boolean memDropBackupIcon = Prefs.getBool(context, "key_aao_drop_backup_icons", false);
    	
    	// Each preference turns on its own cleanup action below.
    	if (memHardUninstall || memDropBackupIcon) {
	    	if (appIDs != null) {
	    		for (String appID : appIDs) {
	    			// Each row's status is read after the delete above, and that status decides
	    			// the cleanup.
	    			AppListAction.RowData r = MainForm.dbGetAppDetails(context, appID);
	    			String appStatus = r.getRowData(AppListAction.RowData.DATA_STATUS);
	    			
	    			// 1 means uninstalled without backup, and the row is removed for good when
	    			// memHardUninstall is set. 2 means backed up, and only image 2 is deleted when
	    			// memDropBackupIcon is set. 0 leaves the row alone.
	    			int removalKind = 0;	    			
	    			if (MainForm.dbTranslateAppStatus(MainForm.AppStatusMeaning.UninstalledNoBackup, appStatus))
	    			{
	    				removalKind = 1;
	    			} else if (MainForm.dbTranslateAppStatus(MainForm.AppStatusMeaning.UninstalledBackuped, appStatus)) {
	    				removalKind = 2;
	    			}

	    			if (removalKind != 0) {
	    				if (removalKind == 1 && memHardUninstall) {
	    					MainForm.dbDeleteAppForSure(context, appID);
	    				} else {	    					
	    					if (removalKind == 2 && memDropBackupIcon) {
	    						MainForm.dbDeleteImage(context, MainForm.DB_IMAGE_TYPE_APP_ICON, appID);
	    					}
	    					
	    				}
	    			}
	    		}
	    	}
    	}
	    	
	    	MainForm.getShowSetup(context);
	    	MainForm.dbRefreshCatCounters(context);
	    	// The database helper is closed at the end of the remove path, and any failure while
	    	// closing is ignored.
	    	try {MainForm.openHelper.close();} catch (Exception e) {}
	    }

	    if (broadcast.getAction().compareTo(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE) == 0) {
	    	// refresh the SD card status of the packages that became available
	    	try {
	    		String packnames[] = null;
	    		if (bundle != null) {
	    			packnames = bundle.getStringArray("android.intent.extra.changed_package_list");
	    		}
	    		
	    	    // Only lists of one to four packages are processed. Missing, empty or larger lists
	    	    // fall through and nothing is done.
	    	    if (packnames != null)
	    	       if (packnames.length > 0)
	    	    	   if (packnames.length < 5) {
		    	    	ZTSPacket.log("ReceiverPackageAdded:Intent_EXTERNAL_APPLICATIONS_AVAILABLE", "Have packs");
		    	    	for (String pack : packnames) {
		    	    		// The SD status is computed once per package and written to every row
		    	    		// with that package name.
		    	    		String appSTS = MainForm.getAppSDStatusForDBUsage(context, pack, null);
		    	    		
		    	    		String appIDs[] = MainForm.dbFindAppsByPackageName(context, pack, false);
		    	    		if (appIDs !=  null) {
		    	    			for (String id : appIDs) {
		    	    				MainForm.dbUpdateAppSDStatus(context, id, appSTS);
		    	    		    	ZTSPacket.log("ReceiverPackageAdded:Intent_EXTERNAL_APPLICATIONS_AVAILABLE", "pack:" + pack + " status:" + appSTS + " id:" + id);
		    	    			}
		    	    		}
			    	    	
		    	    		ZTSPacket.log("ReceiverPackageAdded:Intent_EXTERNAL_APPLICATIONS_AVAILABLE", "pack:" + pack + " status:" + appSTS);
		    	    	}
		    	    	return;
	    	    	}
	    	} catch (Exception e) {
	    		// Any failure in this path is only logged, so the receiver does not crash.
	    		ZTSPacket.log("ReceiverPackageAdded:Intent_EXTERNAL_APPLICATIONS_AVAILABLE", "Exception:" + e.getMessage() + " trace: " + Log.getStackTraceString(e));
	    	}
	    }
	}
}
