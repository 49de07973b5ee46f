package com.utility.autoapporganizer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.library.zts.ZTSDialogType;
import com.library.zts.ZTSPack;
import com.library.zts.ZTSPacket;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class MainForm extends SherlockFragmentActivity implements IRefreshItems{

	public static SQLiteDatabase db;
	public static MainForm mf;
	//*** cached ids of the special categories
	public static String spec_fav_id;
	public static String spec_hidden_id;

	public enum ShowMode{
		Installed, Uninstalled, InstalledOrBackedUp, All, OnlyBackup
	}
	public enum ShowModeSD{
		OnSD, ToSD, NonSD, All, OutSD
	}
	public enum ThreadMode{
		modeNone, modeUploading, modeAppSyncing, modeAppSyncingLight, modeAppSyncingReload
	}

	public static class ShowSetup{
		public ShowMode showMode = MainForm.DEFAULT_SHOW_MODE;
		public boolean showSystem = true;
		public ShowModeSD showModeSD = MainForm.DEFAULT_SHOW_MODE_SD;

		/**
		 * All fields are enums or a boolean, so this field copy is independent of the original.
		 */
		public ShowSetup giveACopy(){
			ShowSetup o = new ShowSetup();
			o.showMode = showMode;
			o.showSystem = showSystem;
			o.showModeSD = showModeSD;
			return o;
		}

		@Override
		public boolean equals(Object o){
			if (o != null){
				ShowSetup oo = (ShowSetup) o;
				if (oo.showMode == showMode && oo.showSystem == showSystem && oo.showModeSD == showModeSD){
					return true;
				}
			}
			return false;
		}
	}

//*** vars for updating app cat from NET
	public static class CatOffers{
		public String[] appPack;
		public CharSequence[] listAppearance;
		public String[] listSpec;
		public String[] appName;
	}	
//*** -> SECOND PART update app cat from NET 
	
	static private String[] getAppCatFromNetAsync(Context context, CatOffers arr){
		String iSpec;
		int cntSpecs = 0;
		String iPack;
		int i = 0;
		String labelText = "";
		String packText = "";
		String fullStr = "";
		int cntBorder = 0;
		int posApp = -1;
		String[] sLabels;
		String[] sPack;
		String[] arrAppPackOnly = new String[arr.appPack.length];
		
		// The lock is held for the whole HTTP request and the parsing, so every other caller of
		// dbGetDBLocker waits until the reply has been read or has failed.
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			ZTSPacket.debugger("getAppCatFromNet START");
			CategoryList c = dbGetCategories(context, "", false, false, null, null, false, false, false, false, false);
			cntSpecs = 0;
			for(String s: c.listSpecs){
				iSpec = s;
				// System categories and empty specs are left out; the rest form a quoted list,
				// e.g. specs A and B give "'A','B'".
				if (isSpecSystemCategory(iSpec) == false){
					if (ZTSPacket.cmpString(iSpec, "") == false){
						if (cntSpecs == 0){
							labelText = labelText+"'"+iSpec+"'";
						}
						else{
							labelText = labelText+",'"+iSpec+"'";
						}
						cntSpecs++;
					}
				}
			}
			for(String s: arr.appPack){
				iPack = getPackName(s);
				arrAppPackOnly[i] = iPack;
				if (ZTSPacket.cmpString(packText, "")){
					packText = packText+"'"+iPack+"'";
				}
				else{
					packText = packText+",'"+iPack+"'";
				}
				ZTSPacket.log("net_get_askfor", iPack);
				i++;		
			}
			ZTSPacket.debugger("getAppCatFromNet labels:"+labelText);
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://www.catservice.example/autoapporganizer/get_app_cat.php");
			try {
				String phoneID;
				try{
					// Without the phone permission getDeviceId throws SecurityException, and the
					// fixed id "devicefail" is sent instead.
					phoneID = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				}
				catch (SecurityException se){
					phoneID = "devicefail";
				}
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
	            nameValuePairs.add(new BasicNameValuePair("d", phoneID));
	            nameValuePairs.add(new BasicNameValuePair("l", labelText));
	            nameValuePairs.add(new BasicNameValuePair("p", packText));
	            ZTSPacket.debugger("iDB get"+"pack:"+packText);
	        	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        	ZTSPacket.debugger("updateAppCatFromNet","before http post execute");
	            HttpResponse response = httpclient.execute(httppost);
	            ZTSPacket.debugger("updateAppCatFromNet","after http post execute");
// **** read response
	            byte[] b = new byte[1024];
	            InputStream is = response.getEntity().getContent();
	            int len;
	            while((len = is.read(b)) >0){
	                fullStr = fullStr + new String(b, 0, len);
	            }
	            ZTSPacket.log("net_get", fullStr);
	            ZTSPacket.debugger("iDB get"+"pack, result:"+fullStr);
			} catch (ClientProtocolException e) {
				ZTSPacket.debugger("internetGetException 1", e.getMessage() + " trace: " + Log.getStackTraceString(e));
			} catch (IOException e) {
				ZTSPacket.debugger("internetGetException 2", e.getMessage() + " trace: " + Log.getStackTraceString(e));
			}
			// If the request threw, fullStr holds only what was read before the failure (often
			// nothing), so no spec is filled and arr.listSpec keeps its values.
			sLabels = TextUtils.split(fullStr, "\n");
			cntBorder = 0;
			ZTSPacket.debugger("updateAppCatFromNet","before process");
			for (String s: sLabels){
				// Data lines have the form package##spec; lines that do not split into exactly two
				// parts are logged and skipped.
				if (ZTSPacket.cmpString(s, ":AAO_RESP:") == false){
					ZTSPacket.debugger("data:", s);
					sPack = TextUtils.split(s, "##");
					if (sPack != null && sPack.length == 2){
						// arrayFind returns the first matching index, so when several entries
						// share a package name only the first gets the reply; the second part
						// copies it to the later ones.
						posApp = ZTSPacket.arrayFind(arrAppPackOnly, sPack[0]);
					}				
					if (posApp != -1 && sPack != null && sPack.length == 2 && sPack[1] != null){
						arr.listSpec[posApp] = sPack[1];
					}
					else if (sPack != null && sPack.length == 2 && sPack[1] != null){
						ZTSPacket.debugger("getAppCatFromNet:package notfound:"+sPack[0]);
					}
					else{
						ZTSPacket.debugger("getAppCatFromNet:inconsistent reply:"+s);
					}
				}		
				else{
					cntBorder++;
					ZTSPacket.debugger("border:", "c:"+cntBorder);
				}
				// Reading stops at the second ":AAO_RESP:" line, so anything after the closing
				// border is ignored; lines before the first border are still parsed as data.
				if (cntBorder == 2) break;
			}
			ZTSPacket.debugger("updateAppCatFromNet","end process");
		}
		// The returned array is parallel to arr.appPack and holds only the getPackName part of
		// each entry.
		return arrAppPackOnly;
	}

//*** GETTING APP CAT PUBLIC DATABASE SECOND PART
	private static void getAppCatFromNetGetFromPublic(Context context, CatOffers arr, boolean notifyProgressThread, String[] arrAppPackOnly){
		String appID;
		int i = 0;
		AppListAction.RowData rd;
		int max = arr.appPack.length;
		
		for(String s: arr.appPack){
			if (notifyProgressThread == true){
				if (ZTSPacket.cmpString(arr.appName[i], "") == true){
					appID = dbFindAppByPackage(context, s);
					rd = dbGetAppDetails(context, appID);
					arr.appName[i] = rd.getRowData(1);
				}
				ZTSPacket.ZTSProgressThread.sendMessageToThread(max, i, false, "Net search\n"+arr.appName[i], "");
			}
			if (ZTSPacket.cmpString(arr.listSpec[i], "") == true || ZTSPacket.cmpString(arr.listSpec[i], "NDF") == true){
				// Because arrayFind gives the first index, a result below i means an earlier entry
				// with the same package name; its spec is copied instead of asking again.
				int otherPackBrother = ZTSPacket.arrayFind(arrAppPackOnly, MainForm.getPackName(s));
				if (otherPackBrother < i && otherPackBrother != -1){
					arr.listSpec[i] = arr.listSpec[otherPackBrother]; 
				}
				else{
						ZTSPacket.debugger("getAppCatFromNet","getting... pack:"+s);
					//*** no spec out
						if (ZTSPacket.cmpString(arr.listSpec[i], "") == true){
							// An empty spec with no earlier sibling becomes null, while "NDF" is
							// kept as it is.
							arr.listSpec[i] = null;
						}
				}
			}
			i++;
		}
	}
	
	/**
	 * arr.listSpec and arr.appName must be at least as long as arr.appPack, since all three are
	 * read with the same index.
	 */
	public static int updateAppCatFromNet(final Context context, final IRefreshItems refreshActivity, final CatOffers arr, boolean notifyProgressThread){
		int specIdx = 0;
		int succ = 0;
		
		if (notifyProgressThread == false){
			getAppCatFromNet(context, arr, false);
			specIdx = 0; succ = 0;
			for (String iPack: arr.appPack){
				if (dbAddCategory(context, arr.listSpec[specIdx], iPack)){
					succ++;
				}
				specIdx++;
			}
			dbRefreshCatCounters(context);
			dbSetDBDirty(context);
			forceRefreshList(true);
		}
			//*** create progress
		else{
	    	ZTSPacket.progressInit((Activity) context, new ZTSPacket.OnThreadHandleMessageListener(){
				public void onThreadHandleMessage(int max, int prog, boolean isEnd, String text1, String text2) {
					if (isEnd){
						ZTSPacket.d = new ZTSPacket.DialogParams();
						ZTSPacket.d.dialogTitleZTS = context.getString(R.string.Information);
						ZTSPacket.d.dialogTextZTS = context.getString(R.string.From_the_given__apps_are_categorized).replace(ZTSPacket.repStr("1"), String.valueOf(max)).replace(ZTSPacket.repStr("2"), String.valueOf(text2));
						ZTSPacket.safeDialog((Activity) context, 20000);

						dbRefreshCatCounters(mf);
						dbSetDBDirty(context);
						forceRefreshList(true);
						if (refreshActivity != null){
							refreshActivity.refresh();
						}
					}					
				}
			}, new ZTSPacket.OnThreadRunListener(){
				public void onThreadRun() {
						int idx = 0;
						int max = arr.appPack.length;
						int succ = 0;
						// The progress message carries the running success count in text2, and the
						// final message's text2 fills the second placeholder of the finish dialog.
						ZTSPacket.ZTSProgressThread.sendMessageToThread(max, 0, false, "Bulk collect\nfrom internetDB...", String.valueOf(succ));							
						ZTSPacket.log("updateAppCatFromNet","before get app cat");	
						getAppCatFromNet(context, arr, true);							
						ZTSPacket.log("updateAppCatFromNet","after get app cat");	
						AppListAction.RowData rd;
						String appID;
						for (String iPack: arr.appPack){
							if (ZTSPacket.cmpString(arr.appName[idx], "") == true){
								appID = dbFindAppByPackage(context, iPack);
								rd = dbGetAppDetails(context, appID);
								arr.appName[idx] = rd.getRowData(1);								
							}
							ZTSPacket.ZTSProgressThread.sendMessageToThread(max, idx, false, "Categorizing \n"+arr.appName[idx], String.valueOf(succ));							
							if (dbAddCategory(context, arr.listSpec[idx], iPack)){
								succ++;
							}
							idx++;
						}
						ZTSPacket.ZTSProgressThread.sendMessageToThread(max, idx, true, "Finished", String.valueOf(succ));							
				}
			});
		}
		// In progress mode the work runs on the progress thread with its own counter, so this
		// returns 0 and the count only reaches the finish dialog as text2.
		return succ;
	}
		
	public static void runAppRecategorize(final Activity activity, final IRefreshItems refreshActivity, boolean needQuestion){
    	CatOffers aa;
    	// The confirmation's accept handler calls this method again with needQuestion false, which
    	// does the actual run.
    	if (needQuestion){
            ZTSPacket.d = new ZTSPacket.DialogParams();
            ZTSPacket.d.dialogTitleZTS = activity.getString(R.string.Confirmation);
            ZTSPacket.d.dialogTextZTS = activity.getString(R.string.Do_you_want__categorize_all);
            ZTSPacket.d.dialogOnAcceptClick = new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					runAppRecategorize(activity, refreshActivity, false);
		        }
            };
            ZTSPacket.safeDialog(activity, 20001);
    	}
    	else{ 

 	    	aa = new CatOffers();
	    	ShowSetup useShowSetup = new ShowSetup();
			// Only non-system apps that are installed or backed up are sent, whatever their SD
			// state.
			useShowSetup.showMode = ShowMode.InstalledOrBackedUp;
			useShowSetup.showSystem = false;
			useShowSetup.showModeSD = ShowModeSD.All;
	    	aa.appPack = dbGetCatContentsPacks(activity, "ALL", "", null, 0, useShowSetup);
	    	aa.listSpec = new String[aa.appPack.length];
	    	aa.appName = new String[aa.appPack.length];
	    	updateAppCatFromNet(activity, refreshActivity, aa, true);
    	}
	}

	public static void runAppReload(final Activity activity, final IRefreshItems refreshActivity){
        ZTSPacket.d = new ZTSPacket.DialogParams();
        ZTSPacket.d.dialogTitleZTS = activity.getString(R.string.Confirmation);
        ZTSPacket.d.dialogTextZTS = activity.getString(R.string.Are_you_sure__refresh_app_data);
        ZTSPacket.d.dialogOnAcceptClick = new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				// The reload thread starts only when SetMode accepts modeAppSyncingReload.
				if (SetMode(ThreadMode.modeAppSyncingReload) == true){
					refreshThreadStarter(activity, refreshActivity);
				}
	        }
        };
        ZTSPacket.safeDialog(activity, 20001);
	}
	
	enum EQuickRefreshThreadStarterModes{
		Backup, Install
	}
	public static void runAppQuickReload(final Activity activity, final EQuickRefreshThreadStarterModes quickMode){
        ZTSPacket.ztsDialog(activity, ZTSDialogType.Question, R.string.Confirmation, (quickMode == EQuickRefreshThreadStarterModes.Install) ? R.string.Quick_Refresh_Q_installs : R.string.Quick_Refresh_Q_backups, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				quickRefreshThreadStarter(activity, quickMode);
	        }
        },null, null, false);
	}
	
	public static boolean runAppBackup(Context context, String appPack){
		String currentFileName;
		String offerFileName;
		String backupDir;
		AppDetails ad;
		File fTo;
		File f;
		boolean backedUp = false;
//*** get app id
		String appID = dbFindAppByPackage(context, appPack);
		// An empty id means the package is not in the database, so false is returned.
		if (ZTSPacket.cmpString(appID, "")){
			return backedUp;
		}
		else{
			dbRefreshAppFromPackageManager(context, appID, appPack);
			ad = dbGetAppDetail(context, appID);
			currentFileName = ad.bFile;
			if (ad.isKindApp() == false){
				return backedUp;
			}
			else{
				offerFileName = fileGetAppFileName(appPack, ad.name, ad.ver_text);
				backupDir = fileGetAppFilesDir(context);
		   		// An existing backup file is renamed to the name built from the current name and
		   		// version only when it is the same version or the app is no longer installed, and
		   		// never over an existing file.
		   		if (ZTSPacket.isStrEmpty(ad.bFile) == false && ZTSPacket.cmpString(ad.bFile, "-") == false && (ad.bVer == ad.ver || ad.isInstalled() == false) && ZTSPacket.cmpString(currentFileName, offerFileName) == false){
		   			f = new File(backupDir, currentFileName);
		   			if (f.exists()){
		   				fTo = new File(backupDir, offerFileName);
		   				if (fTo.exists() == false){
		   					f.renameTo(fTo);
		   				}
		   			}
		   		}
//*** if installed -> backup it
				String appBackupLocationFile = null;
				if (ad.isInstalled()){
					appBackupLocationFile = ZTSPack.backupApplication(context, getPackName(appPack), backupDir, new String[] {offerFileName});
				}
				// The backup info for every record of this package is written when the app is not
				// installed or backupApplication returned null; otherwise false is returned.
				if (ad.isInstalled() == false || appBackupLocationFile == null){
					String[] appIDs = dbFindAppsByPackageName(appPack, context, appID);
					if (appIDs != null){
						for (String eAppID: appIDs){
							dbUpdateAppBackupInfo(context, eAppID, ad.ver, ad.ver_text, offerFileName);
							if (ad.isInstalled()){
								// Installed apps whose backup info was written are marked with
								// active state "O".
								dbUpdateAppActive(context, eAppID, "O");
							}
						}
					}
					backedUp = true;
				}
			}
		}
		return backedUp;
	}

	public static String dbFindCategoryByName(Context context, String name){
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			String result = "";
			// With several rows of the same name the last cat_id wins; "" means none was found.
			Cursor cursor = ZTSPacket.dbQuery(db, "select cat_id from ca_cat where cat_name = ?", new String[] {name});
			if (cursor.moveToFirst()){
				do{
					result = cursor.getString(0);
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			return result;
		}
	}

	public static String dbFindCategoryBySpec(Context context, String spec){
		String result;
		if (ZTSPacket.cmpString(spec, "")){
			result = "";
		}
		else if (ZTSPacket.cmpString(spec, "FAVORITE") && spec_fav_id != null){
			result = spec_fav_id;
		}
		else if (ZTSPacket.cmpString(spec, "HIDDEN") && spec_hidden_id != null){
			result = spec_hidden_id;
		}
		else{
			synchronized (dbGetDBLocker()) {
				db = dbGetDB(context);
				result = "";
				Cursor cursor = ZTSPacket.dbQuery(db, "select cat_id from ca_cat where cat_spec = ?", new String[] {spec});
				if (cursor.moveToFirst()){
					do{
						result = cursor.getString(0);
					} while (cursor.moveToNext());
				}
				if (cursor != null && !cursor.isClosed()){
					cursor.close();
				}
				if (ZTSPacket.cmpString(spec, "FAVORITE")){
					spec_fav_id = result;
				}
				if (ZTSPacket.cmpString(spec, "HIDDEN")){
					spec_hidden_id = result;
				}
			}
		}
		return result;
	}

	public static void dbDeleteCategoryByName(Context context, String name){
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			// This nested call takes the same locker again, which Java monitors allow for the
			// thread that already holds it.
			String id = dbFindCategoryByName(context, name);
			if (id != null && !id.equals("")){
				//*** detach child categories first
				SQLiteStatement updateStmt = db.compileStatement("update ca_cat set cat_anc_cat_id = ? where cat_anc_cat_id = ?");
				updateStmt.bindNull(1);
				updateStmt.bindString(2, id);
				ZTSPacket.dbExecute(db, updateStmt);
				updateStmt.close();
				ZTSPacket.dbDelete(db, "ap_app_cat_rel", "apc_cat_id=?", new String[] {id});
				ZTSPacket.dbDelete(db, "ca_cat", "cat_id=?", new String[] {id});
				dbDeleteImage(context, 1, id);
				Db.dbRefreshCatChildCountAll(context);
				dbSetDBDirty(context);
			}
		}
	}

	public static boolean dbInsertCategory(Context context, String ancCatID, String name, String spec, boolean enableNameOverrideOnSpec){
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			String id;
			// Without a spec the category is matched by name only; with a spec it is matched by
			// spec first and then by the resolved name, so two names cannot end up under the same
			// spec.
			if (ZTSPacket.cmpString(spec, "")){
				id = dbFindCategoryByName(context, name);
			}
			else{
				id = dbFindCategoryBySpec(context, spec);
				// The name is replaced by the spec's offer text unless the override is enabled and
				// a non-empty name was given.
				if (!enableNameOverrideOnSpec || ZTSPacket.cmpString(name, "")){
					name = dbGetCatOfferText(context, spec);
				}
				if (ZTSPacket.cmpString(id, "")){
					id = dbFindCategoryByName(context, name);
				}
			}
			boolean result;
			if (id != null && !id.equals("")){
				result = false;
			}
			else{
				SQLiteStatement insertStmt = db.compileStatement("insert into ca_cat(cat_name, cat_spec, cat_anc_cat_id) values (?, ?, ?)");
				insertStmt.bindString(1, name);
				insertStmt.bindString(2, spec);
				if (ZTSPacket.cmpString(ancCatID, "")){
					insertStmt.bindNull(3);
				}
				else{
					insertStmt.bindString(3, ancCatID);
				}
				ZTSPacket.log("AAO-dbInsertCategory", "anc binding:"+ancCatID+" name:"+name+" spec:"+spec);
				ZTSPacket.dbInsert(db, insertStmt);
				if (insertStmt != null){
					insertStmt.close();
				}
				result = true;
			}
			// The default image for a spec category is saved even when the category already
			// existed and nothing was inserted.
			if (!ZTSPacket.cmpString(spec, "")){
				if (saveSpecCategoryDefaultImage(context, spec)){
					ZTSPacket.log("AAO-dbInsertCategory", "SPEC category image saved");
				}
				else{
					ZTSPacket.log("AAO-dbInsertCategory", "SPEC category image save unsuccessful");
				}
			}
			return result;
		}
	}

	public static String dbRenameCategoryByName(Context context, String fromName, String toName, String toSpec, boolean enableNameOverrideOnSpec){
		String fromID = dbFindCategoryByName(context, fromName);
		return dbRenameCategoryById(context, fromID, toName, toSpec, enableNameOverrideOnSpec);
	}

	public static String dbRenameCategoryById(Context context, String fromID, String toName, String toSpec, boolean enableNameOverrideOnSpec){
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			if (!ZTSPacket.isStrEmpty(toSpec) && (!enableNameOverrideOnSpec || ZTSPacket.cmpString(toName, ""))){
				toName = dbGetCatOfferText(context, toSpec);
			}
			String toID = dbFindCategoryByName(context, toName);
			//*** rename only if the target name is free or already belongs to this category
			if (fromID != null && !fromID.equals("") && (toID == null || toID.equals("") || ZTSPacket.cmpString(toID, fromID))){
				SQLiteStatement updateStmt = db.compileStatement("update ca_cat set cat_name = ?, cat_spec = ? where cat_id = ?");
				updateStmt.bindString(1, toName);
				updateStmt.bindString(2, toSpec);
				updateStmt.bindString(3, fromID);
				ZTSPacket.dbExecute(db, updateStmt);
				dbSetDBDirty(context);
				updateStmt.close();
			}
			else{
				fromID = null;
			}
			// The category texts of the apps are refreshed for toName even when the rename was
			// refused.
			dbRefreshAppCategoryTextsInCat(context, toName);
			return fromID;
		}
	}
}
