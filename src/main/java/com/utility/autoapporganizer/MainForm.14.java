package com.utility.autoapporganizer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.library.zts.Prefs;
import com.library.zts.ZTSPacket;
import java.io.File;
import java.util.List;

public class MainForm extends SherlockFragmentActivity implements IRefreshItems {

	public static List<ResolveInfo> packageList;
	
	enum EQuickRefreshThreadStarterModes {
		Backup, 
		Install
	}  
	
	enum AppKowledge {
		SURE_INSTALLED, 
		SURE_IN_DB, 
		SURE_NOTHING
	}
	 
	private static class FileListBackup {
		 String[] mFileNameList;
		 String[] mAppPackList; 
		 String[] mVersionList;
		 String[] mVersionTextList;
	 }
	
	public static class SimpleAppList {
		public String[] appPack;
		public String[] appName;
	}
	
	public static class SimpleAppListWithFileName {
		public String[] appPack;
		public String[] appFileName;
		public String[] appName;
	}

	public enum ThreadMode {
		modeNone,
		modeUploading,
		modeAppSyncing,
		modeAppSyncingLight,
		modeAppSyncingReload
	};
  
	/**
	 * The first matching name wins. RUNNING and any unknown name get tab_oth_s.
	 */
	public static int getIconResourceForSpec(Context cc, String specText) {
		int iconRes = R.drawable.tab_oth_s;
		if (ZTSPacket.cmpString(specText, "NEWBIES")) {
			iconRes = R.drawable.tab_newbies_s;
		} else if (ZTSPacket.cmpString(specText, "KEEP_ME")) {
			iconRes = R.drawable.tab_keep_s;
		} else if (ZTSPacket.cmpString(specText, "SYSTEM")) {
			iconRes = R.drawable.tab_sys_s;
		} else if (ZTSPacket.cmpString(specText, "ALL")) {
			iconRes = R.drawable.tab_all_s;
		} else if (ZTSPacket.cmpString(specText, "UNCAT")) {
			iconRes = R.drawable.tab_uncat_s;
		} else if (ZTSPacket.cmpString(specText, "UNUSED")) {
			iconRes = R.drawable.tab_unused_s;
		} else if (ZTSPacket.cmpString(specText, "RUNNING")) {
			// running apps keep the default icon
		} else if (ZTSPacket.cmpString(specText, "Uninstalled")) {
			iconRes = R.drawable.tab_uninstalled_s;
		} else if (ZTSPacket.cmpString(specText, "HIDDEN")) {
			iconRes = R.drawable.tab_hidden_s;
		} else if (ZTSPacket.cmpString(specText, "FAVORITE")) {
			iconRes = R.drawable.tab_fav_s;
		} else if (ZTSPacket.cmpString(specText, cc.getString(R.string.SPEC_TXT_APPS))) {
			iconRes = R.drawable.tab_apps_s;
		} else if (ZTSPacket.cmpString(specText, cc.getString(R.string.SPEC_TXT_NET))) {
			iconRes = R.drawable.tab_internet_s;
		} else if (ZTSPacket.cmpString(specText, cc.getString(R.string.SPEC_TXT_TOOLS))) {
			iconRes = R.drawable.tab_tools_s;
		} else if (ZTSPacket.cmpString(specText, cc.getString(R.string.SPEC_TXT_MULTI))) {
			iconRes = R.drawable.tab_multimedia_s;
		} else if (ZTSPacket.cmpString(specText, cc.getString(R.string.SPEC_TXT_GAMES))) {
			iconRes = R.drawable.tab_games_s;
		} else if (ZTSPacket.cmpString(specText, cc.getString(R.string.SPEC_TXT_FUN))) {
			iconRes = R.drawable.tab_fun_s;
		} else if (ZTSPacket.cmpString(specText, "ALLCATEG")) {
			iconRes = R.drawable.mainicon;
		}
		return iconRes;
	} 
	
	/**
	 * skipCommon leaves out the localized category names. ALLCATEG comes last in both lists.
	 */
	public static String[] getSpecCategorySpecNames(Context cGiven, boolean skipCommon) {
		String[] truth;
		if (skipCommon) {			
			truth = new String[]{
					"NEWBIES",
					"KEEP_ME",
					"SYSTEM",
					"ALL",
					"UNCAT",
					"UNUSED",
					"RUNNING",
					"Uninstalled",
					"HIDDEN",
					"FAVORITE",
					"ALLCATEG"
			}; 
		} else {
			truth = new String[]{
					"NEWBIES",
					"KEEP_ME",
					"SYSTEM",
					"ALL",
					"UNCAT",
					"UNUSED",
					"RUNNING",
					"Uninstalled",
					"HIDDEN",
					"FAVORITE",
					cGiven.getString(R.string.SPEC_TXT_APPS),
					cGiven.getString(R.string.SPEC_TXT_NET),
					cGiven.getString(R.string.SPEC_TXT_TOOLS),
					cGiven.getString(R.string.SPEC_TXT_MULTI),
					cGiven.getString(R.string.SPEC_TXT_GAMES),
					cGiven.getString(R.string.SPEC_TXT_FUN),
					"ALLCATEG"
			};
		}
		return truth;
	}

	// Saves default image for all or provided category
	public static boolean saveSpecCategoryDefaultImage(Context co, String setPoint) {
		boolean result=true;
		
		// if null was provided means, no specific spec name was given by caller--exec for loop of change image
		String[] source;
		if (setPoint == null) {
			source = getSpecCategorySpecNames(co, false);
		} else {
			source = new String[] {setPoint};
		}
		// actual work
		for (String cSpecName:source) {
			byte[] pics;			
			String catID = dbFindCategoryBySpec(co, cSpecName);
			if (!ZTSPacket.cmpString(catID, "")) {
				// only categories without a stored image get the default picture from resources
				pics=dbGetImage(co, 1, catID);
				// Images that are already stored are never overwritten.
				if (pics==null) {
					try {
						int thisRes = getIconResourceForSpec(co,cSpecName);
						Bitmap anotherBuffImage=BitmapFactory.decodeResource(co.getResources(), thisRes);
						byte[] byteArray = ZTSPacket.imgHandle.convertToByteArray(anotherBuffImage);
						if (dbInsertOrUpdateImage(co, 1, catID, byteArray)==-1) result=false;
					} catch (Exception ee) {
						ZTSPacket.log("AAO-saveSpecCategoryDefaultImage", "exception:"+ee.getMessage()+" trace: "+Log.getStackTraceString(ee));
						result=false;
					}
				}
			}		
		}
		return result;
	}

	/**
	 * Returns an empty string when the package is not installed.
	 */
	public static String getInstalledAppDataAppName(Context contxt, String name) {
		String result="";
		try {
			PackageManager pm = contxt.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(getPackName(name), PackageManager.GET_META_DATA);
			AppListAction.RowData rd = getInstalledAppData(contxt,pm,name,ai);
			result=rd.getRowData(1);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}

	public static String getInstalledAppDataClassName(Context contxt, String name) {
		String result="";
		try {
			PackageManager pm = contxt.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(name, PackageManager.GET_META_DATA);
			AppListAction.RowData rd = getInstalledAppData(contxt,pm,name,ai);
			result=rd.getRowData(11);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}
	
	/**
	 * name may combine a package and an activity class, which getPackName and getPackClass split.
	 * The label comes from the matching activity, falling back to the application label. Any field
	 * that cannot be read stays "-".
	 */
	public static AppListAction.RowData getInstalledAppData(Context contx, PackageManager pm, String name, ApplicationInfo ai) {
		AppListAction.RowData result = new AppListAction.RowData();
		String appName = "-";
		String creaTS = "-";
		String fSize = "-";		
		String fileName = ai.sourceDir;
		String endClass = "-";
		File fX= new File(fileName);
		creaTS = ZTSPacket.dbAppInstallDate(ai, fX);
		String appVer = "-";
		String appVerText = "-";
		try {
			fSize = String.valueOf(fX.length());
		} catch (Exception ee) {

		}
		
		try {
			PackageInfo packInfo = pm.getPackageInfo(getPackName(name), PackageManager.GET_ACTIVITIES);
			appVer = String.valueOf(packInfo.versionCode);
			appVerText = packInfo.versionName;
			ActivityInfo ia = getActivityOfPackage(pm,packInfo,getPackClass(name));
			if (ia!=null) {
				appName=String.valueOf(ia.loadLabel(pm));
			} else appName=ai.loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Row slots used here: 1 label, 6 install date, 7 file size, 8 version code, 9 version
		// name, 11 class.
		result.setRowData(1, appName);
		result.setRowData(6, creaTS);
		result.setRowData(8, appVer);
		result.setRowData(9, appVerText);
		result.setRowData(7, fSize);
		result.setRowData(11, endClass);
				
		return result;
	}

	public static AppListAction.RowData getInstalledAppDataClever(Context contx, PackageManager pm, PackageInfo pi, ActivityInfo ai) {
		AppListAction.RowData result = new AppListAction.RowData();
		String appName = "-";
		String creaTS = "-";
		String fSize = "-";		
		File fX;
		
		// With no sourceDir, the current date and a size of "0" are used instead of file data.
		if (pi.applicationInfo.sourceDir != null) {
			fX = new File(pi.applicationInfo.sourceDir);
			creaTS = ZTSPacket.dbAppInstallDate(pi.applicationInfo, fX);
			try {
				fSize = String.valueOf(fX.length());
			} catch (Exception ee) {	
			}
		} else {
			creaTS = ZTSPacket.dbGetSysdate();
			fSize = "0";
		}
		
		String appVer = String.valueOf(pi.versionCode);
		String appVerText = pi.versionName;
		
		if (ai!=null) {
			appName = String.valueOf(ai.loadLabel(pm));
		} else {
			ApplicationInfo ai2 = pi.applicationInfo;
			appName = String.valueOf(pm.getApplicationLabel(ai2));		
		}
		result.setRowData(1, appName);
		result.setRowData(6, creaTS);
		result.setRowData(8, appVer);
		result.setRowData(9, appVerText);
		result.setRowData(7, fSize);
		
		return result;
	}

	// Lists launcher activities only
	private static List<ResolveInfo> getInstalledResolveInfo(PackageManager pm) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> packageList = pm.queryIntentActivities(mainIntent, 0);
		return packageList;
	}

	/**
	 * If cAppPack is missing from the list but its bare package is present, the database row and
	 * the caller's array entry are both rewritten to cAppPack. Later calls with the same key then
	 * find it directly.
	 */
	public static void dbDONTUSEMEFixAppPack(Context co, String[] appPackList, String cAppPack) {
		int brpIDX=ZTSPacket.arrayFind(appPackList, cAppPack);
		if (brpIDX>-1) {
			ZTSPacket.log("dbDONTUSEMEFixAppPack","No need to update:"+cAppPack);
		} else {
			String onlyPack=getPackName(cAppPack);
			// look the entry up by package name alone
			brpIDX=ZTSPacket.arrayFind(appPackList,onlyPack);
			if (brpIDX>-1) {
				String appName=dbFindAppByPackage(co,onlyPack);
				if (!ZTSPacket.cmpString(appName,"")) {
					dbUpdateDONTUSEMEPack(co,cAppPack,appName);
					// updating shared array for later lookups
					appPackList[brpIDX]=cAppPack;
					ZTSPacket.log("dbDONTUSEMEFixAppPack","FIXED:"+onlyPack+" to:"+cAppPack);
				} else {
					ZTSPacket.log("dbDONTUSEMEFixAppPack","ERRO: was in list but not in DB:"+cAppPack);
				}
			} else {
				ZTSPacket.log("dbDONTUSEMEFixAppPack","Was not in list:"+cAppPack);
		 }	
		}		
	}
	
		
	/**
	 * Does nothing if SetMode refuses modeAppSyncingReload. The mode goes back to modeNone only
	 * when the end message arrives, so the worker must always send an isEnd message.
	 */
	public static void quickRefreshThreadStarter(final Activity activ, final EQuickRefreshThreadStarterModes quickMode) {
		if (SetMode(ThreadMode.modeAppSyncingReload)) {
			ZTSPacket.OnThreadHandleMessageListener listenHandler = new ZTSPacket.OnThreadHandleMessageListener() {

				@Override
				public void onThreadHandleMessage(int max, int prog, boolean isEnd, String message, String arg1) {
					if (isEnd) {
						dbRefreshCatCounters(activ);
						// also update the backup counter
						int cnt1 = fileGetFileNameListFromBackupDirectory(activ).length;
						int cnt2 = dbGetBackedUpCount(activ);
						Prefs.setString(activ, "key_aao_backup_counter",String.valueOf((cnt1 - cnt2)));
						SetMode(ThreadMode.modeNone);
					}
				}
			};

			ZTSPacket.OnThreadRunListener listenRunnable = new ZTSPacket.OnThreadRunListener() {

				@Override
				public void onThreadRun() {
					// Refresh installed launcher apps that are not yet in the database
					if (quickMode == EQuickRefreshThreadStarterModes.Install) {
						SimpleAppList listDB = dbGetFullApplist(activ);

						// Replaces the shared static list. A package shows up once for each
						// launcher activity, so apps are matched on package plus activity class.
						packageList = getInstalledResolveInfo(activ.getPackageManager());
						int maxC = packageList.size();
						int curC = 0;
						// Progress starts at 0 of maxC. The final message sends curC equal to maxC
						// together with isEnd.
						ZTSPacket.ZTSProgressThread.sendMessageToThread(maxC, curC, false, activ.getString(R.string.Refreshing_installed), null);
						for (ResolveInfo str : packageList) {
							ActivityInfo ax = str.activityInfo;
							String cPack = getPack(ax.packageName, ax.name);
							int brpIDX = ZTSPacket.arrayFind(listDB.appPack, cPack);
							String DebugName = ax.packageName;
							if (brpIDX == -1) {
								dbRefreshAppUltra(activ, cPack, AppKowledge.SURE_INSTALLED, null);
							}
							ZTSPacket.ZTSProgressThread.sendMessageToThread(maxC, curC, false, activ.getString(R.string.Refreshing_installed) + " \n" + DebugName, null);
							curC++;
						}

						ZTSPacket.debugger("quickRefreshThreadStarter", "now at end1");
						ZTSPacket.ZTSProgressThread.sendMessageToThread(maxC, curC, true, activ.getString(R.string.Finished), null);
					} else if (quickMode == EQuickRefreshThreadStarterModes.Backup) {
						// Refresh backup files whose package is not yet in the database
						SimpleAppListWithFileName areListDB = dbGetFullBackupList(activ);
						FileListBackup fily = fileGetListFromBackupDirectory(activ, true, false);
						int maxC = fily.mAppPackList.length;
						int curC = 0;
						ZTSPacket.ZTSProgressThread.sendMessageToThread(maxC, curC, false, activ.getString(R.string.Refreshing_installed), null);
						Boolean exists;
						// File names are compared without regard to case. A file that is already
						// recorded is not opened to read its package.
						for (String aFiles : fily.mFileNameList) {
							exists = false;
							for (String aFilesDB : areListDB.appFileName) {
								if (ZTSPacket.cmpString(aFilesDB.toUpperCase(), aFiles.toUpperCase())) {
									exists = true;
									break;
								}
							}
							ZTSPacket.log("quick backup search", "file exists?:" + aFiles + " ? " + exists);
							if (!exists) {
								ZTSPacket.log("quick backup search", "getFilePackageName bef");
								String cpack = getFilePackageName(activ, fileGetAppFilesDir(activ, true), aFiles, null);
								ZTSPacket.log("quick backup search", "getFilePackageName aft, package: " + cpack + " filename:" + aFiles);
								// Files whose package name cannot be read are skipped.
								if (!ZTSPacket.cmpString(cpack, "")) {
									int brpIDX = getPackInListSmartSearch(areListDB.appPack, cpack);
									if (brpIDX == -1) {
										dbRefreshAppUltra(activ, cpack, AppKowledge.SURE_NOTHING, aFiles);
									}
								}
							}
							ZTSPacket.ZTSProgressThread.sendMessageToThread(maxC, curC, false, activ.getString(R.string.Refreshing_backup) + " \n" + aFiles, null);
							curC++;
						}

						ZTSPacket.debugger("quickRefreshThreadStarter", "now at end2");
						ZTSPacket.ZTSProgressThread.sendMessageToThread(maxC, curC, true, activ.getString(R.string.Finished), null);
					}
				}
			};
			ZTSPacket.progressInit(activ, listenHandler, listenRunnable);
		}
	}

	/**
	 * Returns the index of the highest version code among the entries whose package equals cPack,
	 * or -1 if there are none. PackList and VersionList are parallel arrays. A version that cannot
	 * be parsed counts as 0, and on equal versions the earliest entry wins. For example, versions
	 * "3", "x", "5" pick the "5" entry, and "x" is treated as 0.
	 */
	public static int arrayFindLatestBackup(String[] PackList, String[] VersionList, String cPack) {
		int brpIDX=0;
		int brpIDXFound=-1;
		int maxFoundVersion = Integer.MIN_VALUE;
		for (String up:PackList) {
			if (ZTSPacket.cmpString(up,cPack)) {
				int currVersion = 0;
				try {
					currVersion = Integer.valueOf(VersionList[brpIDX]);
				} catch (Exception e) {

				}

				// The brpIDXFound check makes sure the first match is always taken, even when its
				// version could not be parsed.
				if (currVersion>maxFoundVersion || brpIDXFound==-1) {
					maxFoundVersion=currVersion;
					brpIDXFound=brpIDX;
				}
			}
			brpIDX++;
		}
		return brpIDXFound;	
	}

	/**
	 * Returns the file name of the newest backup of cPack, or null if it has none. Every entry of
	 * that package is then nulled in all four parallel arrays, so a later call for the same
	 * package returns null.
	 */
	public static String arrayPopBackupNewestVersion(FileListBackup fily, String cPack) {
		String buff1=null;
		int brpIDX = arrayFindLatestBackup(fily.mAppPackList, fily.mVersionList, cPack);
		if (brpIDX!=-1) {		
			buff1=fily.mFileNameList[brpIDX];
		} else return buff1;
		// erase found from all
		fily.mAppPackList[brpIDX]=null;
		fily.mFileNameList[brpIDX]=null;
		fily.mVersionList[brpIDX]=null;
		fily.mVersionTextList[brpIDX]=null;

		// Older versions of the same package are cleared as well, not just the one that was
		// returned.
		brpIDX=0;
		for (String up:fily.mAppPackList) {
			if (ZTSPacket.cmpString(up,cPack)) {
				fily.mAppPackList[brpIDX]=null;
				fily.mFileNameList[brpIDX]=null;
				fily.mVersionList[brpIDX]=null;
				fily.mVersionTextList[brpIDX]=null;
			}
			brpIDX++;
		}
		return buff1;
	}
}
