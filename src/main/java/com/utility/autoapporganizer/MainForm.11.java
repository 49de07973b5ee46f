package com.utility.autoapporganizer;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.library.zts.ZTSListDataSkeleton;
import com.library.zts.ZTSPacket;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class MainForm extends SherlockFragmentActivity implements IRefreshItems {
	public enum ShowMode {Installed, Uninstalled, InstalledOrBackedUp, All, OnlyBackup};
	public enum EAppDataNeedFieldSet {Full, AppList, FolderAppList, OnlyID, OnlyPackAndID};
	/**
	 * Shared handle; each method reassigns it from dbGetDB while holding dbGetDBLocker.
	 */
	public static SQLiteDatabase db;

	static class ApkFilter implements FileFilter
	{
		private String[] theseExtensions = new String[] { "apk" };	
		@Override
		public boolean accept(File f)
		{
			boolean retVal;		
			if (f.isDirectory())
			{
				retVal = false;		
			}
			else
			{
				retVal = false;
				// Lower-cased first, so "Foo.APK" is accepted.
				String fileName = f.getName().toLowerCase();
				for (String anExt : theseExtensions) {
					if (fileName.endsWith(anExt))
					{
						retVal = true;
					}
				}
			}
			return retVal;
		}	  
	}

	public static String[] fileGetFileNameListFromBackupDirectory(Context context) { 
		String sDir = fileGetAppFilesDir(context, true);
		File d = new File(sDir);
		String[] result;	
		if (d.exists()) {
			File[] fList = d.listFiles(new ApkFilter());
			// listFiles returns null if the path is not a directory or cannot be read.
			if (fList == null) fList = new File[] {};
			result = new String[fList.length];
			int i = 0;

			for (File f : fList) { 
				result[i] = f.getName();
				i++;
			}
		} else {
			result = new String[0];		
		}
		return result;
	}
	public static class CategoryDetails { 
		String catID;
		String catName;
		String catSpec;
		int catCount;
		int catOrder;
		int catChildren;
		String ancCatID;
		String catAncCatName;
		public boolean isAddable() 
		{
			return isAddable(catSpec);
		}
		public static boolean isAddable(String catSpec)
		{
			// False only for these four specs; every other spec, including HIDDEN or FAVORITE,
			// counts as addable.
			return !ZTSPacket.cmpString(catSpec, "ALL")
					&& !ZTSPacket.cmpString(catSpec, "UNCAT")
					&& !ZTSPacket.cmpString(catSpec, "UNUSED")
					&& !ZTSPacket.cmpString(catSpec, "RUNNING")
					;
		}
	}
	public static class ShowSetup { 
		public ShowMode showMode = MainForm.DEFAULT_SHOW_MODE;
		public boolean showSystem = true;
		public ShowModeSD showModeSD = MainForm.DEFAULT_SHOW_MODE_SD;
		/**
		 * Field-by-field copy, so changing the copy leaves this setup untouched.
		 */
		public ShowSetup giveACopy() { 
			ShowSetup o = new ShowSetup();
			o.showMode = showMode;
			o.showSystem = showSystem;
			o.showModeSD = showModeSD;
			return o;
		}
		/**
		 * Equal when all three fields match. A non-null object of another type throws
		 * ClassCastException.
		 */
		@Override public boolean equals(Object o) { 
			if (o != null) { 
				ShowSetup oo = (ShowSetup)o;
				if ((oo.showMode == this.showMode)
						&& (oo.showSystem == this.showSystem)
						&& (oo.showModeSD == this.showModeSD)
						) 
				{ 
					return true;
				}
			}
			return false;
		}
	}
	private static class CategsOfAnApp {
		String[] IDArr;
		String[] NameArr;
		String[] SpecArr;
	}
	enum CategRequestDataType { IDAll, NameNoSpec, Spec };
	public static class AppDataNeed {
		public EAppDataNeedFieldSet needFieldSet = null;
		public AppDataNeed(EAppDataNeedFieldSet needFieldSet) {
			this.needFieldSet = needFieldSet;
		}
	}
	static String dbRefreshAppCategoryTexts(Context context, String pAppID, String pAppPack, String applyText)
	{
		synchronized (dbGetDBLocker()) {
			CategsOfAnApp c;
			db = dbGetDB(context);
			String result = "";
			String isSystem = "N";
			String isHidden = "N";
			String isFavorite = "N";
			String appID = pAppID;
			// An empty id is resolved from the package. If that also yields "", nothing is written
			// and "" is returned.
			if (ZTSPacket.cmpString(appID, "")) appID = dbFindAppByPackage(context, pAppPack); 
			if (!ZTSPacket.cmpString(appID, "")) { 
				// An empty applyText recomputes the text from the app's categories. A given
				// applyText is stored as is, and the three flags below are then written as "N".
				if (ZTSPacket.cmpString(applyText, "")) { 
					c = dbGetAppUsedCategories(context, appID, CategRequestDataType.NameNoSpec);
					// Non-empty names are joined with ", ", e.g. "Games, Tools".
					for (String sElement : c.NameArr) {
						if (!ZTSPacket.cmpString(sElement, "")) {
							if (ZTSPacket.cmpString(result, "")) {
								result += sElement;
							} else {
								result += ", " + sElement;
							}
						}
					}
					for (String sElement : c.SpecArr) {
						if (ZTSPacket.cmpString(sElement, "HIDDEN")) { 
							isHidden = "Y";
						}
						if (ZTSPacket.cmpString(sElement, "SYSTEM")) { 
							isSystem = "Y";
						}
						if (ZTSPacket.cmpString(sElement, "FAVORITE")) { 
							isFavorite = "Y";
						}
					}
				} else {
					result = applyText;
				}

				ContentValues values = new ContentValues();
				values.put("txt_cat_text", result);
				// Update first and insert only when no row was touched, so each app keeps at most
				// one tx_app_cat_rel row.
				final int aff = ZTSPacket.dbUpdate(db, "tx_app_cat_rel", values, " txt_app_id = ?", new String[] {appID});
				if (aff == 0) {
					String insertSql = "insert into tx_app_cat_rel(txt_app_id, txt_cat_text)"
							+ " values (?, ?)";
					final SQLiteStatement insertStmt = db.compileStatement(insertSql);
					insertStmt.bindString(1, appID);
					insertStmt.bindString(2, result);
					ZTSPacket.dbInsert(db, insertStmt);
					if (insertStmt != null) insertStmt.close();
				}

				ContentValues values1 = new ContentValues();
				values1.put("app_favorite", isFavorite);
				values1.put("app_system", isSystem);
				values1.put("app_hidden", isHidden);
				ZTSPacket.dbUpdate(db, "ap_app", values1, " app_id = ?", new String[] {appID});
			}
			return result;
		}
	}
	private static void dbRefreshAppCategoryTextsInCat(Context context, String catName)
	{
		ShowSetup useShowSetup = new ShowSetup();
		useShowSetup.showMode = ShowMode.All;
		useShowSetup.showSystem = true;
		// ShowMode.All with system apps shown, so every app in the named category gets its text
		// rebuilt.
		Cursor cList = dbGetCatContentsCursor(context, null, catName, null, 0, useShowSetup, new AppDataNeed(EAppDataNeedFieldSet.OnlyPackAndID));
		if (cList.moveToFirst()) {
			do { 
				// Column 2 is read as the package, as in dbGetCatContentsPacks, so the app can
				// still be found by package when the id is empty.
				dbRefreshAppCategoryTexts(context, cList.getString(0), cList.getString(2), null);
			} while (cList.moveToNext());
		}
		if (cList != null && !cList.isClosed())
			cList.close();
	}
	private static void dbAlterCatCount(Context context, String pCatID, String pCatName, int pCountMove)
	{
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			String catID = pCatID;
			if (ZTSPacket.cmpString(catID, "")) catID = dbFindCategoryByName(context, pCatName);
			if (!ZTSPacket.cmpString(catID, "")) {
				// Spins while other threads hold the database lock, and does so while also holding
				// dbGetDBLocker.
				dbWaitNoLock(context);
				// pCountMove is an int pasted into the SQL, so a negative move still parses. For
				// example, -1 gives "cat_count + -1".
				String sql = "update ca_cat set cat_count = cat_count + "
						+ pCountMove + " where cat_id = ?";
				final SQLiteStatement updateStmt = db.compileStatement(sql);
				updateStmt.bindString(1, catID);
				dbWaitNoLock(context);
				ZTSPacket.dbExecute(db, updateStmt);
				updateStmt.close();
			}
		}
	}
	private static void dbWaitNoLock(Context context) 
	{
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			// Busy loop with no sleep; it ends only when isDbLockedByOtherThreads turns false.
			while (db.isDbLockedByOtherThreads()) {
			}
		}
	}
	public static CategoryDetails dbGetCategoryDetails(Context context, String catID) {
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			String SIMPLE_SQL = "select cat_id _id"
					+ ", cat_name data_name"
					+ ", cat_spec data_spec"
					+ ", cat_count data_count"
					+ ", cat_order data_order"
					+ ", cat_children data_children"
					+ ", null none_app_id"
					+ ", cat_anc_cat_id data_anc_cat_id"
					+ ", null data_anc_cat_name"
					+ " from ca_cat"
					;
			// An empty id returns null without querying.
			if (ZTSPacket.cmpString(catID, "")) return null;
			String sql = SIMPLE_SQL
					+ " where cat_id = ?"
					;
			Cursor cList = ZTSPacket.dbQuery(db, sql, new String[] {catID});
			CategoryDetails result = null;
			if (cList.moveToFirst()) {
				result = dbGetCategoryDetailsFromCursor(cList, result);
			}
			if (cList != null && !cList.isClosed())
				cList.close();

			return result;
		}
	}

	public static CategoryList dbGetCategories(Context context, String appPack, boolean needCursor
			, boolean needAllCategory, String onlyThisCatID, String onlyDescOfCatID
			, boolean needKeepMe, boolean needNewbies, boolean needHidden, boolean needAncCatNames
			, boolean needNewbiesAsNew
			) {
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			String SIMPLE_LIST = "select cat_id _id"
					+ ", cat_name data_name"
					+ ", cat_spec data_spec"
					+ ", cat_count data_count"
					+ ", cat_order data_order"
					+ ", cat_children data_children"
					+ ", null none_app_id"
					+ ", cat_anc_cat_id data_anc_cat_id"
					+ ", null data_anc_cat_name"
					+ " from ca_cat c"
					+ " where 1=1 ";
			// category ids are bound as parameters instead of being pasted into the SQL
			ArrayList<String> listArgs = new ArrayList<>();
			if (!needAllCategory) {
				SIMPLE_LIST += "and cat_spec <> '" + "ALL" + "'";
			}
			if (!needKeepMe) {
				SIMPLE_LIST += "and cat_spec <> '" + "KEEP_ME" + "'";
			}
			if (!needNewbies) {
				SIMPLE_LIST += "and cat_spec <> '" + "NEWBIES" + "'";
			}
			if (!needHidden) {
				SIMPLE_LIST += "and cat_spec <> '" + "HIDDEN" + "'";
			}
			if (!ZTSPacket.cmpString(onlyThisCatID, "")) {
				// Bound arguments are strings; the cast makes the comparison numeric against
				// cat_id.
				SIMPLE_LIST += "and cat_id = cast(? as integer) ";
				listArgs.add(onlyThisCatID);
			}
			// "-2" asks for top-level categories only, meaning those with no ancestor.
			if (ZTSPacket.cmpString(onlyDescOfCatID, "-2")) {
				SIMPLE_LIST += "and cat_anc_cat_id is null ";
			} else if (!ZTSPacket.cmpString(onlyDescOfCatID, "")) {
				SIMPLE_LIST += "and cat_anc_cat_id = cast(? as integer) ";
				listArgs.add(onlyDescOfCatID);
			}
			// Pass null rather than an empty array when no placeholder was added.
			String[] listArgArr = listArgs.isEmpty() ? null : listArgs.toArray(new String[0]);
			if (needAncCatNames) {
				// This text replacement only works while the placeholder matches the SIMPLE_LIST
				// literal character for character; if either is edited, the ancestor name silently
				// stays null.
				SIMPLE_LIST = SIMPLE_LIST.replace(", null data_anc_cat_name", ""
						+ ", (case when cat_anc_cat_id is null" 
						+ "       then null" 
						+ "    else (" 
						+ "      select min(cat_name)" 
						+ "         from ca_cat b" 
						+ "        where b.cat_id = c.cat_anc_cat_id)" 
						+ "  end" 
						+ "   ) data_anc_cat_name");
			}
			// SQLite sorts nulls first in ascending order, so top-level categories come before
			// child groups. Without needAncCatNames every data_anc_cat_name is null, and the order
			// falls back to cat_order, then cat_id.
			SIMPLE_LIST += " order by data_anc_cat_name, cat_order, cat_id";
			CategoryList result = new CategoryList();
			ZTSPacket.log("dbGetCategories", "sql:" + SIMPLE_LIST);
			Cursor cAll;
			if (needCursor) { 
				// With needCursor only listInCursor is filled, and the array fields stay unset.
				result.listInCursor = dbGetSafeCursor(ZTSPacket.dbQuery(db, SIMPLE_LIST, listArgArr));
			} else { 
				boolean newApp = false;
				String appID = null;
				int i = 0;
				if (!ZTSPacket.cmpString(appPack, "")) appID = dbFindAppByPackage(context, appPack); 
				// When the package resolves to no app id, the plain list is used and every check
				// is decided by needNewbiesAsNew.
				if (ZTSPacket.cmpString(appID, "")) {
					cAll = ZTSPacket.dbQuery(db, SIMPLE_LIST, listArgArr);
					newApp = true;
				} else {
					String specificCatsQuery = "select cat_id _id"
							+ ", cat_name data_name"
							+ ", cat_spec data_spec"
							+ ", cat_count data_count"
							+ ", cat_order data_order"
							+ ", cat_children data_children"
							+ ", apc_app_id requested_app_id"
							+ ", cat_anc_cat_id data_anc_cat_id"
							+ ", null data_anc_cat_name"
							+ " from ca_cat c"
							+ " left outer join ap_app_cat_rel on apc_cat_id = cat_id and apc_app_id = ?" 
							+ " ";
					// Only the ALL filter applies in this branch. The keep-me, newbies, hidden and
					// only-this/only-descendants filters are not added here.
					if (!needAllCategory) {
						// The query has no WHERE clause yet, so this filter opens one.
						specificCatsQuery += " where cat_spec <> '" + "ALL" + "'";
					}
					if (needAncCatNames) {
						specificCatsQuery = specificCatsQuery.replace(", null data_anc_cat_name", ""
								+ ", (case when cat_anc_cat_id is null" 
								+ "       then null" 
								+ "    else (" 
								+ "      select min(cat_name)" 
								+ "         from ca_cat b" 
								+ "        where b.cat_id = c.cat_anc_cat_id)" 
								+ "  end" 
								+ "   ) data_anc_cat_name");
					}
					specificCatsQuery += " order by data_anc_cat_name, cat_order, cat_id";
					cAll = ZTSPacket.dbQuery(db, specificCatsQuery, new String[] {appID});
				}
				result.listCount = cAll.getCount();
				result.listRowData = new ArrayList<>();
				result.listNames = new CharSequence[result.listCount];
				result.listSpecs = new String[result.listCount];
				result.listChecks = new boolean[result.listCount];
				result.listKeys = new int[result.listCount];
				result.listCounts = new int[result.listCount];
				// One instance is refilled for every row. Its values are copied into the arrays
				// and the RowData before the next row overwrites it.
				CategoryDetails categoryDetails = new CategoryDetails();
				if (cAll.moveToFirst()) {
					do { 
						dbGetCategoryDetailsFromCursor(cAll, categoryDetails);
						result.listNames[i] = categoryDetails.catName;
						LabelList.RowData r = new LabelList.RowData();
						r.setRowData(5, String.valueOf(categoryDetails.catCount));
						r.setRowData(0, categoryDetails.catID);
						r.setRowData(1, categoryDetails.catName);
						r.setRowData(6, categoryDetails.catSpec);
						r.setRowData(7, String.valueOf(categoryDetails.catChildren));
						r.setRowData(8, categoryDetails.catAncCatName);
						result.listRowData.add(r);
						result.listSpecs[i] = categoryDetails.catSpec;
						// Requires cat_id to parse as an int, otherwise NumberFormatException.
						result.listKeys[i] = Integer.valueOf(categoryDetails.catID);
						result.listCounts[i] = categoryDetails.catCount;
						if (!newApp) { 
							String appRelated = cAll.getString(6);
							result.listChecks[i] = appRelated != null && !appRelated.equals("");
						} else { 
							if (needNewbiesAsNew) {
								result.listChecks[i] = ZTSPacket.cmpString(categoryDetails.catSpec, "NEWBIES"); 
							} else {
								result.listChecks[i] = false; 
							}
						}
						i++;
					} while (cAll.moveToNext());
				}
				if (cAll != null && !cAll.isClosed())
					cAll.close();
			}
			return result;
		}
	}
	public static ArrayList<ZTSListDataSkeleton> dbGetCatContents(Context context, String catSpec, String catName, SettingsForm.OrderBySetting userOrderBy, int unusedDays, ShowSetup useShowSetup, AppDataNeed appDataNeed)
	{
		return dbGetCatContents(context, catSpec, catName, userOrderBy, unusedDays, useShowSetup, appDataNeed, null);
	}

	public static ArrayList<ZTSListDataSkeleton> dbGetCatContentArrayFromCursor(Context context, AppDataNeed appDataNeed,Cursor inputCursor)
	{
		// The cursor passed in is read from its first row and left open for the caller.
		return dbGetCatContents(context, null, null, null, 0, null, appDataNeed, inputCursor);
	}

	public static ArrayList<ZTSListDataSkeleton> dbGetCatContents(Context context, String catSpec, String catName, SettingsForm.OrderBySetting userOrderBy, int unusedDays, ShowSetup useShowSetup, AppDataNeed appDataNeed, Cursor usedCursor)
	{
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			ArrayList<ZTSListDataSkeleton> result = new ArrayList<ZTSListDataSkeleton>();
			Cursor cList;
			if (usedCursor == null) { 
				cList = dbGetCatContentsCursor(context, catSpec, catName, userOrderBy, unusedDays, useShowSetup, appDataNeed);
			} else { 
				cList = usedCursor;
			}
			if (cList.moveToFirst()) {
				do { 
					AppListAction.RowData rd = new AppListAction.RowData();
					dbFillRowDataFromCursor(cList, rd, appDataNeed);
					result.add(rd);
				} while (cList.moveToNext());
			}
			// a cursor handed in by the caller stays open
			if (usedCursor == null && cList != null && !cList.isClosed())
				cList.close();
			return result;
		}
	}
	public static String[] dbGetCatContentsPacks(Context context, String catSpec, String catName, SettingsForm.OrderBySetting userOrderBy, int unusedDays, ShowSetup useShowSetup)
	{
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			Cursor cList = dbGetCatContentsCursor(context, catSpec, catName, userOrderBy, unusedDays, useShowSetup ,new AppDataNeed(EAppDataNeedFieldSet.OnlyPackAndID));
			// Sized by the row count, so every slot is filled by the loop.
			String[] result = new String[cList.getCount()];
			int i = 0;
			if (cList.moveToFirst()) {
				do { 
					result[i] = cList.getString(2);
					i++;
				} while (cList.moveToNext());
			}
			if (cList != null && !cList.isClosed())
				cList.close();
			return result;
		}
	}
	/**
	 * Fills the given object in place, or a new one when null is passed. Column 6 is the app-id
	 * slot and is not read here.
	 */
	public static CategoryDetails dbGetCategoryDetailsFromCursor(Cursor cList, CategoryDetails categoryDetails) {
		if (categoryDetails == null) { 
			categoryDetails = new CategoryDetails();
		}
		categoryDetails.catID = cList.getString(0);
		categoryDetails.catName = cList.getString(1);
		categoryDetails.catSpec = cList.getString(2);
		// A null or non-numeric column makes Integer.valueOf throw NumberFormatException, so the
		// count becomes 0. The same holds for order and children.
		try {
			categoryDetails.catCount = Integer.valueOf(cList.getString(3));
		} catch (NumberFormatException e) {
			categoryDetails.catCount = 0;
		}
		try {
			categoryDetails.catOrder = Integer.valueOf(cList.getString(4));
		} catch (NumberFormatException e) {
			categoryDetails.catOrder = 0;
		}
		try {
			categoryDetails.catChildren = Integer.valueOf(cList.getString(5));
		} catch (NumberFormatException e) {
			categoryDetails.catChildren = 0;
		}
		categoryDetails.ancCatID = cList.getString(7);
		categoryDetails.catAncCatName = cList.getString(8);
		return categoryDetails;
	}
	public static AppListAction.RowData dbFillRowDataFromCursor(Cursor cList, AppListAction.RowData rd, AppDataNeed appDataNeed) {
		// copies only the cursor columns that the requested field set needs
		rd.setRowData(0, cList.getString(0));
		rd.setRowData(4, "N");
		// Cursor column 17 is read for every field set, so any cursor passed in needs at least 18
		// columns.
		rd.setRowData(19, cList.getString(17));
		// OnlyID fills slots 0, 4 and 19. OnlyPackAndID adds slot 3, FolderAppList adds 1, 10 and
		// 14, AppList adds 2, 5–7 and 15–18, and Full adds 8, 9, 12 and 13 on top of all of these.
		if (appDataNeed.needFieldSet == EAppDataNeedFieldSet.AppList
				|| appDataNeed.needFieldSet == EAppDataNeedFieldSet.Full) {
			rd.setRowData(2, cList.getString(3));
			rd.setRowData(6, cList.getString(5));
			rd.setRowData(5, cList.getString(4));
			rd.setRowData(7, cList.getString(6));
			rd.setRowData(18, cList.getString(16));
			rd.setRowData(16, cList.getString(13));
			rd.setRowData(15, cList.getString(14));
			rd.setRowData(17, cList.getString(15));
		}
		if (appDataNeed.needFieldSet == EAppDataNeedFieldSet.AppList
				|| appDataNeed.needFieldSet == EAppDataNeedFieldSet.FolderAppList
				|| appDataNeed.needFieldSet == EAppDataNeedFieldSet.Full) {
			rd.setRowData(1, cList.getString(1));
			rd.setRowData(10, cList.getString(9));
			rd.setRowData(14, cList.getString(12));
		}
		if (appDataNeed.needFieldSet != EAppDataNeedFieldSet.OnlyID) {
			rd.setRowData(3, cList.getString(2));
		}
		if (appDataNeed.needFieldSet == EAppDataNeedFieldSet.Full) {
			rd.setRowData(8, cList.getString(7));
			rd.setRowData(9, cList.getString(8));
			rd.setRowData(12, cList.getString(10));
			rd.setRowData(13, cList.getString(11));
		}
		return rd;
	}
	/**
	 * Only "Y" is true; "N", "y" and anything else are false.
	 */
	public static boolean dbGetDBBool(String dbBoolean) {
		return ZTSPacket.cmpString(dbBoolean, "Y");
	}
}
