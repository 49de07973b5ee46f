package com.utility.autoapporganizer;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.library.zts.Prefs;
import com.library.zts.ZTSDrawableManager;
import com.library.zts.ZTSPacket;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class MainForm extends SherlockFragmentActivity implements IRefreshItems {
	public static SQLiteDatabase db;
	public static ZTSDrawableManager dm;
	public static boolean dbDirty = false;

	public static class CategoryDetails {
		String ancCatID;
		String catAncCatName;
		int catChildren;
		int catCount;
		String catID;
		String catName;
		int catOrder;
		String catSpec;

		// system categories that cannot receive apps manually
		public static boolean isAddable(String catSpec) {
			return !ZTSPacket.cmpString(catSpec, "ALL") && !ZTSPacket.cmpString(catSpec, "UNCAT")
					&& !ZTSPacket.cmpString(catSpec, "UNUSED") && !ZTSPacket.cmpString(catSpec, "RUNNING");
		}

		public boolean isAddable() {
			return isAddable(catSpec);
		}
	}

	public enum CategoryMoveDir {
		Up,
		Down
	}

	public enum ShowMode {
		Installed,
		Uninstalled,
		InstalledOrBackedUp,
		All,
		OnlyBackup
	}

	public static void dbUpdateUseTS(final Context context, final String appPack) {
		String ts = ZTSPacket.dbGetSysdate();
		// Uses the static db as it stands, without the locker or dbGetDB, so db must already be
		// open.
		SQLiteStatement sql = db
				.compileStatement("update ap_app set app_use_ts = ? where app_pack = ?");
		sql.bindString(1, ts);
		sql.bindString(2, appPack);
		ZTSPacket.dbExecute(db, sql);
		sql.close();
	}

	public static String dbUpdateUseTS(final Context context, final List<ActivityManager.RecentTaskInfo> recentTasks) {
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			int count = recentTasks.size();
			String ts = ZTSPacket.dbGetSysdate();
			SQLiteStatement sql = db
					.compileStatement("update ap_app set app_use_ts = ? where app_pack like ? and (app_use_ts is null or app_use_ts < ?)");
			String retVal = "";
			// Tasks are walked from the oldest to the newest, and every matched row gets the same
			// timestamp from one dbGetSysdate call.
			for (int i = count - 1; i >= 0; i--) {
				String str = recentTasks.get(i).baseIntent.toString();
				// the package name is the part of "cmp=" before the "/"
				try {
					// If "cmp=" is absent, indexOf gives -1, so the cut starts at index 3. If the
					// second cut throws, the error is reported and str keeps the first cut, which
					// is still used as the package below.
					str = TextUtils.substring(str, TextUtils.indexOf(str, "cmp=") + 4, str.length());
					str = TextUtils.substring(str, 0, TextUtils.indexOf(str, "/"));
				} catch (Exception e) {
					ZTSPacket.ErrorReporter.uncaughtExceptionManualHandle(e,
							"substring kezel\u00e9s hiba ss:" + str + " recenttask:"
							+ recentTasks.get(i).baseIntent.toString());
				}
				String pack = str;
				if (pack != null && !pack.equals("")) {
					ZTSPacket.log("MainForm-dbUpdateUseTS", "updating ts:" + ts + " pack:" + pack);
					sql.bindString(1, ts);
					// Matches app_pack values that start with the package followed by "_#D_", e.g.
					// "com.x" matches "com.x_#D_1".
					sql.bindString(2, pack + "_#D_" + "%");
					sql.bindString(3, ts);
					ZTSPacket.dbExecute(db, sql);
				}
			}
			sql.close();
			return retVal;
		}
	}
	
	public static void dbUpdateDONTUSEMEPack(final Context context, final String appPack,
			final String appID) {
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			SQLiteStatement sql = db
					.compileStatement("update ap_app set app_pack = ? where app_id = ?");
			sql.bindString(1, appPack);
			sql.bindString(2, appID);
			ZTSPacket.dbExecute(db, sql);
			if (sql != null)
				sql.close();
		}
	}


	public static boolean dbUpdateAppInfo(final Context context,
			final String appID, final String appName, final String CreaTS, final String appSize, final String appVer, final String appVerText) {
		boolean retvalue = true;
		
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);

			String xappSize = appSize;
			String xappVer = appVer;
			String xappVerText = appVerText;
			// An empty size or version is stored as "-". The name is stored as given, and the
			// result is always true.
			if (ZTSPacket.cmpString(appSize, "")) xappSize = "-";
			if (ZTSPacket.cmpString(appVer, "")) xappVer = "-";
			if (ZTSPacket.cmpString(appVerText, "")) xappVerText = "-";
						
			ZTSPacket.log("dbUpdateAppInfo", "app:" + appID + "appname:" + appName + " size:"+  xappSize  + " ver:" + xappVer + " vert:" + xappVerText);
			SQLiteStatement sql = db.compileStatement("update ap_app set app_crea_ts = ?, app_size = ?, app_ver = ?, app_ver_text = ?, app_name = ? where app_id = ?");
			sql.bindString(1, CreaTS);			
			sql.bindString(2, xappSize);
			sql.bindString(3, xappVer);
			sql.bindString(4, xappVerText);
			sql.bindString(5, appName);
			sql.bindString(6, appID);
			ZTSPacket.dbExecute(db, sql);
			sql.close();
		}
		return retvalue;
	}

	public static boolean dbUpdateAppName(final Context context,
			final String appID, final String appName) {
		boolean retvalue = true;
		
		// An empty name is refused with false and the database is not touched.
		if (ZTSPacket.isStrEmpty(appName)) 
			retvalue = false;
		else {
			synchronized (dbGetDBLocker()) {
				db = dbGetDB(context);
	
				ZTSPacket.log("dbUpdateAppName", "app:" + appID + "appname:" + appName);
				SQLiteStatement sql = db.compileStatement("update ap_app set app_name = ? where app_id = ?");
				sql.bindString(1, appName);
				sql.bindString(2, appID);
				ZTSPacket.dbExecute(db, sql);
				sql.close();
			}
		}
		return retvalue;
	}

	public static boolean dbUpdateAppBackupInfo(final Context context,
			final String appID, final String appBVer, final String appBVerText, final String appBFile) {
		boolean retvalue = true;
		
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);

			String xappBVer = appBVer;
			String xappBVerText = appBVerText;
			if (ZTSPacket.cmpString(xappBVer, "")) 
				xappBVer = "-";

			if (ZTSPacket.cmpString(xappBVerText, "")) 
				xappBVerText = "-";

			// Without a backup file nothing is written and false is returned. Empty version fields
			// become "-".
			if (ZTSPacket.cmpString(appBFile, "")) 
				retvalue = false;
			
			if (retvalue) {
				ZTSPacket.log("dbUpdateAppBackupInfo", "app:" + appID + " ver:" + xappBVer + " vert:" + xappBVerText);
				SQLiteStatement sql = db.compileStatement("update ap_app set app_b_ver = ?, app_b_ver_text = ?, app_b_file = ? where app_id = ?");
				sql.bindString(1, xappBVer);
				sql.bindString(2, xappBVerText);
				sql.bindString(3, appBFile);
				sql.bindString(4, appID);
				ZTSPacket.dbExecute(db, sql);
				sql.close();
			}
		}
		return retvalue;
	}

	public static boolean dbDismissNewbies(Context context, int olderThanDays) {
		boolean retvalue = false;

		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);

			Calendar calendar = Calendar.getInstance(); 
			// Cutoff is today minus olderThanDays, e.g. 7 gives the date a week back. Only links
			// to the NEWBIES category are removed, never the apps.
			calendar.add(Calendar.DATE, olderThanDays * -1);
			String date = ZTSPacket.dbDateFormat(calendar);

			ZTSPacket.debugger("dbDismissNewbies","date:" + date + " oldneed:" + olderThanDays);
			
			String str = "from ca_cat, ap_app, ap_app_cat_rel" +
					" where cat_spec = 'NEWBIES'" +
					" and apc_cat_id = cat_id" +
					" and app_id = apc_app_id" +
					" and app_crea_ts < ?";

			String[] args = { date };
			String query = "select apc_id " + str;

			Cursor cursor = ZTSPacket.dbQuery(db, query, args);
			if (cursor.moveToFirst()) {
				do {
					String apcID = cursor.getString(0);
					String where = "apc_id = ?";
					String[] cond = { apcID };

					ZTSPacket.debugger("dbDismissNewbies","deleting apcid:" + apcID);

					ZTSPacket.dbDelete(db, "ap_app_cat_rel", where, cond);
					// True once at least one link was deleted.
					retvalue = true;
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed())
				cursor.close();		
			
			ZTSPacket.debugger("dbDismissNewbies","deleting end");
		}
		return retvalue;
	}

	public enum CategoryOrderType {
		SystemFirst,
		SystemLast, 		
		SystemAsNormal;		
	}
	
	
	public static void dbOrderCategories(final Context context, final boolean isAsc, final CategoryOrderType orderStyle) {
		// Normal categories get 10, 11, 12… in name order, leaving 0 to 2 free for system ones.
		// The counter also advances on system rows, so gaps appear.
		int order = 10;
		
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);

			String query = "select cat_id, cat_spec from ca_cat";
			
			query = query + " order by cat_name COLLATE NOCASE";
			if (! isAsc ) query = query + " desc";

			Cursor cursor = ZTSPacket.dbQuery(db, query, null);
			if (cursor.moveToFirst()) {
				do {
					String catSpec = cursor.getString(1);
					int fixOrder = order;
					
					// ALL is always first, whatever orderStyle is. SystemAsNormal leaves NEWBIES
					// and KEEP_ME in name order.
					if (ZTSPacket.cmpString(catSpec, "ALL")) {
						fixOrder = 0;
					}
					
					if (orderStyle == CategoryOrderType.SystemLast) {
						if (ZTSPacket.cmpString(catSpec, "NEWBIES")) {
							// 900 and 901 stay after normal categories only while there are fewer
							// than 890 of them.
							fixOrder = 900;
						} else if (ZTSPacket.cmpString(catSpec, "KEEP_ME")) {
							fixOrder = 901;
						}
					}

					if (orderStyle == CategoryOrderType.SystemFirst) {
						if (ZTSPacket.cmpString(catSpec, "NEWBIES")) {
							fixOrder = 1;
						} else if (ZTSPacket.cmpString(catSpec, "KEEP_ME")) {
							fixOrder = 2;
						}
					}
					
					SQLiteStatement sql = db
							.compileStatement("update ca_cat set cat_order = ? where cat_id = ?");
					sql.bindString(1, String.valueOf(fixOrder));
					sql.bindString(2, cursor.getString(0));

					ZTSPacket.dbExecute(db, sql);
					sql.close();

					order = order + 1;
				} while (cursor.moveToNext());
			}

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}

	public enum CategoryMoveResult {
		Ok,
		Fail, 		
		Inconsistency;		
	}
	
	
	public static CategoryMoveResult  dbMoveCategory(Context context, String catName, CategoryMoveDir moveDir) {
		CategoryMoveResult retvalue = CategoryMoveResult.Ok;
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);

			String catID = dbFindCategoryByName(context, catName);
			// An unknown name gives Fail without any change.
			if (ZTSPacket.cmpString(catID, ""))
				retvalue = CategoryMoveResult.Fail;
			else {
			
				ZTSPacket.log("dbMoveCategory","START name:" + catName);

				CategoryDetails catDet = dbGetCategoryDetails(context, catID);

				String where = "";
				if (ZTSPacket.cmpString(catDet.ancCatID, "")) where = "where cat_anc_cat_id is null";
				else where = "where cat_anc_cat_id = " + catDet.ancCatID;
	
				// Only siblings under the same ancestor take part. cat_id breaks ties between
				// equal orders.
				String query = "select cat_name, cat_order from ca_cat  "+ 
						where +
						"  order by cat_order, cat_id";

				String lastName = null;
				int lastOrder = 0;
				int order = 0;
				String name = catName;
				int upperOrder = 0;
				String upperName = null;
				int downOrder = 0;
				String downName = null;

				// find the sibling above (Up) or below (Down) the moved category
				Cursor cursor = ZTSPacket.dbQuery(db, query, null);
				if (cursor.moveToFirst()) {
					do {
						String catData = cursor.getString(0);
						int catOrder = Integer.valueOf(cursor.getString(1));
						
						// Up: the row read just before the category is the one above it. Down:
						// when the previous row was the category, the current row is the one
						// below.
						if (ZTSPacket.cmpString(catName, catData) && moveDir == CategoryMoveDir.Up)
						{
							upperName = lastName;
							upperOrder = lastOrder;
							order = catOrder;
							name = catData;
							break;
						}
						if (ZTSPacket.cmpString(catName, lastName) && moveDir == CategoryMoveDir.Down)
						{
							downName = catData;
							downOrder = catOrder;
							order = lastOrder;
							name = lastName;
							break;
						}
						lastName = catData;
						lastOrder = catOrder;
					}  while (cursor.moveToNext());
				}
				
				if (cursor != null && !cursor.isClosed())
					cursor.close();		
		
				// A zero sum means every order involved is 0, so swapping would change nothing:
				// reported as Inconsistency. At the top (Up) or bottom (Down) there is no
				// neighbour; sum is forced to 1 and the result is Ok with no update.
				int sum = 0;
				if (!ZTSPacket.isStrEmpty(upperName) && upperOrder > 0) sum = sum + upperOrder;	
				if (!ZTSPacket.isStrEmpty(downName) && downOrder > 0) sum = sum + downOrder;	
				sum = sum + order;
				if ((moveDir == CategoryMoveDir.Up && upperName == null) 
						|| (moveDir == CategoryMoveDir.Down && downName == null))  sum = 1;
				
				if (sum == 0) 
					retvalue = CategoryMoveResult.Inconsistency;
				else {
					if (moveDir == CategoryMoveDir.Up && upperName != null)
					{
						// The two orders are swapped. Rows are matched by cat_name, not cat_id.
						SQLiteStatement sql = db	.compileStatement("update ca_cat set cat_order = ? where  cat_name = ?");
						sql.bindString(1, String.valueOf(upperOrder));
						sql.bindString(2,  name);
						ZTSPacket.dbExecute(db, sql);
						sql.close();
						
						sql = db.compileStatement("update ca_cat set cat_order = ? where  cat_name = ?");
						sql.bindString(1, String.valueOf(order));
						sql.bindString(2,  upperName);
						ZTSPacket.dbExecute(db, sql);
						sql.close();
					}
					if (moveDir == CategoryMoveDir.Down && downName != null)
					{
						SQLiteStatement sql = db	.compileStatement("update ca_cat set cat_order = ? where  cat_name = ?");
						sql.bindString(1, String.valueOf(downOrder));
						sql.bindString(2, name);
						ZTSPacket.dbExecute(db, sql);
						sql.close();
						
						sql = db.compileStatement("update ca_cat set cat_order = ? where  cat_name = ?");
						sql.bindString(1, String.valueOf(order));
						sql.bindString(2, downName);
						ZTSPacket.dbExecute(db, sql);
						sql.close();
					}
				}
			}
		}

		return retvalue;
	}
	
	public static void dbSetDBDirty(Context context) {
		dbSetDBDirty(context, true);
	}
	
	private static void dbSetDBDirty(Context context, boolean value) {
		// The preference is written only when the flag actually changes, and the static field
		// mirrors it.
		if (!dbDirty && value) {
			Prefs.setBool(context, "key_db_dirty", true);
			dbDirty = true;
		}
		if (dbDirty && !value) {
			Prefs.setBool(context, "key_db_dirty", false);
			dbDirty = false;
		}
	}

	// one line per installed package: pack##name##use_ts##$specs##$names
	private static String dbGetInternetDBDataVer1(Context context) {
		String lastPack = "";
		String lastRow = "";
		String catSess = "";
		String catNames = "";
		String retVal = "~~APPS~~\n";
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);

			String where = dbGetAppStatusWhere(ShowMode.Installed, "where");
			String str = "from ap_app left outer join "+ 
					"       ap_app_cat_rel on apc_app_id = app_id "+
					"             left outer join "+ 
					"       ca_cat on cat_id = apc_cat_id " + where;
			
			str = str + "   order by app_id";	
			
			String query = "select app_pack, app_use_ts, cat_spec, cat_name, app_name   " + str;
			Cursor cursor = ZTSPacket.dbQuery(db, query, null);
			if (cursor.moveToFirst()) {
				do {
					ZTSPacket.log("savelog", "data: " + cursor.getString(0) + ":" + cursor.getString(1) + ":" + cursor.getString(2) + ":" + cursor.getString(3)+ ":" + cursor.getString(4));

					// Rows arrive per app_id, one per category link. lastRow is rebuilt on every
					// row with the accumulated categories and appended only when the package
					// changes, and once more after the loop. E.g. an app in two categories gives
					// "…##$S1$S2##$N1$N2".
					if (!ZTSPacket.cmpString(lastPack, cursor.getString(0)))
					{
						retVal = retVal + lastRow;
						catSess = "";
						catNames ="";
					}
					// An app without category yields "$null", because a null column concatenates
					// as "null".
					catSess = catSess + "$" + cursor.getString(2);
					catNames = catNames + "$" + cursor.getString(3);
					lastRow = getPackName(cursor.getString(0)) + "##" + cursor.getString(4) + "##" + cursor.getString(1) + "##" + catSess + "##" + catNames + "\n";
					lastPack = cursor.getString(0);
						
				} while (cursor.moveToNext());
				retVal = retVal + lastRow;
			}
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			retVal = retVal + "~~ENDAPPS~~\n";			
		}
		return retVal;
	}
	
	
	public static long safeInsertOrUpdateAppImage(final Context context, final int type, final String appID, final byte[] img, final String appPack) {
		long retvalue = dbInsertOrUpdateImage(context, type, appID, img);
		
		// Drops the cached drawable so the next lookup reads the new image. dm may not exist yet.
		if (dm != null)
			dm.safeDrawableMapRemove(appPack);
		
		return retvalue;
	}    
	
	public static long dbInsertOrUpdateImage(final Context context, final int type, final String appID, final byte[] img) {
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			
			long retvalue = 0;
			// Delete then insert keeps a single image per type and appID. The return value is the
			// new row id, or -1 when insert fails.
			dbDeleteImage(context, type, appID);

			ContentValues cv = new ContentValues();
			cv.put("img_type", String.valueOf(type));
			cv.put("img_ref_id", appID);
			cv.put("img_blob", img);

			ZTSPacket.log("show label image", "inserting...");
			retvalue = db.insert("im_images", null, cv);
			return retvalue;
		}
	}


	public static void dbDeleteImage(final Context context, final int type, final String appID) {
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			
			ZTSPacket.dbDelete(db, "im_images", " img_type = ? and img_ref_id = ?", new String[] { String.valueOf(type), appID });

			ZTSPacket.log("show label image", "deleting...");
		}
	}

	public static byte[] dbGetImage(final Context context, final int type, final String appID) {
		byte[] catImage = null;
		
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);

			String str = "from im_images where img_type = ? and img_ref_id = ? ";

			String query = "select img_blob " + str;
			String[] args = { String.valueOf(type), appID };

			Cursor cursor = ZTSPacket.dbQuery(db, query, args);
			// Null when no image is stored or the blob cannot be read.
			if (cursor.moveToFirst()) {
				try {
					catImage = cursor.getBlob(0);
				} catch (Exception e) {
					ZTSPacket.debugger("ERROR: blob image cannot be read: " +  Log.getStackTraceString(e));
					catImage = null;
				}
			}
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return catImage;
	}
	
	public static Map<String, byte[]> dbGetImages(final Context context, final int type, final String[] appIDs) {
		Map<String, byte[]> retVal;
		
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			String cond = "";
			int ok = 0;
			// Empty ids are skipped. The rest are written into the IN list as they are, without
			// quotes or binding.
			for (String app : appIDs) 
				if (!ZTSPacket.cmpString(app, "")) {
					if (ok != 0) cond = cond + ", ";
					cond = cond + app;
					ok = ok + 1;
				}

			String str = "from im_images where img_type = ? and img_ref_id in (" + cond + ") ";

			String query = "select img_ref_id, img_blob " + str;
			String[] args = { String.valueOf(type) };

			Cursor cursor = ZTSPacket.dbQuery(db, query, args);
			retVal = dbGetSafeImageMap(cursor, 0, 1);
			
		}
		return retVal;
	}
	
}
