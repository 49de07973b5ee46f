package com.utility.autoapporganizer;
import android.content.BroadcastReceiver;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.android.gms.ads.AdView;
import com.library.zts.ZTSDrawableManager;
import com.library.zts.ZTSIcon;
import com.library.zts.ZTSPacket;
import java.util.List;

public class MainForm extends SherlockFragmentActivity implements IRefreshItems {

    public final static int MENU_NEW_SUBCATEGORY=68;
    public final static int MENU_DEBUG_MENUITEM1=66;
    public final static int MENU_DEBUG_MENUITEM2=67;
    public final static int MENU_DELME_CLEAR_FULL_KEY=63;
    public final static int MENU_MARKET = 57;
    public final static int MENU_ADD_APPS = 64;
    public final static int MENU_ORDER = 58;
    public final static int MENU_RELOAD = 60;
    public final static int MENU_SEARCH = 65;
    private final static int MENU_NEW = 100;
    public final static int MENU_SETTINGS = 56;
    private final static int MENU_EXIT = 104;
    public final static int MENU_SEL_ALL = 54;
    public final static int MENU_SEL_MODE = 61;
    public final static int MENU_EDIT = 59;
    /**
     * These are sort choices, not menu item ids, so they can overlap other small ints.
     */
    public final static int MENU_ORDER_NAME = 0;
    public final static int MENU_ORDER_DATE = 1;
    public final static int MENU_ORDER_USE = 2;
    public final static int MENU_ORDER_SIZE = 3;
    /**
     * 0 equals MENU_ORDER_NAME, so the default order is by name, ascending.
     */
    public final static int MENU_ORDER_DEFAULT = 0;
    public final static String MENU_ORDER_DEFAULT_DIR = "ASC";
    public final static String FILE_NAME_SAVED_CATEGORIES = "cats.xml";
    public final static String FILE_NAME_SAVED_APP_CAT_REL = "appcat.xml";
    public final static String FILE_NAME_CAT_ICON_EXT = ".byt";
    public final static String INTERNETTHREAD_RESULT_SEPARATOR = "##";

    public final static String C_FRAGMENT_MAIN_CATEGORIES = "MAIN";
    public final static String C_FRAGMENT_MAIN_CATEGORIES_DETAIL = "MAINDETAIL";
    public final static String C_FRAGMENT_RUN = "RUN";
    public final static String C_FRAGMENT_UNUSED = "UNUSED";
    public final static String C_FRAGMENT_UNCAT = "UNCAT";
    public final static String C_FRAGMENT_NEW = "NEW";
    /**
     * Every header yields the same 18 aliased columns in the same order, so the COL_DATA_* indices
     * fit whichever field set is chosen. Fields a set does not need come back as the literal 0.
     */
    final static String APP_INFO_SELECT_HEADER_FOLDER_APPLIST = "app_id _id, app_name data_name, app_pack data_pack, 0 data_usets, 0 data_cat, 0 data_creats, 0 data_size, 0 data_ver, 0 data_ver_text, app_active data_status, 0 data_b_ver, 0 data_b_ver_text, 0 data_b_file, 0 data_is_favorite, 0data_is_system, 0 data_is_hidden, app_sd data_sd, 'A' data_kind ";
    final static String APP_INFO_SELECT_HEADER_APPLIST = "app_id _id, app_name data_name, app_pack data_pack, app_use_ts data_usets, txt_cat_text data_cat, app_crea_ts data_creats, app_size data_size, 0 data_ver, 0 data_ver_text, app_active data_status, 0 data_b_ver, 0 data_b_ver_text, 0 data_b_file, app_favorite data_is_favorite, app_system data_is_system, app_hidden data_is_hidden, app_sd data_sd, 'A' data_kind ";
    final static String APP_INFO_SELECT_HEADER_ID = "app_id _id, 0 data_name, 0 data_pack, 0 data_usets, 0 data_cat, 0 data_creats, 0 data_size, 0 data_ver, 0 data_ver_text, 0 data_status, 0 data_b_ver, 0 data_b_ver_text, 0 data_b_file, 0 data_is_favorite, 0data_is_system, 0 data_is_hidden,0 data_sd, 'A' data_kind ";
    final static String APP_INFO_SELECT_HEADER_PACK_N_ID = "app_id _id, 0 data_name, app_pack data_pack, 0 data_usets, 0 data_cat, 0 data_creats, 0 data_size, 0 data_ver, 0 data_ver_text, 0 data_status, 0 data_b_ver, 0 data_b_ver_text, 0 data_b_file, 0 data_is_favorite, 0data_is_system, 0 data_is_hidden,0 data_sd, 'A' data_kind ";
    static final String APP_INFO_SELECT_HEADER = "app_id _id, app_name data_name, app_pack data_pack, app_use_ts data_usets, txt_cat_text data_cat, app_crea_ts data_creats, app_size data_size, app_ver data_ver, app_ver_text data_ver_text, app_active data_status, app_b_ver data_b_ver, app_b_ver_text data_b_ver_text, app_b_file data_b_file, app_favorite data_is_favorite, app_system data_is_system, app_hidden data_is_hidden, app_sd data_sd, 'A' data_kind ";
    /**
     * Puts the literal '-' (the same as DB_C_EMPTY_STRING) in place of txt_cat_text. The query
     * then needs no txt_cat_text column, and data_cat still sits at position 4.
     */
    final static String APP_INFO_SELECT_HEADER_NO_TXT_APP_REL = APP_INFO_SELECT_HEADER.replace("txt_cat_text","'-'");

    /**
     * min() makes the subselect return a single parent name even if several rows share the cat_id.
     * Top-level categories get null.
     */
    static final String CATEGORIES_INFO_SELECT_HEADER_CAT_ANC_CAT_NAME_SUBSELECT =
            ", (case when cat_anc_cat_id is null       then null    else (      select min(cat_name)         from ca_cat b        where b.cat_id = c.cat_anc_cat_id)  end   ) data_anc_cat_name";
    static final String CATEGORIES_INFO_SELECT_HEADER_CAT_ANC_CAT_NAME_NULL = ", null data_anc_cat_name";
    static final String CATEGORIES_INFO_SELECT_HEADER = "cat_id _id, cat_name data_name, cat_spec data_spec, cat_count data_count, cat_order data_order, cat_children data_children, null none_app_id, cat_anc_cat_id data_anc_cat_id"+CATEGORIES_INFO_SELECT_HEADER_CAT_ANC_CAT_NAME_NULL;
    /**
     * With the null parent-name variant in the header, this ordering falls back to cat_order and
     * then cat_id.
     */
    static final String CATEGORIES_INFO_SELECT_ORDER_BY=" order by data_anc_cat_name, cat_order, cat_id";
    /**
     * Differs from CATEGORIES_INFO_SELECT_HEADER only in the seventh column, which carries
     * apc_app_id. Column positions stay aligned, so the same readers work for both.
     */
    static final String CATEGORIES_INFO_WITH_APP_ID_SELECT_HEADER = "cat_id _id, cat_name data_name, cat_spec data_spec, cat_count data_count, cat_order data_order, cat_children data_children, apc_app_id requested_app_id, cat_anc_cat_id data_anc_cat_id"+CATEGORIES_INFO_SELECT_HEADER_CAT_ANC_CAT_NAME_NULL;

    public final static String SPEC_UNINSTALLED = "Uninstalled";
    public final static String SPEC_RUNNING = "RUNNING";
    public final static String SPEC_UNUSED = "UNUSED";
    public final static String SPEC_UNCAT = "UNCAT";
    public final static String SPEC_FAVORITE = "FAVORITE";
    public final static String SPEC_KEEP_ME = "KEEP_ME";
    public final static String SPEC_SYSTEM = "SYSTEM";
    public final static String SPEC_HIDDEN = "HIDDEN";
    public final static String SPEC_ALL = "ALL";
    
    public final static String SPEC_NEWBIES="NEWBIES";
    /**
     * Has the same value, "cat_id", as EXTRA_MAINFORM_CAT_ID.
     */
    public final static String EXTRA_LABELSHOTCUT_CAT_ID="cat_id";public final static String SPEC_VIRTUAL_LAST_APP="LASTAPP";

    public final static String SPEC_VIRTUAL_ALL_CATEGORY="ALLCATEG";

    /**
     * Values stored in app_active and returned as data_status at COL_DATA_STATUS.
     */
    public final static String DB_APP_STATUS_UNINSTALLED = "N";
    public final static String DB_APP_STATUS_INSTALLED = "Y";
    public final static String DB_APP_STATUS_UNINSTALLED_BACKUPED = "B";
    public final static String DB_APP_STATUS_INSTALLED_BACKED_UP = "O";
    public final static String DB_APP_STATUS_INSTALLED_BACKED_UP_ERROR = "E";

    /**
     * Values stored in app_sd and returned as data_sd at COL_DATA_SD_STATUS.
     */
    public final static String DB_SD_STATUS_NO_SD = "N";

    public final static String DB_SD_STATUS_TO_SD = "Y";

    public final static String DB_SD_STATUS_ON_SD = "S";

    public final static String DB_SD_STATUS_NA = "X";

    public final static String DB_C_EMPTY_STRING = "-";

    /**
     * Virtual entries use negative ids, kept as strings.
     */
    public final static String DB_VIRTUAL_ID_LAST_LAUNCH = "-1";

    public final static String DB_VIRTUAL_ID_ALL_CATEGORY = "-2";

    public final static String DB_VIRTUAL_ID_UNCATEGORIZED = "-3";

    public final static String DB_DATA_KIND_APP = "A";
    public final static String DB_DATA_KIND_CATEG="C";
    public final static String DB_DATA_KIND_BOOKMARK="B";
    public final static String DB_DATA_KIND_RUNNING_APP="R";
    public final static String DB_PACK_SEP=":";

    public final static String PACK_SEPARATOR = "_#D_";
    /**
     * The same separator with each underscore escaped, for a LIKE pattern that uses backslash as
     * its escape character. Unescaped, '_' matches any single character.
     */
    public final static String PACK_SEPARATOR_FOR_SELECT = "\\_#D\\_";
    public enum ShowMode{Installed,Uninstalled,InstalledOrBackedUp,All,OnlyBackup}
    public enum ShowModeSD{OnSD,ToSD,NonSD,All,OutSD}
    public enum EAppDataNeedFieldSet{Full,AppList,FolderAppList,OnlyID,OnlyPackAndID}
    public enum ThreadMode{modeNone,modeUploading,modeAppSyncing,modeAppSyncingLight,modeAppSyncingReload}

    public static class ShowSetup {
        /**
         * This reads MainForm's static default when each instance is created, not when the class
         * loads.
         */
        public ShowMode showMode = MainForm.DEFAULT_SHOW_MODE;
        public boolean showSystem = true;
        public ShowModeSD showModeSD = MainForm.DEFAULT_SHOW_MODE_SD;

        /**
         * Every field is an enum or a boolean, so the copy shares no mutable state with the
         * original.
         */
        public ShowSetup giveACopy() {
            ShowSetup copy = new ShowSetup();
            copy.showMode = showMode;
            copy.showSystem = showSystem;
            copy.showModeSD = showModeSD;
            return copy;
        }

        @Override
        public boolean equals(Object o) {
            if (o != null) {
                ShowSetup other = (ShowSetup) o;
                if (other.showMode == showMode && other.showSystem == showSystem && other.showModeSD == showModeSD) {
                    return true;
                }
            }
            return false;
        }
    }

    public final static String KEY_AAO_SELECTED_LABEL="key_aao_selectedlabel";
    public final static String KEY_AAO_SELECTED_LABEL_SPEC="key_aao_selectedlabelspec";
    public final static String KEY_AAO_DB_DIRTY="key_db_dirty";
    public final static String KEY_AAO_TEST_CODE="key_aao_testcode";
    public final static String KEY_AAO_DIALOG_MODE="key_aao_dialogmode";
    public final static String KEY_AAO_ACTION_PARAM="key_aao_actionparam";

    /**
     * These positions follow the alias order of the APP_INFO_SELECT_HEADER strings: _id is 0,
     * data_pack is 2, data_kind is 17. Reordering a header column means shifting these indices
     * too.
     */
    public final static int COL_DATA_KEY = 0;
    public final static int COL_DATA_NAME = 1;
    public final static int COL_DATA_PACK = 2;
    public final static int COL_DATA_LASTUSED = 3;
    public final static int COL_DATA_CATEGORIES = 4;
    public final static int COL_DATA_CREATED = 5;
    public final static int COL_DATA_SIZE = 6;
    public final static int COL_DATA_VER = 7;
    public final static int COL_DATA_VER_TEXT = 8;
    public final static int COL_DATA_STATUS = 9;


    public final static int COL_DATA_B_VER = 10;
    public final static int COL_DATA_B_VER_TEXT = 11;
    public final static int COL_DATA_B_FILE = 12;
    public final static int COL_DATA_IS_FAVORITE = 13;
    public final static int COL_DATA_IS_SYSTEM = 14;
    public final static int COL_DATA_IS_HIDDEN = 15;
    public final static int COL_DATA_SD_STATUS = 16;
    public final static int COL_DATA_KIND = 17;

    /**
     * Same position as COL_DATA_PACK.
     */
    public final static int DB_FIELD_POS_PACK = 2;
    public final static String EXTRA_APPLIST_NAMES = "names";
    public final static String EXTRA_APPLIST_SPECS = "specs";
    public final static String EXTRA_APPLIST_POSITION = "position";
    public final static String EXTRA_APPLIST_DOSEARCH = "dosearch";
    public final static String EXTRA_DIALOG_ISMULTI = "d_multi";
    public final static String EXTRA_DIALOG_NAME = "d_name";
    public final static String EXTRA_DIALOG_PACK = "d_pack";
    public final static String EXTRA_DIALOG_ISNEW = "d_new";
    public final static String EXTRA_DIALOG_STATUS = "d_status";
    public final static String EXTRA_MAINFORM_CAT_ID = "cat_id";

    public final static int ACTION_PARAM_NONE=0;
    public final static int ACTION_PARAM_SELECT_ALL =1;
    public final static int ACTION_PARAM_SELECT_NONE=2;

    public final static String INSTANCESTATE_RUNNED="instancestate_runned";
    public static ZTSDrawableManager dm;

    public final static int DB_IMAGE_TYPE_LABEL_ICON = 1;
    public final static int DB_IMAGE_TYPE_APP_ICON = 2;

    public static MainForm mf;

    public final static int VERSION_CODE = 146;

    public static ZTSIcon.ZTSIconOptions selectAppDialog = null;

    private boolean mSelectedActionModeProgrammaticalCloseInProgress=false;
    public ActionMode mSelectedActionMode;

    public final static String SHOW_SETUP_FOLDERS="FOLDERS";

    final MenuItem.OnActionExpandListener searchOnActionExpandListener=new MenuItem.OnActionExpandListener() {

        @Override
        public boolean onMenuItemActionExpand(MenuItem menuItem) {
            // Returning true lets the search action view expand.
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem menuItem) {
            ZTSPacket.log("AAO-onMenuItemActionCollapse", "collapse!");
            // This is null when the current tab holds no app list, and then collapsing only closes
            // the view.
            AppListAction mapp = tabActiveApplistActionFragment();
            if (mapp != null)
            {
                ZTSPacket.log("AAO-onMenuItemActionCollapse","stopping search");
                mapp.searchStartStop(true);
            }
            // Returning true lets the collapse go ahead after the search has been stopped.
            return true;
        }
    };
    private LinearLayout llAdViewHolder;
    private boolean mNeedBanner;
    private AdView adView;
    private ImageView adWarnView;
    public TabHost.TabSpec CategoryTab;
    final SearchView.OnCloseListener onSearchCloseListener=new SearchView.OnCloseListener() {
        @Override
        public boolean onClose() {
            AppListAction mapp = tabActiveApplistActionFragment();
            if (mapp != null) {
                mapp.searchStartStop(true);
            }
            // Returning false leaves SearchView to do its default close handling after the search
            // is stopped.
            return false;
        }
    };
    final SearchView.OnQueryTextListener queryTextListener=new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {


            ZTSPacket.log("AAO-MainForm-queryTextListener-onQueryTextChange", "newtexT:" + newText);
            AppListAction mapp = tabActiveApplistActionFragment();
            if (mapp != null) {
                // The list is filtered on every keystroke, so an empty string also goes through
                // here.
                mapp.searchTo(newText);
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            ZTSPacket.log("AAO-MainForm-queryTextListener-onQueryTextSubmit", "newtexT:" + query);
            AppListAction mapp = tabActiveApplistActionFragment();
            if (mapp != null) {
                // Submit applies the same filter as the last text change. Returning true keeps
                // SearchView from running its default submit action.
                mapp.searchTo(query);
            }
            return true;

        }
    };
    MenuItem mSearchViewMenuItem;
    SearchView mSearchView;
    enum ChangeSelectionMode
    {
        Select,Mode,SelectAndMode,FolderOptionsAndMode
    }
    public static ChangeSelectionMode mChangeSelectionMode;
    public static View.OnClickListener statusModeOnClickListenerLabelList;

    public static View.OnLongClickListener statusModeOnLongClickListenerLabelList;

    public static View.OnClickListener statusModeOnClickListenerAppListAction;

    public static View.OnLongClickListener statusModeOnLongClickListenerAppListAction;
    public static boolean isUninstallSeriesMode = false;
    public static OpenHelper openHelper = null;
    public static SQLiteDatabase db = null;
    private BroadcastReceiver mReceiverScreenOFF;
    private boolean isFirstRun;

    public static boolean dbDirty = false;

    public static boolean mForceRefreshList = false;
    public static final int DIALOG_NEW_CATEGORY = 100;
    public static final int DIALOG_RENAME_CATEGORY = 101;
    public static final int DIALOG_DELETE_CATEGORY = 102;
    public static final int DIALOG_LOADAPPS_PROGRESS = 104;
    public static final int DIALOG_CHANGE_ORDER = 107;
    public static final int DIALOG_CHANGE_ICON = 108;
    public static final int DIALOG_CHANGE_SELECTION = 109;
    public static final int DIALOG_CHANGE_ORDER_CATEGORIES = 112;
    public static final int DIALOG_RELOAD_STUFF = 111;
    public static final int DIALOG_Q_WANT_TO_SYNC = 110;
    public static final int DIALOG_INPROGRESS = 50;
    public static final int DIALOG_GET_TEST_CODE = 42;
    public static final int DIALOG_GET_TEST_RESULT= 3;
    public static final int DIALOG_NOTHING_SELECTED = 4;
    public static int dialogWhich;
    static int categDialogSelected = 0;
    public final static boolean DEBUG_APPULTRA_TEST=false;
    public final static boolean ENABLE_DEBUG_MENUS=false;
    public final static boolean NEW_BACKUP_HANDLE=true;
    public final static boolean NO_DELETE=true;
    public final static String  DEBUG_APPULTRA_TEST_FILE="Amazed 2.apk";
    public final static String  DEBUG_APPULTRA_TEST_PACK="com.amazed2";
    public static List<ResolveInfo> packageList;
    public static String lastUninstalledInitiatedApp;
    public static String spec_fav_id;
    public static String spec_hidden_id;
    public static String testModeCode;
    /**
     * 1 << 18 is 262144, the platform value of ApplicationInfo.FLAG_EXTERNAL_STORAGE.
     */
    public final static int ApplicationInfo_FLAG_EXTERNAL_STORAGE = 1 << 18;
    /**
     * 536870912 is 1 << 29.
     */
    public final static int FLAG_FORWARD_LOCK = 536870912;
    /**
     * These strings match the platform intent extra and action names, so they can be compared
     * directly with received intents.
     */
    public static final String Intent_EXTRA_CHANGED_PACKAGE_LIST = "android.intent.extra.changed_package_list";
    public static final String Intent_EXTERNAL_APPLICATIONS_AVAILABLE = "android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE";
    public static Object dbLocker;

    public final static String WEB_UPLOAD_PHP = "http://www.organizer-site.example/autoapporganizer/upload_h2.php";
    public final static String WEB_GETCAT_PHP = "http://www.organizer-site.example/autoapporganizer/get_app_cat.php";
    public static final String WEB_TEST = "";
    public static boolean ALWAYS_UPLOAD_OR_NEWBIES = false;
    public static int NOTIFICATION_NEWBIES = R.layout.shortcut_grid;
    public static ThreadMode threadMode = ThreadMode.modeNone;
    public static final ShowModeSD DEFAULT_SHOW_MODE_SD = ShowModeSD.All;
    public static final ShowMode DEFAULT_SHOW_MODE = ShowMode.InstalledOrBackedUp;
    /**
     * These must stay below DEFAULT_SHOW_MODE and DEFAULT_SHOW_MODE_SD. Those enum fields are not
     * compile-time constants, so a ShowSetup built earlier in static initialization would read
     * them as null.
     */
    public static ShowSetup showSetup = new ShowSetup();
    public static ShowSetup showSetupFolders = new ShowSetup();

    ThreadInternet threadInternet;

    // Shows status messages posted by the internet thread in the status bar
    final Handler handlerInternet=new Handler() {
        @Override
        public void handleMessage(Message msg){
            // The sender must put the text under the "print" key. If the key is missing, the
            // status bar gets null.
            String currMsg=msg.getData().getString("print");
            ZTSPacket.log("internetthread","gotmessage:" + currMsg);
            MainForm.this.setStatusBar(null, currMsg);
        }
    };
}
