package com.utility.autoapporganizer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.drawable.Drawable;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.library.zts.ZTSPack;
import com.library.zts.ZTSPacket;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainForm extends SherlockFragmentActivity implements IRefreshItems {

	public static SQLiteDatabase db;
	
	/**
	 * Parallel arrays: index i of IDArr, NameArr and SpecArr describes the same category.
	 */
	private static class CategsOfAnApp {
		String[] IDArr;
        String[] NameArr;
        String[] SpecArr;
	}

	public static class AppDataNeed {
		public EAppDataNeedFieldSet needFieldSet = null;
		public AppDataNeed(EAppDataNeedFieldSet needFieldSet) {
			this.needFieldSet = needFieldSet;
		};
	};

	public enum EAppDataNeedFieldSet {
		Full,
		AppList,
		FolderAppList,
		OnlyID,
		OnlyPackAndID,
	};

	enum AppKowledge {
		SURE_INSTALLED,
		SURE_IN_DB,
		SURE_NOTHING
	}

	enum CategRequestDataType {
		IDAll,
		NameNoSpec,
		Spec
	}

	enum CategType {
		Add,
		Replace,
		None,
        CategOnlyOnInsert,
	}

	enum ForceStatus {
		ForceInstalled,
		ForceUninstalled,
		ForceNone
	}



	public static String dbSaveAppAndCategories(Context context,
											   CategoryList cats,
											   CategType categType,
											   String appName,
											   String appPack,
											   String appCreaTS,
											   String appUseTS,
											   String appSize,
											   String appVer,
											   String appVerText,
											   ForceStatus forceStatus
											   )
	{
		// This overload stores "-" for the three backup fields (version, version text, file),
		// meaning no backup is known.
		return dbSaveAppAndCategories(context,
				 cats,
				 categType,
				 appName,
				 appPack,
				 appCreaTS,
				 appUseTS,
				 appSize,
				 appVer,
				 appVerText,
				 "-",
				 "-",
				 "-",
				 forceStatus
				 );	
	}
	
	public static String dbSaveAppAndCategories(Context context,
											   CategoryList cats,
											   CategType categType,
											   String appName,
											   String appPack,
											   String appCreaTS,
											   String appUseTS,
											   String appSize,
											   String appVer,
											   String appVerText,
											   String appBVer,
											   String appBVerText,
											   String appBFile,
											   ForceStatus forceStatus
											   )
	{
		SQLiteStatement insertStmt;
		
		String appID = "";
		boolean isNewlyCreated=false;
		
		// The whole save runs under the shared DB lock, so the lookup, insert and re-lookup of the
		// app ID cannot interleave with another writer.
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			
			// Empty fields are defaulted before the name/pack check: timestamps become the current
			// sysdate and size and version fields become the "-" placeholder.
			if (ZTSPacket.cmpString(appCreaTS, ""))
				appCreaTS=ZTSPacket.dbGetSysdate();

			if (ZTSPacket.cmpString(appUseTS, ""))
				appUseTS=ZTSPacket.dbGetSysdate();

			if (ZTSPacket.cmpString(appSize, ""))
				appSize="-";

			if (ZTSPacket.cmpString(appVer, ""))
				appVer="-";

			if (ZTSPacket.cmpString(appVerText, ""))
				appVerText="-";
			
			
			// A name and a package are both required. An empty result tells callers that nothing
			// was saved.
			if(appName==null || appName.equals("") || appPack==null || appPack.equals("")) {
				return "";
			} else {
				ZTSPacket.log("dbSaveAppAndCategories", "pack saving:" + appPack);
				
				appID = dbFindAppByPackage(context, appPack);
				
				ZTSPacket.log("dbSaveAppAndCategories", "app found?:" + appID);

				if(appID==null || appID.equals("")) {
					insertStmt = db.compileStatement("insert into ap_app(app_name, app_pack, app_crea_ts, app_use_ts, app_active, " +
												"app_size, app_ver, app_ver_text, app_b_ver, app_b_ver_text, app_b_file) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
					insertStmt.bindString(1, appName);
					insertStmt.bindString(2, appPack);
					insertStmt.bindString(3, appCreaTS);
					insertStmt.bindString(4, appUseTS);
					insertStmt.bindString(5, "Y");
					insertStmt.bindString(6, appSize);
					insertStmt.bindString(7, appVer);
					insertStmt.bindString(8, appVerText);
					insertStmt.bindString(9, appBVer);
					insertStmt.bindString(10, appBVerText);
					insertStmt.bindString(11, appBFile);
					
					ZTSPacket.dbInsert(db, insertStmt);
					
					//get inserted appid
					appID=dbFindAppByPackage(context, appPack);
					
					if(insertStmt!=null)
					    insertStmt.close();

					if (appID==null || appID.equals("")) {	
						return "";
					} else {
						isNewlyCreated=true;
					}
				} else {
					//app is already in the database
					if(forceStatus==ForceStatus.ForceInstalled) {
						// Only ForceInstalled overwrites name, timestamps, size and version of an
						// existing app. Other statuses leave those columns as stored.
						dbUpdateAppInfo(context, appID, appName, appCreaTS, appSize, appVer, appVerText);
					}

                    // For an existing app, a non-null category list replaces the current set, for
                    // every type except CategOnlyOnInsert. Each old relation first lowers its
                    // category's count by one, and then all of the app's relations are deleted.
                    // The new ones are inserted below.
                    if (cats != null && categType != CategType.CategOnlyOnInsert) {
					    String[] sList=dbGetAppUsedCategories(context, appID, CategRequestDataType.IDAll).IDArr;
					
					    for (String sElement : sList) {
                            if (!ZTSPacket.cmpString(sElement, ""))
                                dbAlterCatCount(context, sElement, "", -1);
					    }
					
					    ZTSPacket.dbDelete(db, "ap_app_cat_rel", " apc_app_id = ?", new String[]{appID});
                    }

					dbUpdateAppActiveRelative(context, appID, forceStatus);
				}
				
				if (isNewlyCreated) {
					// Only a newly created app that is a system package gets the SYSTEM category.
					// Existing apps keep whatever categories they already have.
					if (ZTSPack.isSystemPack(appPack))
						dbAddCategory(context, "SYSTEM", appPack);
				}

                // With CategOnlyOnInsert, an app that already existed keeps its categories
                // untouched, because the list is dropped here.
                if (categType == CategType.CategOnlyOnInsert) {
                    //categories are only applied when the app is newly created
                    if (!isNewlyCreated) {
                        cats = null;
                    }
                }

				if (cats != null) {
					insertStmt = db.compileStatement("insert into ap_app_cat_rel(apc_app_id, apc_cat_id) values (?, ?)");
					
					String catID, strName, strSpec;
					
					for (int i=0; i < cats.listCount; i++) {
						strName = String.valueOf(cats.listNames[i]);
						
						//not having category name means, this category comes with a specname.
						//find the category by its spec then.
						
						if (ZTSPacket.cmpString(strName, "")) {
							strSpec = ZTSPack.arrayGetItem(cats.listSpecs, i);

							catID = dbFindCategoryBySpec(context, strSpec);
						} else {
							catID = dbFindCategoryByName(context, strName);
						}

						// Categories that cannot be resolved to an ID are skipped without error,
						// so the saved set may be smaller than the list.
						if(catID!=null && !catID.equals("")) {
                            insertStmt.bindString(1, appID);
                            insertStmt.bindString(2, catID);

                            ZTSPacket.dbInsert(db, insertStmt);
						}
					}
					
					if(insertStmt!=null)
                        insertStmt.close();
				}
				
				// Category texts are rebuilt on every successful save, even when no relation
				// changed.
				dbRefreshAppCategoryTexts(context, appID, "", "");
				
				dbSetDBDirty(context);
				
				return appID;
			}
		}
	}

	public static String dbAddRemoveCategory(Context context, String catID, String appID, boolean needRefresh, boolean needAdd) {
		SQLiteStatement insertStmt;
		String refreshedApps = null;
		
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			
			ZTSPacket.log("dbAddCategory DOOO:", "whaT:" + catID + " appid:" + appID);

			// The pair is always deleted first, so adding never creates a duplicate row. With
			// needAdd false, the call is a pure removal.
			ZTSPacket.dbDelete(db, "ap_app_cat_rel", " apc_app_id = ? and apc_cat_id = ?", new String[]{appID, catID});
				
			if(needAdd) {
				insertStmt = db.compileStatement("insert into ap_app_cat_rel(apc_app_id, apc_cat_id) values (?, ?)");
				insertStmt.bindString(1, appID);
				insertStmt.bindString(2, catID);
				
				ZTSPacket.dbInsert(db, insertStmt);
				
				if(insertStmt!=null)
				    insertStmt.close();
			}

			if (needRefresh) {
				refreshedApps = dbRefreshAppCategoryTexts(context, appID, "", "");
			}
			
			return refreshedApps;
		}
	}

	public static void dbAddCategory(Context context, String catID, String appID, boolean needRefresh) {
		dbAddRemoveCategory(context, catID, appID, needRefresh, true);
	}
	
	public static boolean dbAddCategory(Context context, String catSpec, String appPack) {
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			
			ZTSPacket.log("dbAddCategory:", "whaT:" + catSpec + " pack:" + appPack);
			
			// Returns false without writing if either input is empty, or if the package or spec
			// does not resolve to a stored app or category.
			if(ZTSPacket.cmpString(appPack, "") || ZTSPacket.cmpString(catSpec, ""))
				return false;
			
			String appID = dbFindAppByPackage(context, appPack);
			String catID = dbFindCategoryBySpec(context, catSpec);
			
			if(ZTSPacket.cmpString(appID, "") || ZTSPacket.cmpString(catID, ""))
				return false;
			
			dbAddCategory(context, catID, appID, true);
			
			return true;
		}
	}

	private static CategsOfAnApp dbGetAppUsedCategories(Context context, String appID, CategRequestDataType needType) {
        CategsOfAnApp result = new CategsOfAnApp();

        synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);

			String sQry = "select cat_spec, cat_name, cat_id "+
					"from ap_app_cat_rel, ca_cat " +
					"where " +
					"cat_id = apc_cat_id and " +
					"apc_app_id = ?";
			
			Cursor cur = null;
			
			cur = ZTSPacket.dbQuery(db, sQry, new String[]{appID});


            // All three arrays are sized from the row count and filled whatever needType is. An
            // app with no categories yields arrays of length 0, not null.
            result.NameArr = new String[cur.getCount()];
            result.SpecArr = new String[cur.getCount()];
            result.IDArr = new String[cur.getCount()];
			
			int counter=0;

            if (cur.moveToFirst()) {
				do {
                    String catSpec = cur.getString(0);
                    String catName = cur.getString(1);
                    String catID = cur.getString(2);

                    result.SpecArr[counter] = catSpec;
                    result.NameArr[counter] = catName;
                    result.IDArr[counter] = catID;


                    // In NameNoSpec mode, names of the NEWBIES, KEEP_ME, HIDDEN and FAVORITE
                    // categories are blanked. Callers then see only user-visible categories.
                    if (needType == CategRequestDataType.NameNoSpec) {
                        //if app is belongs to these categories, hide the name
                        if (ZTSPacket.cmpString(catSpec, "NEWBIES") || ZTSPacket.cmpString(catSpec, "KEEP_ME") || ZTSPacket.cmpString(catSpec, "HIDDEN")  || ZTSPacket.cmpString(catSpec, "FAVORITE")) {
                            result.NameArr[counter] = "";
							ZTSPacket.log("dbGetAppUsedCategories", "Not Found: appid:" + appID + " cat:" + catName + " spec:" + catSpec);
						} else {
                            result.NameArr[counter] = catName;
							ZTSPacket.log("dbGetAppUsedCategories", "Found: appid:" + appID + " cat:" + catName);
						}
					}
					
					counter++;
					
				} while (cur.moveToNext());
			}

			if (cur != null && !cur.isClosed())
				cur.close();

            return result;
		}
	}

	
	private static boolean dbGetIsDatabaseEmpty(Context context) {
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);

			String sAppID;
			boolean result = true;

			// An aggregate query always returns exactly one row. On an empty table, min(app_id) is
			// NULL, so the result stays true.
			String sQry = "select min(app_id) from ap_app ";
			
			Cursor cur = ZTSPacket.dbQuery(db, sQry, null);	

			if (cur.moveToFirst()) {
				do {
					sAppID = cur.getString(0); 

					if (!ZTSPacket.cmpString(sAppID, "")) {
						result = false;
					}
				} while (cur.moveToNext());

				if (cur != null && !cur.isClosed())
					cur.close();
			}

			return result;
		}
	}

	/**
	 * True only if the app has at least one category other than the four hidden special specs.
	 */
	public static boolean dbGetIsAppCategorized(Context context, String appID) {
		boolean result = false;

		String[] sList=dbGetAppUsedCategories(context, appID, CategRequestDataType.NameNoSpec).NameArr;

		for (String s : sList) {
			if(!ZTSPacket.cmpString(s, "")) {
				result = true;
				break;
			}
		}
		
		ZTSPacket.log("dbGetIsAppCategorized", "app_id:" + appID +
											  " result: " + result +
											  " slistcount:" + sList.length);
		
		return result;
	}

	public static boolean dbGetIsAppNewbie(Context context, String appID, String appPack) {
		boolean result = false;
		
		// If no ID is given, it is looked up by package. If that also fails, the result is false.
		if (ZTSPacket.cmpString(appID, "")) 
			appID = dbFindAppByPackage(context, appPack);
		
		if(ZTSPacket.cmpString(appID, ""))
			return result;

		String[] sList=dbGetAppUsedCategories(context, appID, CategRequestDataType.Spec).SpecArr;

		for (String s : sList) {
			if(ZTSPacket.cmpString(s, "NEWBIES")) {
				result = true;
				break;
			}
		}
		
		ZTSPacket.log("dbGetIsAppNewbie", "app_id:" + appID +
				                          " result: " + result +
				                          " slistcount:" + sList.length);
		
		return result;
	}

	

	/**
	 * Asks for all launcher activities on the device and keeps those of the given package. The
	 * result is never null, and it is empty if there is no match.
	 */
	public static List<ResolveInfo> getLaunchActivitiesOfPackage(PackageManager packageManager, String packageName) {
	    final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

	    ResolveInfo info;

	    List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
	    List<ResolveInfo> pinfo = new ArrayList<ResolveInfo>();

	    
	    if (apps != null) {
	        final int count = apps.size();

	        for (int i = 0; i < count; ++i) {
	        	info = apps.get(i); 
	        	
	            ActivityInfo activityInfo = info.activityInfo;
	            
	            if (packageName.equals(activityInfo.packageName)) {
	                pinfo.add(info);
	            }
	        }

	        return pinfo;
	    } else {
	    	return pinfo;
	    }
	}

	
	
	
	/**
	 * Returns null when the package lists no activities, when activityClassName is null, or when
	 * no activity name matches it.
	 */
	public static ActivityInfo getActivityOfPackage(PackageManager pm, PackageInfo p, String activityClassName) 
	{
		
		if(p.activities != null) {

			for(ActivityInfo a : p.activities) {
				if(a == null)
					continue;

				if(activityClassName == null) 
					continue;
				
				if (ZTSPacket.cmpString(a.name, activityClassName)) {
					return a;
				} 

			}

			ZTSPacket.log("getActivityOfPackage", "there are activities but not this!");
		} else {

			ZTSPacket.log("getActivityOfPackage", "no activity!");
		}

		return null;
	}
	
	/**
	 * A passed-in activity is used as is. Otherwise it is resolved by class name. The result is
	 * null if neither gives an activity.
	 */
	public static Drawable getActivityIcon(PackageManager pm, PackageInfo p, String activityClassName, ActivityInfo a) 
	{
		if(a==null)
			a = getActivityOfPackage(pm, p, activityClassName);
		
		if(a!=null) {
			return a.loadIcon(pm);
		} else {
			return null;
		}
	}

    /**
     * Returns the app name, null if the installed package cannot be read, or "-=!=-" when a
     * package-only entry is skipped.
     */
    public static String dbRefreshAppUltra(Context context, String appPack, AppKowledge know, String latestVersionBackupFile) {
        String latestVersionBackupFileFull;
        boolean isInDB=false;
        boolean isInstalled=false;
        boolean isBackuped=false;
        boolean isBackupOld = false;
        String appID="";
        File entry;
        AppListAction.RowData rd;
        byte[] byter;
        String appName = null;

        synchronized (dbGetDBLocker()) {
            db = dbGetDB(context);

            ZTSPacket.debugger("dbRefreshAppUltra", "starting:" + appPack);

            String appPackClass = getPackClass(appPack);

            appID = dbFindAppByPackage(context, appPack);
            if(!ZTSPacket.cmpString(appID, "")) {
                isInDB=true;
            } else {
                //if this is only a packname and there is an app with that packname, then this only pack should not be saved in this situation.
                if (isPackOnly(appPack)) {
                    // A package-only entry is not saved when rows with that package name already
                    // exist.
                    String[] arr = dbFindAppsByPackageName(context, getPackName(appPack), true);
                    if (arr != null) {
                        return "-=!=-";
                    }
                }
            }

            ZTSPacket.debugger("dbRefreshAppUltra", "appID:" + appID);

            // SURE_INSTALLED skips the installation check.
            if(know!=AppKowledge.SURE_INSTALLED) {
                if(ZTSPacket.isAppInstalled(context, getPackName(appPack)))
                    isInstalled=true;
            } else {
                isInstalled=true;
            }

            // With no backup file passed in, the file name stored for the app in the DB is used.
            if (isInDB && ZTSPacket.cmpString(latestVersionBackupFile, "")) {
                rd = dbGetAppDetails(context, appID);

                latestVersionBackupFile = rd.getRowData(14);
            }


            ZTSPacket.debugger("dbRefreshAppUltra", "isInstalled:" + isInstalled + " isInDB:" + isInDB);
            latestVersionBackupFileFull=null;
            if(!ZTSPacket.cmpString(latestVersionBackupFile, "")) {
                // The backup path is the app files directory followed directly by the stored file
                // name.
                latestVersionBackupFileFull = new StringBuilder(String.valueOf(fileGetAppFilesDir(context, true))).append(latestVersionBackupFile).toString();
                entry = new File(latestVersionBackupFileFull);

                if(entry.exists()) {
                    isBackuped=true;
                }
            }

            ZTSPacket.debugger("dbRefreshAppUltra", "isBackuped:" + isBackuped + " backupfile:" + latestVersionBackupFile);
            PackageInfo p=null;
            ActivityInfo a=null;

            PackageInfo pBackup=null;

            PackageManager pm = context.getPackageManager();

            if (isInstalled) {
                try {
                    p = pm.getPackageInfo(getPackName(appPack), PackageManager.GET_ACTIVITIES);

                    a = getActivityOfPackage(pm, p, appPackClass);
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            }

            if (isBackuped) {
                pBackup = pm.getPackageArchiveInfo(latestVersionBackupFileFull, PackageManager.GET_ACTIVITIES);

                // An archive read by getPackageArchiveInfo has no source path set. Setting both
                // paths lets icons and labels load from the archive file.
                pBackup.applicationInfo.sourceDir       = latestVersionBackupFileFull;
                pBackup.applicationInfo.publicSourceDir = latestVersionBackupFileFull;

                //if the app is not installed, the backup has to be used as the knowledge of activities. otherwise the installed one.
                if (p==null)
                    p = pBackup;

                // The activity is resolved again against p, which is the installed package when
                // there is one and the archive otherwise.
                a = getActivityOfPackage(pm, p, appPackClass);
            }


            if (isInstalled || isBackuped) {
                //doesn't matter whether it is inserted or updated


                rd = getInstalledAppDataClever(context, pm, p, a);
                appName = rd.getRowData(1);

                if(!isBackuped) {
                    if(!isInDB) {
                        ZTSPacket.debugger("dbRefreshAppUltra", " saving:" + appName + ":" + appPack);
                        appID = dbSaveAppAndCategories(context, null, CategType.None, appName, appPack, rd.getRowData(6), ZTSPacket.dbGetSysdate(), rd.getRowData(7), rd.getRowData(8), rd.getRowData(9), ForceStatus.ForceNone);
                    } else {
                        ZTSPacket.debugger("dbRefreshAppUltra", " saving2:" + appName + ":" + appID);
                        dbUpdateAppInfo(context, appID, appName, rd.getRowData(6), rd.getRowData(7), rd.getRowData(8), rd.getRowData(9));
                        // Without a backup, the backup fields of an existing row are reset to "-".
                        dbUpdateAppBackupInfo(context, appID, "-", "-", "-");
                    }
                } else {//installed or not, but backup exists
                    // Backup version fields come from the archive itself. Empty values become "-",
                    // like the other placeholders.
                    AppListAction.RowData rdBackup = getInstalledAppDataClever(context, pm, pBackup, a);
                    String backupVer = rdBackup.getRowData(8);
                    if(ZTSPacket.cmpString(backupVer, ""))backupVer="-";
                    String backupVerText = rdBackup.getRowData(9);
                    if(ZTSPacket.cmpString(backupVerText, ""))backupVerText="-";
                    if(!isInDB) {
                        ZTSPacket.debugger("dbRefreshAppUltra", " saving3:" + appName + ":" + appPack);
                        appID = dbSaveAppAndCategories(context, null, CategType.None, appName, appPack, rd.getRowData(6), ZTSPacket.dbGetSysdate(), rd.getRowData(7), rd.getRowData(8), rd.getRowData(9), backupVer, backupVerText, latestVersionBackupFile, ForceStatus.ForceNone);
                    }else {
                        ZTSPacket.debugger("dbRefreshAppUltra", " saving4:" + appName + ":" + appID);
                        dbUpdateAppInfo(context, appID, appName, rd.getRowData(6), rd.getRowData(7), rd.getRowData(8), rd.getRowData(9));
                        dbUpdateAppBackupInfo(context, appID, backupVer, backupVerText, latestVersionBackupFile);
                    }
                }

                byter=ZTSPacket.imgHandle.convertToByteArray(getActivityOrAppIcon(appPackClass, pm, p, a));

                if (byter != null) {
                    safeInsertOrUpdateAppImage(context, 2, appID, byter, appPack);
                }

                ZTSPacket.debugger("dbRefreshAppUltra", " after iconing");

                if(isInstalled){
                    ZTSPacket.debugger("dbRefreshAppUltra", "installed inserted as new:" + appPack);
                } else if(isBackuped){
                    ZTSPacket.debugger("dbRefreshAppUltra", "backuped inserted as new:" + appPack);
                }

            }

            // Status letters: Y means installed with no backup, O installed with a current backup,
            // E installed with an outdated backup, B backup only, N neither.
            if(!ZTSPacket.cmpString(appID, "")) {
                if(isInstalled && isBackuped && isBackupOld){
                    //installed, backup is outdated

                    dbUpdateAppActive(context, appID, "E");
                } else if(isInstalled && isBackuped && !isBackupOld){
                    //installed, backup is up to date

                    dbUpdateAppActive(context, appID, "O");
                } else if(isInstalled && !isBackuped){

                    dbUpdateAppActive(context, appID, "Y");
                } else if(!isInstalled && !isBackuped){

                    dbUpdateAppActive(context, appID, "N");
                } else if(!isInstalled && isBackuped){

                    dbUpdateAppActive(context, appID, "B");
                }
            }

            //update sdcard field of the app, if it is installed
            if(isInstalled) {
                // p is set here, because an installed package either gave its info or the method
                // already returned null.
                String newSDStatus = getAppSDStatusForDBUsage(context, getPackName(appPack), p.applicationInfo);
                dbUpdateAppSDStatus(context, appID, newSDStatus);
            }
            
            ZTSPacket.debugger("dbRefreshAppUltra", "end:" + appName);
            
            return appName;
        }
	}

	/**
	 * Updates every stored row found for this package, resolving each row's activity from its own
	 * stored pack. Returns false if the package info cannot be read.
	 */
	public static boolean dbRefreshAppFromPackageManager(Context context, String appID, String appPack) {
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			
			ZTSPacket.debugger("dbRefreshAppFromPackageManager", "starting:" + appID);
			
			PackageManager pm = context.getPackageManager();
			PackageInfo p;
			
			try {
				p = pm.getPackageInfo(getPackName(appPack), PackageManager.GET_ACTIVITIES);
			} catch (Exception e) {
				return false;
			}
			
			ActivityInfo a;
			AppListAction.RowData rd; String appName; AppListAction.RowData[] arr;

			arr = dbFindAppsByPackageNameDetails(context,
												 getPackClass(appPack),
												 false,
												 new AppDataNeed (EAppDataNeedFieldSet.OnlyPackAndID)
												 );
			
			if(arr != null) {
				for(AppListAction.RowData performEntry : arr) {

					String performPack = performEntry.getRowData(3);
					String performID = performEntry.getRowData(0);
					
					a = getActivityOfPackage(pm, p, getPackClass(performPack));

					rd = getInstalledAppDataClever(context, pm, p, a);
					appName = rd.getRowData(1);

					dbUpdateAppInfo(context, performID, appName, rd.getRowData(6), rd.getRowData(7), rd.getRowData(8), rd.getRowData(9));
				}
			}
			
			return true;
		}
	}

}
