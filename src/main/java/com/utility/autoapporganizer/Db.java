/*
 * Holds a multi-selection of app ids in the ZTSPack.SetStack stack named KEY_AAO_DB_MULTI and
 * applies it to the app database. The selection is filled in bulk or toggled one app at a time,
 * then consumed by popping ids one by one, by reading all ids as package names, or by writing them
 * as category links; reading all ids and saving categories both leave the stack empty. Methods
 * that use the stack or the database first take MainForm.dbGetDBLocker() and reload MainForm.db.
 * Child counts of categories in ca_cat are also recomputed here.
 */
package com.utility.autoapporganizer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.library.zts.ZTSListDataSkeleton;
import com.library.zts.ZTSPack;
import com.library.zts.ZTSPacket;

import java.util.ArrayList;

public class Db {
	
	/**
	 * Because this is true, the test "C_MEM || checked" in dbMultiSelectionInsertOrDelete always
	 * passes, so only the inner checked test decides.
	 */
	public static final boolean C_MEM = true;
	
	public static final String KEY_AAO_DB_HAS_SELECTION = "key_aao_db_has_selection";
	public static final String KEY_AAO_DB_MULTI = "k_db_m";
	

	/**
	 * Flushes first, so the stack afterwards holds only this call's picks, pushed as DATA_KEY
	 * values in list order. The max test runs after every row, counted or not. With max 2,
	 * onlyChecked true and rows checked, unchecked, checked, checked, rows one and three are
	 * pushed and the loop then stops.
	 */
	public static void dbMultiSelectionBulkInsert(Context c, ArrayList<ZTSListDataSkeleton> apps, int max,
			boolean onlyChecked){
		synchronized(MainForm.dbGetDBLocker()){
			MainForm.db = MainForm.dbGetDB(c);
			Db.dbMultiSelectionFlush(c);

			int cnt = 0;
			ZTSListDataSkeleton r;
			for(int i = 0; i < apps.size(); i++){
				r = apps.get(i);
				if(((AppListAction.RowData)r).isChecked || !onlyChecked){
					cnt++;
					ZTSPack.SetStack.push(KEY_AAO_DB_MULTI, String.valueOf(((AppListAction.RowData)r).getRowData(AppListAction.RowData.DATA_KEY)));
				}
				// max == 0 means no limit
				if (cnt >= max && max != 0){ 
					break; 
				}
			}
			if (cnt>0){
				Db.setHasMultiSelect(c, true);
			}
			ZTSPacket.log("dbSaveChosenApps","max apps:"+max+" cnt:"+apps.size()+" donecnt:"+cnt);
		}
	}
	
	// Currently a no-op.
	private static void setHasMultiSelect(Context c, boolean setTo){
	}
	
	// Always assumes a selection may be present.
	private static boolean getHasMultiSelect(Context c){
		return true;
	}

	/**
	 * Empties the whole stack under the shared lock. getHasMultiSelect returns true, so the flush
	 * branch is the one taken.
	 */
	public static void dbMultiSelectionFlush(Context c){
		synchronized(MainForm.dbGetDBLocker()){
			MainForm.db = MainForm.dbGetDB(c);
			if (Db.getHasMultiSelect(c)){
				ZTSPacket.log("dbMultiSelectionFlush", "flushed begin");
				ZTSPack.SetStack.flush(KEY_AAO_DB_MULTI);
				ZTSPacket.log("dbMultiSelectionFlush", "flushed");
				Db.setHasMultiSelect(c, false);
			} else {
				ZTSPacket.log("dbMultiSelectionFlush", "no need to actually flush, already empty");
			}
		}
	}
	
	// Pops the next selected app id and returns its package name, or "" when none is left.
	public static String dbMultiSelectionGetNext(Context c){
		synchronized(MainForm.dbGetDBLocker()){
			MainForm.db = MainForm.dbGetDB(c);
			if (Db.getHasMultiSelect(c)){
				
				String nval = "";
				// An empty string marks an empty stack; otherwise the popped id is looked up
				// through MainForm.dbGetAppDetails to get its package name.
				String key = ZTSPack.SetStack.pop(KEY_AAO_DB_MULTI, true);
	
				if (!ZTSPacket.cmpString(key,"")){
					nval = MainForm.dbGetAppDetails(c, key).getRowData(AppListAction.RowData.DATA_PACK);
				} else {
					nval = "";
				}
				
				if (ZTSPacket.cmpString(key,"")){
					Db.setHasMultiSelect(c, false);
				}
				return nval;
			} else {
				return "";
			}
		}
	}

	/**
	 * Maps every stored id to its app_pack with one IN query, then flushes the stack. Returns null
	 * when the stack gives no contents.
	 */
	public static String[] dbMultiSelectionGetAll(Context c){
		synchronized(MainForm.dbGetDBLocker()){
			MainForm.db = MainForm.dbGetDB(c);
			if (Db.getHasMultiSelect(c)){
				
				Cursor cur;
				String sql;
				ZTSPacket.log("dbMultiSelectionGetAll","start");
				String inStr;
				String[] appIds = ZTSPack.SetStack.getContents(KEY_AAO_DB_MULTI);
				ZTSPacket.log("dbMultiSelectionGetAll","null? : "+(appIds==null));
				if(appIds!=null){
					inStr = ZTSPacket.dbGetInExpression(appIds);
					ZTSPacket.log("dbMultiSelectionGetAll","sql, in:"+inStr);
					sql = "select app_pack from ap_app where app_id in ("+inStr+")";
					cur = ZTSPacket.dbQuery(MainForm.db, sql, null);
					// The array is sized from the cursor's row count, so ids with no ap_app row
					// are dropped and the order follows the query, not the stack.
					appIds = new String[cur.getCount()];
					int i = 0;
					if (cur.moveToFirst()) {
						do {
							appIds[i] = cur.getString(0);
							ZTSPacket.log("dbMultiSelectionGetAll",inStr+"val:"+appIds[i]);
							i++;
						}while(cur.moveToNext());
					}
					if (cur != null && !cur.isClosed()) {
						cur.close();
					}
				}
				Db.dbMultiSelectionFlush(c);
				return appIds;
				
			} else {
				return null;
			}
		}
	}
	
	/*
	 * isSave = true = overwrite, false = merge
	 */
	
	public static void dbMultiSelectionSaveAppCategoriesNG(Context c, MainForm.CategoryList cl, boolean isSave){
	}
	
	/**
	 * Pops ids until the stack is empty, so the selection is consumed. With isSave true each app's
	 * existing ap_app_cat_rel rows are deleted and one row per category in cl is inserted. With
	 * isSave false each category goes through MainForm.dbAddCategory instead.
	 */
	public static void dbMultiSelectionSaveAppCategories(Context c, MainForm.CategoryList cl, boolean isSave){
		synchronized(MainForm.dbGetDBLocker()){
			MainForm.db = MainForm.dbGetDB(c);
			if (Db.getHasMultiSelect(c)){
				
				String multiSelect;
				String nval;
				SQLiteStatement sqlSCreateAppCat;

				// Compiled once and rebound for each app and category pair, then closed after the
				// loop.
				sqlSCreateAppCat = MainForm.db.compileStatement("insert into ap_app_cat_rel(apc_app_id, apc_cat_id) values (?, ?)");
				int catIds[];
				catIds = cl.listKeys;
				while(true){
					multiSelect = ZTSPack.SetStack.pop(KEY_AAO_DB_MULTI, true); //will remove it from the list
					if (ZTSPacket.cmpString(multiSelect,"")){
						break;
					}

					if (isSave){
						ZTSPacket.dbDelete(MainForm.db, "ap_app_cat_rel", " apc_app_id = ?", new String[]{multiSelect});
					}
					for (int i = 0; i < cl.listCount; i++){
						nval = String.valueOf(catIds[i]);
						if (nval!=null && !nval.equals("")){
							if (isSave){
								sqlSCreateAppCat.bindString(1, multiSelect);
								sqlSCreateAppCat.bindString(2, nval);
								ZTSPacket.dbInsert(MainForm.db, sqlSCreateAppCat);
							} else {
								MainForm.dbAddCategory(c,nval,multiSelect,false);
							}
						}
					}
					// Refreshes the app's category text after its links have changed.
					MainForm.dbRefreshAppCategoryTexts(c, multiSelect, "", "");
				}
				sqlSCreateAppCat.close();
				// Marks the database dirty once, after all apps have been processed.
				MainForm.dbSetDBDirty(c);
			} 
		}
	}
	
	/**
	 * An empty app id returns without taking the lock.
	 */
	public static void dbMultiSelectionInsertOrDelete(Context c, String app, boolean checked){
		if (ZTSPacket.cmpString(app,"")){ 
			return; 
		} else {
			synchronized(MainForm.dbGetDBLocker()){
				MainForm.db = MainForm.dbGetDB(c);
				ZTSPacket.log("dbMultiSelectionInsertOrDelete","01:  app:"+app+" checked:"+checked);
				// Removing first keeps each app in the stack at most once. A checked app is pushed
				// again, and an unchecked app is just removed.
				ZTSPack.SetStack.deleteItem(KEY_AAO_DB_MULTI, app);
				
				if (Db.C_MEM ||checked ){ 
					if (checked){
						ZTSPack.SetStack.push(KEY_AAO_DB_MULTI, app);
						Db.setHasMultiSelect(c, true);
					}
				}
				ZTSPacket.log("dbMultiSelectionInsertOrDelete","app:"+app+" checked:"+checked);
			}
		}
	}
	
	/**
	 * Loads the category list and recounts each key. Every recount takes the lock on its own, not
	 * once for the whole pass.
	 */
	public static void dbRefreshCatChildCountAll(Context c){
		ZTSPacket.log("dbRefreshCatChildCountAll","start");
		MainForm.CategoryList cl = MainForm.dbGetCategories(c, null, false, true, null, null, true, true, true, false, false);
		for (Integer i : cl.listKeys){
			ZTSPacket.log("dbRefreshCatChildCountAll","cat:"+i);
			dbRefreshCatChildCount(c, String.valueOf(i));
			
		}
	}
	
	/**
	 * Stores in cat_children the number of ca_cat rows whose cat_anc_cat_id equals catid. A null
	 * catid does nothing, and cnt stays "0" if the query returns no row.
	 */
	public static void dbRefreshCatChildCount(Context c, String catid){
		synchronized(MainForm.dbGetDBLocker()){
			MainForm.db = MainForm.dbGetDB(c);
			Cursor cur;
			String cnt;	
			SQLiteStatement stmt;
			String sql;
			if (catid!=null){
				cnt = "0";
				sql = "select count(*) cnt   from ca_cat where cat_anc_cat_id =  "+catid;
				cur = ZTSPacket.dbQuery(MainForm.db, sql, null);	
				if (cur.moveToFirst()){
					cnt = cur.getString(0);
				}
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
				stmt = MainForm.db.compileStatement("update ca_cat set cat_children = ? where cat_id = ?");
				stmt.bindString(1, cnt);
				stmt.bindString(2, catid);
				ZTSPacket.dbExecute(MainForm.db, stmt);			
				stmt.close();
				
				ZTSPacket.log("dbRefreshCatChildCount","count:"+cnt+" cat:"+catid);
			}
		}
	}

	
}
