package com.utility.autoapporganizer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.library.zts.ZTSPack;
import com.library.zts.ZTSPacket;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MainForm extends SherlockFragmentActivity implements IRefreshItems {
	
	public static SQLiteDatabase db;
	public static OpenHelper openHelper;	
	public static Object dbLocker;	

	public static enum EAppDataNeedFieldSet {Full, AppList, FolderAppList, OnlyID, OnlyPackAndID} ;
	public static class AppDataNeed {
		public EAppDataNeedFieldSet needFieldSet=null;
		
		public AppDataNeed(EAppDataNeedFieldSet needFieldSet) {
			super();
			this.needFieldSet = needFieldSet;
		}
	}	
	
	public static  String dbGetAppInfoSelectHeader(AppDataNeed appDataNeed) {
		// Every variant must return the same 18 columns in the same order, because
		// dbFillAppDetailsFromCursor reads them by index. Fields a variant does not need are
		// filled with 0 so the later positions stay put. The default covers a null-free switch
		// that matches no case and equals the AppList/Full header.
		String ret="app_id _id, app_name data_name, app_pack data_pack, app_use_ts data_usets, txt_cat_text data_cat, app_crea_ts data_creats, app_size data_size, 0 data_ver, 0 data_ver_text, app_active data_status, 0 data_b_ver, 0 data_b_ver_text, 0 data_b_file, app_favorite data_is_favorite, app_system data_is_system, app_hidden data_is_hidden, app_sd data_sd, 'A' data_kind ";

		switch (appDataNeed.needFieldSet) {
		case AppList:
		case Full:
			ret="app_id _id, app_name data_name, app_pack data_pack, app_use_ts data_usets, txt_cat_text data_cat, app_crea_ts data_creats, app_size data_size, 0 data_ver, 0 data_ver_text, app_active data_status, 0 data_b_ver, 0 data_b_ver_text, 0 data_b_file, app_favorite data_is_favorite, app_system data_is_system, app_hidden data_is_hidden, app_sd data_sd, 'A' data_kind ";
			break;
		case FolderAppList:
			ret="app_id _id, app_name data_name, app_pack data_pack, 0 data_usets, 0 data_cat, 0 data_creats, 0 data_size, 0 data_ver, 0 data_ver_text, app_active data_status, 0 data_b_ver, 0 data_b_ver_text, 0 data_b_file, 0 data_is_favorite, 0data_is_system, 0 data_is_hidden, app_sd data_sd, 'A' data_kind ";
			break;
		case OnlyID:
			ret="app_id _id, 0 data_name, 0 data_pack, 0 data_usets, 0 data_cat, 0 data_creats, 0 data_size, 0 data_ver, 0 data_ver_text, 0 data_status, 0 data_b_ver, 0 data_b_ver_text, 0 data_b_file, 0 data_is_favorite, 0data_is_system, 0 data_is_hidden,0 data_sd, 'A' data_kind ";
			break;
		case OnlyPackAndID:
			ret="app_id _id, 0 data_name, app_pack data_pack, 0 data_usets, 0 data_cat, 0 data_creats, 0 data_size, 0 data_ver, 0 data_ver_text, 0 data_status, 0 data_b_ver, 0 data_b_ver_text, 0 data_b_file, 0 data_is_favorite, 0data_is_system, 0 data_is_hidden,0 data_sd, 'A' data_kind ";
			break;		
		}
		return ret;
	}
	
	public static class SimpleAppList {
		public String[] appPack=null;
		public String[] appName=null;
	}
	
	public static class SimpleAppListWithFileName {
		public String[] appPack=null;
		public String[] appName=null;
		public String[] appFileName=null;
	}

	
	public static class CatOffers {
		public CharSequence[] listAppearance=null;
		public String[] listSpec=null;
		public String[] appPack=null;
		public String[] appName=null;		
	}

	/**
	 * Columns are read by position, and that position must match the headers above: 0 is the id, 2
	 * the package, 17 the kind, and so on. Only the fields that belong to the requested field set
	 * are filled. OnlyID leaves everything except key and dataKind null.
	 */
	public static AppDetails dbFillAppDetailsFromCursor(Cursor c, AppDataNeed appDataNeed) {
		AppDetails ad=new AppDetails();
		ad.key=c.getString(0);
		ad.dataKind=c.getString(17);
		if (appDataNeed.needFieldSet==EAppDataNeedFieldSet.AppList || appDataNeed.needFieldSet==EAppDataNeedFieldSet.Full) {
			ad.lastUsed=c.getString(3);
			ad.Created=c.getString(5);
			ad.categories=c.getString(4);
			ad.size=c.getString(6);
			ad.sdStatus=c.getString(16);
			ad.isFavorite=dbGetDBBool(c.getString(13));
			ad.isSystem=dbGetDBBool(c.getString(14));
			ad.isHidden=dbGetDBBool(c.getString(15));
		}
		if (appDataNeed.needFieldSet==EAppDataNeedFieldSet.AppList 
				|| appDataNeed.needFieldSet==EAppDataNeedFieldSet.FolderAppList || appDataNeed.needFieldSet==EAppDataNeedFieldSet.Full) {
			ad.name=c.getString(1);
			ad.status=c.getString(9);
			ad.bFile=c.getString(12);
		}
		if (appDataNeed.needFieldSet!=EAppDataNeedFieldSet.OnlyID) {
			ad.pack=c.getString(2);
		}
		
		if (appDataNeed.needFieldSet==EAppDataNeedFieldSet.Full) {
			ad.ver=c.getString(7);
			ad.ver_text=c.getString(8);
			ad.bVer=c.getString(10);
			ad.bVerText=c.getString(11);
		}
		
		return ad;
	}
	
	public static AppDetails dbGetAppDetail(Context context, String appID) {
		return dbGetAppDetail(context, appID, true);
	}	
	
	public static AppDetails dbGetAppDetail(Context context, String appID, boolean useRefresh) {
		// Java monitors are reentrant, so the retry below can take this same lock again from
		// inside it.
		synchronized(dbGetDBLocker()) {		
			AppDetails retDetails=null;
			db=dbGetDB(context);
			
			if (!ZTSPacket.cmpString(appID, "")) {
			
				// The inner join with tx_app_cat_rel means an app that has no category text row
				// comes back as no row at all, not as a row with an empty category.
				String query="select "
						+ "app_id _id, app_name data_name, app_pack data_pack, app_use_ts data_usets, txt_cat_text data_cat, app_crea_ts data_creats, app_size data_size, app_ver data_ver, app_ver_text data_ver_text, app_active data_status, app_b_ver data_b_ver, app_b_ver_text data_b_ver_text, app_b_file data_b_file, app_favorite data_is_favorite, app_system data_is_system, app_hidden data_is_hidden, app_sd data_sd, 'A' data_kind "
						+ "from ap_app, tx_app_cat_rel "
						+ "where txt_app_id = app_id "
						+ "and app_id = ?";	
				Cursor cursor = ZTSPacket.dbQuery(db,query, new String[]{appID});
				if (cursor.moveToFirst()) {
					retDetails=dbFillAppDetailsFromCursor(cursor, new AppDataNeed(EAppDataNeedFieldSet.Full));
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				
				// missing category text row: rebuild it and retry once
				if (retDetails==null && useRefresh) {
					dbRefreshAppCategoryTexts(context, appID, "", "");
					retDetails=dbGetAppDetail(context, appID, false); 
				}
			}			
			return retDetails;
		}
	}	
	
	@Deprecated
	public static AppListAction.RowData dbGetAppDetails(Context context, String appID) {
		synchronized(dbGetDBLocker()) {		
			AppListAction.RowData retData=null;
			db=dbGetDB(context);
			
			if (!ZTSPacket.cmpString(appID, "")) {
			
				String query="select "
						+ "app_id _id, app_name data_name, app_pack data_pack, app_use_ts data_usets, txt_cat_text data_cat, app_crea_ts data_creats, app_size data_size, app_ver data_ver, app_ver_text data_ver_text, app_active data_status, app_b_ver data_b_ver, app_b_ver_text data_b_ver_text, app_b_file data_b_file, app_favorite data_is_favorite, app_system data_is_system, app_hidden data_is_hidden, app_sd data_sd, 'A' data_kind "
						+ "from ap_app, tx_app_cat_rel "
						+ "where txt_app_id = app_id "
						+ "and app_id = ?";	
				Cursor cursor = ZTSPacket.dbQuery(db,query, new String[]{appID});
				if (cursor.moveToFirst()) {
					retData=new AppListAction.RowData();
					dbFillRowDataFromCursor(cursor, retData, new AppDataNeed(EAppDataNeedFieldSet.Full));
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				
				if (retData==null) {
					dbRefreshAppCategoryTexts(context, appID, "", "");
					retData=dbGetAppDetails(context, appID); 
				}
			}			
			return retData;
		}
	}
	
	
	public static Cursor dbGetCatContentsCursor(Context context, String catSpec, String catName, 
													SettingsForm.OrderBySetting userOrderByPack, int userUnusedDaysPack, ShowSetup useShowSetup, AppDataNeed appDataNeed) {
		synchronized(dbGetDBLocker()) {
			Cursor cur=null;
			db=dbGetDB(context);
			
			String query="";
			String querySpecial="";
			String[] queryParams=null;
			
			ShowMode showMode = useShowSetup.showMode;
			boolean systemAppVisible = useShowSetup.showSystem;
			ShowModeSD showModeSD=useShowSetup.showModeSD;
			
			querySpecial="";
			querySpecial=dbGetAppStatusWhere(showMode, "and");
			querySpecial+=dbGetAppSDStatusWhere(showModeSD, "and");
			
			int orderBy=0;
			String orderByDir="ASC";
			String finalOrderBy="";			
			if (userOrderByPack != null) {
				orderBy=userOrderByPack.mOrderByField;
				orderByDir=userOrderByPack.mOrderByDir;
			}
				
			// The branch order matters. A category name is used only when catSpec is empty. ALL,
			// or an empty catSpec together with an empty name, lists every app. The named specs
			// are tested before the generic cat_spec match would catch them.
			if (ZTSPacket.cmpString(catSpec, "") && !ZTSPacket.cmpString(catName, "")) {
				query="from ca_cat, ap_app, ap_app_cat_rel, tx_app_cat_rel "
						+ "where cat_name = ?   "
						+ "and apc_cat_id = cat_id   "
						+ "and app_id = apc_app_id   "
						+ "and txt_app_id = app_id  "
						+ "and (app_hidden = 'N' or cat_spec = 'HIDDEN')";
				queryParams=new String[]{catName};
			} else if ((ZTSPacket.cmpString(catSpec, "") && ZTSPacket.cmpString(catName, ""))
						|| ZTSPacket.cmpString(catSpec, "ALL")) {
				if (!systemAppVisible)
					query="from tx_app_cat_rel, ap_app "
							+ " where txt_app_id = app_id   "
							+ " and app_system = 'N' "
							+ "  and app_hidden = 'N'";
				else
					query="from tx_app_cat_rel, ap_app "
							+ " where txt_app_id = app_id  "
							+ " and app_hidden = 'N'";
				queryParams=null;
			} else if (ZTSPacket.cmpString(catSpec, "UNCAT")) {
				query="from tx_app_cat_rel, ap_app "
						+ " where txt_app_id = app_id "
						+ "and (txt_cat_text = '' or txt_cat_text is null) "
						+ "and app_hidden = 'N'";
				queryParams=null;
			} else if (ZTSPacket.cmpString(catSpec, "RUNNING")) {
				query="from tx_app_cat_rel, ap_app "
						+ " where txt_app_id = app_id";
				queryParams=null;				
				// RUNNING ignores the caller's show mode: it always limits the list to installed
				// apps, on any storage.
				querySpecial=dbGetAppStatusWhere(ShowMode.Installed, "and");
				querySpecial+=dbGetAppSDStatusWhere(ShowModeSD.All, "and");
			} else if (ZTSPacket.cmpString(catSpec, "UNUSED")) {
				// The cutoff is now minus the configured days. With 30 days, only apps last used
				// more than 30 days ago are listed. Apps in a KEEP_ME or SYSTEM category are never
				// listed.
				Calendar c=Calendar.getInstance();
				c.add(Calendar.DAY_OF_MONTH, -1*userUnusedDaysPack);
				final String date=ZTSPacket.dbDateFormat(c);
				query="from tx_app_cat_rel, ap_app "
						+ " where app_use_ts < ?  "
						+ " and txt_app_id = app_id  "
						+ " and not exists (select cat_id from ap_app_cat_rel, ca_cat "
													+ "where apc_app_id = app_id   "
													+ "and cat_id = apc_cat_id   "
													+ "and cat_spec is not null   "
													+ "and (cat_spec = 'KEEP_ME'       "
													+ "or cat_spec = 'SYSTEM'))";										
				queryParams=new String[]{date};				
			} else if (!ZTSPacket.cmpString(catSpec, "")) {
				query="from ca_cat, ap_app, ap_app_cat_rel, tx_app_cat_rel "
						+ "where cat_spec = ?   "
						+ "and apc_cat_id = cat_id   "
						+ "and app_id = apc_app_id   "
						+ "and txt_app_id = app_id";
				if (!ZTSPacket.cmpString(catSpec, "HIDDEN")) {
					query+=" and app_hidden = 'N'";
				}
				queryParams=new String[]{catSpec};
			}
			
			// querySpecial starts with "and", so it can only follow a where clause that every
			// branch above has already opened.
			query+=querySpecial;
			
			// 0 sorts by name with favourites first, 1 by creation time, 2 by last use, and 3 by
			// size. Any other value leaves the list unordered. app_id desc gives equal keys a
			// fixed order.
			if (orderBy==1) {
				finalOrderBy=" order by app_crea_ts "+orderByDir+", app_id desc";
			}
			if (orderBy==0) {
				finalOrderBy=" order by app_favorite desc, app_name COLLATE NOCASE "+orderByDir;
			}
			if (orderBy==2) {
				finalOrderBy=" order by app_use_ts "+orderByDir+", app_id desc";
			}
			if (orderBy==3) {
				// The CAST makes the sort numeric, so a size of 9 comes before 100. A plain text
				// comparison would put "100" first.
				finalOrderBy=" order by CAST(app_size AS INTEGER) "+orderByDir+", app_id desc";
			}
			
			query="select " +
					"app_id _id, app_name data_name, app_pack data_pack, app_use_ts data_usets, txt_cat_text data_cat, app_crea_ts data_creats, app_size data_size, app_ver data_ver, app_ver_text data_ver_text, app_active data_status, app_b_ver data_b_ver, app_b_ver_text data_b_ver_text, app_b_file data_b_file, app_favorite data_is_favorite, app_system data_is_system, app_hidden data_is_hidden, app_sd data_sd, 'A' data_kind " +
					query+finalOrderBy;
			
			ZTSPack.ts("dbGetCatContentsCursor", "1. querying:"+query);			
			cur = ZTSPacket.dbQuery(db, query, queryParams);
			ZTSPack.ts("dbGetCatContentsCursor", "2. got cursor");	
			
			Cursor safeCursor = dbGetSafeCursor(cur);
			ZTSPack.ts("dbGetCatContentsCursor", "3. safe conversion end");	
			
			// The cursor is returned open, and the caller has to close it.
			return safeCursor;
		}
	}	
	
	public static CatOffers dbGetCatOffers(Context context, String currentCategory) {
		synchronized(dbGetDBLocker()) {
			Cursor cur=null;
			db=dbGetDB(context);			

			boolean showSubShortTexts=true;
			
			String query="select cao_spec, cao_anc_spec from ca_cat_offer "
					+ "where not exists (select cat_id from ca_cat where cao_spec = cat_spec and cat_name <> ?) "
					+ "order by cao_id";
			String[] params=new String[]{ZTSPacket.cmpString(currentCategory, "")?"-":currentCategory};
				
			
			cur=ZTSPacket.dbQuery(db, query,params);
			CatOffers co=new CatOffers();
			// The arrays are sized from the row count, so they line up index for index with the
			// loop. appPack and appName stay null.
			co.listAppearance=new CharSequence[cur.getCount()];
			co.listSpec=new String[cur.getCount()];
			int i=0;
			if (cur.moveToFirst()) {
				do {
					String appearance=cur.getString(0);
					// A non-empty parent spec is shown as "parent / spec", while listSpec keeps
					// the bare spec.
					if (showSubShortTexts && !ZTSPacket.cmpString(cur.getString(1), "") ) {
						appearance=cur.getString(1)+" / "+appearance;
					}
					co.listAppearance[i]=appearance;
					co.listSpec[i]=cur.getString(0);
					i++;
				} while (cur.moveToNext());
			}
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
			return co;
		}
	}
	
	/**
	 * The input comes back unchanged, and a null stays null.
	 */
	public static Cursor dbGetSafeCursor(Cursor in) {
		if (in==null)
			return null;
		else
			return in;
	}
	
	/**
	 * This consumes and closes the cursor. If there is no key column, the key is null. When keys
	 * repeat, the later row replaces the earlier one.
	 */
	public static Map<String,byte[]> dbGetSafeImageMap(Cursor in, int keyField, int imageField) {
		if (in==null)
			return null;
		else {
			Map<String,byte[]> ret=new HashMap<String,byte[]>();
			if (in.moveToFirst()) {
				do {
					byte[] image=null;
					String key=null;
					for (int i=0;i<in.getColumnCount();i++) {
						if (i==imageField) 
							image=in.getBlob(i);
						else if (i==keyField) {
							key=in.getString(i);
						}
					}
					ret.put(key, image);
				} while (in.moveToNext());
			}
			if (in != null && !in.isClosed()) {
				in.close();
			}			
			return ret;
		}	
	}	
	
	public static String dbGetCatOfferText(Context context, String offerSpec) {
		synchronized(dbGetDBLocker()) {
			Cursor cur=null;
			db=dbGetDB(context);
			
			// "-" is returned for an empty spec and for a spec with no matching offer.
			String ret="-";

			boolean showSubShortTexts=true;
			
			if (!ZTSPacket.cmpString(offerSpec, "")) {
				String query="select cao_spec, cao_anc_spec from ca_cat_offer "
						+ "where cao_spec = ? ";					
				String[] params=new String[]{offerSpec};						
				
				cur=ZTSPacket.dbQuery(db, query,params);
				
				if (cur.moveToFirst()) {
						String appearance=cur.getString(0);
						if (showSubShortTexts && !ZTSPacket.cmpString(cur.getString(1), "") ) {
							appearance=cur.getString(1)+" / "+appearance;
						}
						ret=appearance;
				}
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
			}
			return ret;
		}
	}	
	
	public static Cursor dbGetFullAppCatRelCursor(Context context) {
		synchronized(dbGetDBLocker()) {
			Cursor cur=null;
			db=dbGetDB(context);			

			String query="select apc_cat_id, app_id, app_pack from ap_app_cat_rel, ap_app where apc_app_id = app_id";
			String[] params=null;
			
			// The cursor is returned open, and the caller has to close it.
			cur=ZTSPacket.dbQuery(db, query,params);
			return dbGetSafeCursor(cur);
		}		
	}  
	
	public static SimpleAppList dbGetFullApplist(Context context) {
		synchronized(dbGetDBLocker()) {
			Cursor cur=null;
			db=dbGetDB(context);	
			
			// "where" is used here because the query has no other condition. The backup list below
			// uses "and" after its own where clause.
			String addActive=dbGetAppStatusWhere(ShowMode.Installed, "where");
			
			String query="select app_pack, app_name from ap_app "+addActive;
			String[] params=null;
			
			cur=ZTSPacket.dbQuery(db, query,params);
			SimpleAppList ret=new SimpleAppList();
			ret.appPack=new String[cur.getCount()];
			ret.appName=new String[cur.getCount()];
			int i=0;
			if (cur.moveToFirst()) {
				do {
					ret.appPack[i]=cur.getString(0);
					ret.appName[i]=cur.getString(1);
					i++;
				} while (cur.moveToNext());
			}
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
			return ret;
		}		
	}   
	
	public static SimpleAppListWithFileName dbGetFullBackupList(Context context) {
		synchronized(dbGetDBLocker()) {
			Cursor cur=null;
			db=dbGetDB(context);
			
			String addActive=dbGetAppStatusWhere(ShowMode.InstalledOrBackedUp, "and");
			
			String query="select app_pack, app_name, app_b_file from ap_app "
							+ "where app_b_file is not null "
							+ addActive;
			String[] params=null;
			
			cur=ZTSPacket.dbQuery(db, query,params);
			SimpleAppListWithFileName ret=new SimpleAppListWithFileName();
			ret.appPack=new String[cur.getCount()];
			ret.appName=new String[cur.getCount()];
			ret.appFileName=new String[cur.getCount()];
			int i=0;
			if (cur.moveToFirst()) {
				do {
					ret.appPack[i]=cur.getString(0);
					ret.appName[i]=cur.getString(1);
					ret.appFileName[i]=cur.getString(2);
					i++;
				} while (cur.moveToNext());
			}
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}			
			return ret;
		}		
	}   	
	
	/**
	 * The monitor is created lazily under the class lock, so every thread gets the same object to
	 * synchronize on.
	 */
	public static synchronized Object dbGetDBLocker() {
		if (dbLocker==null) {
			dbLocker=new Object();
		}
		return dbLocker;
	}	
	
	public static synchronized SQLiteDatabase dbGetDB(Context context) {
		SQLiteDatabase ret=null;
		// A database that has been closed is reopened through a new OpenHelper, which replaces the
		// static one. The result is also stored in the shared static field.
		if (db==null || !db.isOpen()) {
			openHelper=new OpenHelper(context);
			db=openHelper.getWritableDatabase();
			ret=db;
		} else {
			ret=db;
		}
		return ret;
	}	
	
	public static enum ShowMode {Installed, Uninstalled, InstalledOrBackedUp, All, OnlyBackup};
	public static enum ShowModeSD {OnSD, ToSD, NonSD, All, OutSD};		
	
	public static class ShowSetup {
		public ShowMode showMode=DEFAULT_SHOW_MODE;
		public boolean showSystem=true;
		public ShowModeSD showModeSD=DEFAULT_SHOW_MODE_SD;
		
		/**
		 * The enums are shared, but changing fields on the copy does not affect the original.
		 */
		public ShowSetup giveACopy() {
			ShowSetup ss=new ShowSetup();
			ss.showMode=showMode;
			ss.showSystem=showSystem;
			ss.showModeSD=showModeSD;
			return ss;
		}		
		
		@Override	
		public boolean equals(Object objRight) {
			if (objRight!=null) {
				final ShowSetup oo=(ShowSetup)objRight;
				if (oo.showMode==showMode
					&& oo.showSystem==showSystem
					&& oo.showModeSD==showModeSD) {
					return true;
				}
			}
			return false;
		}
		
	}	
	
}
