package com.utility.autoapporganizer;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.library.zts.ZTSListDataSkeleton;
import com.library.zts.ZTSPacket;
import java.util.ArrayList;

public class MainForm extends SherlockFragmentActivity
		implements IRefreshItems {
	private boolean mSelectedActionModeProgrammaticalCloseInProgress = false;

	public static class CategoryDetails {
		String catID;
		String catName;
		String catSpec;
		String ancCatID;
		String catAncCatName;
		int    catCount;
		int    catChildren;
		int    catOrder;
		/**
		 * The special specs ALL, UNCAT, UNUSED and RUNNING cannot have apps added to them. Any
		 * other spec can.
		 */
		public static boolean isAddable(String catSpec) {
			return !ZTSPacket.cmpString(catSpec, "ALL") &&
				   !ZTSPacket.cmpString(catSpec, "UNCAT") &&
				   !ZTSPacket.cmpString(catSpec, "UNUSED") &&
				   !ZTSPacket.cmpString(catSpec, "RUNNING");
		}
		public boolean isAddable() {
			return isAddable(catSpec);
		}
	}
	public static class CategoryList {
		public static final String CAT_CURSOR_FIELD_KEY     = "_id";
		public static final String CAT_CURSOR_FIELD_NAME    = "data_name";
		public static final String CAT_CURSOR_FIELD_SPEC    = "data_spec";
		public static final String CAT_CURSOR_FIELD_COUNT   = "data_count";
		public static final String CAT_CURSOR_FIELD_CHILDREN= "data_children";
		public static final String CAT_CURSOR_FIELD_ORDER   = "data_order";
		public static final String CAT_CURSOR_FIELD_ANC_CAT = "data_anc_cat_id";
		public static final String CAT_CURSOR_FIELD_ANC_CAT_NAME = "data_anc_cat_name";
		public static final String ALL_APPS_KEY             = "0";
		public static final String ALL_APPS_TEXT            = "All apps";
		public int	      listCount = 0;
		public CharSequence[] listNames;
		public String[]      listSpecs;
		public int[]         listCounts;
		public int[]         listKeys;
		public boolean[]     listChecks;
		public Cursor	             listInCursor;
		public ArrayList<ZTSListDataSkeleton> listRowData;
	}
	/**
	 * Contextual action bar shown while apps are selected. In category-add mode it shows a single
	 * confirm item. In other modes it shows the folders item followed by the per-app actions.
	 */
	private final class MenuAppSelectedActionActionMode
								  implements ActionMode.Callback {
		private DialogActivity.GotMenuItemList mList;
		private Activity activity;
		private boolean isMulti;
		private boolean isCategoryAddMode = false;
		private int nrOfSelecteds;
		private AppListAction mAppListAction;
		private static final int CATEGORY_ADD_MODE_MID = 0;
		public MenuAppSelectedActionActionMode(
							  AppListAction appListAction,
			                  int nrOfSelecteds,
			                  Activity activity) {
			isMulti = nrOfSelecteds > 1;
			this.activity = activity;
			this.nrOfSelecteds = nrOfSelecteds;
			mAppListAction = appListAction;
		}
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.setTitle(ZTSPacket.repStr(activity, R.string.action_title_selected_apps, nrOfSelecteds));
			if (mAppListAction != null &&
				mAppListAction.mListMode == AppListAction.ListMode.CATEGORY_ADD) {
				isCategoryAddMode = true;
				String modifiedCategory = mAppListAction.mCategoryAddCatName;
				if (modifiedCategory == null)
					modifiedCategory = "?";
				menu.add(0, CATEGORY_ADD_MODE_MID, 0,
					   ZTSPacket.repStr(MainForm.this, 
							   R.string.action_add_apps_to_cat,
							   modifiedCategory))
				   .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else {
				// Multi-select, and a single selection without row data, fall back to "Y".
				// Otherwise the value comes from column index 10 of the selected row.
				String appStatus = "Y";
				if (!isMulti && mAppListAction != null) {
					AppListAction.RowData rd = mAppListAction.getSelectedAppRowData();
					if (rd != null)
						appStatus = rd.getRowData(10);
				}
				mList = DialogActivity.getMenuItemList(activity, isMulti, false, appStatus);
				menu.add(0, 0, 0, R.string.menu_select_folders)
				.setIcon(R.drawable.ic_action_labels)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				// Menu ids start at 1 because id 0 belongs to the folders item. mList.icons must
				// have at least as many entries as mList.items.
				int i = 0;
				for (CharSequence mi : mList.items) {
					menu.add(0, i+1, 0, mi)
					.setIcon(mList.icons[i])
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					i++;
				}
			}
			return true;
		}
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returns false because the menu is built once in onCreateActionMode and never changes
			// afterwards.
			return false;
		}
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Item id 0 is used both for the category-add item and for the folders item, so the
			// category-add check has to come first. The other ids are list positions shifted up by
			// one.
			int which = item.getItemId();
			if (mAppListAction != null) {
				if (isCategoryAddMode && which == CATEGORY_ADD_MODE_MID)
					mAppListAction.categoryAddFinish();
				else if (which == 0)
					mAppListAction.startChooseLabelDialog(-1, true);
				else {
					// Turns the menu id back into a zero-based index into mList.itemMeanings. Id 3
					// becomes index 2.
					--which;
					AppListAction.CheckInfo ci = null;
					ci = mAppListAction.bulkSaveSelectedApps2DB(-1);
					String appName = "";
					String appPack = "";
					// App name and package are passed on only when exactly one app is checked.
					// With several apps checked, both stay empty strings.
					if (ci.checkCount == 1) {
						AppListAction.RowData rd = (AppListAction.RowData)
								mAppListAction.adapter.mItems.get(ci.checkPosition);
						if (rd != null) {
							appName = rd.getRowData(1);
							appPack = rd.getRowData(3);
						}
					}
					DialogActivity.handleActionItemClicks(
						activity, mAppListAction, isMulti,
						appPack, appName, mList.itemMeanings, which);
				}
			}
			// The mode is finished after every click, including when mAppListAction is null, so
			// each action mode handles one action at most.
			mode.finish();
			return true;
		}
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// When the close is started from code, this flag is set so the selection and the
			// category-add state stay as they are. Only a close by the user clears them.
			if (!mSelectedActionModeProgrammaticalCloseInProgress) {
				// isCategoryAddMode is set only when mAppListAction is non-null, so this call
				// cannot hit a null listener.
				if (isCategoryAddMode)
					mAppListAction.categoryAddFinish();
				else if (mAppListAction != null)
					mAppListAction.deselectAll();
			}
		}
	}
	private static class CategsOfAnApp {
		String [] IDArr;
		String [] NameArr;
		String [] SpecArr;
	}
	private static class FileListBackup {
		String [] mFileNameList;	
		String [] mAppPackList;	
		String [] mVersionTextList;
		String [] mVersionList;
	}

	public  static SQLiteDatabase             db;
	
	/**
	 * Owns creation and upgrade of the app database. The open database is kept in the static db
	 * field.
	 */
	public static class OpenHelper extends SQLiteOpenHelper {
		Context mContext;
		OpenHelper(Context context) {
			// The version passed here must match the highest step handled in onUpgrade. Raising it
			// without adding a step changes only the stored version.
			super(context, "zts_applications", null, 7);
			mContext = context;
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			// app_pack is UNIQUE, so inserting a second row for the same package fails.
			db.execSQL("CREATE TABLE ap_app (app_id INTEGER PRIMARY KEY, app_pack TEXT UNIQUE, app_name TEXT, app_crea_ts TEXT, app_use_ts TEXT, app_active TEXT default 'Y')");
			db.execSQL("CREATE INDEX IF NOT EXISTS IDX_APP_USE_TS ON ap_app (app_use_ts)");
			db.execSQL("CREATE INDEX IF NOT EXISTS IDX_APP_ACTIVE ON ap_app (app_active)");
			db.execSQL("CREATE TABLE ca_cat (cat_id INTEGER PRIMARY KEY, cat_anc_cat_id INTEGER, cat_name TEXT, cat_spec TEXT, cat_count INTEGER default 0, cat_order INTEGER default 0)");
			db.execSQL("CREATE INDEX IF NOT EXISTS IDX_CAT_ANC ON ca_cat (cat_anc_cat_id)");
			db.execSQL("CREATE INDEX IF NOT EXISTS IDX_CAT_NAME ON ca_cat (cat_name)");
			db.execSQL("CREATE TABLE ca_cat_offer (cao_id INTEGER PRIMARY KEY, cao_spec TEXT, cao_anc_spec TEXT)");
			// Single-row table: one "x" row is inserted right after it is created, so a select
			// from dual returns exactly one row.
			db.execSQL("CREATE TABLE dual (x TEXT)");
			SQLiteStatement dualStmt = db.compileStatement("insert into dual(x) values (?)");
			dualStmt.bindString(1, "x"); ZTSPacket.dbInsert(db, dualStmt);
			db.execSQL("CREATE TABLE ap_app_cat_rel (apc_id INTEGER PRIMARY KEY, apc_app_id INTEGER, apc_cat_id INTEGER)");
			db.execSQL("CREATE INDEX IF NOT EXISTS IDX_APC_APP_ID ON ap_app_cat_rel (apc_app_id)");
			db.execSQL("CREATE INDEX IF NOT EXISTS IDX_APC_CAT_ID ON ap_app_cat_rel (apc_cat_id)");
			// Top-level offers are inserted with an empty ancestor spec. Sub-offers store their
			// parent's spec text in cao_anc_spec.
			SQLiteStatement offerStmt = db.compileStatement("insert into ca_cat_offer(cao_spec, cao_anc_spec) values (?, ?)");
			offerStmt.bindString(1, mContext.getString(R.string.SPEC_TXT_APPS));
			offerStmt.bindString(2, ""); ZTSPacket.dbInsert(db, offerStmt);
			offerStmt.bindString(1, mContext.getString(R.string.SPEC_TXT_NET));
			offerStmt.bindString(2, ""); ZTSPacket.dbInsert(db, offerStmt);
			offerStmt.bindString(1, mContext.getString(R.string.SPEC_TXT_TOOLS));
			offerStmt.bindString(2, ""); ZTSPacket.dbInsert(db, offerStmt);
			offerStmt.bindString(1, mContext.getString(R.string.SPEC_TXT_MULTI));
			offerStmt.bindString(2, ""); ZTSPacket.dbInsert(db, offerStmt);
			offerStmt.bindString(1, mContext.getString(R.string.SPEC_TXT_GAMES));
			offerStmt.bindString(2, ""); ZTSPacket.dbInsert(db, offerStmt);
			offerStmt.bindString(1, mContext.getString(R.string.SPEC_TXT_FUN));
			offerStmt.bindString(2, ""); ZTSPacket.dbInsert(db, offerStmt);
			offerStmt.bindString(1, mContext.getString(R.string.SPEC_TXT_FUN));
			offerStmt.bindString(2, ""); ZTSPacket.dbInsert(db, offerStmt);
			offerStmt.bindString(1, "Comics");
			offerStmt.bindString(2, mContext.getString(R.string.SPEC_TXT_APPS));
			ZTSPacket.dbInsert(db, offerStmt);
			offerStmt.bindString(1, "Communication");
			offerStmt.bindString(2, mContext.getString(R.string.SPEC_TXT_APPS));
			ZTSPacket.dbInsert(db, offerStmt);
			offerStmt.bindString(1, "Entertainment");
			offerStmt.bindString(2, mContext.getString(R.string.SPEC_TXT_APPS));
			ZTSPacket.dbInsert(db, offerStmt);
			offerStmt.bindString(1, "Finance");
			offerStmt.bindString(2, mContext.getString(R.string.SPEC_TXT_APPS));
			ZTSPacket.dbInsert(db, offerStmt);
			offerStmt.bindString(1, "Health");
			offerStmt.bindString(2, mContext.getString(R.string.SPEC_TXT_APPS));
			ZTSPacket.dbInsert(db, offerStmt);
			offerStmt.bindString(1, "Lifestyle");
			offerStmt.bindString(2, mContext.getString(R.string.SPEC_TXT_APPS));
			ZTSPacket.dbInsert(db, offerStmt);
			offerStmt.bindString(1, "News & Weather");
			offerStmt.bindString(2, mContext.getString(R.string.SPEC_TXT_APPS));
			ZTSPacket.dbInsert(db, offerStmt);
			offerStmt.bindString(1, "Productivity");
			offerStmt.bindString(2, mContext.getString(R.string.SPEC_TXT_APPS));
			ZTSPacket.dbInsert(db, offerStmt);
			offerStmt.bindString(1, "Reference");
			offerStmt.bindString(2, mContext.getString(R.string.SPEC_TXT_APPS));
			ZTSPacket.dbInsert(db, offerStmt);
			offerStmt.bindString(1, "Shopping");
			offerStmt.bindString(2, mContext.getString(R.string.SPEC_TXT_APPS));
			ZTSPacket.dbInsert(db, offerStmt);
			offerStmt.bindString(1, "Social");
			offerStmt.bindString(2, mContext.getString(R.string.SPEC_TXT_APPS));
			ZTSPacket.dbInsert(db, offerStmt);
			offerStmt.bindString(1, "Sports");
			offerStmt.bindString(2, mContext.getString(R.string.SPEC_TXT_APPS));
			ZTSPacket.dbInsert(db, offerStmt);
			offerStmt.bindString(1, "Themes");
			offerStmt.bindString(2, mContext.getString(R.string.SPEC_TXT_APPS));
			ZTSPacket.dbInsert(db, offerStmt);
			offerStmt.bindString(1, "Travel");
			offerStmt.bindString(2, mContext.getString(R.string.SPEC_TXT_APPS));
			ZTSPacket.dbInsert(db, offerStmt);
			offerStmt.bindString(1, "Software libraries");
			offerStmt.bindString(2, mContext.getString(R.string.SPEC_TXT_APPS));
			ZTSPacket.dbInsert(db, offerStmt);
			offerStmt.bindString(1, "Arcade & Action");
			offerStmt.bindString(2, mContext.getString(R.string.SPEC_TXT_GAMES));
			ZTSPacket.dbInsert(db, offerStmt);
			offerStmt.bindString(1, "Brain & Puzzle");
			offerStmt.bindString(2, mContext.getString(R.string.SPEC_TXT_GAMES));
			ZTSPacket.dbInsert(db, offerStmt);
			offerStmt.bindString(1, "Cards & Casino");
			offerStmt.bindString(2, mContext.getString(R.string.SPEC_TXT_GAMES));
			ZTSPacket.dbInsert(db, offerStmt);
			offerStmt.bindString(1, "Casual");
			offerStmt.bindString(2, mContext.getString(R.string.SPEC_TXT_GAMES));
			ZTSPacket.dbInsert(db, offerStmt);
			// Seeds the fixed special categories first, then one category per offer spec, with the
			// name set equal to the spec.
			SQLiteStatement insertStmt = db.compileStatement(
					"insert into ca_cat(cat_name, cat_spec) values (?, ?)");
			insertStmt.bindString (1, "All apps"); 
			insertStmt.bindString (2, "ALL");	
			ZTSPacket.dbInsert(db, insertStmt);
			insertStmt.bindString (1, mContext.getString(R.string.SPEC_NEWBIES_NAME));	
			insertStmt.bindString (2, "NEWBIES");	
			ZTSPacket.dbInsert(db, insertStmt);
			insertStmt.bindString (1, "Keep-me");	
			insertStmt.bindString (2, "KEEP_ME");	
			ZTSPacket.dbInsert(db, insertStmt);
			insertStmt.bindString (1, "System");	
			insertStmt.bindString (2, "SYSTEM");	
			ZTSPacket.dbInsert(db, insertStmt);
			insertStmt.bindString(1, mContext.getString(R.string.SPEC_TXT_APPS));
			insertStmt.bindString(2, mContext.getString(R.string.SPEC_TXT_APPS));
			ZTSPacket.dbInsert(db, insertStmt);
			insertStmt.bindString(1, mContext.getString(R.string.SPEC_TXT_NET));
			insertStmt.bindString(2, mContext.getString(R.string.SPEC_TXT_NET));
			ZTSPacket.dbInsert(db, insertStmt);
			insertStmt.bindString(1, mContext.getString(R.string.SPEC_TXT_TOOLS));
			insertStmt.bindString(2, mContext.getString(R.string.SPEC_TXT_TOOLS));
			ZTSPacket.dbInsert(db, insertStmt);
			insertStmt.bindString(1, mContext.getString(R.string.SPEC_TXT_MULTI));
			insertStmt.bindString(2, mContext.getString(R.string.SPEC_TXT_MULTI));
			ZTSPacket.dbInsert(db, insertStmt);
			insertStmt.bindString(1, mContext.getString(R.string.SPEC_TXT_GAMES));
			insertStmt.bindString(2, mContext.getString(R.string.SPEC_TXT_GAMES));
			ZTSPacket.dbInsert(db, insertStmt);
			insertStmt.bindString(1, mContext.getString(R.string.SPEC_TXT_FUN));
			insertStmt.bindString(2, mContext.getString(R.string.SPEC_TXT_FUN));
			ZTSPacket.dbInsert(db, insertStmt);
			db.execSQL("CREATE TABLE ap_app_chosen (cho_id INTEGER PRIMARY KEY, cho_app_id INTEGER)");
			db.execSQL("CREATE TABLE ap_app_usage_log (apu_id INTEGER PRIMARY KEY, apu_app_pack TEXT, apu_use_ts TEXT)");
			db.execSQL("CREATE INDEX IF NOT EXISTS IDX_APU_APP_PACK ON ap_app_usage_log (apu_app_pack)");
			// txt_app_id is UNIQUE, so each app has at most one text row here.
			db.execSQL("CREATE TABLE tx_app_cat_rel (txt_id INTEGER PRIMARY KEY, txt_app_id INTEGER UNIQUE, txt_cat_text TEXT)");
			// A fresh database is built as the version 1 schema and then passed through every
			// upgrade step, so it ends with the same tables and columns as an upgraded one. These
			// calls must stay in ascending order, because later steps alter tables that earlier
			// ones create.
			newOnVer2(db);
			newOnVer3(db);
			newOnVer4(db);
			newOnVer5(db);
			newOnVer6(db);
			newOnVer7(db);
			if (insertStmt != null)
				insertStmt.close();
		}
		private void newOnVer2(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE im_images (img_id INTEGER PRIMARY KEY, img_type INTEGER, img_ref_id INTEGER, img_blob BLOB)");
			db.execSQL("CREATE INDEX IF NOT EXISTS IDX_IMAGES_REF ON im_images (img_ref_id)");
		}
		private void newOnVer3(SQLiteDatabase db) {
			db.execSQL("ALTER TABLE ap_app ADD COLUMN app_size TEXT");
			db.execSQL("ALTER TABLE ap_app ADD COLUMN app_ver TEXT");
			db.execSQL("ALTER TABLE ap_app ADD COLUMN app_ver_text TEXT");
		}
		private void newOnVer4(SQLiteDatabase db) {
			db.execSQL("ALTER TABLE ap_app ADD COLUMN app_b_ver TEXT");
			db.execSQL("ALTER TABLE ap_app ADD COLUMN app_b_ver_text TEXT");
			db.execSQL("ALTER TABLE ap_app ADD COLUMN app_b_file TEXT");
		}
		private void newOnVer5(SQLiteDatabase db) {
			// Adds the Favorites and Hidden special categories. The new flag columns that follow
			// default to 'N', so rows that already exist count as not hidden, not system and not
			// favorite.
			SQLiteStatement insertStmt = db.compileStatement("insert into ca_cat(cat_name, cat_spec) values (?, ?)");
			insertStmt.bindString (1, "Favorites"); 
			insertStmt.bindString (2, "FAVORITE");	
			ZTSPacket.dbInsert(db, insertStmt);
			insertStmt.bindString (1, "Hidden apps"); 
			insertStmt.bindString (2, "HIDDEN");	
			ZTSPacket.dbInsert(db, insertStmt);
			if (insertStmt != null)
				insertStmt.close();
			db.execSQL("ALTER TABLE ap_app ADD COLUMN app_hidden CHAR(1) default 'N'");
			db.execSQL("ALTER TABLE ap_app ADD COLUMN app_system CHAR(1) default 'N'");
			db.execSQL("ALTER TABLE ap_app ADD COLUMN app_favorite CHAR(1) default 'N'");
		}
		private void newOnVer6(SQLiteDatabase db) {
			// Rows that already exist get 'X' in app_sd until the column is set.
			db.execSQL("ALTER TABLE ap_app ADD COLUMN app_sd CHAR(1) default 'X'");
		}
		private void newOnVer7(SQLiteDatabase db) {
			// Because the failure is swallowed, this is the one step that can run again on a
			// database that already has the column.
			try {
				db.execSQL("ALTER TABLE ca_cat ADD COLUMN cat_children INTEGER default 0");
			} catch (SQLException e) {}  // ignored, e.g. when the column already exists
		}

		/**
		 * Runs every step after oldVersion up to newVersion, in order, so a database several
		 * versions behind gets each change once. Going from 4 to 7 calls newOnVer5, newOnVer6 and
		 * newOnVer7. A new schema version needs a newOnVerN method, a branch here, a call at the
		 * end of onCreate, and a raised version number in the constructor.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			for (int i=oldVersion+1; i<=newVersion; i++)
				if (i==2)
					newOnVer2(db);
				else if (i==3) 
					newOnVer3(db);
				else if (i==4) 
					newOnVer4(db);
				else if (i==5) 
					newOnVer5(db);
				else if (i==6) 
					newOnVer6(db);
				else if (i==7) 
					newOnVer7(db);
		}
	}
	enum ForceStatus
	{
		ForceInstalled,
		ForceUninstalled,
		ForceNone
	}
	public enum ShowMode
	{
		Installed,
		Uninstalled,
		InstalledOrBackedUp,
		All,
		OnlyBackup	
	}
	public enum ShowModeSD
	{
		OnSD,
		ToSD,
		NonSD,
		All,
		OutSD	
	}
	enum ChangeSelectionMode
	{
		Select,
		Mode,
		SelectAndMode,
		FolderOptionsAndMode
	}
	public enum EAppDataNeedFieldSet {
		Full,
		AppList,
    	FolderAppList,
    	OnlyID,
    	OnlyPackAndID
	}
	enum EQuickRefreshThreadStarterModes
	{
		Backup,
		Install
	}
	enum EShortcutMode {
		Put,
		AskAndPut,
		OnlyReturnIntent
	}
	public enum CategoryMoveResult {
		Ok,
		Fail,
		Inconsistency
	};
	public enum CategoryOrderType {
		SystemFirst,
		SystemLast,
		SystemAsNormal
	}
	public enum CategoryMoveDir {
		Up,
		Down
	}
	enum EExtraSpecCategory {
		AllApps,
		Uncategorized;
	}
	enum LabelListPopupItem {
		New,
		Modify,
		Shortcut,
		Up,
		Down,
		Launch,
		OrderCategories;
	}
	
}
