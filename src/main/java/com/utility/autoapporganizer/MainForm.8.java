package com.utility.autoapporganizer;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.library.zts.ZTSPacket;

public class MainForm 
	extends SherlockFragmentActivity 
	implements IRefreshItems {
	
	//START DB AND AUX: 
	
	public static SQLiteDatabase db;

	//END DB AND AUX
	
	public static class AppDataNeed {
		/**
		 * Tells dbFillRowDataFromCursor which field set to fill.
		 */
		public EAppDataNeedFieldSet needFieldSet = null;
		
		public AppDataNeed(EAppDataNeedFieldSet needFieldSet) {
			this.needFieldSet = needFieldSet;
		}
	}
	
	/**
	 * The meanings are tested against app_active codes by dbTranslateAppStatus; a Group value
	 * matches several codes.
	 */
	enum AppStatusMeaning {
		GroupInstalled,
		GroupUninstalled,
		GroupBackupInstalled,
		InstalledNoBackup,
		InstalledBackupedOK,
		InstalledBackupedError,
		UninstalledBackuped,
		UninstalledNoBackup
	}
	
	enum CategType {
		Add,
		Replace,
		None,
		CategOnlyOnInsert
	}
	
	enum ForceStatus {
		ForceInstalled,
		ForceUninstalled,
		ForceNone
	}
	
	//START SHOW OPTION CONSTANTS
	
	public static enum ShowMode { 
		Installed,
		Uninstalled,
		InstalledOrBackedUp,
		All,
		OnlyBackup,
	}
	
	public static enum ShowModeSD {
		OnSD, 
		ToSD, 
		NonSD, 
		All,
		OutSD, //NONSD||TOSD
	}
	
	/**
	 * Shared filter state used by the overloads that take no explicit show options.
	 */
	public static ShowSetup showSetup = new ShowSetup();
	
	public static void dbUpdateCategoryById (Context context, //
						  String catID, String toAncCatID, String toSpec) {
		String ll = "dbUpdateCategoryById";
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			
			String sql = "update ca_cat " + 
							"set cat_anc_cat_id = ?, cat_spec = ? where cat_id = ?";
			SQLiteStatement updateStmt = db.compileStatement(sql);
			
			ZTSPacket.log(ll, "toAncCatID:" + toAncCatID);
			// An empty ancestor is stored as NULL, which makes the category top-level. The spec is
			// never stored as NULL; empty becomes "".
			if (ZTSPacket.cmpString(toAncCatID, "")) { updateStmt.bindNull(1); } else { updateStmt.bindString(1, toAncCatID); }
			updateStmt.bindString(2, ZTSPacket.cmpString(toSpec, "") ? "" : toSpec);
			updateStmt.bindString(3, catID);
			
			ZTSPacket.dbExecute(db, updateStmt);
			dbSetDBDirty(context);
			updateStmt.close();
		}
	}
	
	/**
	 * Converts old NULL specs to "" so they follow the rule kept by dbUpdateCategoryById.
	 */
	public static void TEMPORALdbUpdateCategorySpecNOTNULL (Context context) {
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			
			String sql = "update ca_cat " + 
							"set cat_spec = ? where cat_spec is null";
			SQLiteStatement updateStmt = db.compileStatement(sql);
			
			updateStmt.bindString(1, "");
			
			ZTSPacket.dbExecute(db, updateStmt);
			dbSetDBDirty(context);
			updateStmt.close();
		}
	}
	
	public static String dbFindAppByPackage (Context context, String appPack) {
	
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			String result = "";
			
			// An aggregate query always yields exactly one row, even when nothing matches. In that
			// case the column is SQL NULL rather than a missing row.
			Cursor apps = ZTSPacket.dbQuery(db, 
					"select min(app_id) from ap_app where app_pack = ?", new String [] { appPack });
			
			if (apps.moveToFirst()) {
				do {
					result = apps.getString(0); //app_id
				} while (apps.moveToNext());
			}
			if (apps != null && !apps.isClosed()) { apps.close(); }
			
			return result;
		}
	}
	
	public static void dbContentProviderCreateViews (Context context) {
	
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			
			// A drop error is only logged, for example when the views do not exist yet.
			try { 
				db.execSQL("drop view v_cp_categories");
				db.execSQL("drop view v_cp_categorization");
			} 
			catch (Exception e) { ZTSPacket.log("dbContentProviderCreateViews", 
					"E:" + e.getMessage() + " trace: " + Log.getStackTraceString(e)); }
			
			// Category images are im_images rows with type 1 keyed by cat_id. The outer join keeps
			// categories without an image, with img_blob set to NULL.
			db.execSQL("CREATE VIEW v_cp_categories AS " + 
					"select cat_id _id, cat_anc_cat_id, cat_name, img_blob img_blob " +         
					"  from ca_cat left outer join im_images " + 
					"       on ( img_ref_id = cat_id and img_type = 1)");
			
			// The view is fixed to installed apps (Y, O, E) when it is created; later showSetup
			// changes do not affect it.
			db.execSQL("CREATE VIEW v_cp_categorization AS "     + 
					"select apc_id _id, apc_cat_id cat_id, app_pack app_pack_and_class "  + 
					" from ap_app, ap_app_cat_rel where apc_app_id = app_id"     //
					+ MainForm.dbGetAppStatusWhere(ShowMode.Installed, "and")         //
					);
		}
	}
	
	public static Cursor dbContentProviderCategories (Context context) {
	
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			
			// The cursor is returned open and the caller must close it. The lock is released on
			// return.
			Cursor cats = ZTSPacket.dbQuery(db, 
					"select _id, cat_anc_cat_id, cat_name, img_blob " + 
					  "from v_cp_categories", 
										null);
			return cats;
		}
	}
	
	public static Cursor dbContentProviderCategorization (Context context) {
	
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			
			// the view exposes the category column as cat_id
			Cursor apps = ZTSPacket.dbQuery(db, 
					"select _id, cat_id apc_cat_id, app_pack_and_class " + 
					  "from v_cp_categorization", 
											null);
			return apps;
		}
	}
	
	/**
	 * A package-only name yields at most one id: the given appID if present, otherwise the lookup
	 * result, or null when none is found. Any other name is reduced by getPackName and searched
	 * for its special entries only.
	 */
	public static String [] dbFindAppsByPackageName (String appPack, Context context, String appID) {
	
		String[] resultAppIDs = null;
		if (isPackOnly(appPack)) {
			if (appID != null) { resultAppIDs = new String [] {appID}; }
			else {
				String s = MainForm.dbFindAppByPackage(context, appPack);
				if (!ZTSPacket.cmpString(s, "")) { resultAppIDs = new String [] {s}; }
			}
		} else {
			resultAppIDs = MainForm.dbFindAppsByPackageName(context, getPackName(appPack), 
					true
					);
		}
		
		return resultAppIDs;
	}
	
	/**
	 * With withSeparator set, only special entries are matched. For example, "com.x" gives the
	 * pattern "com.x_#D_%". Otherwise the exact package row is matched as well. Returns null, not
	 * an empty array, when nothing matches.
	 */
	public static String [] dbFindAppsByPackageName (Context context, //
			String appPackNameAsPrefix, //MUST BE EXACTLY NAME, WITHOUT _#D_
			boolean withSeparator) {

		String ll = "dbFindAppsByPackageName";
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			String result[] = null;
			String sql = "";
			//"_#D_" separates the package name from the class of special app entries
			final String AAO_SPECIAL_TAG_CLASS_TAIL_SEPARATOR = "_#D_";
			String sTail = AAO_SPECIAL_TAG_CLASS_TAIL_SEPARATOR;
			String sTailon = "";
			String[] args;
			if (withSeparator) {
				args = new String [] { appPackNameAsPrefix + sTail + "%" };
			} else {
				sTailon = " or app_pack = ? ";
				args = new String [] { appPackNameAsPrefix + sTail + "%", appPackNameAsPrefix };
			}
			sql = "select app_id from ap_app where app_pack like ?" + sTailon;
			Cursor apps = ZTSPacket.dbQuery(db, sql, args);
			
			//may return several rows or none
		
			ZTSPacket.log(ll, "Q:" + sql + " cnt:" + apps.getCount());
			
			if (apps.getCount() > 0) {
				result = new String [apps.getCount()];
				int index = 0;
				if (apps.moveToFirst()) {
					do {
						result[index++] = apps.getString(0);
					} while (apps.moveToNext());
				}
			}
			
			if (apps != null && !apps.isClosed()) { apps.close(); }
			
			return result;
		}
	}
	
	/**
	 * Matches rows the same way as dbFindAppsByPackageName, but returns full row data filled
	 * according to appDataNeed. Returns null when nothing matches.
	 */
	public static AppListAction.RowData [] dbFindAppsByPackageNameDetails 
		(Context context, //
			String appPackNameAsPrefix, //MUST BE EXACTLY NAME, WITHOUT _#D_
			boolean withSeparator,
			AppDataNeed appDataNeed
			) {
	
		String ll = "dbFindAppsByPackageNameDetails";
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			AppListAction.RowData result[] = null;
			String sql = "";
			String[] args;
			if (withSeparator)
			{
				String sTail; 
				final String AAO_SPECIAL_TAG_CLASS_TAIL_SEPARATOR = "_#D_";
				sTail = AAO_SPECIAL_TAG_CLASS_TAIL_SEPARATOR;

				// "from" is appended without a leading space, so the header must end in one. The
				// logged column indexes depend on the header's column order.
				sql = "select " + APP_INFO_SELECT_HEADER_NO_TXT_APP_REL + 
										"from ap_app where app_pack like ?";
				args = new String [] { appPackNameAsPrefix + sTail + "%" };
										
			} else
			{

				String sTail; 
				final String AAO_SPECIAL_TAG_CLASS_TAIL_SEPARATOR = "_#D_";
				sTail = AAO_SPECIAL_TAG_CLASS_TAIL_SEPARATOR;
				sql = "select " + APP_INFO_SELECT_HEADER_NO_TXT_APP_REL + 
						"from ap_app where app_pack = ?" + 
						" or app_pack like ?";
				args = new String [] { appPackNameAsPrefix, appPackNameAsPrefix + sTail + "%" };
			}
			
			Cursor apps = ZTSPacket.dbQuery(db, 
					sql,
					args); 
			
			//may return several rows or none
			
			if (apps.getCount() > 0) {
				result = new AppListAction.RowData [apps.getCount()];
				int index = 0;
				if (apps.moveToFirst()) {
					do {
						ZTSPacket.log(ll, "pack: " + apps.getString(2) + " size:" + apps.getString(6) + " ver:" + 
										apps.getString(7) + " vt:" + apps.getString(8));
						AppListAction.RowData rd = new AppListAction.RowData();
						dbFillRowDataFromCursor(apps, rd, appDataNeed);
						result[index++] = rd;
					} while (apps.moveToNext());
				}
			}
			if (apps != null && !apps.isClosed()) { apps.close(); }
			
			return result;
		}
	}
	
	/**
	 * Physically deletes only N apps; B apps and their backups stay. Returns the number of rows
	 * deleted.
	 */
	public static int dbDeleteAllUninstalleds (Context context) {
	
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			int result = 0;
			Cursor apps = ZTSPacket.dbQuery(db, 
					"select app_id from ap_app where app_active = ?", 
										new String [] { "N" } );
			if (apps.moveToFirst()) {
				do {
					String appID = apps.getString(0);
					dbDeleteAppForSure(context, appID);
					result++;
				} while (apps.moveToNext());
			}
			
			if (apps != null && !apps.isClosed()) { apps.close(); }
			
			return result;
		}
	}

	/**
	 * 
	 * @param context
	 * @return Number of deleted images
	 */
	public static int dbDeleteBackupImages (Context context) {
	
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			int result = 0;
			// Only apps in status B have their type-2 image removed.
			Cursor apps = ZTSPacket.dbQuery(db, 
					"select app_id from ap_app where app_active = ?", 
										new String [] { "B" } );
			if (apps.moveToFirst()) {
				do {
					String appID = apps.getString(0);
					dbDeleteImage(context, 2, appID);
					result++;
				} while (apps.moveToNext());
			}
			
			if (apps != null && !apps.isClosed()) { apps.close(); }
			
			return result;
		}
	}
	
	/**
	 * Physical deletion. The image and the category relations go first, so no relation is left
	 * pointing at a removed app row.
	 */
	public static void dbDeleteAppForSure (Context context, String appID) {
	
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			
			dbDeleteImage(context, 2, appID);
			
			ZTSPacket.dbDelete(db, "ap_app_cat_rel", "apc_app_id = ?", new String [] { appID });
			ZTSPacket.dbDelete(db,            "ap_app",     "app_id = ?", new String [] { appID });
		}
	}

	/**
	 * Logical deletion: marks the app as uninstalled.
	 **/
	public static void dbDeleteAppByID (Context context, String appID) {
		// Empty ids are ignored. The row is kept and only its status changes.
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			if (!ZTSPacket.cmpString(appID, "")) {
				dbUpdateAppActiveRelative(context, appID, ForceStatus.ForceUninstalled);
				dbSetDBDirty(context);
			}
		}
	}
	
	/**
	 * Logical deletion of the app with the given package.
	 **/
	public static void dbDeleteApp (Context context, String appPack) {
	
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);

			if (appPack != null && !appPack.equals("")) {
				String appID = dbFindAppByPackage(context, appPack);
				dbDeleteAppByID(context, appID);
			}
		}
	}
	
	public static void dbUpdateAppActive(Context context, String appID, String newStatus) {
	
		synchronized (dbGetDBLocker()) {
			ContentValues values = new ContentValues();
			db = dbGetDB(context);
			
			values.put("app_active", newStatus); //Y N O E B
			ZTSPacket.dbUpdate(db, "ap_app", 
					values,
					" app_id = ?", new String [] { appID });
		}
	}

	public static void dbUpdateAppSDStatus (Context context, String appID, String newSDStatus) {
	
		synchronized (dbGetDBLocker()) {
			ContentValues values = new ContentValues();
			db = dbGetDB(context);
			
			values.put("app_sd", newSDStatus); //S Y N X
			ZTSPacket.dbUpdate(db, "ap_app", 
					values,
					" app_id = ?", new String [] { appID });
		}
	}

	/**
	 * If forceStatus == ForceInstalled, an uninstalled app is marked as installed again.
	 * If forceStatus == ForceUninstalled, an installed app is marked as uninstalled (or backup only).
	 */
	public static void dbUpdateAppActiveRelative (Context context, String appID, ForceStatus forceStatus) {
	
		// Status moves only between matching pairs: N and Y, B and O, with O or E going to B. Any
		// other code is left as it is, and ForceNone changes nothing. B going back always becomes
		// O, even if it was E before.
		if (forceStatus == ForceStatus.ForceInstalled) {
			AppListAction.RowData rd = dbGetAppDetails(context, appID);
			// Column 10 of the row data is read as the app_active code.
			if (dbTranslateAppStatus(AppStatusMeaning.UninstalledBackuped, rd.getRowData(10))) {
				dbUpdateAppActive(context, appID, "O"); // B -> O
			} else if (dbTranslateAppStatus(AppStatusMeaning.UninstalledNoBackup, rd.getRowData(10))) {
				dbUpdateAppActive(context, appID, "Y"); // N -> Y
			}
		} else if (forceStatus == ForceStatus.ForceUninstalled) {
			AppListAction.RowData rd = dbGetAppDetails(context, appID);
			String status = rd.getRowData(10);
			if (dbTranslateAppStatus(AppStatusMeaning.InstalledBackupedError, status) ||
					dbTranslateAppStatus(AppStatusMeaning.InstalledBackupedOK, status)) //O E
			{
				dbUpdateAppActive(context, appID, "B");
			} else if (dbTranslateAppStatus(AppStatusMeaning.InstalledNoBackup, status)) //Y
			{
				dbUpdateAppActive(context, appID, "N");
			}

		}
	}
	
	public static String getAppSDStatusText (Context context) 
	{ return getAppSDStatusText (context, showSetup.showModeSD); }
	/**
	 * All has no filter text, so it returns null.
	 */
	public static String getAppSDStatusText (Context context, ShowModeSD modeSD) {
		String txt = null;
		
		switch (modeSD) {
			case OnSD: txt = context.getString(R.string.Show_only_installed_where_on_sd); break;
			case ToSD: txt = context.getString(R.string.Show_only_installed_where_to_sd); break;
			case NonSD: txt = context.getString(R.string.Show_only_installed_where_no_sd); break;
			case OutSD: txt = context.getString(R.string.Show_only_installed_where_out_sd); break;
			default: break;
		}
		
		return txt;
	}
	/**
	 * X is the code for no SD filter and maps to All.
	 */
	public static ShowModeSD getAppShowModeSDfromDBStatus (Context context, String status) {
		ShowModeSD modeSD = //null for unknown status
				ZTSPacket.cmpString(status, "X") ? ShowModeSD.All :
				ZTSPacket.cmpString(status, "N") ? ShowModeSD.NonSD :
				ZTSPacket.cmpString(status, "S") ? ShowModeSD.OnSD  :
				ZTSPacket.cmpString(status, "Y") ? ShowModeSD.ToSD  :
				null
				;
		return modeSD;
	}
	/**
	 * 
	 * @param modeSD
	 * @param sdStatus
	 * @return true if belongs to filter
	 */
	public static boolean dbTranslateAppSDStatus (ShowModeSD modeSD, String sdStatus) {
		switch (modeSD) {
			case OnSD: if (ZTSPacket.cmpString(sdStatus, "S")) {return true; } break;
			case ToSD: if (ZTSPacket.cmpString(sdStatus, "Y")) {return true; } break;
			case NonSD: if (ZTSPacket.cmpString(sdStatus, "N")) {return true; } break; 
			// All accepts any status, including one with no known code.
			case All: { return true; }
			// OutSD must match the same codes as the OutSD clause in dbGetAppSDStatusWhere.
			case OutSD: if (ZTSPacket.cmpString(sdStatus, "N") || ZTSPacket.cmpString(sdStatus, "Y")) {return true; } break;
			default: break;
		}
		return false;
	}
	
	/**
	 * Codes: Y is installed without backup, O is installed and backed up, E is installed with a
	 * backup error, N is uninstalled without backup, B is uninstalled with a backup.
	 * GroupInstalled matches Y, O and E. GroupBackupInstalled also matches B.
	 */
	public static boolean dbTranslateAppStatus (AppStatusMeaning appStatusMeaning, String appStatusValue) {
		
		boolean result =
				((appStatusMeaning == AppStatusMeaning.GroupInstalled || appStatusMeaning == AppStatusMeaning.GroupBackupInstalled || 
						appStatusMeaning == AppStatusMeaning.InstalledNoBackup) && 
						ZTSPacket.cmpString(appStatusValue, "Y")) ||
				((appStatusMeaning == AppStatusMeaning.GroupInstalled || appStatusMeaning == AppStatusMeaning.GroupBackupInstalled || 
						appStatusMeaning == AppStatusMeaning.InstalledBackupedOK) && 
						ZTSPacket.cmpString(appStatusValue, "O")) ||
				((appStatusMeaning == AppStatusMeaning.GroupInstalled || appStatusMeaning == AppStatusMeaning.GroupBackupInstalled || 
						appStatusMeaning == AppStatusMeaning.InstalledBackupedError) && 
						ZTSPacket.cmpString(appStatusValue, "E")) ||
				((appStatusMeaning == AppStatusMeaning.GroupUninstalled || 
						appStatusMeaning == AppStatusMeaning.UninstalledNoBackup) && 
						ZTSPacket.cmpString(appStatusValue, "N")) ||
				((appStatusMeaning == AppStatusMeaning.GroupBackupInstalled || appStatusMeaning == AppStatusMeaning.UninstalledBackuped) && 
						ZTSPacket.cmpString(appStatusValue, "B"));
		
		return result;
	}
	
	/**
	 * The result starts with a space and the given keyword, so it can be appended straight after a
	 * where clause. For example, (Uninstalled, "and") gives " and app_active in ('N') ". Installed
	 * takes the default branch.
	 */
	public static String dbGetAppStatusWhere(ShowMode showMode, String operatorWhereOrAnd) {
		
		String firstPart = " " + operatorWhereOrAnd;
		String result = firstPart + " app_active in ('Y', 'O', 'E') "; //Installed is the default
		switch (showMode) {
			case Uninstalled: result = firstPart + " app_active in ('N') "; break;
			case InstalledOrBackedUp: result = firstPart + " app_active in ('Y', 'O', 'E', 'B') "; break;
			// This keeps the clause well formed while matching every row whose app_active is not
			// NULL.
			case All: result = firstPart + " app_active = app_active "; break;
			case OnlyBackup: result = firstPart + " app_active in ('B') "; break;
			default: break;
		}
		
		return result;
	}
	
	/**
	 * This must stay in step with dbTranslateAppSDStatus: S is on SD, Y is to SD, N is non-SD, and
	 * OutSD matches N or Y.
	 */
	public static String dbGetAppSDStatusWhere(ShowModeSD modeSD, String operatorWhereOrAnd) {
		
		String firstPart = " " + operatorWhereOrAnd;
		String result = firstPart + " 1 = 1 "; //ALL is the default
		switch (modeSD) {
			case OnSD: result = firstPart + " app_sd = 'S' "; break;
			case ToSD: result = firstPart + " app_sd = 'Y' "; break;
			case NonSD: result = firstPart + " app_sd = 'N' "; break;
			case OutSD: result = firstPart + " app_sd in ('N', 'Y') "; break;
			default: break;
		}
		
		return result;
	}
	
	public static void dbRefreshCatCounters (Context context) {	
		dbRefreshCatCounters(context, null);
	}
	
	public static void dbRefreshCatCounters (Context context, String onlyCatID) {	
		dbRefreshCatCounters(context, showSetup.showMode, showSetup.showModeSD, showSetup.showSystem, onlyCatID);
	}
	
	public static void dbRefreshCatCounters (Context context, ShowMode showMode, ShowModeSD showModeSD, boolean showSystem) {	
		dbRefreshCatCounters(context, showMode, showModeSD, showSystem, null);
	}
	
	/**
	 * Rebuilds category counters in two passes: per-category counts from the category-app
	 * relation, then the count of the category whose cat_spec is 'ALL'. The show filters are
	 * applied in both passes.
	 */
	public static void dbRefreshCatCounters (Context context, ShowMode showMode, ShowModeSD showModeSD, boolean showSystem, String onlyCatID) {
		
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			String statusWhere = dbGetAppStatusWhere(showMode, "and");
			String statusSDWhere = dbGetAppSDStatusWhere(showModeSD, "and");
			dbWaitNoLock(context);
			
			//1º Particular counting, HIDDEN or else hidden = N
			
			String catIDFilter = "";
			if (onlyCatID != null)             { catIDFilter = " and cat_id = " + onlyCatID + " "; }
			
			Cursor catigorizeds = ZTSPacket.dbQuery(db, 
					"select apc_cat_id, sum(case when cat_spec = 'HIDDEN' or app_hidden = 'N' then 1\telse 0  end) cnt " +
					  "  from ca_cat, ap_app_cat_rel, ap_app " +
					  " where apc_app_id = app_id " + 
					  "   and cat_id = apc_cat_id " +
			          statusWhere + 
			          statusSDWhere + 
			          catIDFilter + 
					  " group by apc_cat_id"
					, (String [])null);
			
			// The zero reset runs only on a full refresh. The grouped query returns no row for a
			// category with no matching apps, so without the reset that category would keep its
			// old count. With onlyCatID set, only the grouped row for that category is written.
			if (onlyCatID == null) { 
				String sql = "update ca_cat set cat_count = ? ";
				SQLiteStatement updateStmt = db.compileStatement(sql);
				dbWaitNoLock(context);
				updateStmt.bindString(1, "0");
				dbWaitNoLock(context);

				ZTSPacket.dbExecute(db, updateStmt); //reset in order to exclude recently deleted
				updateStmt.close();
			}
			String sql2 = "update ca_cat set cat_count = ? where cat_id = ?";
			SQLiteStatement updateStmt2 = db.compileStatement(sql2);
			
			if (catigorizeds.moveToFirst()) {
				do {
					String catID = catigorizeds.getString(0);
					String catCount = catigorizeds.getString(1);
					dbWaitNoLock(context);
					updateStmt2.bindString(1, catCount); //number
					updateStmt2.bindString(2, catID);
					
					ZTSPacket.dbExecute(db, updateStmt2);
				} while (catigorizeds.moveToNext());
			}
			if (catigorizeds != null && !catigorizeds.isClosed()) { catigorizeds.close(); }
			updateStmt2.close();
			
			//2º Count for the 'ALL' category
		
			if (onlyCatID == null)
			{
				// The ALL count covers non-hidden apps, and excludes system apps unless showSystem
				// is set. It counts apps, not category relations.
				if (showSystem) {
					catigorizeds = ZTSPacket.dbQuery(db,
							"select app_id from ap_app where app_hidden = 'N' " + statusWhere + statusSDWhere,
												null);
				} else {
					catigorizeds = ZTSPacket.dbQuery(db,
							"select app_id " +
							"  from ap_app " + 
							" where app_hidden = 'N' " +
							"   and app_system = 'N' " +
							statusWhere + statusSDWhere,
												null);
				}
				dbWaitNoLock(context);
				String sql3 = "update ca_cat set cat_count = ? where cat_spec = 'ALL'";
				SQLiteStatement updateStmt3 = db.compileStatement(sql3);
				// The row count is read before the cursor is closed.
				String catCount3 = String.valueOf(catigorizeds.getCount());
				
				if (catigorizeds != null && !catigorizeds.isClosed()) { catigorizeds.close(); }
				    
				dbWaitNoLock(context);
				updateStmt3.bindString(1, catCount3); //number
				
				ZTSPacket.dbExecute(db, updateStmt3);
				updateStmt3.close();
			}
		}
	}
	
	/**
	 * Counts every app that has a backup: O, E and B.
	 */
	public static int dbGetBackedUpCount(Context context) {
		
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			int backUpCount = 0;
			
			Cursor backedUp = ZTSPacket.dbQuery(db, 
					"select app_id from ap_app where app_active in ('O', 'E', 'B')", 
											null);
			backUpCount = backedUp.getCount();
			
			if (backedUp != null && !backedUp.isClosed()) { backedUp.close(); }
			
			return backUpCount;
		}
	}
	
	/**
	 * Saves with no extra app data and no forced status change.
	 */
	public static String dbSaveAppAndCategories (Context context, CategoryList catInfoList, CategType categUpdOrAdd
												, String appName, String appPack
	) {
		return dbSaveAppAndCategories(context, catInfoList, categUpdOrAdd, 
												appName, appPack,
												null, null, null, null, null, ForceStatus.ForceNone);
	}

}
