/*
 * Hosts the main screen of an app organizer and, as static methods, much of the data layer behind
 * it: a SQLite database of apps (ap_app), categories (ca_cat), their relations (ap_app_cat_rel), a
 * per-app category text (tx_app_cat_rel) and stored icons (im_images). The activity shows
 * action-bar tabs whose fragments are a category list and several app lists, and on start it
 * launches the daily newbie cleanup and the upload thread. Data methods take a Context, lock the
 * object from dbGetDBLocker and reuse the connection from dbGetDB, so they can be called without
 * an activity instance. The refresh passes and the upload thread run off the UI thread and first
 * claim the single threadMode slot through SetMode, releasing it to modeNone when done. List
 * filters live in the static ShowSetup objects, loaded from preferences by getShowSetup and turned
 * into WHERE fragments by dbGetAppStatusWhere and dbGetAppSDStatusWhere.
 */
package com.utility.autoapporganizer;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.library.zts.EStartApplicationResult;
import com.library.zts.Prefs;
import com.library.zts.ZTSApplication;
import com.library.zts.ZTSConstants;
import com.library.zts.ZTSDialogType;
import com.library.zts.ZTSDrawableManager;
import com.library.zts.ZTSIcon;
import com.library.zts.ZTSListDataSkeleton;
import com.library.zts.ZTSPack;
import com.library.zts.ZTSPacket;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements IRefreshItems so the shared dialogs built by mainFormOnCreateDialog can call
 * refresh() on this activity; refresh() forwards the call to whichever list fragment is currently
 * shown.
 */
@SuppressWarnings("deprecation")
public class MainForm extends SherlockFragmentActivity implements IRefreshItems {

    /**
     * Options menu item ids. They only need to be unique within this menu; onOptionsItemSelected
     * switches on them, and MENU_DELME_CLEAR_FULL_KEY is matched there through its literal value
     * 63 rather than by name.
     */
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
     * Sort field indexes. They are both the positions of the four choices in the
     * DIALOG_CHANGE_ORDER list and the values dbGetCatContentsCursor tests: 0 name, 1 install
     * date, 2 last use, 3 size. Reordering the dialog items without changing these would sort by
     * the wrong column.
     */
    public final static int MENU_ORDER_NAME = 0;
    public final static int MENU_ORDER_DATE = 1;
    public final static int MENU_ORDER_USE = 2;
    public final static int MENU_ORDER_SIZE = 3;
    public final static int MENU_ORDER_DEFAULT = 0;
    public final static String MENU_ORDER_DEFAULT_DIR = "ASC";
    /**
     * Names of the files fileSaveAllSettings writes into a per-backup subfolder of the backup
     * directory and fileLoadAllSettings reads back; each category icon is saved beside them as the
     * category id followed by FILE_NAME_CAT_ICON_EXT.
     */
    public final static String FILE_NAME_SAVED_CATEGORIES = "cats.xml";
    public final static String FILE_NAME_SAVED_APP_CAT_REL = "appcat.xml";
    public final static String FILE_NAME_CAT_ICON_EXT = ".byt";
    /**
     * Field separator in server replies: getAppCatFromNetAsync splits each reply line on it into
     * package and spec, and ThreadInternet takes the latest version code from the second field of
     * the upload reply.
     */
    public final static String INTERNETTHREAD_RESULT_SEPARATOR = "##";

    /**
     * Fragment tags in the tab container. MAIN holds the category list, MAINDETAIL the app list
     * opened from a category, and the others the optional tab lists;
     * tabActiveApplistActionFragment, tabShowDetail and TabListener find fragments only through
     * these strings.
     */
    public final static String C_FRAGMENT_MAIN_CATEGORIES = "MAIN";
    public final static String C_FRAGMENT_MAIN_CATEGORIES_DETAIL = "MAINDETAIL";
    public final static String C_FRAGMENT_RUN = "RUN";
    public final static String C_FRAGMENT_UNUSED = "UNUSED";
    public final static String C_FRAGMENT_UNCAT = "UNCAT";
    public final static String C_FRAGMENT_NEW = "NEW";
    /**
     * Every app select header yields the same 18 columns in the same order, so the COL_DATA_*
     * indexes 0 to 17 read any cursor built from them; columns a caller does not need are filled
     * with the constant 0 instead of a table column, which keeps the positions fixed.
     */
    final static String APP_INFO_SELECT_HEADER_FOLDER_APPLIST = "app_id _id, app_name data_name, app_pack data_pack, 0 data_usets, 0 data_cat, 0 data_creats, 0 data_size, 0 data_ver, 0 data_ver_text, app_active data_status, 0 data_b_ver, 0 data_b_ver_text, 0 data_b_file, 0 data_is_favorite, 0data_is_system, 0 data_is_hidden, app_sd data_sd, 'A' data_kind ";
    final static String APP_INFO_SELECT_HEADER_APPLIST = "app_id _id, app_name data_name, app_pack data_pack, app_use_ts data_usets, txt_cat_text data_cat, app_crea_ts data_creats, app_size data_size, 0 data_ver, 0 data_ver_text, app_active data_status, 0 data_b_ver, 0 data_b_ver_text, 0 data_b_file, app_favorite data_is_favorite, app_system data_is_system, app_hidden data_is_hidden, app_sd data_sd, 'A' data_kind ";
    final static String APP_INFO_SELECT_HEADER_ID = "app_id _id, 0 data_name, 0 data_pack, 0 data_usets, 0 data_cat, 0 data_creats, 0 data_size, 0 data_ver, 0 data_ver_text, 0 data_status, 0 data_b_ver, 0 data_b_ver_text, 0 data_b_file, 0 data_is_favorite, 0data_is_system, 0 data_is_hidden,0 data_sd, 'A' data_kind ";
    final static String APP_INFO_SELECT_HEADER_PACK_N_ID = "app_id _id, 0 data_name, app_pack data_pack, 0 data_usets, 0 data_cat, 0 data_creats, 0 data_size, 0 data_ver, 0 data_ver_text, 0 data_status, 0 data_b_ver, 0 data_b_ver_text, 0 data_b_file, 0 data_is_favorite, 0data_is_system, 0 data_is_hidden,0 data_sd, 'A' data_kind ";
    static final String APP_INFO_SELECT_HEADER = "app_id _id, app_name data_name, app_pack data_pack, app_use_ts data_usets, txt_cat_text data_cat, app_crea_ts data_creats, app_size data_size, app_ver data_ver, app_ver_text data_ver_text, app_active data_status, app_b_ver data_b_ver, app_b_ver_text data_b_ver_text, app_b_file data_b_file, app_favorite data_is_favorite, app_system data_is_system, app_hidden data_is_hidden, app_sd data_sd, 'A' data_kind ";
    /**
     * Same as the full header but with the constant '-' in place of txt_cat_text, so it can select
     * from ap_app alone without joining tx_app_cat_rel, as dbFindAppsByPackageNameDetails does.
     */
    final static String APP_INFO_SELECT_HEADER_NO_TXT_APP_REL = APP_INFO_SELECT_HEADER.replace("txt_cat_text","'-'");

    /**
     * Correlated subselect giving the parent category's name, so category lists can be ordered by
     * parent name; it refers to the outer table through the alias c, which the outer query must
     * set on ca_cat.
     */
    static final String CATEGORIES_INFO_SELECT_HEADER_CAT_ANC_CAT_NAME_SUBSELECT =
            ", (case when cat_anc_cat_id is null       then null    else (      select min(cat_name)         from ca_cat b        where b.cat_id = c.cat_anc_cat_id)  end   ) data_anc_cat_name";
    static final String CATEGORIES_INFO_SELECT_HEADER_CAT_ANC_CAT_NAME_NULL = ", null data_anc_cat_name";
    /**
     * Category header columns are in the order dbGetCategoryDetailsFromCursor reads them: 0 id, 1
     * name, 2 spec, 3 count, 4 order, 5 children, 6 related app id (null here), 7 parent id, 8
     * parent name.
     */
    static final String CATEGORIES_INFO_SELECT_HEADER = "cat_id _id, cat_name data_name, cat_spec data_spec, cat_count data_count, cat_order data_order, cat_children data_children, null none_app_id, cat_anc_cat_id data_anc_cat_id"+CATEGORIES_INFO_SELECT_HEADER_CAT_ANC_CAT_NAME_NULL;
    static final String CATEGORIES_INFO_SELECT_ORDER_BY=" order by data_anc_cat_name, cat_order, cat_id";
    static final String CATEGORIES_INFO_WITH_APP_ID_SELECT_HEADER = "cat_id _id, cat_name data_name, cat_spec data_spec, cat_count data_count, cat_order data_order, cat_children data_children, apc_app_id requested_app_id, cat_anc_cat_id data_anc_cat_id"+CATEGORIES_INFO_SELECT_HEADER_CAT_ANC_CAT_NAME_NULL;

    /**
     * Values stored in ca_cat.cat_spec to mark built-in categories. The code compares cat_spec
     * against these exact strings, including in SQL literals, so an existing database depends on
     * them staying unchanged.
     */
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
    public final static String EXTRA_LABELSHOTCUT_CAT_ID="cat_id";public final static String SPEC_VIRTUAL_LAST_APP="LASTAPP";

    public final static String SPEC_VIRTUAL_ALL_CATEGORY="ALLCATEG";

    /**
     * Codes of ap_app.app_active as dbRefreshAppUltra sets them: Y installed without backup, O
     * installed with a backup of the same or newer version, E installed with a backup older than
     * the installed version, B not installed but backed up, N neither.
     */
    public final static String DB_APP_STATUS_UNINSTALLED = "N";
    public final static String DB_APP_STATUS_INSTALLED = "Y";
    public final static String DB_APP_STATUS_UNINSTALLED_BACKUPED = "B";
    public final static String DB_APP_STATUS_INSTALLED_BACKED_UP = "O";
    public final static String DB_APP_STATUS_INSTALLED_BACKED_UP_ERROR = "E";

    /**
     * Codes of ap_app.app_sd, set by getAppSDStatusForDBUsage: N installed and not movable, Y
     * movable to SD, S already on SD; X is the column default for rows not yet checked.
     */
    public final static String DB_SD_STATUS_NO_SD = "N";

    public final static String DB_SD_STATUS_TO_SD = "Y";

    public final static String DB_SD_STATUS_ON_SD = "S";

    public final static String DB_SD_STATUS_NA = "X";

    /**
     * Placeholder written for empty text fields such as size, version and backup file name, so
     * those columns hold a visible value instead of an empty string; fileGetAppFileFullPath treats
     * it like an empty name.
     */
    public final static String DB_C_EMPTY_STRING = "-";

    /**
     * Virtual category ids that have no ca_cat row. putShortcut treats -2 as all apps and -3 as
     * uncategorized, and dbGetCategories reads -2 in onlyDescOfCatID as a request for top-level
     * categories only.
     */
    public final static String DB_VIRTUAL_ID_LAST_LAUNCH = "-1";

    public final static String DB_VIRTUAL_ID_ALL_CATEGORY = "-2";

    public final static String DB_VIRTUAL_ID_UNCATEGORIZED = "-3";

    /**
     * Values of the data_kind column; every app select header emits the literal 'A', which
     * AppDetails.isKindApp checks.
     */
    public final static String DB_DATA_KIND_APP = "A";
    public final static String DB_DATA_KIND_CATEG="C";
    public final static String DB_DATA_KIND_BOOKMARK="B";
    public final static String DB_DATA_KIND_RUNNING_APP="R";
    public final static String DB_PACK_SEP=":";

    /**
     * Separator between package name and activity class inside a pack string, for example
     * com.example.app_#D_com.example.app.Main; a pack without it stands for the whole package.
     * Queries match class rows of a package with the LIKE pattern package + separator + %.
     */
    public final static String PACK_SEPARATOR = "_#D_";
    public final static String PACK_SEPARATOR_FOR_SELECT = "\\_#D\\_";
    /**
     * ShowMode chooses which app_active codes lists include, ShowModeSD which app_sd codes,
     * EAppDataNeedFieldSet which columns a select fills, and ThreadMode which background job holds
     * the sync slot.
     */
    public enum ShowMode{Installed,Uninstalled,InstalledOrBackedUp,All,OnlyBackup}
    public enum ShowModeSD{OnSD,ToSD,NonSD,All,OutSD}
    public enum EAppDataNeedFieldSet{Full,AppList,FolderAppList,OnlyID,OnlyPackAndID}
    public enum ThreadMode{modeNone,modeUploading,modeAppSyncing,modeAppSyncingLight,modeAppSyncingReload}

    /**
     * Display filter for app lists; MainForm keeps one for the main lists and one for the FOLDERS
     * slot, both filled from preferences by getShowSetup.
     */
    public static class ShowSetup {
        public ShowMode showMode = MainForm.DEFAULT_SHOW_MODE;
        public boolean showSystem = true;
        public ShowModeSD showModeSD = MainForm.DEFAULT_SHOW_MODE_SD;

        /**
         * Field-by-field copy, so a caller can keep a snapshot and later compare it with equals to
         * tell whether the filter changed in between.
         */
        public ShowSetup giveACopy() {
            ShowSetup copy = new ShowSetup();
            copy.showMode = showMode;
            copy.showSystem = showSystem;
            copy.showModeSD = showModeSD;
            return copy;
        }

        /**
         * Equal when all three fields match. The argument is cast without a type check, so only
         * ShowSetup objects or null may be passed; null gives false.
         */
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

    /**
     * Preference keys shared with other screens: the selected label name and spec, the dirty flag
     * that allows uploads, the test code, the dialog mode and the one-shot action parameter.
     */
    public final static String KEY_AAO_SELECTED_LABEL="key_aao_selectedlabel";
    public final static String KEY_AAO_SELECTED_LABEL_SPEC="key_aao_selectedlabelspec";
    public final static String KEY_AAO_DB_DIRTY="key_db_dirty";
    public final static String KEY_AAO_TEST_CODE="key_aao_testcode";
    public final static String KEY_AAO_DIALOG_MODE="key_aao_dialogmode";
    public final static String KEY_AAO_ACTION_PARAM="key_aao_actionparam";

    /**
     * Column positions in app cursors, matching the order of the select headers above;
     * dbFillRowDataFromCursor and dbFillAppDetailsFromCursor read by these positions, so a header
     * change must keep them aligned.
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

    public final static int DB_FIELD_POS_PACK = 2;
    /**
     * Bundle keys read by AppListAction when it is created for a category: list name, spec, scroll
     * position and whether to start in search mode; tabNavigateToList fills all four.
     */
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

    /**
     * Values stored under the action parameter preference; getPrefCommand returns the stored value
     * once and resets it to ACTION_PARAM_NONE.
     */
    public final static int ACTION_PARAM_NONE=0;
    public final static int ACTION_PARAM_SELECT_ALL =1;
    public final static int ACTION_PARAM_SELECT_NONE=2;

    public final static String INSTANCESTATE_RUNNED="instancestate_runned";
    public static ZTSDrawableManager dm;

    /**
     * img_type values in im_images: 1 for category icons, 2 for app icons. The v_cp_categories
     * view joins on img_type = 1 as a literal, so these values must stay as they are.
     */
    public final static int DB_IMAGE_TYPE_LABEL_ICON = 1;
    public final static int DB_IMAGE_TYPE_APP_ICON = 2;

    /**
     * Set to the running activity in onCreate; ThreadInternet reads preferences, strings and
     * package info through it.
     */
    public static MainForm mf;

    public final static int VERSION_CODE = 146;

    /**
     * Icon picker built for DIALOG_CHANGE_ICON; kept in a static field so onActivityResult can
     * hand it the result of the image selection it starts.
     */
    public static ZTSIcon.ZTSIconOptions selectAppDialog = null;

    /**
     * True while stopAppSelectedAction finishes the action mode itself, so onDestroyActionMode
     * then skips deselecting rows and ending category add mode.
     */
    private boolean mSelectedActionModeProgrammaticalCloseInProgress=false;
    public ActionMode mSelectedActionMode;

    public final static String SHOW_SETUP_FOLDERS="FOLDERS";

    /**
     * Expanding the search item is always allowed; collapsing it ends search mode on the visible
     * app list, if any.
     */
    final MenuItem.OnActionExpandListener searchOnActionExpandListener=new MenuItem.OnActionExpandListener() {

        @Override
        public boolean onMenuItemActionExpand(MenuItem menuItem) {
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem menuItem) {
            ZTSPacket.log("AAO-onMenuItemActionCollapse", "collapse!");
            AppListAction activeList = tabActiveApplistActionFragment();
            if (activeList != null)
            {
                ZTSPacket.log("AAO-onMenuItemActionCollapse","stopping search");
                activeList.searchStartStop(true);
            }
            return true;
        }
    };
    private LinearLayout llAdViewHolder;
    private boolean mNeedBanner;
    private AdView adView;
    private ImageView adWarnView;
    public TabHost.TabSpec CategoryTab;
    /**
     * Closing the search view ends search on the visible app list; returning false lets the view
     * do its usual clearing and collapsing.
     */
    final SearchView.OnCloseListener onSearchCloseListener=new SearchView.OnCloseListener() {
        @Override
        public boolean onClose() {
            AppListAction activeList = tabActiveApplistActionFragment();
            if (activeList != null) {
                activeList.searchStartStop(true);
            }
            return false;
        }
    };
    /**
     * Both typing and submitting filter the visible app list with the current text; when the
     * category list is shown no app list is added, so nothing is filtered.
     */
    final SearchView.OnQueryTextListener queryTextListener=new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {


            ZTSPacket.log("AAO-MainForm-queryTextListener-onQueryTextChange", "newtexT:" + newText);
            AppListAction activeList = tabActiveApplistActionFragment();
            if (activeList != null) {
                activeList.searchTo(newText);
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            ZTSPacket.log("AAO-MainForm-queryTextListener-onQueryTextSubmit", "newtexT:" + query);
            AppListAction activeList = tabActiveApplistActionFragment();
            if (activeList != null) {
                activeList.searchTo(query);
            }
            return true;

        }
    };
    MenuItem mSearchViewMenuItem;
    SearchView mSearchView;
    /**
     * Chooses which items DIALOG_CHANGE_SELECTION lists: selection commands, show-mode choices,
     * both, or the folder volume bar toggle followed by show modes.
     */
    enum ChangeSelectionMode
    {
        Select,Mode,SelectAndMode,FolderOptionsAndMode
    }
    /**
     * Set by the menu handler just before DIALOG_CHANGE_SELECTION is requested; the dialog builder
     * reads it, so it must be set before the dialog is created.
     */
    public static ChangeSelectionMode mChangeSelectionMode;
    public static View.OnClickListener statusModeOnClickListenerLabelList;

    public static View.OnLongClickListener statusModeOnLongClickListenerLabelList;

    public static View.OnClickListener statusModeOnClickListenerAppListAction;

    public static View.OnLongClickListener statusModeOnLongClickListenerAppListAction;
    public static boolean isUninstallSeriesMode = false;
    /**
     * Shared database helper and connection. dbGetDB reopens them when the connection is missing
     * or closed, and the db* methods reassign db from dbGetDB while holding the dbGetDBLocker
     * lock.
     */
    public static OpenHelper openHelper = null;
    public static SQLiteDatabase db = null;
    private BroadcastReceiver mReceiverScreenOFF;
    private boolean isFirstRun;

    /**
     * In-memory copy of the key_db_dirty preference; dbSetDBDirty keeps both in step, and
     * ThreadInternet uploads only while the preference is true.
     */
    public static boolean dbDirty = false;

    /**
     * Set through forceRefreshList after bulk changes, for example when updateAppCatFromNet has
     * stored new categories.
     */
    public static boolean mForceRefreshList = false;
    /**
     * Dialog ids. onCreateDialog asks ZTSPack and DialogActivity first, so an id either of them
     * already handles would never reach mainFormOnCreateDialog.
     */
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
    /**
     * Order choice between clicks of DIALOG_CHANGE_ORDER: set from the saved preference when the
     * dialog is built and overwritten by each single-choice click until Asc or Desc stores it.
     */
    public static int dialogWhich;
    static int categDialogSelected = 0;
    public final static boolean DEBUG_APPULTRA_TEST=false;
    public final static boolean ENABLE_DEBUG_MENUS=false;
    public final static boolean NEW_BACKUP_HANDLE=true;
    public final static boolean NO_DELETE=true;
    public final static String  DEBUG_APPULTRA_TEST_FILE="Amazed 2.apk";
    public final static String  DEBUG_APPULTRA_TEST_PACK="com.amazed2";
    /**
     * Launcher activities listed by the refresh jobs; refreshThreadStarter removes entries from it
     * one by one as it processes them.
     */
    public static List<ResolveInfo> packageList;
    public static String lastUninstalledInitiatedApp;
    /**
     * Cached category ids for the FAVORITE and HIDDEN specs, filled by dbFindCategoryBySpec on its
     * first lookup of each.
     */
    public static String spec_fav_id;
    public static String spec_hidden_id;
    public static String testModeCode;
    /**
     * ApplicationInfo flag bits tested by appCanBeMoved: 1 << 18 is 262144, and FLAG_FORWARD_LOCK
     * 536870912 is 1 << 29.
     */
    public final static int ApplicationInfo_FLAG_EXTERNAL_STORAGE = 1 << 18;
    public final static int FLAG_FORWARD_LOCK = 536870912;
    public static final String Intent_EXTRA_CHANGED_PACKAGE_LIST = "android.intent.extra.changed_package_list";
    public static final String Intent_EXTERNAL_APPLICATIONS_AVAILABLE = "android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE";
    /**
     * Lock object for database work; created lazily by dbGetDBLocker.
     */
    public static Object dbLocker;

    /**
     * Host of the category and upload services; the system property aao.server points it elsewhere.
     */
    public final static String WEB_HOST = System.getProperty("aao.server", "http://www.organizer-site.example");
    /**
     * Server endpoints under WEB_HOST: the upload target of ThreadInternet and the category lookup
     * of getAppCatFromNetAsync.
     */
    public final static String WEB_UPLOAD_PHP = WEB_HOST + "/autoapporganizer/upload_h2.php";
    public final static String WEB_GETCAT_PHP = WEB_HOST + "/autoapporganizer/get_app_cat.php";
    public static final String WEB_TEST = "";
    /**
     * When true, onCreate runs the newbie check and starts the upload thread on every start, and
     * ThreadInternet uploads even when the database is not dirty.
     */
    public static boolean ALWAYS_UPLOAD_OR_NEWBIES = false;
    /**
     * Used as the notification id of AsyncTaskNewbies.
     */
    public static int NOTIFICATION_NEWBIES = R.layout.shortcut_grid;
    /**
     * Owner of the single background sync slot; change it only through SetMode so two jobs cannot
     * hold it at once.
     */
    public static ThreadMode threadMode = ThreadMode.modeNone;
    /**
     * Defaults used by new ShowSetup objects and by getShowSetup when a preference holds an
     * unknown mode.
     */
    public static final ShowModeSD DEFAULT_SHOW_MODE_SD = ShowModeSD.All;
    public static final ShowMode DEFAULT_SHOW_MODE = ShowMode.InstalledOrBackedUp;
    /**
     * Live filters for the main lists and for the FOLDERS slot; getShowSetup and the setters
     * update these objects in place, so every holder of a reference sees the change.
     */
    public static ShowSetup showSetup = new ShowSetup();
    public static ShowSetup showSetupFolders = new ShowSetup();

    /**
     * Upload thread started by initNetThread when an upload is due today.
     */
    ThreadInternet threadInternet;

    // Hands status messages posted by the internet thread to setStatusBar, which shows nothing
    final Handler handlerInternet=new Handler() {
        @Override
        public void handleMessage(Message msg){
            // The thread sends either a status text or CLEAR under the key print; setStatusBar
            // receives it.
            String currMsg=msg.getData().getString("print");
            ZTSPacket.log("internetthread","gotmessage:" + currMsg);
            MainForm.this.setStatusBar(null, currMsg);
        }
    };

	/**
	 * Synchronized on the class, the same monitor as SetMode, dbGetDBLocker and dbGetDB.
	 */
	public static synchronized void forceRefreshList(boolean setTo) {
		mForceRefreshList = setTo;
	}

	/**
	 * True when appPack has no class part. For example com.a gives true, because getPackName
	 * returns the same string; com.a_#D_com.a.Main gives false.
	 */
	public static boolean isPackOnly(String appPack)
	{
		return ZTSPacket.cmpString(appPack, getPackName(appPack));
	}

	/**
	 * Package part of a pack string: everything before the first _#D_. A string without the
	 * separator comes back whole, and so does an empty string, for which the split yields no
	 * parts.
	 */
	public static String getPackName(String appPack)
	{
		String [] dataStrs = TextUtils.split(appPack, "_#D_");
		return (dataStrs != null && dataStrs.length > 0 && dataStrs[0] != null) ? dataStrs[0] : appPack; 
	}	


	/**
	 * Class part of a pack string, or null when there is no separator; com.a_#D_com.a.Main gives
	 * com.a.Main.
	 */
	public static String getPackClass(String appPack)
	{
		String [] dataStrs = TextUtils.split(appPack, "_#D_");
		return (dataStrs != null && dataStrs.length > 1 && dataStrs[1] != null) ? dataStrs[1] : null; 
	}	

	/**
	 * Inverse of the two getters above: joins package and class with _#D_, or returns the package
	 * alone when the class is empty.
	 */
	public static String getPack(String appPackName, String appClass)
	{	
		return (!ZTSPacket.cmpString(appClass, "") ? (appPackName + "_#D_" + appClass) : appPackName);
	}	

	/**
	 * Index of the first entry that equals anyPackData either whole or by its package part, or -1
	 * when none does. With entries a_#D_a.Main and b, searching for a returns 0, because the first
	 * entry's package part is a.
	 */
	public static int getPackInListSmartSearch(String [] arrPacks, String anyPackData)
	{
		int result = -1;

		int cnt = 0;
		for (String iElement : arrPacks) {
			if(ZTSPacket.cmpString(iElement, anyPackData)){
				result = cnt;
				break;
			}
			if(ZTSPacket.cmpString(getPackName(iElement), anyPackData)){
				result = cnt;
				break;
			}

			cnt++;
		}	

		return result;
	}	

	/**
	 * Claims or releases the single background-job slot. modeNone always succeeds; any other mode
	 * succeeds only when the slot is free or already held by that same mode. Example: while
	 * modeUploading runs, asking for modeAppSyncing returns false and the caller skips its job.
	 */
	public static synchronized boolean SetMode(ThreadMode mode) {
		boolean ok = true;
		if(mode == ThreadMode.modeNone) {
			threadMode = mode;
		} else {
			if(threadMode == ThreadMode.modeNone || mode == threadMode) {
				threadMode = mode;
			} else {
				ok = false;
			}
		}

		return ok;
	}

	/**
	 * Kills a process: its own process directly, any other after asking ActivityManager to stop
	 * the package. The stop method is found by reflection, trying killBackgroundProcesses first
	 * and restartPackage second; failures there are only printed. Returns true whenever pid is
	 * positive, because Process.killProcess is called either way.
	 */
	public boolean killProcess(Context context, int pid, String packageName) {
		boolean killed = false;

		ActivityManager manager = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);
		if (pid > 0) {
			// Own process: kill it directly
			if (pid == Process.myPid()) {
				ZTSPacket.debugger("Killing own process");
				Process.killProcess(pid);
				killed = true;
			} else {
				Method method = null;
				try {

					method = 
							manager.getClass().getMethod("killBackgroundProcesses", String.class);
				} catch (NoSuchMethodException e) {
					try {

						method = 
								manager.getClass().getMethod("restartPackage", String.class);
					} 
					catch (NoSuchMethodException ee) 
					{
						ee.printStackTrace();
					}
				}
				if (method != null) {
					try {
						method.invoke(manager, packageName);
						ZTSPacket.debugger("kill method  " + method.getName() + " invoked " + packageName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Process.killProcess(pid);
				killed = true;
			}
		}
		return killed;
	}	

	/**
	 * Asks ActivityManager, through reflection, to stop the package, trying
	 * killBackgroundProcesses and then restartPackage. Returns true even when no method was found
	 * or the call threw.
	 */
	public static boolean killApp(Context context, String packageName) {
		boolean killed = false;

		ActivityManager manager = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);

		Method method = null;
		try {

			method = 
					manager.getClass().getMethod("killBackgroundProcesses", String.class);
		} catch (NoSuchMethodException e) {
			try {

				method = 
						manager.getClass().getMethod("restartPackage", String.class);
			} 
			catch (NoSuchMethodException ee) 
			{
				ee.printStackTrace();
			}
		}
		if (method != null) {
			try {
				method.invoke(manager, packageName);
				ZTSPacket.debugger("kill method  " + method.getName() + " invoked " + packageName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		killed = true;
		return killed;
	}	


	/**
	 * Stops the package part of appPack and hands back an ActivityManager, the given one or a
	 * fresh lookup, so a caller looping over tasks can pass it back in.
	 */
	public static ActivityManager killTask(Context context, ActivityManager manager, String appPack){


		ActivityManager activityManager = (manager == null) ?
				(ActivityManager)context.getSystemService(ACTIVITY_SERVICE) : manager;

				{	killApp(context, MainForm.getPackName(appPack));
				}


				return activityManager;
	}	

	/**
	 * Releases the ad view, closes the database helper and unregisters the screen-off receiver;
	 * errors from closing are swallowed so the receiver is still unregistered, and errors from
	 * super.onDestroy are swallowed too.
	 */
	@Override
	protected void onDestroy() {
		adView.destroy();
		ZTSPacket.debugger("OnDestroy");
		try {
			openHelper.close();	
			ZTSPack.onDestroyForDebuggerDB(this);
		} catch (Exception e) {
		}
		unregisterReceiver(mReceiverScreenOFF);
		try {
			super.onDestroy();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		ZTSPack.onStartForDebuggerGetMode(this);
		ZTSPacket.debugger("Mainform", "OnStart");
	}



	/**
	 * Stores the selected tab index, which initTabs restores when the activity is recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean("instancestate_runned", true);
		savedInstanceState.putInt("tab", getSupportActionBar().getSelectedNavigationIndex());
		super.onSaveInstanceState(savedInstanceState);
	}	

	/**
	 * Finds the warning image once and caches it for later calls.
	 */
	private ImageView getAdWarnView() {
		if(adWarnView == null) {
			adWarnView = (ImageView) findViewById(R.id.ad_warn);
		}
		return adWarnView;
	}

	/**
	 * Shows or hides the banner area. When active, the ad and the warning image are both shown; a
	 * click on the image opens the store page of another package, opening the ad counts as a
	 * click, and either click calls bannerClicked and hides the banner again. When inactive, both
	 * views are hidden.
	 */
	private void setBannerActive(boolean isActive, final AdView adView, final LinearLayout llAdViewHolder) {
		adWarnView = getAdWarnView();
		{	mNeedBanner = isActive;
		if(mNeedBanner) {
			View.OnClickListener oclOwnBanner = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ZTSPacket.log("adOwnViewClick", "Clicked!");
					ZTSPack.showMarketPack(MainForm.this
							, "com.utility.autocontact");
					ZTSPack.bannerClicked(MainForm.this);
					setBannerActive(false, adView, llAdViewHolder);
				}
			};

			adView.setVisibility(View.VISIBLE);
			adWarnView.setVisibility(View.VISIBLE);
			adWarnView.setOnClickListener(oclOwnBanner);
			adWarnView.setClickable(true);


			adView.setAdListener(new AdListener() {
				@Override
				public void onAdOpened() {
					ZTSPacket.log("adViewClick", "Clicked!");
					ZTSPack.bannerClicked(MainForm.this);
					setBannerActive(false, adView, llAdViewHolder);
					super.onAdOpened();
				}

				// On a loaded ad the warning image is hidden and the ad's parent is shown with an
				// animation; the cast requires the layout to put the ad view directly inside a
				// FrameLayout.
				@Override
				public void onAdLoaded() {
					getAdWarnView().setVisibility(View.GONE);
					FrameLayout adViewContainer = (FrameLayout)adView.getParent();
					adViewContainer.setVisibility(View.VISIBLE);
					adViewContainer.startAnimation(AnimationUtils.makeInChildBottomAnimation(adView.getContext()));
				}

				@Override
				public void onAdFailedToLoad(int errorcode) {
				}
			});

			ZTSPacket.log("adView", "Load AD");
			// The request marks the emulator and one listed device as test devices.
			AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice("904F3E01861C9D9ECA68E6280EE62BAC")
			.build();
			adView.loadAd(adRequest);
		} else {
			if(adView != null) {
				adView.setVisibility(View.GONE);
			}
			adWarnView.setVisibility(View.GONE);
		}}
	}

	/**
	 * Configures the shared help dialog of ZTSPack: its extra button gets a label and, when
	 * clicked, opens HelpForm from the given context.
	 */
	public static void setupLegend(final Context context) {

		ZTSPack.dialogOnHelpExtraClickButtonText = R.string.help_call_button;

		ZTSPack.dialogOnHelpExtraClick
		= new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Start other activity here.
				Intent intent = new Intent(context, HelpForm.class);
				context.startActivity(intent);
			}
		};
	}	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ZTSConstantsFiller.init();


		ZTSPack.ts("main-create", "post 0");


		// The layout must be set before findViewById looks up the ad view and before the tabs add
		// fragments to the tab container.
		setContentView(R.layout.lmainform);

		ZTSPack.ts("main-create", "post 0.11");

		ZTSPack.TriBoolean ticketGrant = ZTSPack.hasTicketGrant(this, getPackageName());
		ZTSPack.ts("main-create", "post 0.12");

		ZTSPack.showTicketAvailableIntro(this, ticketGrant);
		ZTSPack.ts("main-create", "post 0.13");

		adView = (AdView)findViewById(R.id.adView);

		// The banner is shown only without the full edition and only while ZTSPack reports it as
		// visible.
		setBannerActive(!ZTSPack.hasFull(this) && ZTSPack.bannerVisible(this), adView, llAdViewHolder);

		ZTSPack.ts("main-create", "post 0.14");

		// Published before any background work starts, because ThreadInternet reads through mf.
		MainForm.mf = this;

		ZTSPack.onCreateForDebuggerDB(this);
		ZTSPack.onStartForDebuggerGetMode(this);

		ZTSPacket.debugger("Mainform Create");

		setupLegend(this);

		ZTSPacket.ErrorReporterInitAndShow(this);

		ZTSPack.ts("main-create", "post 0.9 temp cat_spec null delete start");
		// Turns NULL cat_spec values into empty strings. The category filters use tests like
		// cat_spec <> 'ALL', and in SQL a NULL spec makes such a test unknown, so those rows would
		// drop out of every filtered list.
		TEMPORALdbUpdateCategorySpecNOTNULL(this);
		ZTSPack.ts("main-create", "post 0.9 temp cat_spec null delete end");

		NotifService.StartService(this);
		ZTSPack.ts("main-create", "post 1");

		// Restores the in-memory dirty flag from preferences before any write calls dbSetDBDirty,
		// which writes the preference only on a change.
		dbDirty = Prefs.getBool(this, "key_db_dirty", false);

		/*
		 * App settings, which such applications are shown in Show Mode
		 */

		getShowSetup(this);		
		// The FOLDERS slot is loaded after the main slot; each writes its own static ShowSetup.
		getShowSetup(this, "FOLDERS");

		// An Uninstalled-only mode is replaced by the default on start, for both slots, so the app
		// never opens showing only uninstalled apps.
		if(MainForm.showSetup.showMode == ShowMode.Uninstalled) {
			// Uninstalled-only mode falls back to the default mode
			setShowMode(this, DEFAULT_SHOW_MODE);
		}

		if(showSetupFolders.showMode == ShowMode.Uninstalled) {
			// Uninstalled-only mode falls back to the default mode
			setShowMode(this, DEFAULT_SHOW_MODE, "FOLDERS");
		}

		if(dm == null) {
			dm = new ZTSDrawableManager();
		}

		// The listener loads a row's icon: first the bytes stored in im_images for the row's app
		// id, decoded into a bitmap; when there is no id or no stored image, the installed app's
		// icon from getApplicationIcon, which can also be null.
		dm.setOnPerformActionListener(
				new ZTSDrawableManager.OnPerformActionListener() {

					@Override				public Drawable onPerformAction(Context context, String pack, Object passData) {
						AppListAction.RowData rd = (AppListAction.RowData)passData;

						Drawable d = null;
						String appID = rd.getRowData(AppListAction.RowData.DATA_KEY);
						if(!ZTSPacket.cmpString(appID, "")) {
							byte[] imagedata = dbGetImage(context, DB_IMAGE_TYPE_APP_ICON, appID);
							if(imagedata != null) {
								int bLength = imagedata.length;
								ZTSPacket.log("onPerformAction", "image mérete:" + bLength + " pack:" + pack);
								Bitmap bmt = BitmapFactory.decodeByteArray(imagedata, 0, bLength);
								d = new BitmapDrawable(getResources(), bmt);
							}
						}

						if(d == null) {
							// No image stored in the DB: fall back to the installed app's icon
							d = getApplicationIcon(pack);
							ZTSPacket.log("onPerformAction", "ERRO: nincs meg a DB-ben az imageja:" + pack);
						}
						return d;
					}
				});



		ZTSPack.ts("main-create", "post 2");
		// The receiver registered here is unregistered in onDestroy.
		mReceiverScreenOFF = ReceiverScreenOFF.initReceiver(this, mReceiverScreenOFF);

		ZTSPack.ts("main-create", "post 7");
		
		// Tabs are built after the filters are loaded; initTabs also restores the tab saved in
		// savedInstanceState.
		initTabs(savedInstanceState);
		ZTSPack.ts("main-create", "post 8");


		// An empty ap_app table means nothing has been synced yet; the welcome dialog below then
		// offers the full sync.
		boolean doProgressBarInitDB = dbGetIsDatabaseEmpty(this);
		ZTSPack.ts("main-create", "post 8.1");

		// True at most once per calendar day; AsyncTaskNewbies records the day when it finishes.
		boolean newbiescheck = getIsNeedNewbieCheck(this);
		ZTSPacket.log("main-create", "newbiescheck: " + newbiescheck);

		if(newbiescheck || ALWAYS_UPLOAD_OR_NEWBIES) {
			// Look for newly installed apps in the background
			ZTSPack.ts("main-create", "post 8.1.newbiescheck thread start");
			new AsyncTaskNewbies(this).execute();
		}
		ZTSPack.ts("main-create", "post 8.1.newbiescheck after");

		// Starts the upload thread when an upload is due today.
		initNetThread();
		ZTSPack.ts("main-create", "post 8.2");



		// On an empty database the sync starts only after the user accepts and only if no other
		// job holds the slot; otherwise the news dialog is shown when it is due.
		if(doProgressBarInitDB) {
			ZTSPacket.debugger("OnCreate: threadd starter");
			ZTSPacket.d = new ZTSPacket.DialogParams();

			ZTSPacket.d.dialogTitleZTS = getString(R.string.Welcome);			
			ZTSPacket.d.dialogTextZTS = getString(R.string.On_this_first_run);				
			ZTSPacket.d.dialogOnAcceptClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (SetMode(MainForm.ThreadMode.modeAppSyncing)) {
						refreshThreadStarter(MainForm.this, MainForm.this);
					}
				}
			};

			ZTSPacket.safeDialog(this, ZTSPack.DIALOG_QUESTION);			
		} else if(ZTSPacket.getNewsMustShow(this, false)) {
			ZTSPacket.showNewsDialog(this, false, 0, ZTSConstants.ASSET_FILE_NEWS);
		}

		ZTSPack.ts("main-create", "post 8.3");

		ZTSPack.ts("main-create", "post 9");
		
		// A null state means a fresh start; onResume then leaves the list position alone instead
		// of restoring it.
		isFirstRun = savedInstanceState == null;
		
		ZTSPack.showNextBufferedMessage(this);

		ZTSPack.ts("main-create", "post 9.1");
		// Default category images are written once. The flag is set only after every image was
		// saved, so a failed save is retried on the next start.
		if(!Prefs.getBool(this, "kaao_imgindb", false)) {
			if(saveSpecCategoryDefaultImage(this, null)) {
				// Saved once; set the flag so it is not repeated
				Prefs.setBool(this, "kaao_imgindb", true);
				ZTSPacket.log("AAO-Mainform.OnCreate", "Saving images succesful");
			}
			else
			ZTSPacket.log("AAO-Mainform.OnCreate", "Saving images failed");
		}
		ZTSPack.ts("main-create", "post 9.2");
	}




	/**
	 * Builds the action bar tabs: Categories always, then Newbies, Uncategorized, Unused and
	 * Running when their preferences allow, all on by default. Each app tab gets a bundle with its
	 * spec so AppListAction knows which list to load.
	 */
	private void initTabs(Bundle savedInstanceState) {
		ZTSPack.ts("main-create", "post 3");
		ActionBar bar = getSupportActionBar();

		{
			// Tab navigation with no title and no home icon.
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			bar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);

			bar.setDisplayShowHomeEnabled(false);

			bar.setDisplayShowTitleEnabled(false);
		}	

		ActionBar.Tab tab = null;

		tab = bar.newTab().setText(
					R.string.Categories)
			.setTabListener(new TabListener<LabelList>(this, "MAIN", LabelList.class, R.string.Categories));

		bar.addTab(tab);	

		if(Prefs.getBool(this, "key_aao_show_t_n", true)) {
			Bundle bunData = new Bundle();
			bunData.putString("specs", "NEWBIES");

			tab = 
			bar.newTab().setText(R.string.Newbies);


			tab
			.setTabListener(new TabListener<AppListAction>(
					this, "NEW", AppListAction.class, R.string.Newbies, bunData));
			bar.addTab(tab);	
		}
		if(Prefs.getBool(this, "key_aao_show_t_unc", true)) {
			Bundle bunData = new Bundle();
			bunData.putString("specs", "UNCAT");

			tab = 
			bar.newTab().setText(R.string.Uncategorized);


			tab
			.setTabListener(new TabListener<AppListAction>(
					this, "UNCAT", AppListAction.class, R.string.Uncategorized, bunData));
			bar.addTab(tab);	
		}

		if(Prefs.getBool(this, "key_aao_show_t_uu", true)) {
			Bundle bunData = new Bundle();
			bunData.putString("specs", "UNUSED");

			tab = 
			bar.newTab().setText(R.string.Unused);


			tab
			.setTabListener(new TabListener<AppListAction>(
					this, "UNUSED", AppListAction.class, R.string.Unused, bunData));
			bar.addTab(tab);	
		}

		if(Prefs.getBool(this, "key_aao_show_t_r", true)) {
			Bundle bunData = new Bundle();
			bunData.putString("specs", "RUNNING");

			tab = 
			bar.newTab().setText(R.string.tab_running);


			tab
			.setTabListener(new TabListener<AppListAction>(
					this, "RUN", AppListAction.class, R.string.tab_running, bunData));
			bar.addTab(tab);	
		}



		// A restored list whose tab was turned off since is detached, as TabListener does for the others.
		for (String tag : new String[] {"NEW", "UNCAT", "UNUSED", "RUN"}) {
			Fragment restored = getSupportFragmentManager().findFragmentByTag(tag);
			if (restored != null && !restored.isDetached())
				getSupportFragmentManager().beginTransaction().detach(restored).commit();
		}
		// Falls back to the first tab when no index was saved, or when its tab was turned off since.
		if(savedInstanceState != null && savedInstanceState.getInt("tab", 0) < bar.getTabCount()) {
			bar.setSelectedNavigationItem(savedInstanceState.getInt("tab", 0));
		}
	}


	/**
	 * Collapses the search action view when it is expanded; before onPrepareOptionsMenu has run
	 * the item is still null and nothing happens.
	 */
	public void collapseSearch() {
		ZTSPacket.log("AAO-collapseSearch", "collapseSearch start");
		if(mSearchViewMenuItem != null)
			if(mSearchViewMenuItem.isActionViewExpanded())
				mSearchViewMenuItem.collapseActionView();
	}

	/**
	 * Opens the app list for a category by name or spec, at a scroll position and optionally in
	 * search mode; returns null when tabShowDetail cannot swap fragments.
	 */
	public AppListAction tabNavigateToList(String listName, String listSpec, int listPosition, boolean doSearch)
	{
		Bundle bunData = new Bundle();

		bunData.putString("names", listName);
		bunData.putString("specs", listSpec);
		bunData.putInt("position", listPosition);
		bunData.putBoolean("dosearch", doSearch);

		return tabShowDetail(bunData);
	}
	
	
	/**
	 * Runs the daily newbie cleanup off the UI thread and records today as done afterwards, so
	 * getIsNeedNewbieCheck returns false for the rest of the day.
	 */
	public static class AsyncTaskNewbies extends AsyncTask<Void, Integer, Void>{
		private Context mContext;
		PendingIntent mPendingIntent;
		private int mNotificationID = NOTIFICATION_NEWBIES;
		private String mShortDesc, mContent;

		
		public AsyncTaskNewbies(Context context) {
			this.mContext = context;
			mShortDesc = mContext.getString(R.string.categoryasfolder_notif_newbies);
			mContent    = mContext.getString(R.string.categoryasfolder_notif_newbies_float_in);			
		}
		
		@Override
		protected void onPreExecute() {
		}	
		
		@Override
		protected Void doInBackground(Void... argList) {
			// The day is marked only after handleNewbies completes, so an interrupted run is
			// repeated on the next start.
			handleNewbies(mContext);
			setNoNeedNewbieCheck(mContext);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... percent) {
		}

		@Override
		protected void onPostExecute(Void unused) {
		}
	}		

	/**
	 * What the caller of dbRefreshAppUltra already knows: SURE_INSTALLED skips the installed
	 * check, the other values make it ask the package manager.
	 */
	enum AppKowledge {
		SURE_INSTALLED, SURE_IN_DB, SURE_NOTHING
	}

	/**
	 * EExtraSpecCategory picks a virtual category for a shortcut; EShortcutMode tells putShortcut
	 * whether to place silently, ask for a name first, or only build and return the intent.
	 */
	enum EExtraSpecCategory {
		AllApps, Uncategorized
	}

	enum EShortcutMode {
		Put, AskAndPut, OnlyReturnIntent
	}

	/**
	 * Shows an app list for the bundle. A visible MAINDETAIL list is reused by loading the new
	 * arguments and refreshing. Otherwise the visible category list, or another app list, is
	 * detached and a new AppListAction is added under MAINDETAIL. Returns null when nothing is
	 * showing or the visible list is not ready to be detached.
	 */
	public AppListAction tabShowDetail(Bundle b) {
		ZTSPacket.debugger("AAO-tabShowDetail", "Start");

		//LOOK FOR SHOWN FRAGMENTS
		Fragment mFragment = tabActiveLabelListFragment();
		boolean applistactionCommitable=true;
		if (mFragment == null) {
			ZTSPacket.debugger("AAO-tabShowDetail", "label list not found");
			mFragment = tabActiveApplistActionFragment();
			if (mFragment != null) {
				// A list that is not yet created and added must not be detached, so that case
				// falls through to return null.
				applistactionCommitable=((AppListAction)mFragment).isCreatedAndAdded();
				ZTSPacket.debugger("AAO-tabShowDetail", "applistaction found, is commitable:"+applistactionCommitable);

				//REUSABLE?
				if(ZTSPacket.cmpString(mFragment.getTag(),"MAINDETAIL"))
				{
					ZTSPacket.debugger("AAO-tabShowDetail", "applistaction found, reusable!");

					//REUSABLE
					mFragment.getArguments().putAll(b);
					((AppListAction)mFragment).initFromBundle(b);
					((AppListAction)mFragment).refresh();

					return ((AppListAction)mFragment);
				}
			}
		}
		//NOT REUSABLE BELOW
		
		if(mFragment != null && mFragment.isAdded() && applistactionCommitable)
		{
			ZTSPacket.debugger("AAO-tabShowDetail", "collapse");
			collapseSearch();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.detach(mFragment);
			ZTSPacket.debugger("AAO-tabShowDetail", "detached");
			// The new fragment is added in the same transaction that detaches the old one, so the
			// swap commits as one step.
			mFragment = Fragment.instantiate(this, AppListAction.class.getName(), b);
			ft.add(R.id.id_tab_container, mFragment, "MAINDETAIL");
			ft.commit();
			ZTSPacket.debugger("AAO-tabShowDetail", "commited");
			((AppListAction)mFragment).setMf(this);
			ZTSPacket.debugger("AAO-tabShowDetail", "end1");
			return ((AppListAction)mFragment);
		}
		else {
			ZTSPacket.debugger("AAO-tabShowDetail", "end2");
			return null;
		}

	}

	/**
	 * Returns from an app list to the category list: detaches MAINDETAIL and adds a fresh
	 * LabelList under MAIN.
	 */
	public void tabShowMaster()
	{
		this.tabHideDetail();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment mFragment = Fragment.instantiate(this, LabelList.class.getName());
		ft.add(R.id.id_tab_container, mFragment, "MAIN");
		ft.commit();
		return;

	}

	/**
	 * The visible app list: the first fragment under these tags that is currently added, or null
	 * when only the category list is showing.
	 */
	public AppListAction tabActiveApplistActionFragment() {
		FragmentManager fm = getSupportFragmentManager();
		
		//TODO:  dynamic creation of tags
		String[] tags={"MAINDETAIL", "NEW", "UNCAT", "UNUSED", "RUN"};
		for (String tag : tags) {
			Fragment mFragment = fm.findFragmentByTag(tag);
			if ((mFragment != null)&&(mFragment.isAdded())) {
				return (AppListAction) mFragment;
			}
		}
		return null;
		
	}

	/**
	 * Visible category list under MAIN, or null.
	 */
	public LabelList tabActiveLabelListFragment() {
		FragmentManager fm = getSupportFragmentManager();
		
		//TODO:  dynamic creation of tags
		String[] tags={"MAIN"};
		for (String tag : tags) {
			Fragment mFragment = fm.findFragmentByTag(tag);
			if ((mFragment != null)&&(mFragment.isAdded())) {
				return (LabelList) mFragment;
			}
		}
		return null;
		
	}

	/**
	 * tabIsDetail and tabIsMaster report whether the MAINDETAIL or MAIN fragment is currently
	 * added.
	 */
	public boolean tabIsDetail() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment mFragmentDetail = fm.findFragmentByTag("MAINDETAIL");
		return ((mFragmentDetail!=null)&&(mFragmentDetail.isAdded()));
	}
	
	public boolean tabIsMaster() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment mFragmentDetail = fm.findFragmentByTag("MAIN");
		return ((mFragmentDetail!=null)&&(mFragmentDetail.isAdded()));
	}

	public AppListAction tabGetDetail() {
		Fragment mFragment = getSupportFragmentManager().findFragmentByTag("MAINDETAIL");
		if ((mFragment != null)&&(mFragment.isAdded()))
			return (AppListAction) mFragment;
		return null;
	}

	public LabelList tabGetMaster() {
		Fragment mFragment = getSupportFragmentManager().findFragmentByTag("MAIN");
		if ((mFragment != null)&&(mFragment.isAdded()))
			return (LabelList) mFragment;
		return null;
	}

	/**
	 * Detaches MAINDETAIL when it exists and is ready; the search view is collapsed first so it
	 * does not stay bound to a list that goes away.
	 */
	public void tabHideDetail() {
		Fragment mFragment = getSupportFragmentManager().findFragmentByTag("MAINDETAIL");
		AppListAction a = (AppListAction) mFragment;
		if (mFragment != null && a.isCreatedAndAdded()) {
			collapseSearch();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.detach(mFragment);
			ft.commit();
		}
	}
	
	/**
	 * Resumes the ad. If the activity was opened from the notification, its log is shown once and
	 * the extra removed so a later resume does not show it again. Otherwise, when the activity was
	 * recreated from saved state, the saved scroll position is applied to the visible list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
		ZTSPack.ts("main-create-resume", "post 10");
		ZTSPacket.debugger("OnResume");
		
		boolean dialog =false;
		Bundle extras = getIntent().getExtras();
		
		if(extras!=null)
		{
			// Set when the activity is opened from the notification, which then shows the log
			// dialog once.
			boolean fromNotification = extras.getBoolean("from_NOTIF_notification", false);
			ZTSPack.ts("main-create-resume", "post 10.5 not:"+fromNotification);
			if(fromNotification)
			{	
				Notifying.showDialogWithLog(MainForm.this);
				getIntent().removeExtra("from_NOTIF_notification");
				dialog = true;
			}
		}
		
		ZTSPack.ts("main-create-resume", "post 11");
		
		if(!dialog&&!isFirstRun){
			ZTSPacket.log("mainform-resume", "loading position...");
			AppListAction.SavedListPosition s=AppListAction.getSavedListPosition(this);
			
			if(s!=null)
			{
				ZTSPacket.log("mainform-resume", "loading position, catname:"+s.mListName+" spec: "+s.mListSpec +" pos: "+s.mListPosition);
				AppListAction activeList=tabActiveApplistActionFragment();
				if(activeList!=null)
					activeList.setSelection(s.mListPosition);
			}
		}
		
		// Cleared in every case so a stale position is not applied on a later resume.
		AppListAction.setSavedListPosition(this,"", "", 0);
		
		ZTSPack.ts("main-create-resume", "post 12");
	}

	/**
	 * Maps the virtual category to its id, -2 for all apps and -3 for uncategorized, and lets
	 * putShortcut ask for the shortcut name.
	 */
	private static void putShortcutForExtraSpecCategory(final Activity context, final EExtraSpecCategory mode) {
		String id=null;
	
		if(mode==EExtraSpecCategory.AllApps)
			id="-2";
		if(mode==EExtraSpecCategory.Uncategorized)
			id="-3";

		putShortcut(context, id, EShortcutMode.AskAndPut);
	}
	
	/**
	 * Places one home-screen shortcut per category on a progress thread, without asking. The list
	 * includes the all-apps, keep-me and newbies categories but not hidden; half a second passes
	 * between placements.
	 */
	private static void putShortcutForEachCategory(final Activity activity) {

		final CategoryList cList = dbGetCategories(activity, null, false, true, null, null, true, true, false, false, false);
				ZTSPacket.progressInit(activity, new ZTSPacket.OnThreadHandleMessageListener() {
					@Override
					public void onThreadHandleMessage(int max, int prog, boolean isEnd, String currText, String extra) {
					}
				}, 
				new ZTSPacket.OnThreadRunListener() {
					@Override
					public void onThreadRun() {
						int max= cList.listCount;
						int i=0;
						for (int id : cList.listKeys)
						{
							String currentCatName = String.valueOf(cList.listNames[i]);
							ZTSPacket.log("putting shortcut", "pack:" + currentCatName);
							ZTSPacket.ZTSProgressThread.sendMessageToThread(max, i, false, activity.getString(R.string.shortcut_all_categories)+" \n" + currentCatName, null);
							MainForm.putShortcut(activity, String.valueOf(id), EShortcutMode.Put);
							try{
								Thread.sleep(500);
							}catch (Exception e)
							{
								
							}
							i++;
						}
						ZTSPacket.ZTSProgressThread.sendMessageToThread(max, i, true, activity.getString(R.string.Finished), null);
					}
				});

	}

	/**
	 * Builds the shortcut for a category id. -2 and -3 use a built-in image and virtual row data;
	 * a real category uses its stored icon, or the resource icon for its spec scaled to shortcut
	 * size. Put places at once, AskAndPut asks for a name in a dialog, OnlyReturnIntent returns
	 * the prepared intent; all other paths return null.
	 */
	public static Intent putShortcut(final Activity context, String selCatID, EShortcutMode withMode) {
		final String nameFromDB;
		Bitmap b ;
		LabelList.RowData r;
		if (ZTSPacket.cmpString(selCatID, "-2"))//all apps
		{
			b = ZTSPacket.imgHandle.getScaledImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.mainicon), ZTSPacket.imgHandle.getProperShortcutImageSize(context));
			r = LabelList.getAllAppsRowData(context);
		} else {
			if (ZTSPacket.cmpString(selCatID, "-3")) //uncat
			{
				b = ZTSPacket.imgHandle.getScaledImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.tab_uncat_s), ZTSPacket.imgHandle.getProperShortcutImageSize(context));
				r = LabelList.getUncatRowData(context);
			} else {
				r = AAOAppWidgetProvider.getLabel(context, selCatID);
				
				// A stored category icon is used as stored, without scaling.
				byte[] imgBlob =  dbGetImage(context, DB_IMAGE_TYPE_LABEL_ICON, r.getRowData(LabelList.RowData.DATA_KEY)); //category
				if (imgBlob != null) {
					b = BitmapFactory.decodeByteArray(imgBlob, 0, imgBlob.length);
				} else {
					//convert res to bitmap
					Bitmap bimg = BitmapFactory.decodeResource(context.getResources(), getIconResourceForSpec(context, r.getRowData(LabelList.RowData.DATA_SPEC)));
					//SCALE IT:
					b = ZTSPacket.imgHandle.getScaledImage(bimg, ZTSPacket.imgHandle.getProperShortcutImageSize(context));
				}
				ZTSPacket.debugger("putShortcut", "catid:"+selCatID+" dataname:"+r.getRowData(LabelList.RowData.DATA_NAME)+" h:"+b.getHeight()+" w:"+b.getWidth());

			}
		}

		final Bitmap bBitmap = b;
		// The shortcut opens CategoryAsFolder with the category id under the cat_id extra.
		final Intent currShortcutIntent = ZTSPack.getShortcutIntentByClass(context.getPackageName(), "cat_id", r.getRowData(LabelList.RowData.DATA_KEY), CategoryAsFolder.class.getName());
		nameFromDB = r.getRowData(LabelList.RowData.DATA_NAME);

		if(withMode==EShortcutMode.Put){
			ZTSPack.placeShortcut(context, currShortcutIntent, nameFromDB, bBitmap, -1); //put without user ask
		}
		else
		{
			if(withMode==EShortcutMode.AskAndPut)
			{
					final EditText input = new EditText(context);
					input.setText(nameFromDB);
					int msgID=R.string.PlaceShortcut_msg;
					if(ZTSPack.sdkOreo())
						msgID=R.string.PlaceShortcut_msg_oreo;

					new AlertDialog.Builder(context)
				    .setTitle(R.string.PlaceShortcut_title)
				    .setMessage(msgID)
				    .setView(input)
				    .setPositiveButton(R.string.ZTS_Ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

						    ZTSPack.placeShortcut(context, currShortcutIntent, input.getText().toString(), bBitmap, -1);

						}
					})
				    .setNegativeButton(R.string.ZTS_Cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							//ignore
						}
					}).show();
			}
			else
				if(withMode==EShortcutMode.OnlyReturnIntent)
					return ZTSPack.prepareShortcut(context, currShortcutIntent, nameFromDB, bBitmap, -1);

		}
		return null;
	}
	
	/**
	 * Places a category shortcut from already loaded icon bytes and a name; imgBlob must not be
	 * null, since its length is read.
	 */
	public static void putShortcutCategoryInternal(final Activity activity, String selCatID, byte[] imgBlob, String nameFromDB) {
		//convert, or get from bytes
		Bitmap b = BitmapFactory.decodeByteArray(imgBlob, 0, imgBlob.length);
		Intent currShortcutIntent = ZTSPack.getShortcutIntentByClass(activity.getPackageName(), "cat_id", selCatID, CategoryAsFolder.class.getName());
		ZTSPack.placeShortcut(activity, currShortcutIntent, nameFromDB, b, -1);
	
	}
	
	/**
	 * Places a launcher shortcut for an app. It stops with a toast when the pack is not in the
	 * database or the package is not installed; otherwise it uses the stored icon and the current
	 * label.
	 */
	public static void putShortcutForApp(Activity context, String appPack) {
		//app shortcut!
		String appID = dbFindAppByPackage(context, appPack);
		if (ZTSPacket.cmpString(appID,"")) {
			Toast.makeText(context, R.string.App_is_not_installed, Toast.LENGTH_SHORT).show();
			return;
		}

		String appName = getInstalledAppDataAppName(context, appPack);
		if (ZTSPacket.cmpString(appName,"")){
			Toast.makeText(context, R.string.App_is_not_installed, Toast.LENGTH_SHORT).show();
			return;
		}


		byte[] imgBlob =  dbGetImage(context, DB_IMAGE_TYPE_APP_ICON, appID); //app
		ZTSPacket.debugger("putAppShortcut", "app:"+appPack+" name:"+appName);
		
		putShortcutForAppInternal(context, getPackName(appPack), getPackClass(appPack), imgBlob, appName);

	}
	
	/**
	 * Builds the launch intent for a specific activity class when one is given, else for the
	 * package's default launch, and places it with the icon scaled to shortcut size. Returns false
	 * without placing anything when the package is not installed.
	 */
	public static boolean putShortcutForAppInternal(
			Activity context, String appPackName, String appClass, byte[] imgBlob, String nameFromDB) {
		
		String appName = getInstalledAppDataAppName(context, appPackName);
		if(ZTSPacket.cmpString(appName,"")){
			return false;
		}
		
		Intent componentToLaunch=null;
		if(!ZTSPacket.cmpString(appClass,"")){
			componentToLaunch = ZTSPack.getShortcutIntentByClass(appPackName, null, null, appClass);
		}
		if(componentToLaunch==null)
			componentToLaunch = ZTSPack.getShortcutIntentToInstalledApp(context, appPackName);

		//convert, or get from bytes
		Bitmap b = BitmapFactory.decodeByteArray(imgBlob, 0, imgBlob.length);
		//scale
		b = ZTSPacket.imgHandle.getScaledImage(b, ZTSPacket.imgHandle.getProperShortcutImageSize(context));

		ZTSPack.placeShortcut(context, componentToLaunch, nameFromDB, b, -1);
		return true;
		
	}
	
	/**
	 * Places a shortcut that opens ShortcutLanding with the app id, instead of launching the app
	 * directly.
	 */
	public static void putShortcutForAppAAOInternal(	Activity context, final String appID,
			byte[] imgBlob,
			String appName) {
		Intent currShortcutIntent = ZTSPack.getShortcutIntentByClass(context.getPackageName(), "app_id", appID, ShortcutLanding.class.getName());
		
		Bitmap b = BitmapFactory.decodeByteArray(imgBlob, 0, imgBlob.length);
		b = ZTSPacket.imgHandle.getScaledImage(b, ZTSPacket.imgHandle.getProperShortcutImageSize(context));
		
		ZTSPack.placeShortcut(context, currShortcutIntent, appName, b, -1);
	}

	/**
	 * System categories are the virtual ones below plus SYSTEM. UNCAT, UNUSED and RUNNING are in
	 * neither set.
	 */
	public static boolean isSpecSystemCategory(String selectedSpec) {
		return isSpecSystemVirtualCategory(selectedSpec)||ZTSPacket.cmpString(selectedSpec, "SYSTEM");
	}

	public static boolean isSpecSystemVirtualCategory(String selectedSpec) {
		return ZTSPacket.cmpString(selectedSpec, "NEWBIES") || ZTSPacket.cmpString(selectedSpec, "KEEP_ME") || ZTSPacket.cmpString(selectedSpec, "ALL") || ZTSPacket.cmpString(selectedSpec, "HIDDEN") || ZTSPacket.cmpString(selectedSpec, "FAVORITE");
	}

	/**
	 * Starts the app by package and optional class. On success the use time is updated; a missing
	 * launcher shows a warning; a missing app is refreshed in the database, which then records it
	 * as uninstalled or backed up, but only when external storage is readable, since the backup
	 * folder is by default on it.
	 */
	public static void AAOStartApplication(final Activity activity, final String appPack) {
		
		EStartApplicationResult started = ZTSPack.startApplication(activity, getPackName(appPack),
				getPackClass(appPack));

		if(started == EStartApplicationResult.Ok)
		{
			try {
				dbUpdateUseTS(activity, appPack);
			} catch (Exception e) {
			}
		}
		else
		{
			if (started == EStartApplicationResult.NoLauncher)
				ZTSPacket.ztsDialog(activity, R.string.ZTS_Warning,	R.string.App_not_launchable, false);	// no launcher
			else { 											// not found
				if (ZTSPacket.Files.isSDAvailable(false)) {
					
					dbRefreshAppUltra(activity, appPack, AppKowledge.SURE_NOTHING, null);
					
					Toast.makeText(activity, R.string.msg_app_refreshed, Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(activity, R.string.sd_not_ready,
							Toast.LENGTH_SHORT).show();
			}
		}
	}	

	/**
	 * Method to create the icon select dialog
	 * 
	 * @param context
	 *            Activity context to load dialog on
	 * @return Instantiated ZTSIconOptions object
	 */
	public static ZTSIcon.ZTSIconOptions initIconDialog(final Activity context) {

		// Create the dialog master for the given activity
		ZTSIcon.ZTSDialogMaster dialogMaster = new ZTSIcon.ZTSDialogMaster(context);

		// Instantiate the options pane with the new dialog master
		ZTSIcon.ZTSIconOptions options = new ZTSIcon.ZTSIconOptions(dialogMaster, context);
		// Set the load listener for when the icons need to be loaded
		options.setOnDataLoadListener(new ZTSIcon.ZTSIconOptions.OnDataLoadListener() {
			@Override
			public ZTSIcon.ZTSIconSelect.ZTSIconSelectImages[] onDataLoad() {
				return new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages[] {
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.mainicon),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_all_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_apps_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_cat_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_cat_u),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_fav_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_fun_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_games_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_hidden_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_internet_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_keep_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_multimedia_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_newbies_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_new_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_new_u),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_oth_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_sys_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_tools_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_uncat_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_uncat_u),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_uninstalled_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_unused_s),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.tab_unused_u),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.zts_other_app),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.zts_paid),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.zts_rate),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_android_setting_64),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_blackjack),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_calendar),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_camera),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_camera_android_64),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_clock),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_compass),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_cydia),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_im),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_ipod),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_mail),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_maps),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_messages),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_music),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_phone),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_photos),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_safari),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_settings),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_stocks),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_videos),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_weather),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_wikipanion),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_i_youtube),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_address_book_new),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_alsaconf),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_amsn),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_anjuta),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_applications_engineering),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_applications_games),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_applications_internet),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_application_x_ms_dos_executable),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_audacity),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_audio_headset),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_audio_input_line),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_audio_input_microphone),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_audio_volume_high_oldschool),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_audio_volume_medium_oldschool),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_audio_x_ms_wma),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_bell),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_bittorrent),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_blobwars),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_bluefish),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_bookmark_new),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_brightside),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_bygfoot),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_camera_video),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_charpick),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_dialog_information),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_display_capplet),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_drive_harddisk),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_edit_cut),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_emerald),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_epiphany),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_epiphany_bookmarks),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_face_gearhead_male_smile),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_face_grin),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_face_laughing),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_face_smile),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_face_smile_big),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_face_tongue),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_folder_cyan),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_format_text_direction_rtl),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_f_spot),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_aisleriot),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_dev_disc_dvdrw),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_dev_fax),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_grecord),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_hideseek),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_keyring_manager),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_laptop),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_mines),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_mouse),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_network_preferences),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_panel_force_quit),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_stock_about),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_sudoku),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gnome_tali),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_googleearth_icon),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_go_home),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gtkdiskfree),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gtk_preferences),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_gworldclock),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_help_about),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_image_x_xcf),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_input_mouse),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_insert_image),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_konqueror),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_limewire),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_lincity_ng),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_mail_attachment),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_mail_find),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_mail_new),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_mail_reply),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_matroskalogo),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_media_tape),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_network_idle),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_network_transmit),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_neverball),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_package_installed_outdated),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_pda),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_poedit),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_preferences_desktop_remote_desktop),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_preferences_desktop_wallpaper),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_preferences_system),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_preferences_system_network),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_printer_error),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_psone),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_slune),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_stellarium),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_sticky_notes),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_stock_briefcase),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_stock_directory_server),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_stock_folder_properties),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_stock_mail_unread),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_stock_new_meeting),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_system_config_soundcard),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_text_vnd_abc),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_user_trash_new),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_vegastrike),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_vlc),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_weather_few_clouds),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_widelands),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_wireless_tower_2),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_xvidcap),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_mix_x_office_address_book),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_rs),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_rsdocuments),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_rse_smooth_folder_generic),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_rsgeneric),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_rsgrey),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_rsred_open),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_rs_folder),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_rs_folder_black),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_rs_folder_open),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_kong_curtiss_o2c_1),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_kong_gas_bomb_crate),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_kong_movie_camera),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_kong_villagers_hut),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_alert),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_back),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_bookmark),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_documents),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_download),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_favorite),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_forward),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_hd),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_mail),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_package),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_refresh),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_security),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_select),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_speaker),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_temporary),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_user),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_weather),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_minicon_web),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_add),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_address_book),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_alert),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_back),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_book),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_cd),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_chat),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_clock),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_cofigure),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_computer),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_database),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_delete),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_download),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_edit),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_faq),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_fav1),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_fav2),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_floppy),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_folder),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_forward),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_games),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_hd),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_home),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_info),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_internet),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_mail),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_media),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_mp3_player),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_music),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_options),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_organize),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_package),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_print),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_programming),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_protection),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_refresh),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_rss),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_security),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_software),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_stop),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_tips),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_tutorial),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_user_female),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_user_male),
						new ZTSIcon.ZTSIconSelect.ZTSIconSelectImages(
								R.drawable.icon_soft_video) };
			}
		});
		// Finally return the configured options pane object
		return options;
	}

	/**
	 * Plain holder filled by dbGetCategoryDetailsFromCursor; count, order and children fall back
	 * to 0 when the column does not parse.
	 */
	public static class CategoryDetails {
		String ancCatID;
		String catAncCatName;
		int catChildren;
		int catCount;
		String catID;
		String catName;
		int catOrder;
		String catSpec;

		/** The special lists (all, uncategorized, unused, running) cannot take new apps. */
		public static boolean isAddable(String catSpec) {
			return !ZTSPacket.cmpString(catSpec, "ALL") && !ZTSPacket.cmpString(catSpec, "UNCAT")
					&& !ZTSPacket.cmpString(catSpec, "UNUSED") && !ZTSPacket.cmpString(catSpec, "RUNNING");
		}

		public boolean isAddable() {
			return isAddable(catSpec);
		}
	}

	/**
	 * Where dbOrderCategories puts the NEWBIES and KEEP_ME categories: first, last, or among the
	 * others by name.
	 */
	public enum CategoryOrderType {
		SystemFirst,
		SystemLast,
		SystemAsNormal
	}

	/**
	 * Which quick refresh runs: new installed launcher apps, or new backup files.
	 */
	enum EQuickRefreshThreadStarterModes {
		Backup,
		Install
	}

	/**
	 * Lists five special actions; the positions of items and hints must match the cases of the
	 * click switch below.
	 */
	public static void subMenuSpecialOptions(final Activity activity, final IRefreshItems refreshActivity) {
		String title = activity.getString(R.string.Special_options);
		CharSequence[] items = new CharSequence[] {
				activity.getString(R.string.Quick_Refresh_installs),
				activity.getString(R.string.Quick_Refresh_backups),
				activity.getString(R.string.Shortcut_all_cats),
				activity.getString(R.string.Shortcut_all_cat_icon),
				activity.getString(R.string.Shortcut_uncat_icon),
		};
		String[] hints = new String[] {
				activity.getString(R.string.Quick_Refresh_installs_h),
				activity.getString(R.string.Quick_Refresh_backups_h),
				activity.getString(R.string.Shortcut_all_cats_h),
				activity.getString(R.string.Shortcut_all_cat_icon_h),
				activity.getString(R.string.Shortcut_uncat_icon_h),
		};
		ZTSPack.ztsDialogList(activity,
				title,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								runAppQuickReload(activity, refreshActivity, EQuickRefreshThreadStarterModes.Install);
								break;
							case 1:
								runAppQuickReload(activity, refreshActivity, EQuickRefreshThreadStarterModes.Backup);
								break;
							case 2:
								//install 'all categories' shortcut
								putShortcutForEachCategory(activity);
								break;
							case 3:
								//install 'all apps category' shortcut
								putShortcutForExtraSpecCategory(activity, EExtraSpecCategory.AllApps);
								break;
							case 4:
								//install 'uncategorized category' shortcut
								putShortcutForExtraSpecCategory(activity, EExtraSpecCategory.Uncategorized);
								break;
							default: break;
						}
					}
				},
				null,
				null,
				items,
				hints,
				null,
				0
		);
	}

	/**
	 * Dialog factory shared by activities. activity builds the dialog, refreshActivity is
	 * refreshed after changes, and removeActivity has removeDialog called on it so a managed
	 * dialog is rebuilt with fresh content the next time it is shown. Returns null for ids it does
	 * not know.
	 */
	public static Dialog mainFormOnCreateDialog(final Activity activity, final IRefreshItems refreshActivity, final Activity removeActivity, int id) {
		ZTSPacket.log("mainFormOnCreateDialog", "id:" + id);

		Dialog dialog = null;
		switch(id) {
		case DIALOG_NOTHING_SELECTED:
			dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.Information)
				.setMessage(R.string.No_rows_selected)
				.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				})
				.create();
			break;	
		case DIALOG_CHANGE_ORDER: {
      		// Preselects the saved sort field.
      		dialogWhich = SettingsForm.getPrefOrderBy(activity).mOrderByField;
			CharSequence[] vals = {
					activity.getString(R.string.By_name),
					activity.getString(R.string.By_install_date),
					activity.getString(R.string.By_last_use),
					activity.getString(R.string.By_size)};
	      	// Asc stores ascending order and Desc descending; both refresh the list and remove the
	      	// dialog so it is rebuilt from the preference next time. Cancelling also removes it,
	      	// dropping the unsaved choice.
	      	dialog = new AlertDialog.Builder(activity)
	            .setTitle(R.string.Choose_order)
	            .setSingleChoiceItems(vals, dialogWhich, new DialogInterface.OnClickListener() {
        	        @Override
					public void onClick(DialogInterface dialog, int which) {
        	              dialogWhich = which;
        	         }
	            })
	  			.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						removeActivity.removeDialog(DIALOG_CHANGE_ORDER);
					}
				})
	            .setPositiveButton(R.string.Asc, new DialogInterface.OnClickListener() {
	                @Override
					public void onClick(DialogInterface dialog, int which) {
	              	  SettingsForm.setPrefOrderBy(activity, dialogWhich, SettingsForm.OrderByDir.Asc);
		              if(refreshActivity!=null) {
		            	  refreshActivity.refresh();
		              }
					removeActivity.removeDialog(DIALOG_CHANGE_ORDER);
	                }
	            })
	            .setNeutralButton(R.string.Desc, new DialogInterface.OnClickListener() {
	                @Override
					public void onClick(DialogInterface dialog, int which) {
	              	  SettingsForm.setPrefOrderBy(activity, dialogWhich, SettingsForm.OrderByDir.Desc);
		              if(refreshActivity!=null) {
		            	  refreshActivity.refresh();
		              }
					removeActivity.removeDialog(DIALOG_CHANGE_ORDER);
	                }
	            })
	            .create();
			break;
		}
			case DIALOG_CHANGE_SELECTION: {
				CharSequence[] vals = null;
				CategoryAsFolder categoryAsFolderAct = null;
				AppListAction appListActionAct = null;
				// A folder activity is passed to the listener directly; on MainForm the visible
				// app list is used, which may be null.
				if (activity instanceof CategoryAsFolder) {
					categoryAsFolderAct = (CategoryAsFolder)activity;
				} else if (activity instanceof MainForm) {
					appListActionAct = ((MainForm)activity).tabActiveApplistActionFragment();
				}

				ZTSPacket.log("AAO-Mainform-DIALOG_CHANGE_SELECTION", "mode:" + mChangeSelectionMode);

				if (mChangeSelectionMode == ChangeSelectionMode.Select) {
					vals = new CharSequence[] {
						activity.getString(R.string.Select_all),
						activity.getString(R.string.Select_none)
					};
				} else if (mChangeSelectionMode == ChangeSelectionMode.Mode) {
					vals = new CharSequence[] {
						activity.getString(R.string.Show_only_installed_where),
						activity.getString(R.string.Show_installeds_n_backups),
						activity.getString(R.string.Show_only_backup),
						activity.getString(R.string.Show_only_uninstalled),
					};
				} else if (mChangeSelectionMode == ChangeSelectionMode.FolderOptionsAndMode) {
					// The first folder option toggles the volume bar, so its label reads show or
					// hide according to the current state.
					int volumeBarToChange = R.string.Folder_Show_volume_bar;
					if (CategoryAsFolder.volumeBarIsVisible) volumeBarToChange = R.string.Folder_Hide_volume_bar;
					vals = new CharSequence[] {
						activity.getString(volumeBarToChange),
						activity.getString(R.string.Show_only_installed_where),
						activity.getString(R.string.Show_installeds_n_backups),
						activity.getString(R.string.Show_only_backup),
						activity.getString(R.string.Show_only_uninstalled),
					};
				} else if (mChangeSelectionMode == ChangeSelectionMode.SelectAndMode) {
					vals = new CharSequence[] {
						activity.getString(R.string.Select_all),
						activity.getString(R.string.Select_none),
						activity.getString(R.string.Show_only_installed_where),
						activity.getString(R.string.Show_installeds_n_backups),
						activity.getString(R.string.Show_only_backup),
						activity.getString(R.string.Show_only_uninstalled),
					};
				}
				dialog = new AlertDialog.Builder(activity)
						.setTitle(R.string.Choose_option)
						.setItems(vals, new ChangeSelectionListener(categoryAsFolderAct, appListActionAct, activity, refreshActivity, removeActivity))
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								removeActivity.removeDialog(DIALOG_CHANGE_SELECTION);
							}
						})
						.create();
				break;
			}
			case DIALOG_Q_WANT_TO_SYNC: {
				dialog = new AlertDialog.Builder(activity)
					.setTitle(R.string.Question)
					.setMessage(R.string.Do_you_want_me_to_automatically)
					.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Yes starts the network recategorization without asking again.
							runAppRecategorize(activity, refreshActivity, false);
						}
					})
					.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface arg0, int arg1) {}
					})
					.create();
				break;
			}
			case DIALOG_RELOAD_STUFF: {
				// Main options list; MainOptionsListener receives the chosen position.
				CharSequence[] items = new CharSequence[] {
						activity.getString(R.string.Refresh_installs),
						activity.getString(R.string.Offer_category_for_all),
						activity.getString(R.string.Save_all_user_settings),
						activity.getString(R.string.Load_all_user_settings),
						activity.getString(R.string.Special_options),
				};
				
				dialog = new AlertDialog.Builder(activity)
					.setTitle(R.string.Choose_option)
					.setItems(items,
						new MainOptionsListener(activity, refreshActivity, removeActivity, id)
					)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							removeActivity.removeDialog(id);
						}
					})
					.create();
				break;
			}
			case DIALOG_CHANGE_ORDER_CATEGORIES: {
				CharSequence[] items = new CharSequence[] {
						activity.getString(R.string.Order_SystemFirstAsc),
						activity.getString(R.string.Order_SystemAsNormalAsc),
						activity.getString(R.string.Order_SystemLastAsc),
				};
				String[] hints = new String[] {
						"Order_SystemFirstAscHint",
						"Order_SystemAsNormalAscHint",
						"Order_SystemLastAscHint",
				};

				dialog = ZTSPack.ztsDialogListAlertDialogCreator(activity,
						items,
						null,
						hints,
						R.string.Order_categories,
						0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The chosen row is read from ZTSPack.popupSelectedItem rather
								// than from which; its positions follow the items array: 0 system
								// first, 1 as normal, 2 system last.
								switch(ZTSPack.popupSelectedItem) {
									case 0: dbOrderCategories(activity, true, CategoryOrderType.SystemFirst); break;
									case 1: dbOrderCategories(activity, true, CategoryOrderType.SystemAsNormal); break;
									case 2: dbOrderCategories(activity, true, CategoryOrderType.SystemLast); break;
									default:
										break;
								}
								refreshActivity.refresh();
								activity.removeDialog(id);
							}
				});
				break;
			}
			case DIALOG_CHANGE_ICON: {
				selectAppDialog = initIconDialog(activity);
				// The category is the one stored as the selected label; the chosen image replaces
				// its icon and the widget showing that category is updated.
				final String catID = dbFindCategoryByName(activity, getSelectedLabelName(activity));
				selectAppDialog.setOnImageSelectedListener(new ZTSIcon.ZTSIconOptions.OnImageSelectedListener() {
					@Override
					public void onImageSelected(byte[] byteArray, int resID) {
						dbInsertOrUpdateImage(activity, DB_IMAGE_TYPE_LABEL_ICON, catID, byteArray);
						AAOAppWidgetProvider.updateAppWidget(activity, AAOAppWidgetProvider.getLabel(activity, catID));
					}
				});
				dialog = selectAppDialog.createDialog();
				break;
			}
		case DIALOG_DELETE_CATEGORY:
			// The message names the selected label by replacing the first placeholder of the text.
			dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.Confirm_delete)
				.setMessage(activity.getString(R.string.Are_you_sure_category_delete).replace(ZTSPacket.repStr("1"), getSelectedLabelName(activity)))
				.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Deletion goes by the stored label name, not by an id captured when the
						// dialog was built.
						dbDeleteCategoryByName(activity, getSelectedLabelName(activity));
						Toast.makeText(activity, R.string.Deleted, Toast.LENGTH_SHORT).show();
						refreshActivity.refresh();
						removeActivity.removeDialog(id);
					}
				})
				.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Toast.makeText(activity, R.string.Cancelled, Toast.LENGTH_SHORT).show();
						removeActivity.removeDialog(id);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						removeActivity.removeDialog(id);
					}
				})
				.create();
				break;
		}
		return dialog;
	}

	/**
	 * Tries the library dialogs, then the app-list dialogs of DialogActivity, then this class's
	 * dialogs; the first non-null result wins.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AppListAction applistActionFragment = tabActiveApplistActionFragment();

		Dialog dialog = null;

		dialog = ZTSPack.onCreateDialogForZTS(this, this, id);
		if (dialog != null) return dialog;

		dialog = DialogActivity.dialogActivityOnCreateDialog(this, applistActionFragment, id);
		if (dialog != null) return dialog;

		dialog = mainFormOnCreateDialog(this, this, this, id);
		if (dialog != null) return dialog;

		return null;
	}

	/** Creates the action bar menu. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// All items are created once here; onPrepareOptionsMenu shows or hides them depending on
		// whether an app list is visible.
		menu.add(0,						MENU_NEW, 0,						R.string.New_category)
		.setIcon(android.R.drawable.ic_menu_add)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.add(0,								MENU_ORDER,0,								R.string.Change_order)
		.setIcon(android.R.drawable.ic_menu_sort_by_size)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		// Search is a collapsible action view; the SearchView itself is attached in
		// onPrepareOptionsMenu.
		menu.add(0,					MENU_SEARCH, 0,			R.string.Search)
			.setIcon(android.R.drawable.ic_menu_search)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM + MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		menu.add(0,									MENU_SEL_ALL,0,				R.string.UnSelect_all)
			.setIcon(android.R.drawable.checkbox_on_background)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.add(0,								MENU_SEL_MODE,0,								R.string.View_mode)
		.setIcon(android.R.drawable.ic_menu_view)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.add(0,					MENU_NEW_SUBCATEGORY, 0,						R.string.applistaction_menu_newsubcat)
			.setIcon(android.R.drawable.ic_menu_add)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.findItem(MENU_NEW_SUBCATEGORY).setVisible(false);

		menu.add(0,					MENU_ADD_APPS, 0,						R.string.Add_Apps)
			.setIcon(android.R.drawable.ic_menu_add)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		menu.add(0,									MENU_SETTINGS, 0,					R.string.Settings)
			.setIcon(android.R.drawable.ic_menu_preferences)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.add(0,									MENU_RELOAD,0,								R.string.All_apps_operations)
		.setIcon(android.R.drawable.ic_menu_rotate)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		ZTSPack.onCreateOptionsMenuForZTS(menu, !ZTSPack.hasFull(this));

		menu.add(0,									MENU_EXIT, 0,						R.string.Exit)
			.setIcon(android.R.drawable.ic_lock_power_off);

		return true;
	}

	/** Changes the action bar menu according to current operation stage */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		ZTSPacket.log("MainForm.onPrepareOptionsMenu", "start");
		AppListAction applistActionFragment = tabActiveApplistActionFragment();
		boolean detailmode = false, addcatmode = false;
		if (applistActionFragment != null) {
			detailmode = true;
		}
		if (applistActionFragment != null && applistActionFragment.mListMode == AppListAction.ListMode.CATEGORY_ADD) {
			addcatmode = true;
		}
		ZTSPacket.log("MainForm.onPrepareOptionsMenu", "detail:" + detailmode + " categadd:" + addcatmode);

		menu.findItem(MENU_NEW).setVisible(!(detailmode));

		menu.findItem(MENU_ORDER).setVisible(detailmode);
		menu.findItem(MENU_SEL_ALL).setVisible(detailmode);
		menu.findItem(MENU_SEL_MODE).setVisible(detailmode);
		
		menu.findItem(MENU_NEW_SUBCATEGORY).setVisible(detailmode);
		menu.findItem(MENU_ADD_APPS).setVisible(detailmode);

		menu.findItem(MENU_EXIT).setVisible(!detailmode);

		// A fresh SearchView with the shared listeners is attached each time the menu is prepared,
		// so the listeners always reach the current list.
		mSearchView = new SearchView(this);
		mSearchViewMenuItem = menu.findItem(MENU_SEARCH).setActionView(mSearchView);

		mSearchView.setOnQueryTextListener(queryTextListener);
		mSearchView.setOnCloseListener(onSearchCloseListener);

		mSearchViewMenuItem.setOnActionExpandListener(searchOnActionExpandListener);

		return super.onPrepareOptionsMenu(menu);
	}
	
	/** Handles option menu item clicks. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean menuItemHandled = true;

		if (ZTSPack.onOptionsItemSelectedForZTS(item, this, R.drawable.mainicon)) {
			menuItemHandled = true;
		} else {
			AppListAction applistActionFragment = tabActiveApplistActionFragment();
			switch(item.getItemId()) {
				case MENU_SEARCH:
					{
						ZTSPacket.log("MENU_SEARCH", "starting");
						if (applistActionFragment != null) {
							applistActionFragment.searchStartStop(false);

							ZTSPacket.log("MENU_SEARCH", "searchmode start");
						} else {
							tabNavigateToList(getString(R.string.CAT_All_apps), "ALL", 0, true);
							ZTSPacket.log("MENU_SEARCH", "searchmode navigation");
						}
					}
					break;
				case MENU_NEW: {
					DialogFolderManager.launchFolderManagerDialog(this, null, null);
					break;
				}
				case MENU_NEW_SUBCATEGORY: {
					// The tab lists (Newbies, ...) carry only a spec, no name.
					String catID = ZTSPacket.cmpString(AppListAction.currCatName, "") ? dbFindCategoryBySpec(this, AppListAction.currCatSpec) : dbFindCategoryByName(this, AppListAction.currCatName);
					DialogFolderManager.launchFolderManagerDialog(this, null, catID);
					break;
				}
				case MENU_EDIT: {
					if (applistActionFragment == null) {
						break;
					} else if (applistActionFragment.mListMode == AppListAction.ListMode.CATEGORY_ADD) {
						applistActionFragment.startSelectionModeOptions(-1);
					} else if (!applistActionFragment.startChooseLabelDialog(-1, false)) {
						ZTSPacket.safeDialog(this, DIALOG_NOTHING_SELECTED);
					}
					break;
				}
				case MENU_ORDER: {
					ZTSPacket.safeDialog(this, DIALOG_CHANGE_ORDER);
					break;
				}
				case MENU_DEBUG_MENUITEM2: {
					Prefs.setString(this, "key_aao_backup_dir", "/backups/apps/");
					break;
				}
				case 63: {
					Prefs.setBool(this, "key_last_solidified_ticket_access", false);
					break;
				}
				case MENU_SEL_ALL: {
					mChangeSelectionMode = ChangeSelectionMode.Select;
					ZTSPacket.safeDialog(this, DIALOG_CHANGE_SELECTION);
					break;
				}
				case MENU_SEL_MODE: {
					mChangeSelectionMode = ChangeSelectionMode.Mode;
					ZTSPacket.safeDialog(this, DIALOG_CHANGE_SELECTION);
					break;
				}
				case MENU_RELOAD: {
					ZTSPacket.safeDialog(this, DIALOG_RELOAD_STUFF);
					break;
				}
				case MENU_SETTINGS: {
					Intent settingsIntent = new Intent();
					settingsIntent.setClass(this, SettingsForm.class);
					startActivity(settingsIntent);
					break;
				}
				// Exit ends the whole process. When notifications are on, a warning dialog is
				// shown first with the exit listener attached.
				case MENU_EXIT: {
					DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							try {
								Runtime.getRuntime().exit(0);
							} catch(Exception e) {
								ZTSPacket.ztsDialog(MainForm.this, R.string.ZTS_Information, R.string.Exit_error, false);
							}
						}
					};

					if(Prefs.getBool(this, "key_aao_notif", true)) {
						ZTSPacket.ztsDialog(this, ZTSDialogType.Message, R.string.ZTS_Information, R.string.Exit_warn, exitListener, exitListener, null, false);
					} else {
						exitListener.onClick(null, 0);
					}
					break;
				}
				case MENU_ADD_APPS: {
					if (applistActionFragment == null) {
						break;
					} else if (applistActionFragment.mListMode == AppListAction.ListMode.CATEGORY_ADD) {
						applistActionFragment.startSelectionModeOptions(-1);
					} else {
						// Apps cannot be added to the all, uncategorized, unused or running lists,
						// so those show a warning.
						if (!CategoryDetails.isAddable(AppListAction.currCatSpec)) {
							ZTSPacket.ztsDialog(this, R.string.ZTS_Warning, R.string.Add_App_Mode_FAIL, false);
						} else {
							// Tab lists carry only a spec, so the category name is then looked up
							// through its spec.
							final String name = ZTSPacket.cmpString(AppListAction.currCatName, "") ? dbGetCategoryDetails(this, dbFindCategoryBySpec(this, AppListAction.currCatSpec)).catName : AppListAction.currCatName;
							//switch to the all-apps list in category add mode for the current category
							DialogInterface.OnClickListener addModeListener = new DialogInterface.OnClickListener() {
				                @Override
								public void onClick(DialogInterface dialog, int whichButton) {
				                	// Switches to the all-apps list and puts it in category add
				                	// mode for the named category.
				                	AppListAction allAppsList = tabNavigateToList(null, "ALL", 0, false);
				                	allAppsList.setListMode(AppListAction.ListMode.CATEGORY_ADD, MainForm.dbFindCategoryByName(MainForm.this, name), name);
				                	allAppsList.refreshList();
				                }
				            };
				            // When ztsDialog returns false, the add mode starts at once instead of
				            // after the dialog.
				            if (!ZTSPacket.ztsDialog(this, ZTSDialogType.Message, R.string.ZTS_Information, R.string.Add_App_Mode, addModeListener, null, null, true)) {
				            	addModeListener.onClick(null, 0);
				            }
						}
					}

					break;
				}
				case MENU_DEBUG_MENUITEM1: {
					Notifying.showNotification(this, "debugline1", Notifying.ENotifType.AutoCategorizationEvent);
					break;
				}
				default: {
					menuItemHandled = false;
					break;
				}
			}
		}
		
		return menuItemHandled;
	}
	
	/**
	 * Holder for app category lookup data
	 */
	public static class CatOffers {
		/**
		 * Parallel arrays indexed alike: appPack[i] is looked up, appName[i] shown in progress,
		 * listSpec[i] receives the category spec found, and listAppearance holds display texts for
		 * offer lists.
		 */
		public String[] appPack;
		public String[] appName;
		public CharSequence[] listAppearance;
		public String[] listSpec;
	}

	/**
	 * Ends any running action mode, then starts a new one when rows are selected or the list is in
	 * category add mode.
	 */
	public void startAppSelectedAction(AppListAction appListAction, int nrOfSelecteds) {
		//Action Mode is started also for adding to the current category
		stopAppSelectedAction();
		if((nrOfSelecteds>0) || (appListAction.mListMode==AppListAction.ListMode.CATEGORY_ADD)) {
			mSelectedActionMode = startActionMode(new MenuAppSelectedActionActionMode(appListAction, nrOfSelecteds, this));
		}
	}

	/**
	 * The flag set around finish() tells onDestroyActionMode that the close came from code, so the
	 * selection and add mode are left as they are.
	 */
	public synchronized void stopAppSelectedAction() {
		mSelectedActionModeProgrammaticalCloseInProgress = true;
		if(mSelectedActionMode!=null) {
			mSelectedActionMode.finish();
		}
		mSelectedActionModeProgrammaticalCloseInProgress = false;
	}

	public void setStatusBar(Object obj, String str) {
		//nothing is shown here
	}

	public static ShowSetup getShowSetup(Context context) {
		return getShowSetup(context, null);
	}
	
	/**
	 * Reads a filter slot from preferences; the slot name is appended to the keys, so FOLDERS uses
	 * key_aao_showmodeFOLDERS. The empty slot and FOLDERS update their static objects in place;
	 * any other slot gets a new, unstored object. An unknown mode string gives the default, an
	 * unknown SD string leaves the old value, and showSystem comes from the shared
	 * key_aao_hide_system.
	 */
	public static ShowSetup getShowSetup(Context context, String slotName) {
		if(slotName==null) {
			slotName = "";
		}
		ShowSetup workSetup;
		if(ZTSPacket.cmpString(slotName,"")) {
			workSetup = showSetup;
		} else if(ZTSPacket.cmpString(slotName,"FOLDERS")) {
			workSetup = showSetupFolders;
	    } else {
	    	workSetup = new ShowSetup();
	    }
    	String mode = Prefs.getString(context, "key_aao_showmode"+slotName, "value_aao_showmode_backup");
    	ZTSPacket.log("getShowSetup", "got mode:"+mode+" key:"+"key_aao_showmode"+slotName+"<");
    	if(ZTSPacket.cmpString(mode, "value_aao_showmode_backup")) {
    		workSetup.showMode = ShowMode.InstalledOrBackedUp;
    	} else if(ZTSPacket.cmpString(mode, "value_aao_showmode_backuponly")) {
    		workSetup.showMode = ShowMode.OnlyBackup;
    	} else if(ZTSPacket.cmpString(mode, "value_aao_showmode_uninstalled")) {
    		workSetup.showMode = ShowMode.Uninstalled;
    	} else if(ZTSPacket.cmpString(mode, "value_aao_showmode_installed")) {
    		workSetup.showMode = ShowMode.Installed;
    	} else {
    		workSetup.showMode = DEFAULT_SHOW_MODE;			
    	}
    	String modeSD = Prefs.getString(context, "key_aao_showmode_sd"+slotName, "v_all");
    	ZTSPacket.log("getShowSetup", "got modeSD:"+modeSD+" key:"+"key_aao_showmode_sd"+slotName+"<");
    	if(ZTSPacket.cmpString(modeSD, "v_all")) {
    		workSetup.showModeSD = ShowModeSD.All;
    	} else if(ZTSPacket.cmpString(modeSD, "v_no_sd")) {
    		workSetup.showModeSD = ShowModeSD.NonSD;
    	} else if(ZTSPacket.cmpString(modeSD, "v_on_sd")) {
    		workSetup.showModeSD = ShowModeSD.OnSD;
    	} else if(ZTSPacket.cmpString(modeSD, "v_out_sd")) {
    		workSetup.showModeSD = ShowModeSD.OutSD;
    	} else if(ZTSPacket.cmpString(modeSD, "v_to_sd")) {
    		workSetup.showModeSD = ShowModeSD.ToSD;
    	}
    	workSetup.showSystem = !Prefs.getBool(context, "key_aao_hide_system", false);
		if(ZTSPacket.cmpString(slotName,"")) {
			showSetup = workSetup;
		} else if(ZTSPacket.cmpString(slotName,"FOLDERS")) {
			showSetupFolders = workSetup;
	    }
    	return workSetup;
	}
	public static void setShowMode(Context context, ShowMode mode) {
		setShowMode(context, mode, null);
	}
	/**
	 * Stores the mode under the slot's key and in the slot's static object. ShowMode.All has no
	 * stored value, so for All only the object changes.
	 */
	public static void setShowMode(Context context, ShowMode mode, String slotName) {
		if(slotName==null) {
			slotName = "";
		}
		String key = "key_aao_showmode"+slotName;
    	switch(mode) {
	    	case InstalledOrBackedUp:
	    		Prefs.setString(context, key, "value_aao_showmode_backup");
	    		break;
	    	case OnlyBackup:
	    		Prefs.setString(context, key, "value_aao_showmode_backuponly");
	    		break;
	    	case Installed:
	    		Prefs.setString(context, key, "value_aao_showmode_installed");
	    		break;
	    	case Uninstalled:
	    		Prefs.setString(context, key, "value_aao_showmode_uninstalled");
	    		break;
    	}
		if(ZTSPacket.cmpString(slotName,"")) {
			showSetup.showMode = mode;
		} else if(ZTSPacket.cmpString(slotName,"FOLDERS")) {
			showSetupFolders.showMode = mode;
	    }
	}
	public static void setShowModeSD(Context context, ShowModeSD mode) {
		setShowModeSD(context, mode, null);
	}
	/**
	 * Same for the SD filter; every ShowModeSD value has a stored string.
	 */
	public static void setShowModeSD(Context context, ShowModeSD mode, String slotName) {
		if(slotName==null) {
			slotName = "";
		}
		String key = "key_aao_showmode_sd"+slotName;
    	switch(mode) {
	    	case All:
	    		Prefs.setString(context, key, "v_all");
	    		break;
	    	case NonSD:
	    		Prefs.setString(context, key, "v_no_sd");
	    		break;
	    	case OnSD:
	    		Prefs.setString(context, key, "v_on_sd");
	    		break;
	    	case OutSD:
	    		Prefs.setString(context, key, "v_out_sd");
	    		break;
	    	case ToSD:
	    		Prefs.setString(context, key, "v_to_sd");
	    		break;
    	}
		if(ZTSPacket.cmpString(slotName,"")) {
			showSetup.showModeSD = mode;
		} else if(ZTSPacket.cmpString(slotName,"FOLDERS")) {
			showSetupFolders.showModeSD = mode;
	    }
	}

	/**
	 * Flips between Installed and InstalledOrBackedUp: Installed becomes InstalledOrBackedUp, any
	 * other mode becomes Installed. It also resets the SD filter to All, recounts categories and
	 * refreshes the caller.
	 */
	public static void setShowModeAutoSwitch(Context context, IRefreshItems refreshActivity, boolean switchForFolders) {
		ZTSPacket.log("setShowModeAutoSwitch", "refract:"+refreshActivity);
		ShowSetup desiredShowSetup;
		String slot;
		if(switchForFolders) {
			desiredShowSetup = showSetupFolders;
			slot = "FOLDERS";
		} else {
			desiredShowSetup = showSetup;
			slot = null;
		}
		ShowMode mode = DEFAULT_SHOW_MODE;
		if(desiredShowSetup.showMode==ShowMode.Installed) {
			mode = ShowMode.InstalledOrBackedUp; 
			Toast.makeText(context, R.string.folderview_viewmode_inst_n_back, Toast.LENGTH_LONG).show();
		} else {
			mode = ShowMode.Installed; 
			Toast.makeText(context, R.string.folderview_viewmode_installed, Toast.LENGTH_LONG).show();
		}
		setShowModeSD(context, ShowModeSD.All, slot);
		setShowMode(context, mode, slot);
		dbRefreshCatCounters(context);
		refreshActivity.refresh();
	}

	/**
	 * Read-and-clear: returns the stored command and resets it to 0, so each command is acted on
	 * once.
	 */
	public static int getPrefCommand(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        int result = settings.getInt("key_aao_actionparam", 0);
        setPrefCommand(context, 0);
        return result;
	}
	public static void setPrefCommand(Context context, int param) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("key_aao_actionparam", param);
        editor.commit();
	}

	/**
	 * True unless the stored day equals today's date string. The default is not a date, so the
	 * very first call returns true.
	 */
	public static boolean getIsNeedNewbieCheck(Context context) {
		boolean result = false;
		String last = Prefs.getString(context, "key_aao_last_newbiecheck_time", "tutinemdate");
		if(!ZTSPacket.cmpString(ZTSPacket.dbGetSysdateDate(), last)) {
			result = true;
		}
		return result;
	}
	public static void setNoNeedNewbieCheck(Context context) {
		Prefs.setString(context, "key_aao_last_newbiecheck_time", ZTSPacket.dbGetSysdateDate());
	}
	/**
	 * The default here is today, so before any upload day is stored this returns false;
	 * initNetThread then stores today, and the next day returns true.
	 */
	public static boolean getIsNeedUpload(Context context) {
		boolean result = false;
		String last = Prefs.getString(context, "key_aao_last_upload_time", ZTSPacket.dbGetSysdateDate());
		if(!ZTSPacket.cmpString(ZTSPacket.dbGetSysdateDate(), last)) {
			result = true;
		}
		return result;
	}
	public static void setNoNeedUpload(Context context) {
		Prefs.setString(context, "key_aao_last_upload_time", ZTSPacket.dbGetSysdateDate());
	}

	public static String getSelectedLabelName(Context context) {
		return Prefs.getString(context, "key_aao_selectedlabel", "");
	}
	public static String getSelectedLabelSpec(Context context) {
		return Prefs.getString(context, "key_aao_selectedlabelspec", "");
	}
	public static void setSelectedLabel(Context context, String labelName, String labelSpec) {
		Prefs.setString(context, "key_aao_selectedlabel", labelName); 
		Prefs.setString(context, "key_aao_selectedlabelspec", labelSpec); 
	}
	/**
	 * Icon for the current filter. Installed has one icon per SD filter, with centred versions for
	 * the FOLDERS slot; the other modes ignore the SD filter, and All keeps the default icon.
	 */
	public static int getShowSetupIcon(String slotName) {
		boolean isFolder = false;
		ShowSetup workSetup;
		if(ZTSPacket.cmpString(slotName,"FOLDERS")) {
			workSetup = showSetupFolders;
			isFolder = true;
		} else {
			workSetup = showSetup;
		}
		int result = R.drawable.mode_installed_backup;

		switch(workSetup.showMode) {
    		case Installed:
    			if(isFolder) {
	    			if(workSetup.showModeSD == ShowModeSD.All) {
	    				result = R.drawable.mode_installed_centered;
	    			} else if(workSetup.showModeSD == ShowModeSD.NonSD) {
	    				result = R.drawable.mode_installed_sd_no_centered;
	    			} else if(workSetup.showModeSD == ShowModeSD.OnSD) {
	    				result = R.drawable.mode_installed_sd_on_centered;
	    			} else if(workSetup.showModeSD == ShowModeSD.ToSD) {
	    				result = R.drawable.mode_installed_sd_to_centered;
	    			} else if(workSetup.showModeSD == ShowModeSD.OutSD) {
	    				result = R.drawable.mode_all_installed_centered;
	    			}
    			} else { 
	    			if(workSetup.showModeSD == ShowModeSD.All) {
	    				result = R.drawable.mode_installed;
	    			} else if(workSetup.showModeSD == ShowModeSD.NonSD) {
	    				result = R.drawable.status_installed;
	    			} else if(workSetup.showModeSD == ShowModeSD.OnSD) {
	    				result = R.drawable.status_installed_sd_on;
	    			} else if(workSetup.showModeSD == ShowModeSD.ToSD) {
	    				result = R.drawable.status_installed_sd_to;
	    			} else if(workSetup.showModeSD == ShowModeSD.OutSD) {
	    				result = R.drawable.mode_all_installed;
	    			}
    			}
    			break;
    		case Uninstalled:
    			result = R.drawable.status_uninstalled;
    			break;
    		case InstalledOrBackedUp:
    			result = R.drawable.mode_installed_backup;
    			break;
    		case OnlyBackup:
    			result = R.drawable.status_backup;
    			break;
		}
		return result;
	}
	/**
	 * Starts the upload thread at most once a day. When not needed, today is stored again.
	 */
	private void initNetThread() {
		//init Network
		if((getIsNeedUpload(this) || ALWAYS_UPLOAD_OR_NEWBIES)) {
			//Thread for Internet
			threadInternet = new ThreadInternet(handlerInternet);
			threadInternet.start();
			ZTSPacket.log("initNetThread", "Was need to run - today was not already");
		} else {
			ZTSPacket.log("initNetThread", "No need to run - today was already");
			setNoNeedUpload(this);
		}

	}	

	/**
	 * Removes newbie marks older than the configured number of days, 3 by default, and recounts
	 * the newbies category. A value of 0, a negative one or one that does not parse turns this
	 * off.
	 */
	public static void handleNewbies(Context context) {
		int shiftVal = 0;
		try {
			shiftVal = Integer.valueOf(Prefs.getString(context, "key_aao_auto_newbie", "3"));
		} catch(Exception e) {
		}
		ZTSPacket.debugger("handleNewbies", "shift:"+shiftVal);
		if(shiftVal>0) {
			dbDismissNewbies(context, shiftVal);
			String catID = dbFindCategoryBySpec(context, "NEWBIES");
			dbRefreshCatCounters(context, catID);
		}		
	}
	/**
	 * Maps a category name from the public store to a local spec. A local category with that spec
	 * wins; the four game subcategories fall back to the games spec when a games category exists;
	 * anything else gives an empty string.
	 */
	public static String getAppCatFromPublicCat(Context context, String cat) {
		//TODO think about way to read parent category, maybe extra mapping
		String catID = dbFindCategoryBySpec(context, cat);
		String result = "";
		if(ZTSPacket.cmpString(catID,"")) {
			if(ZTSPacket.cmpString(cat,"Arcade & Action") || ZTSPacket.cmpString(cat,"Cards & Casino") 
					|| ZTSPacket.cmpString(cat,"Brain & Puzzle") || ZTSPacket.cmpString(cat,"Casual")) {
				String parentSpecs = context.getString(R.string.SPEC_TXT_GAMES);
				String parentID = dbFindCategoryBySpec(context, parentSpecs);
				if(!ZTSPacket.cmpString(parentID,"")) {
					result = context.getString(R.string.SPEC_TXT_GAMES);
				}
			}
		} else {
			result = cat;
		}
		ZTSPacket.log("getAppCatFromPublicCat", "category found:"+result+" from:"+cat);
		return result;
	}


	/**
	 * Reads a public package page and returns the category named on it, or null when the page has
	 * none or cannot be read; the connect timeout is two seconds.
	 */
	public static String getAppCatFromPublicNet(String packageName) {
	    URL u;
	    HttpURLConnection c = null;
		BufferedReader in   = null;
	    try {
			u = new URL("http://www.cyrket.com/package/" + packageName );
			c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setDoOutput(true);
			c.setConnectTimeout(2000);
			c.connect();
			in = new BufferedReader(new InputStreamReader(c.getInputStream()));
			String inputLine    = null;
			//the category link follows the line marked with "chevron"
			boolean doSeek      = false;
			// The line with "chevron" is only marked; the category is taken from the first later
			// line holding "</a>" that splits into exactly two parts on ">". For example, <a
			// href="x">Arcade &amp; Action</a> becomes <a href="x"  and  Arcade &amp; Action,
			// which yields "Arcade & Action".
			while ((inputLine = in.readLine()) != null) {
				if(doSeek) 
				{
					int index = inputLine.indexOf("</a>");
					if(index!=-1) {
						inputLine = TextUtils.replace(inputLine, new String[]{ "</a>" }, new String[]{ "" }).toString();
						String[] splited = TextUtils.split(inputLine, ">"); 
						if(splited.length==2) {
							return splited[1].replace("&amp;", "&");
						}
					}
				}
				int index = inputLine.indexOf("chevron");
				if(index!=-1) {
					doSeek = true;
				}
			}
		} catch (IOException e) {
		} finally {
	        if (in != null) {
	            try {
	                in.close();
	            } catch (IOException e) {}
	        }
	        if(c!=null) {
	    		try {
					c.disconnect();
	    		} catch(Exception de){}
	        }
		}
		return null;
	}
	/**
	 * Runs the lookup on an AsyncTask but blocks the calling thread until it ends through get();
	 * arr is filled in place and the same object is returned.
	 */
	public static CatOffers getAppCatFromNet(final Context context, final CatOffers arr, final boolean notifyProgressThread) {
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				  @Override
				  protected Void doInBackground(Void... params) {
					  String[] arrAppPackOnly = getAppCatFromNetAsync(context, arr);
					  //fill the rest from public one
					  getAppCatFromNetGetFromPublic(context, arr, notifyProgressThread, arrAppPackOnly);
					 
					  return null;
				  }
			};
			try {
				task.execute().get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		return arr;
	}

//*** -> SECOND PART update app cat from NET 
	
	static private String[] getAppCatFromNetAsync(Context context, CatOffers arr){
		// Sends the device id, the quoted list of non-system category specs and the quoted list of
		// package names to the category service, and fills arr.listSpec from the reply. Returns
		// the bare package names in arr order for the later matching pass.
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
		
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			ZTSPacket.debugger("getAppCatFromNet START");
			CategoryList c = dbGetCategories(context, "", false, false, null, null, false, false, false, false, false);
			cntSpecs = 0;
			for(String s: c.listSpecs){
				iSpec = s;
				if (isSpecSystemCategory(iSpec) == false){
					if (ZTSPacket.cmpString(iSpec, "") == false){
						// Builds a quoted, comma-separated list; specs Games and Tools give
						// 'Games','Tools'.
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
			HttpPost httppost = new HttpPost(WEB_GETCAT_PHP);
			try {
				String phoneID;
				try{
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
			// The reply holds package##spec lines between :AAO_RESP: marker lines; reading stops
			// at the second marker. For example the line com.a##Games sets listSpec to Games at
			// the index whose package is com.a; lines without two fields are logged as
			// inconsistent.
			sLabels = TextUtils.split(fullStr, "\n");
			cntBorder = 0;
			ZTSPacket.debugger("updateAppCatFromNet","before process");
			for (String s: sLabels){
				if (ZTSPacket.cmpString(s, ":AAO_RESP:") == false){
					ZTSPacket.debugger("data:", s);
					sPack = TextUtils.split(s, "##");
					if (sPack != null && sPack.length == 2){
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
				if (cntBorder == 2) break;
			}
			ZTSPacket.debugger("updateAppCatFromNet","end process");
		}
		return arrAppPackOnly;
	}

//*** GETTING APP CAT PUBLIC DATABASE SECOND PART
	private static void getAppCatFromNetGetFromPublic(Context context, CatOffers arr, boolean notifyProgressThread, String[] arrAppPackOnly){
		// Fills gaps left by the service. An entry with no spec or with NDF takes the spec of an
		// earlier entry of the same package; otherwise an empty spec becomes null and NDF stays.
		// With a progress thread, missing names are loaded from the database and reported.
		String appID;
		int i = 0;
		AppListAction.RowData rd;
		int max = arr.appPack.length;
		
		for(String s: arr.appPack){
			if (notifyProgressThread == true){
				if (ZTSPacket.cmpString(arr.appName[i], "") == true){
					appID = dbFindAppByPackage(context, s);
					rd = dbGetAppDetails(context, appID);
					arr.appName[i] = rd.getRowData(AppListAction.RowData.DATA_NAME);
				}
				ZTSPacket.ZTSProgressThread.sendMessageToThread(max, i, false, "Net search\n"+arr.appName[i], "");
			}
			if (ZTSPacket.cmpString(arr.listSpec[i], "") == true || ZTSPacket.cmpString(arr.listSpec[i], "NDF") == true){
				int otherPackBrother = ZTSPacket.arrayFind(arrAppPackOnly, MainForm.getPackName(s));
				if (otherPackBrother < i && otherPackBrother != -1){
					arr.listSpec[i] = arr.listSpec[otherPackBrother]; 
				}
				else{
						ZTSPacket.debugger("getAppCatFromNet","getting... pack:"+s);
					//*** no spec out
						if (ZTSPacket.cmpString(arr.listSpec[i], "") == true){
							arr.listSpec[i] = null;
						}
				}
			}
			i++;
		}
	}
	
	/**
	 * Assigns the looked-up specs as categories. Without a progress thread it runs inline, marks
	 * the database dirty and returns how many apps got a category. With one, the work runs on the
	 * thread, a summary dialog and the refresh follow when it ends, and the method itself returns
	 * 0 at once.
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
						ZTSPacket.safeDialog((Activity) context, ZTSPack.DIALOG_MESSAGE);

						dbRefreshCatCounters(context);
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
								arr.appName[idx] = rd.getRowData(AppListAction.RowData.DATA_NAME);								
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
		return succ;
	}
		
	/**
	 * Asks first when needQuestion is set, then recategorizes every installed or backed-up app,
	 * system apps left out, through the network lookup with a progress thread.
	 */
	public static void runAppRecategorize(final Activity activity, final IRefreshItems refreshActivity, boolean needQuestion){
    	CatOffers offers;
    	if (needQuestion){
            ZTSPacket.d = new ZTSPacket.DialogParams();
            ZTSPacket.d.dialogTitleZTS = activity.getString(R.string.Confirmation);
            ZTSPacket.d.dialogTextZTS = activity.getString(R.string.Do_you_want__categorize_all);
            ZTSPacket.d.dialogOnAcceptClick = new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					runAppRecategorize(activity, refreshActivity, false);
		        }
            };
            ZTSPacket.safeDialog(activity, ZTSPack.DIALOG_QUESTION);
    	}
    	else{ 

 	    	offers = new CatOffers();
	    	ShowSetup useShowSetup = new ShowSetup();
			useShowSetup.showMode = ShowMode.InstalledOrBackedUp;
			useShowSetup.showSystem = false;
			useShowSetup.showModeSD = ShowModeSD.All;
	    	offers.appPack = dbGetCatContentsPacks(activity, "ALL", "", null, 0, useShowSetup);
	    	offers.listSpec = new String[offers.appPack.length];
	    	offers.appName = new String[offers.appPack.length];
	    	updateAppCatFromNet(activity, refreshActivity, offers, true);
    	}
	}

	/**
	 * After confirmation runs the full refresh, but only if the sync slot can be claimed for a
	 * reload.
	 */
	public static void runAppReload(final Activity activity, final IRefreshItems refreshActivity){
        ZTSPacket.d = new ZTSPacket.DialogParams();
        ZTSPacket.d.dialogTitleZTS = activity.getString(R.string.Confirmation);
        ZTSPacket.d.dialogTextZTS = activity.getString(R.string.Are_you_sure__refresh_app_data);
        ZTSPacket.d.dialogOnAcceptClick = new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				if (SetMode(ThreadMode.modeAppSyncingReload) == true){
					refreshThreadStarter(activity, refreshActivity);
				}
	        }
        };
        ZTSPacket.safeDialog(activity, ZTSPack.DIALOG_QUESTION);
	}
	public static void runAppQuickReload(final Activity activity, final IRefreshItems refreshActivity, final EQuickRefreshThreadStarterModes quickMode){
        ZTSPacket.ztsDialog(activity, ZTSDialogType.Question, R.string.Confirmation, (quickMode == EQuickRefreshThreadStarterModes.Install) ? R.string.Quick_Refresh_Q_installs : R.string.Quick_Refresh_Q_backups, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				quickRefreshThreadStarter(activity, refreshActivity, quickMode);
	        }
        },null, null, false);
	}
	
	/**
	 * Backs up an installed app, or records an existing backup for one that is not installed. An
	 * older backup file may first be renamed to the current name. When the app is not installed or
	 * backupApplication returns null, every row of the package gets the backup version and file
	 * name, installed ones marked O, and true is returned; otherwise false.
	 */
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
				offerFileName = fileGetAppFileName(appPack, ad.name, ad.verText);
				backupDir = fileGetAppFilesDir(context);
		   		// Rename condition: a file name is stored, the backed-up version equals the
		   		// installed one or the app is not installed, and the stored name differs from the
		   		// one fileGetAppFileName builds now; an existing target file is never overwritten.
		   		if (ZTSPacket.isStrEmpty(ad.bFile) == false && ZTSPacket.cmpString(ad.bFile, "-") == false && (ZTSPacket.cmpString(ad.bVer, ad.ver) || ad.isInstalled() == false) && ZTSPacket.cmpString(currentFileName, offerFileName) == false){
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
				if (ad.isInstalled() == false || appBackupLocationFile == null){
					String[] appIDs = dbFindAppsByPackageName(appPack, context, appID);
					if (appIDs != null){
						for (String eAppID: appIDs){
							dbUpdateAppBackupInfo(context, eAppID, ad.ver, ad.verText, offerFileName);
							if (ad.isInstalled()){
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

	/**
	 * Id of the category with this exact name, or an empty string. When several rows share the
	 * name, the last one read is returned.
	 */
	public static String dbFindCategoryByName(Context context, String name){
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			String result = "";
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

	/**
	 * Id of the category with this spec, or an empty string. FAVORITE and HIDDEN ids are cached in
	 * static fields after the first lookup, an empty result included, and nothing in this class
	 * clears them.
	 */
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

	/**
	 * Deletes a category by name. Child categories become top-level, the member relations go and
	 * each member's category text and flags are rebuilt without it; then the row and its icon are
	 * removed, child counts recomputed and widgets showing the category updated.
	 */
	public static void dbDeleteCategoryByName(Context context, String name){
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			String id = dbFindCategoryByName(context, name);
			if (id != null && !id.equals("")){
				//*** detach child categories first
				SQLiteStatement updateStmt = db.compileStatement("update ca_cat set cat_anc_cat_id = ? where cat_anc_cat_id = ?");
				updateStmt.bindNull(1);
				updateStmt.bindString(2, id);
				ZTSPacket.dbExecute(db, updateStmt);
				updateStmt.close();
				//*** the member apps get their category texts and flags rebuilt without it
				ArrayList<String> members = new ArrayList<String>();
				Cursor memberCursor = ZTSPacket.dbQuery(db, "select apc_app_id from ap_app_cat_rel where apc_cat_id = ?", new String[] {id});
				while (memberCursor.moveToNext()) members.add(memberCursor.getString(0));
				memberCursor.close();
				ZTSPacket.dbDelete(db, "ap_app_cat_rel", "apc_cat_id=?", new String[] {id});
				for (String appID : members) dbRefreshAppCategoryTexts(context, appID, "", "");
				ZTSPacket.dbDelete(db, "ca_cat", "cat_id=?", new String[] {id});
				dbDeleteImage(context, DB_IMAGE_TYPE_LABEL_ICON, id);
				Db.dbRefreshCatChildCountAll(context);
				dbSetDBDirty(context);
				for (Integer w : AAOAppWidgetConfigure.getWidgets(context, id)) AAOAppWidgetProvider.updateAppWidget(context, android.appwidget.AppWidgetManager.getInstance(context), w, null);
			}
		}
	}

	/**
	 * Inserts a category unless one already matches. A plain category (empty spec) matches by
	 * name; a spec category by spec, then by name, and is named with the offer text for its spec
	 * unless enableNameOverrideOnSpec is set and a name is given. Returns true only when a row was
	 * inserted; a spec category's default image is saved either way.
	 */
	public static boolean dbInsertCategory(Context context, String ancCatID, String name, String spec, boolean enableNameOverrideOnSpec){
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			String id;
			if (ZTSPacket.cmpString(spec, "")){
				id = dbFindCategoryByName(context, name);
			}
			else{
				id = dbFindCategoryBySpec(context, spec);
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

	/**
	 * Renames a category and sets its spec; with a spec the name is the offer text unless
	 * overridden with a non-empty name. The update runs only when the new name is unused or
	 * already belongs to this category, returning the id, else null. Category texts of the apps
	 * under the target name are rebuilt in both cases.
	 */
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
			dbRefreshAppCategoryTextsInCat(context, toName);
			return fromID;
		}
	}

	/**
	 * Wraps the field set that select and fill methods should use.
	 */
	public static class AppDataNeed {
		public EAppDataNeedFieldSet needFieldSet = null;
		
		public AppDataNeed(EAppDataNeedFieldSet needFieldSet) {
			this.needFieldSet = needFieldSet;
		}
	}
	
	/**
	 * Status groups for dbTranslateAppStatus: Group* values cover several app_active codes, the
	 * others exactly one.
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
	
	/**
	 * How dbSaveAppAndCategories treats categories when cats is not null: CategOnlyOnInsert
	 * applies them only to a newly created row, while every other value replaces the app's
	 * existing relations.
	 */
	enum CategType {
		Add,
		Replace,
		None,
		CategOnlyOnInsert
	}
	
	/**
	 * Status change dbUpdateAppActiveRelative applies to an existing row.
	 */
	enum ForceStatus {
		ForceInstalled,
		ForceUninstalled,
		ForceNone
	}
	
	/**
	 * Moves a category under another parent, or to the top level when the parent id is empty, and
	 * sets its spec; an empty spec is stored as an empty string, never NULL.
	 */
	public static void dbUpdateCategoryById (Context context, //
						  String catID, String toAncCatID, String toSpec) {
		String logTag = "dbUpdateCategoryById";
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			
			String sql = "update ca_cat " + 
							"set cat_anc_cat_id = ?, cat_spec = ? where cat_id = ?";
			SQLiteStatement updateStmt = db.compileStatement(sql);
			
			ZTSPacket.log(logTag, "toAncCatID:" + toAncCatID);
			if (ZTSPacket.cmpString(toAncCatID, "")) { updateStmt.bindNull(1); } else { updateStmt.bindString(1, toAncCatID); }
			updateStmt.bindString(2, ZTSPacket.cmpString(toSpec, "") ? "" : toSpec);
			updateStmt.bindString(3, catID);
			
			ZTSPacket.dbExecute(db, updateStmt);
			dbSetDBDirty(context);
			updateStmt.close();
		}
	}
	
	public static void TEMPORALdbUpdateCategorySpecNOTNULL (Context context) {
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			
			String sql = "update ca_cat " + 
							"set cat_spec = ? where cat_spec is null";
			SQLiteStatement updateStmt = db.compileStatement(sql);
			
			updateStmt.bindString(1, "");
			
			ZTSPacket.dbExecute(db, updateStmt);
			updateStmt.close();
		}
	}
	
	public static String dbFindAppByPackage (Context context, String appPack) {
	
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			String result = "";
			
			// An aggregate query always yields exactly one row, even when nothing matches. In that
			// case the column is SQL NULL rather than a missing row, and "" is returned.
			Cursor apps = ZTSPacket.dbQuery(db, 
					"select min(app_id) from ap_app where app_pack = ?", new String [] { appPack });
			
			if (apps.moveToFirst()) {
				do {
					if (!apps.isNull(0)) result = apps.getString(0); //app_id
				} while (apps.moveToNext());
			}
			if (apps != null && !apps.isClosed()) { apps.close(); }
			
			return result;
		}
	}
	
	/**
	 * Recreates the two views read by the content provider queries below; v_cp_categorization
	 * contains only relations of installed apps.
	 */
	public static void dbContentProviderCreateViews (Context context) {
	
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			
			try { 
				db.execSQL("drop view v_cp_categories");
				db.execSQL("drop view v_cp_categorization");
			} 
			catch (Exception e) { ZTSPacket.log("dbContentProviderCreateViews", 
					"E:" + e.getMessage() + " trace: " + Log.getStackTraceString(e)); }
			
			db.execSQL("CREATE VIEW v_cp_categories AS " + 
					"select cat_id _id, cat_anc_cat_id, cat_name, img_blob img_blob " +         
					"  from ca_cat left outer join im_images " + 
					"       on ( img_ref_id = cat_id and img_type = 1)");
			
			db.execSQL("CREATE VIEW v_cp_categorization AS "     + 
					"select apc_id _id, apc_cat_id cat_id, app_pack app_pack_and_class "  + 
					" from ap_app, ap_app_cat_rel where apc_app_id = app_id"     //
					+ MainForm.dbGetAppStatusWhere(ShowMode.Installed, "and")         //
					);
		}
	}
	
	/**
	 * Cursor over categories with their icon blobs; the caller closes it.
	 */
	public static Cursor dbContentProviderCategories (Context context) {
	
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			
			return ZTSPacket.dbQuery(db, 
					"select _id, cat_anc_cat_id, cat_name, img_blob " + 
					  "from v_cp_categories", 
										null);
		}
	}
	
	public static Cursor dbContentProviderCategorization (Context context) {
	
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			
			// the view exposes the category column as cat_id
			return ZTSPacket.dbQuery(db, 
					"select _id, cat_id apc_cat_id, app_pack_and_class " + 
					  "from v_cp_categorization", 
											null);
		}
	}
	
	/**
	 * App ids for a pack string. A bare package uses the given id or a lookup of that exact pack;
	 * a pack with a class returns every class row of its package. Null when nothing matches.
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
	 * Ids of apps whose pack starts with the package and the separator; without withSeparator the
	 * bare package row is included too. Null, not an empty array, when no row matches.
	 */
	public static String [] dbFindAppsByPackageName (Context context, //
			String appPackNameAsPrefix, //MUST BE EXACTLY NAME, WITHOUT _#D_
			boolean withSeparator) {

		String logTag = "dbFindAppsByPackageName";
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			String result[] = null;
			String sql = "";
			//"_#D_" separates the package name from the class of special app entries
			String sTailon = "";
			String[] args;
			if (withSeparator) {
				args = new String [] { appPackNameAsPrefix + PACK_SEPARATOR + "%" };
			} else {
				sTailon = " or app_pack = ? ";
				args = new String [] { appPackNameAsPrefix + PACK_SEPARATOR + "%", appPackNameAsPrefix };
			}
			sql = "select app_id from ap_app where app_pack like ?" + sTailon;
			Cursor apps = ZTSPacket.dbQuery(db, sql, args);
			
			//may return several rows or none
		
			ZTSPacket.log(logTag, "Q:" + sql + " cnt:" + apps.getCount());
			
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
	 * Same search as above, returning row data filled for the given field set; the category text
	 * column is a constant here.
	 */
	public static AppListAction.RowData [] dbFindAppsByPackageNameDetails 
		(Context context, //
			String appPackNameAsPrefix, //MUST BE EXACTLY NAME, WITHOUT _#D_
			boolean withSeparator,
			AppDataNeed appDataNeed
			) {
	
		String logTag = "dbFindAppsByPackageNameDetails";
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			AppListAction.RowData result[] = null;
			String sql = "";
			String[] args;
			if (withSeparator)
			{
				sql = "select " + APP_INFO_SELECT_HEADER_NO_TXT_APP_REL + 
										"from ap_app where app_pack like ?";
				args = new String [] { appPackNameAsPrefix + PACK_SEPARATOR + "%" };
										
			} else
			{
				sql = "select " + APP_INFO_SELECT_HEADER_NO_TXT_APP_REL + 
						"from ap_app where app_pack = ?" + 
						" or app_pack like ?";
				args = new String [] { appPackNameAsPrefix, appPackNameAsPrefix + PACK_SEPARATOR + "%" };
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
						ZTSPacket.log(logTag, "pack: " + apps.getString(COL_DATA_PACK) + " size:" + apps.getString(COL_DATA_SIZE) + " ver:" + 
										apps.getString(COL_DATA_VER) + " vt:" + apps.getString(COL_DATA_VER_TEXT));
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
	 * Physically deletes every row marked N, with its icon and relations; returns how many were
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
			// Only app icons of rows marked B are removed; the rows themselves stay.
			Cursor apps = ZTSPacket.dbQuery(db, 
					"select app_id from ap_app where app_active = ?", 
										new String [] { "B" } );
			if (apps.moveToFirst()) {
				do {
					String appID = apps.getString(0);
					dbDeleteImage(context, DB_IMAGE_TYPE_APP_ICON, appID);
					result++;
				} while (apps.moveToNext());
			}
			
			if (apps != null && !apps.isClosed()) { apps.close(); }
			
			return result;
		}
	}
	
	/**
	 * Removes the app's icon, its category relations and its row; the category counters are not
	 * adjusted here.
	 */
	public static void dbDeleteAppForSure (Context context, String appID) {
	
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			
			dbDeleteImage(context, DB_IMAGE_TYPE_APP_ICON, appID);
			
			ZTSPacket.dbDelete(db, "ap_app_cat_rel", "apc_app_id = ?", new String [] { appID });
			ZTSPacket.dbDelete(db,            "ap_app",     "app_id = ?", new String [] { appID });
		}
	}

	/**
	 * Logical deletion: marks the app as uninstalled.
	 **/
	public static void dbDeleteAppByID (Context context, String appID) {
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			// Empty ids are ignored.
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
	
		if (forceStatus == ForceStatus.ForceInstalled) {
			AppListAction.RowData rd = dbGetAppDetails(context, appID);
			// B becomes O and N becomes Y; rows already marked as installed stay as they are.
			if (dbTranslateAppStatus(AppStatusMeaning.UninstalledBackuped, rd.getRowData(AppListAction.RowData.DATA_STATUS))) {
				dbUpdateAppActive(context, appID, "O"); // B -> O
			} else if (dbTranslateAppStatus(AppStatusMeaning.UninstalledNoBackup, rd.getRowData(AppListAction.RowData.DATA_STATUS))) {
				dbUpdateAppActive(context, appID, "Y"); // N -> Y
			}
		} else if (forceStatus == ForceStatus.ForceUninstalled) {
			AppListAction.RowData rd = dbGetAppDetails(context, appID);
			String status = rd.getRowData(AppListAction.RowData.DATA_STATUS);
			// O and E become B, Y becomes N; other codes stay.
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
	
	/**
	 * Filter description for the SD mode, or null for All.
	 */
	public static String getAppSDStatusText (Context context) 
	{ return getAppSDStatusText (context, showSetup.showModeSD); }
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
	 * Maps a stored app_sd code to the matching filter; OutSD is never returned, and unknown codes
	 * give null.
	 */
	public static ShowModeSD getAppShowModeSDfromDBStatus (Context context, String status) {
		return //null for unknown status
				ZTSPacket.cmpString(status, "X") ? ShowModeSD.All :
				ZTSPacket.cmpString(status, "N") ? ShowModeSD.NonSD :
				ZTSPacket.cmpString(status, "S") ? ShowModeSD.OnSD  :
				ZTSPacket.cmpString(status, "Y") ? ShowModeSD.ToSD  :
				null
				;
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
			case All: { return true; }
			// OutSD means not on SD: codes N and Y. Code X matches only All.
			case OutSD: if (ZTSPacket.cmpString(sdStatus, "N") || ZTSPacket.cmpString(sdStatus, "Y")) {return true; } break;
			default: break;
		}
		return false;
	}
	
	/**
	 * True when the code belongs to the meaning. GroupInstalled covers Y, O and E;
	 * GroupBackupInstalled covers those plus B; GroupUninstalled covers N only. Example: B matches
	 * GroupBackupInstalled and UninstalledBackuped but not GroupInstalled.
	 */
	public static boolean dbTranslateAppStatus (AppStatusMeaning appStatusMeaning, String appStatusValue) {
		
		return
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
	}
	
	/**
	 * SQL fragment starting with the given keyword. Installed, and any mode without its own case,
	 * gives " and app_active in ('Y', 'O', 'E') "; InstalledOrBackedUp adds 'B'; All compares the
	 * column with itself.
	 */
	public static String dbGetAppStatusWhere(ShowMode showMode, String operatorWhereOrAnd) {
		
		String firstPart = " " + operatorWhereOrAnd;
		String result = firstPart + " app_active in ('Y', 'O', 'E') "; //Installed is the default
		switch (showMode) {
			case Uninstalled: result = firstPart + " app_active in ('N') "; break;
			case InstalledOrBackedUp: result = firstPart + " app_active in ('Y', 'O', 'E', 'B') "; break;
			case All: result = firstPart + " app_active = app_active "; break;
			case OnlyBackup: result = firstPart + " app_active in ('B') "; break;
			default: break;
		}
		
		return result;
	}
	
	/**
	 * Same for app_sd; All gives " and 1 = 1 ".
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
	 * Recomputes cat_count for the filter. Each category counts its related apps passing the
	 * status and SD filters, hidden apps counting only in HIDDEN. Without onlyCatID every count is
	 * reset first and the ALL category gets the number of non-hidden apps passing the filters,
	 * system apps left out when showSystem is false.
	 */
	public static void dbRefreshCatCounters (Context context, ShowMode showMode, ShowModeSD showModeSD, boolean showSystem, String onlyCatID) {
		
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			String statusWhere = dbGetAppStatusWhere(showMode, "and");
			String statusSDWhere = dbGetAppSDStatusWhere(showModeSD, "and");
			dbWaitNoLock(context);
			
			//1º Particular counting, HIDDEN or else hidden = N
			
			String catIDFilter = "";
			// onlyCatID is placed into the query text as it is, so it must be a plain numeric id.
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
					, null);
			
			// The counts are reset to 0 first (all of them, or only onlyCatID's). The grouped
			// query returns no row for a category with no matching apps, so without the reset that
			// category would keep its old count.
			if (onlyCatID == null) { 
				String sql = "update ca_cat set cat_count = ? ";
				SQLiteStatement updateStmt = db.compileStatement(sql);
				dbWaitNoLock(context);
				updateStmt.bindString(1, "0");
				dbWaitNoLock(context);

				ZTSPacket.dbExecute(db, updateStmt); //reset in order to exclude recently deleted
				updateStmt.close();
			} else { db.execSQL("update ca_cat set cat_count = 0 where cat_id = ?", new Object[] {onlyCatID}); }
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
	 * Number of rows with a backup: codes O, E and B.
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
	 * Overload for saving name, pack and categories only; the other fields get their defaults.
	 */
	public static String dbSaveAppAndCategories (Context context, CategoryList catInfoList, CategType categUpdOrAdd
												, String appName, String appPack
	) {
		return dbSaveAppAndCategories(context, catInfoList, categUpdOrAdd, 
												appName, appPack,
												null, null, null, null, null, ForceStatus.ForceNone);
	}
	
	private static class CategsOfAnApp {
		String[] IDArr;
        String[] NameArr;
        String[] SpecArr;
	}

	/**
	 * What dbGetAppUsedCategories puts in NameArr: IDAll and Spec keep every name, NameNoSpec
	 * blanks the names of NEWBIES, KEEP_ME, HIDDEN and FAVORITE.
	 */
	enum CategRequestDataType {
		IDAll,
		NameNoSpec,
		Spec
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
		// Backup fields default to the placeholder -.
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
	
	/**
	 * Inserts or updates an app row and its categories, returning the app id, or an empty string
	 * when name or pack is missing or the insert cannot be read back. A new row starts as Y and a
	 * system package also joins SYSTEM. An existing row gets its info updated only under
	 * ForceInstalled and its status shifted by forceStatus. The category text is rebuilt and the
	 * database marked dirty.
	 */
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
		
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			
			// Empty timestamps become now; empty size and versions become -.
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
						dbUpdateAppInfo(context, appID, appName, appCreaTS, appSize, appVer, appVerText);
					}

                    // Before replacing relations each old category's count is lowered by one, so
                    // counters stay close without a full recount.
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
					if (ZTSPack.isSystemPack(appPack))
						dbAddCategory(context, "SYSTEM", appPack);
				}

                if (categType == CategType.CategOnlyOnInsert) {
                    //categories are only applied when the app is newly created
                    if (!isNewlyCreated) {
                        cats = null;
                    }
                }

				if (cats != null) {
					insertStmt = db.compileStatement("insert into ap_app_cat_rel(apc_app_id, apc_cat_id) values (?, ?)");
					
					String catID, strName, strSpec;
					
					// Each entry names its category or, with an empty name, gives its spec;
					// unknown names and specs are skipped.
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

						if(catID!=null && !catID.equals("")) {
                            insertStmt.bindString(1, appID);
                            insertStmt.bindString(2, catID);

                            ZTSPacket.dbInsert(db, insertStmt);
						}
					}
					
					if(insertStmt!=null)
                        insertStmt.close();
				}
				
				dbRefreshAppCategoryTexts(context, appID, "", "");
				
				dbSetDBDirty(context);
				
				return appID;
			}
		}
	}

	/**
	 * Removes any relation between the app and the category, then adds one when needAdd is set, so
	 * repeated adds never make duplicates. With needRefresh the app's category text is rebuilt and
	 * returned; otherwise null.
	 */
	public static String dbAddRemoveCategory(Context context, String catID, String appID, boolean needRefresh, boolean needAdd) {
		SQLiteStatement insertStmt;
		String refreshedApps = null;
		
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			
			ZTSPacket.log("dbAddCategory DOOO:", "whaT:" + catID + " appid:" + appID);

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
	
	/**
	 * Adds a relation by spec and pack; false when either is empty or unknown, true once the
	 * relation is stored.
	 */
	public static boolean dbAddCategory(Context context, String catSpec, String appPack) {
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			
			ZTSPacket.log("dbAddCategory:", "whaT:" + catSpec + " pack:" + appPack);
			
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

	/**
	 * Categories of an app as three parallel arrays of equal length, empty when it has none.
	 */
	private static CategsOfAnApp dbGetAppUsedCategories(Context context, String appID, CategRequestDataType needType) {
        CategsOfAnApp result = new CategsOfAnApp();

        synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);

			String sQry = "select cat_spec, cat_name, cat_id "+
					"from ap_app_cat_rel, ca_cat " +
					"where " +
					"cat_id = apc_cat_id and " +
					"apc_app_id = ?";
			
			Cursor cur = ZTSPacket.dbQuery(db, sQry, new String[]{appID});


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

	
	/**
	 * A min() query always returns one row; the database counts as empty when that value compares
	 * equal to an empty string.
	 */
	private static boolean dbGetIsDatabaseEmpty(Context context) {
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);

			String sAppID;
			boolean result = true;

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
	 * True when the app has at least one category other than NEWBIES, KEEP_ME, HIDDEN and
	 * FAVORITE.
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

	/**
	 * True when the app, found by id or else by pack, is related to the NEWBIES category.
	 */
	public static boolean dbGetIsAppNewbie(Context context, String appID, String appPack) {
		boolean result = false;
		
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
	 * Launcher activities of one package, filtered from all launcher activities; an empty list
	 * when there are none.
	 */
	public static List<ResolveInfo> getLaunchActivitiesOfPackage(PackageManager packageManager, String packageName) {
	    final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

	    ResolveInfo info;

	    List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
	    List<ResolveInfo> launchActivities = new ArrayList<ResolveInfo>();

	    
	    if (apps != null) {
	        final int count = apps.size();

	        for (int i = 0; i < count; ++i) {
	        	info = apps.get(i); 
	        	
	            ActivityInfo activityInfo = info.activityInfo;
	            
	            if (packageName.equals(activityInfo.packageName)) {
	                launchActivities.add(info);
	            }
	        }

	        return launchActivities;
	    } else {
	    	return launchActivities;
	    }
	}

	
	
	
	/**
	 * Activity of the package with this class name, or null when the class is null, not found, or
	 * the package lists no activities.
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
	 * Icon of the given activity, looked up by class when a is null; null when no activity is
	 * found.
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
     * Brings one pack's row in line with the device and backup folder: decides whether the package
     * is installed and whether its backup is readable, saves or updates the row from the installed
     * package or the backup, stores the icon, and sets app_active and, when installed, app_sd.
     * Returns the app name, null when the installed package cannot be read, or -=!=- when a bare
     * package was asked for while class rows exist.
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
        byte[] iconBytes;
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
                    // Such a bare pack would duplicate the class rows, so nothing is saved and the
                    // marker is returned instead.
                    String[] arr = dbFindAppsByPackageName(context, getPackName(appPack), true);
                    if (arr != null) {
                        return "-=!=-";
                    }
                }
            }

            ZTSPacket.debugger("dbRefreshAppUltra", "appID:" + appID);

            if(know!=AppKowledge.SURE_INSTALLED) {
                if(ZTSPacket.isAppInstalled(context, getPackName(appPack)))
                    isInstalled=true;
            } else {
                isInstalled=true;
            }

            // With no file name given, the one recorded on the row is checked.
            if (isInDB && ZTSPacket.cmpString(latestVersionBackupFile, "")) {
                rd = dbGetAppDetails(context, appID);

                latestVersionBackupFile = rd.getRowData(AppListAction.RowData.DATA_B_FILE);
            }


            ZTSPacket.debugger("dbRefreshAppUltra", "isInstalled:" + isInstalled + " isInDB:" + isInDB);
            latestVersionBackupFileFull=null;
            if(!ZTSPacket.cmpString(latestVersionBackupFile, "")) {
                // The backup directory comes with a trailing slash, so the file name is appended
                // directly.
                latestVersionBackupFileFull = fileGetAppFilesDir(context, true) + latestVersionBackupFile;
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

            // A package reported installed but unknown to the package manager ends the refresh
            // with null and no changes.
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
                // A file that is not a readable package archive counts as no backup.
                isBackuped = pBackup != null;
            }
            if (isBackuped) {
                // An archive's source paths must point at the file so its label and icon can be
                // loaded from it.
                pBackup.applicationInfo.sourceDir       = latestVersionBackupFileFull;
                pBackup.applicationInfo.publicSourceDir = latestVersionBackupFileFull;

                //if the app is not installed, the backup has to be used as the knowledge of activities. otherwise the installed one.
                if (p==null)
                    p = pBackup;

                a = getActivityOfPackage(pm, p, appPackClass);
            }


            if (isInstalled || isBackuped) {
                //doesn't matter whether it is inserted or updated


                rd = getInstalledAppDataClever(context, pm, p, a);
                appName = rd.getRowData(AppListAction.RowData.DATA_NAME);

                // Installed without backup: a new row is saved with now as last use, an existing
                // one updated and its backup fields reset to -.
                if(!isBackuped) {
                    if(!isInDB) {
                        ZTSPacket.debugger("dbRefreshAppUltra", " saving:" + appName + ":" + appPack);
                        appID = dbSaveAppAndCategories(context, null, CategType.None, appName, appPack, rd.getRowData(AppListAction.RowData.DATA_CREATED), ZTSPacket.dbGetSysdate(), rd.getRowData(AppListAction.RowData.DATA_SIZE), rd.getRowData(AppListAction.RowData.DATA_VER), rd.getRowData(AppListAction.RowData.DATA_VER_TEXT), ForceStatus.ForceNone);
                    } else {
                        ZTSPacket.debugger("dbRefreshAppUltra", " saving2:" + appName + ":" + appID);
                        dbUpdateAppInfo(context, appID, appName, rd.getRowData(AppListAction.RowData.DATA_CREATED), rd.getRowData(AppListAction.RowData.DATA_SIZE), rd.getRowData(AppListAction.RowData.DATA_VER), rd.getRowData(AppListAction.RowData.DATA_VER_TEXT));
                        dbUpdateAppBackupInfo(context, appID, "-", "-", "-");
                    }
                } else {//installed or not, but backup exists
                    // The backup's own version is read from the archive; empty values become -.
                    AppListAction.RowData rdBackup = getInstalledAppDataClever(context, pm, pBackup, a);
                    String backupVer = rdBackup.getRowData(AppListAction.RowData.DATA_VER);
                    if(ZTSPacket.cmpString(backupVer, ""))backupVer="-";
                    String backupVerText = rdBackup.getRowData(AppListAction.RowData.DATA_VER_TEXT);
                    if(ZTSPacket.cmpString(backupVerText, ""))backupVerText="-";
                    // A backup older than the installed version is outdated.
                    isBackupOld = isInstalled && pBackup.versionCode < p.versionCode;
                    if(!isInDB) {
                        ZTSPacket.debugger("dbRefreshAppUltra", " saving3:" + appName + ":" + appPack);
                        appID = dbSaveAppAndCategories(context, null, CategType.None, appName, appPack, rd.getRowData(AppListAction.RowData.DATA_CREATED), ZTSPacket.dbGetSysdate(), rd.getRowData(AppListAction.RowData.DATA_SIZE), rd.getRowData(AppListAction.RowData.DATA_VER), rd.getRowData(AppListAction.RowData.DATA_VER_TEXT), backupVer, backupVerText, latestVersionBackupFile, ForceStatus.ForceNone);
                    }else {
                        ZTSPacket.debugger("dbRefreshAppUltra", " saving4:" + appName + ":" + appID);
                        dbUpdateAppInfo(context, appID, appName, rd.getRowData(AppListAction.RowData.DATA_CREATED), rd.getRowData(AppListAction.RowData.DATA_SIZE), rd.getRowData(AppListAction.RowData.DATA_VER), rd.getRowData(AppListAction.RowData.DATA_VER_TEXT));
                        dbUpdateAppBackupInfo(context, appID, backupVer, backupVerText, latestVersionBackupFile);
                    }
                }

                // Icon of the class activity when there is one, else of the application, taken
                // from the installed package if present or else from the backup.
                iconBytes=ZTSPacket.imgHandle.convertToByteArray(getActivityOrAppIcon(appPackClass, pm, p, a));

                if (iconBytes != null) {
                    safeInsertOrUpdateAppImage(context, DB_IMAGE_TYPE_APP_ICON, appID, iconBytes, appPack);
                }

                ZTSPacket.debugger("dbRefreshAppUltra", " after iconing");

                if(isInstalled){
                    ZTSPacket.debugger("dbRefreshAppUltra", "installed inserted as new:" + appPack);
                } else if(isBackuped){
                    ZTSPacket.debugger("dbRefreshAppUltra", "backuped inserted as new:" + appPack);
                }

            }

            // Status table: installed with older backup E, installed with current backup O,
            // installed only Y, backup only B, neither N. Example: installed version 20 with a
            // backup of version 18 gives E.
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
                String newSDStatus = getAppSDStatusForDBUsage(context, getPackName(appPack), p.applicationInfo);
                dbUpdateAppSDStatus(context, appID, newSDStatus);
            }
            
            ZTSPacket.debugger("dbRefreshAppUltra", "end:" + appName);
            
            return appName;
        }
	}

	/**
	 * Refreshes name, install time, size and version of every row of the installed package, bare
	 * and class rows alike. Returns false when the package is not installed.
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
												 getPackName(appPack),
												 false,
												 new AppDataNeed (EAppDataNeedFieldSet.OnlyPackAndID)
												 );
			
			if(arr != null) {
				for(AppListAction.RowData performEntry : arr) {

					String performPack = performEntry.getRowData(AppListAction.RowData.DATA_PACK);
					String performID = performEntry.getRowData(AppListAction.RowData.DATA_KEY);
					
					a = getActivityOfPackage(pm, p, getPackClass(performPack));

					rd = getInstalledAppDataClever(context, pm, p, a);
					appName = rd.getRowData(AppListAction.RowData.DATA_NAME);

					dbUpdateAppInfo(context, performID, appName, rd.getRowData(AppListAction.RowData.DATA_CREATED), rd.getRowData(AppListAction.RowData.DATA_SIZE), rd.getRowData(AppListAction.RowData.DATA_VER), rd.getRowData(AppListAction.RowData.DATA_VER_TEXT));
				}
			}
			
			return true;
		}
	}

	/**
	 * Accepts files whose lower-cased name ends with apk; directories never match.
	 */
	static class ApkFilter implements FileFilter
	{
		private String[] theseExtensions = {"apk"};
		@Override
		public boolean accept(File pathname)
		{
			if (!pathname.isDirectory())
			{
				String pathString = pathname.getName().toLowerCase();
				for (String anExt : theseExtensions)
				{
					if (pathString.endsWith(anExt))
					{ 
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * Parallel arrays describing the backup files found.
	 */
	private static class FileListBackup
	{
		String[] mAppPackList;
		String[] mFileNameList;
		String[] mVersionList;
		String[] mVersionTextList;
	}


	/**
	 * Kitalálja, hogy mi legyen a fizikai file neve az App backupoláshoz.
	 * 
	 * @param appName
	 *            applicationinfo/name
	 * @param appVersion
	 *            package/versionname
	 * @return visszaadja a file nevet
	 */
	public static String fileGetAppFileName( String appPack, String appName , String appVersion )
	{
		// For name Maps and version 1.2 the raw name is Maps(1.2).apk, which then passes through
		// getValidFileName; appPack is not part of the name.
		return ZTSPack.getValidFileName( appName + "(" +appVersion + ").apk", "" );
	}
	
	/**
	 * Strips the last four characters (the ".apk" extension) from the file name.
	 */
	public static String fileDONTUSEMEGetAppPackFromFileName( String fileName )
	{
		return TextUtils.substring( fileName, 0, fileName.length() - 4 );
	}

	

	/**
	 * Visszaadja az alkalmazások mentés fájljainak közös helyét
	 */
	public static String fileGetAppFilesDir( Context context )
	{
		return fileGetAppFilesDir( context , true );
	}

	/**
	 * Backup folder path. A relative path, or one starting with /backups, is placed under external
	 * storage, so the default /backups/apps/ becomes the external storage path followed by
	 * /backups/apps/. The trailing slash is added or removed as asked.
	 */
	public static String fileGetAppFilesDir( Context context , boolean endWithDirSlasher )
	{
		String path = Prefs.getString( context , "key_aao_backup_dir",
		        "/backups/apps/" );
		final File f = new File( path );
		ZTSPacket.debugger( "AAO-fileGetAppFilesDir" , "is absolute?" );
		if ( !f.isAbsolute() || path.startsWith( "/backups" ) )
		{
			ZTSPacket.debugger( "AAO-fileGetAppFilesDir" , "no, relative!" );
			// relative folder got
			File sdDir = Environment.getExternalStorageDirectory();
			path = sdDir.getAbsolutePath() + path;
		}
		if ( !endWithDirSlasher )
		{
			if ( path.endsWith( "/" ) )
			{
				path = TextUtils.substring( path , 0 , path.length() - 1 );
			}
		}
		else
		{
			if ( !path.endsWith( "/" ) )
			{
				path += "/";
			}
		}
		return path;
	}

	/**
	 * Script that exports all user settings to a file. - categories - applcation to category relation - category images
	 */
	public static void fileSaveAllSettings( Context context , String backupName )
	{
		if ( !ZTSPacket.Files.isSDAvailable( true ) )
		{
			Toast.makeText( context , R.string.sd_not_ready , Toast.LENGTH_SHORT ).show();
		}
		else
		{
			// Categories except the ALL entry, with keep-me, newbies and hidden, as a cursor.
			CategoryList c = dbGetCategories( context , null , true , false , null , null ,
			        true , true , true , false , true );
			Cursor catCursor = c.listInCursor;

			ZTSPacket.log( "fileSaveAllSettings" , "cursor to save, cols:" + c.listInCursor.getColumnCount() + " length:" + c.listInCursor.getCount() );
			String fName = "cats.xml";
			String fullPath = fileGetAppFilesDir( context ) + backupName + "/";
			// Write failures are only logged; the method goes on with the next file.
			if ( ZTSPack.fileCursorToFile( context , catCursor , fullPath , fName , false ) )
			{
				ZTSPacket.log( "fileSaveAllSettings" , "Saved file:" + fullPath + fName );
			}
			else
			{
				ZTSPacket.log( "fileSaveAllSettings" , "ERROR saving file:" + fullPath + fName );

			}
			fName = "appcat.xml";
			Cursor appCatRelCursor = dbGetFullAppCatRelCursor( context );
			if ( ZTSPack.fileCursorToFile( context , appCatRelCursor , fullPath , fName , true ) )
			{
				ZTSPacket.log( "fileSaveAllSettings" , "Saved file:" + fullPath + fName );
			}
			else
			{
				ZTSPacket.log( "fileSaveAllSettings" , "ERROR saving file:" + fullPath + fName );
			}

			// Icons are written as raw bytes to the category id plus .byt in the same folder;
			// column 0 of the cursor is the id.
			if ( catCursor.moveToFirst() )
			{
				do
				{
					byte[] imgBytes = dbGetImage( context , DB_IMAGE_TYPE_LABEL_ICON ,
					        catCursor.getString( 0 ) );
					if ( imgBytes != null )
					{
						// Save this bytearray into a file. Used when saving and restoring categories.
						File f = new File( fullPath + catCursor.getString( 0 ) + ".byt" );
						try
						{
							f.createNewFile();
							FileOutputStream fs = new FileOutputStream( f );
							try
							{
								fs.write( imgBytes );
							}
							finally
							{
								fs.close();
							}
							ZTSPacket.log( "fileSaveAllSettings" , "Image for:" + catCursor.getString( 1 ) + ":" + catCursor.getString( 2 ) + " successful" );
						}
						catch ( IOException e )
						{
							ZTSPacket.log( "fileSaveAllSettings" , "Image for:" + catCursor.getString( 1 ) + ":" + catCursor.getString( 2 ) + " exception:" + e );
						}
					}
					else
					{
						ZTSPacket.log( "fileSaveAllSettings" , "Image for:" + catCursor.getString( 1 ) + ":" + catCursor.getString( 2 ) + " have no image for it" );
					}
				}
				while ( catCursor.moveToNext() );
			}
			if ( catCursor != null && !catCursor.isClosed() )
			{
				catCursor.close();
			}
		}
	}
	
	
	/**
	 * Loads the categories, their images and the app-category relations saved by fileSaveAllSettings
	 * from the backup directory. Apps themselves are not restored.
	 * 
	 * Categories: system categories are skipped; others are matched by spec name, then by name,
	 * and renamed if found or inserted if not.
	 * 
	 * Relations: each relation is created for the app(s) found by package, using the category ID
	 * matched above.
	 */
	public static void fileLoadAllSettings( final Activity context , final IRefreshItems refreshActivity , final String backupName )
	{
		if ( !ZTSPacket.Files.isSDAvailable( true ) )
		{
			Toast.makeText( context , R.string.sd_not_ready , Toast.LENGTH_SHORT ).show();
			return;
		}

		final String fullPath = fileGetAppFilesDir( context ) + backupName + "/";
		File f1 = new File( fullPath + "cats.xml" );
		File f2 = new File( fullPath + "appcat.xml" );
		// Both files must exist, or nothing is loaded.
		if ( !f1.exists() || !f2.exists() )
		{
			ZTSPacket.ztsDialog( context , R.string.Warning , R.string.Load_all_user_file_not_found , false );
			return;
		}

		ZTSPacket.progressInit( context , new ZTSPacket.OnThreadHandleMessageListener()
		{
			@Override
			public void onThreadHandleMessage( int progMax , int progCurr , boolean isEnd , String progressText , String auxMess )
			{
				if ( ZTSPacket.cmpString( auxMess , "END" ) )
				{
					if ( refreshActivity != null )
					{
						refreshActivity.refresh();
					}
				}
			}
		} , new ZTSPacket.OnThreadRunListener()
		{
			@Override
			public void onThreadRun()
			{
				ZTSPack.onCreateForDebuggerDB( context );
				ZTSPack.onStartForDebuggerGetMode( context );
				final int beginningProgressNum = 100;
				ZTSPacket.ZTSProgressThread.sendMessageToThread( beginningProgressNum , 0 , false,
				        context.getString( R.string.Load_all_user_progressbar_mess_1 ) , "" );

				// FELHASZNÁLÓI KATEGÓRIÁK
				String fName = "cats.xml";
				String fullPath1 = fileGetAppFilesDir( context ) + backupName + "/";
				Cursor curCat = ZTSPack.fileCursorFromFile( fullPath1 , fName );
				String xml_CategoryName , xml_CategorySpecName , xml_CategoryID , xml_CategoryIDInDb;

				ZTSPacket.logCursor( curCat , false );
				// Category IDs of the backup and the matching IDs in the database, paired by index.
				String[] catIDs = new String[ curCat.getCount() ];
				String[] oldCatIDs = new String[ curCat.getCount() ];
				ZTSPacket.debugger( "fileLoadAllSettings" , "after load:" +
				        catIDs.length );
				int i = 0;
				int catCount = curCat.getCount();
				if ( curCat.moveToFirst() )
				{
					do
					{
						xml_CategoryIDInDb = null;

						xml_CategoryID = curCat.getString( 0 );
						xml_CategoryName = curCat.getString( 1 );
						xml_CategorySpecName = curCat.getString( 2 );

						ZTSPacket.ZTSProgressThread.sendMessageToThread( catCount , i , false,
						        context.getString( R.string.Load_all_user_progressbar_mess_1 ) + xml_CategoryName , "" );
						// A spec category is first matched by spec. System categories only get
						// that match; they are never inserted or renamed.
						if ( !ZTSPacket.cmpString( xml_CategorySpecName , "" ) )
						{
							xml_CategoryIDInDb = dbFindCategoryBySpec( context , xml_CategorySpecName );
						}
						if ( !isSpecSystemCategory( xml_CategorySpecName ) )
						{
							// Non system category. Match it with:
							// 1. spec name
							// 2. name
							if ( ZTSPacket.cmpString( xml_CategoryIDInDb , "" ) )
							{
								xml_CategoryIDInDb = dbFindCategoryByName( context , xml_CategoryName );
							}

							if ( ZTSPacket.cmpString( xml_CategoryIDInDb , "" ) )
							{
								// Not in DB: insert category.
								dbInsertCategory( context , null , xml_CategoryName , xml_CategorySpecName , true );
								xml_CategoryIDInDb = dbFindCategoryByName( context , xml_CategoryName);
								ZTSPacket.debugger( "fileLoadAllSettings" , "Category insert:" + xml_CategoryName + ":" + xml_CategorySpecName + ":" + xml_CategoryIDInDb );
							}
							else
							{
								// Already in DB: update its name and spec.
								dbRenameCategoryById( context , xml_CategoryIDInDb , xml_CategoryName , xml_CategorySpecName , true  );
							}
						}
						// Without a matching category the icon is skipped and an empty id is still
						// recorded, so relations to it are skipped later.
						if ( ZTSPacket.cmpString( xml_CategoryIDInDb , "" ) )
						{}
						else
						{
							// The image file is named after the category ID in the backup.
							File f = new File( fullPath1 + xml_CategoryID + ".byt" );
							if ( f.exists() )
							{

								try
								{
									FileInputStream fi = new FileInputStream( f );
									// The whole file is read into one array sized by its length.
									byte[] b = new byte[ (int) f.length() ];
									try
									{
										fi.read( b );
										dbInsertOrUpdateImage( context , DB_IMAGE_TYPE_LABEL_ICON , xml_CategoryIDInDb , b );
									}
									finally
									{
										fi.close();
									}
									ZTSPacket.debugger( "fileLoadAllSettings" , "Category image update:" + xml_CategoryName );
								}
								catch ( Exception e )
								{}
							}
							else
							{
								ZTSPacket.debugger( "fileLoadAllSettings" , "Category image was not saved:" + xml_CategoryName );
							}
						}
						ZTSPacket.debugger( "fileLoadAllSettings" , "Category load end:" + xml_CategoryName );

						catIDs[ i ] = xml_CategoryIDInDb;
						oldCatIDs[ i ] = xml_CategoryID;
						i++;
					}
					while ( curCat.moveToNext() );
				}
				if ( curCat != null && !curCat.isClosed() )
				{
					curCat.close();
				}

				// RELATIONS
				fName = "appcat.xml";
				Cursor curAppCatRel = ZTSPack.fileCursorFromFile( fullPath1 , fName );
				final int relationCount = curAppCatRel.getCount();
				ZTSPacket.debugger( "fileLoadAllSettings" , "catrel after load:" + relationCount );
				ZTSPacket.logCursor( curAppCatRel , false );
				i = 0;
				if ( curAppCatRel.moveToFirst() )
				{
					do
					{
						String xml_APP_CPack , xml_APP_CCatID ;
						String xml_APP_VCatIDInDB;

						xml_APP_CPack = curAppCatRel.getString( 2 );
						xml_APP_CCatID = curAppCatRel.getString( 0 );

						// The relation's old category id is translated through the two arrays
						// built above. Example: backup category 12 stored at index 3 of oldCatIDs
						// maps to catIDs[3], the id in this database.
						int pos = ZTSPacket.arrayFind( oldCatIDs , xml_APP_CCatID );
						xml_APP_VCatIDInDB = catIDs[ pos ];
						ZTSPacket.ZTSProgressThread.sendMessageToThread( relationCount , i , false,
						        context.getString( R.string.Load_all_user_progressbar_mess_2 ) + getPackName( xml_APP_CPack ) , "" );
						// A relation saved for a bare package applies to every row of that
						// package, bare and class rows; a pack with a class applies to that row
						// only.
						if ( ZTSPacket.cmpString( xml_APP_CPack , getPackName( xml_APP_CPack ) ) )
						{
							// Package name prefix only: relate every app that has it.
							String[] appIDs = dbFindAppsByPackageName( context , getPackName( xml_APP_CPack ) , false );
							
							if ( !ZTSPacket.cmpString( xml_APP_VCatIDInDB , "" ) && appIDs != null && appIDs.length > 0 )
							{							
								for ( String appID : appIDs )
								{
									dbAddCategory( context , xml_APP_VCatIDInDB , appID , true );
									ZTSPacket.debugger( "fileLoadAllSettings" , "Apprel (MULTI) create successful: " + xml_APP_VCatIDInDB + ":" + appID );									
								}
							}
							else
							{
								ZTSPacket.debugger( "fileLoadAllSettings" , "Apprel (MULTI) create one is NULL: " + xml_APP_VCatIDInDB + ":" + appIDs );
							}
						}
						else
						{
							// Full package name: a single app.
							String appID = dbFindAppByPackage( context , xml_APP_CPack );
							if ( !ZTSPacket.cmpString( xml_APP_VCatIDInDB , "" ) && !ZTSPacket.cmpString( appID , "" ) )
							{
								dbAddCategory( context , xml_APP_VCatIDInDB , appID , true );
								ZTSPacket.debugger( "fileLoadAllSettings" , "Apprel create successful: " + xml_APP_VCatIDInDB + ":" + appID );
							}
							else
							{
								ZTSPacket.debugger( "fileLoadAllSettings" , "Apprel create one is NULL: " + xml_APP_VCatIDInDB + ":" + appID );
							}

						}

						i++;
					}
					while ( curAppCatRel.moveToNext() );
				}

				if ( curAppCatRel != null && !curAppCatRel.isClosed() )
				{
					curAppCatRel.close();
				}
				// Counts are recomputed once after all relations; the END text tells the handler
				// to refresh the caller.
				dbRefreshCatCounters( context );
				ZTSPacket.ZTSProgressThread.sendMessageToThread( relationCount , i , true,
				        context.getString( R.string.Finished ) , "END" );
				ZTSPacket.debugger( "fileLoadAllSettings" , "END" );

			}
		} );

	}

	
	/**
	 * Deletes the backup file of the app and refreshes its database row.
	 */
	public static void fileDeleteBackup( Context context , String appPack )
	{
		// The file is deleted first, then the row refreshed with the old file name, so the missing
		// file is noticed and the status changes.
		String appID = dbFindAppByPackage( context , appPack );
		if ( !ZTSPacket.cmpString( appID , "" ) )
		{
			AppListAction.RowData rd = dbGetAppDetails( context , appID );
			// Fájl kitörlés.
			ZTSPack.backupDelete( fileGetAppFileFullPath( context , appPack , rd ) );
			dbRefreshAppUltra( context , appPack , AppKowledge.SURE_NOTHING , rd.getRowData( AppListAction.RowData.DATA_B_FILE ) );
		}
	}

	/**
	 * Returns the full path of the app's backup file. If the row has no backup file name, one is made
	 * from the app name and version.
	 * 
	 * @param rd
	 *            the app's row; if null, it is looked up by appPack.
	 */
	public static String fileGetAppFileFullPath( Context context , String appPack , AppListAction.RowData rd )
	{
		if ( rd == null )
		{
			String appID = MainForm.dbFindAppByPackage( context , appPack );
			if ( !ZTSPacket.cmpString( appID , "" ) )
			{
				rd = dbGetAppDetails( context , appID );
			}
		}

		String result = null;
		if ( rd == null )
		{
			result = null;
		}
		else
		{
			String fName = rd.getRowData( AppListAction.RowData.DATA_B_FILE );
			// An empty name or the placeholder - means no file was recorded.
			if ( ZTSPacket.cmpString( fName , "" ) || ZTSPacket.cmpString( fName , "-" ) )
			{
				// No backup file name for this app, make one.
				ZTSPacket.log( "fileGetAppFileFullPath" , "was no backup filename, creating my own" );
				fName = MainForm.fileGetAppFileName( appPack, rd.getRowData( AppListAction.RowData.DATA_NAME ), rd.getRowData( AppListAction.RowData.DATA_VER_TEXT ) );
			}
			// ELSE fName already contains the name, located in the row.

			result = MainForm.fileGetAppFilesDir( context ) + fName;
			ZTSPacket.log( "fileGetAppFileFullPath" , "result:" + result );
		}
		return result;
	}


	/**
	 * Returns the package name of the given apk file, or null if it can not be read.
	 */
	private static String getFilePackageName( Context context , String directoryName , String fileName , PackageManager pm )
	{
		String result = null;
		// pm may be null; the context's package manager is used then.
		if ( pm == null )
		{
			pm = context.getPackageManager();
		}
		File f = new File( directoryName , fileName );
		// Check wheter this file is an apk or something else.
		PackageInfo p = pm.getPackageArchiveInfo( f.getAbsolutePath(), PackageManager.GET_ACTIVITIES );
		if ( p != null )
		{
			result = p.packageName;
			
		}
		else
		{
			ZTSPacket.log( "getFilePackageName" , "No file data found:" + f.getAbsolutePath() );
		}
		return result;

	}

	
	/**
	 * Lists the apk files of the backup directory.
	 * @param context
	 * @param needProgressbarMessages sends a progress message for each file.
	 * @param needFileDeepMining reads package and version of each file and keeps only the newest
	 *        file of each package; otherwise only the file names are filled.
	 * @return null if the lists differ in length.
	 */
	public static FileListBackup fileGetListFromBackupDirectory( Context context , final boolean needProgressbarMessages , boolean needFileDeepMining  )
	{
		String sDir = MainForm.fileGetAppFilesDir( context );
		File d = new File( sDir );
		FileListBackup result = new FileListBackup();
		
		
		if ( d.exists() )
		{
			File[] fList = d.listFiles( new ApkFilter() );
			result.mFileNameList = new String[ fList.length ];
			result.mAppPackList = new String[ fList.length ];
			result.mVersionList = new String[ fList.length ];
			result.mVersionTextList = new String[ fList.length ];

			if ( needFileDeepMining )
			{
				PackageManager pm = context.getPackageManager();
				int i = 0;
				for ( File f : fList )
				{
					if ( needProgressbarMessages)
					{						
						ZTSPacket.ZTSProgressThread.sendMessageToThread( fList.length , i , false,
						        context.getString( R.string.Sorting_backup ) + "\n" + f.getName() , null );
					}

					PackageInfo p = pm.getPackageArchiveInfo( f.getAbsolutePath(), PackageManager.GET_ACTIVITIES );
					if ( p != null )
					{
						result.mVersionList[ i ] = String.valueOf( p.versionCode );
						result.mVersionTextList[ i ] = p.versionName;
						result.mFileNameList[ i ] = f.getName();
						result.mAppPackList[ i ] = p.packageName;
						if ( ZTSPacket.cmpString( result.mVersionList[ i ] , "" ) )
						{
							result.mVersionList[ i ] = "-";
						}
						if ( ZTSPacket.cmpString( result.mVersionTextList[ i ] , "" ) )
						{
							result.mVersionTextList[ i ] = "-";
						}
						if ( ZTSPacket.cmpString( result.mAppPackList[ i ] , "" ) )
						{
							result.mAppPackList[ i ] = "-";
						}

					}
					else
					{
						ZTSPacket.log( "fileGetListFromBackupDirectory" , "No file data found:" + f.getAbsolutePath() );
					}
					i++;
				}
				// Keep only the newest backup of each package
				i = 0;
				// Keeps the newest file per package. For each index every entry of the same
				// package is found in turn, compared with the best so far and cleared; the best is
				// then written back at the current index. Example: A version 3 at index 0 and A
				// version 5 at index 2 leave A version 5 at index 0 and index 2 empty, which
				// arrayShrink then removes.
				for ( String s : result.mFileNameList )
				{
					String handlePack = result.mAppPackList[ i ];
					String handleVersion = result.mVersionList[ i ];
					String handleVersionText = result.mVersionTextList[ i ];
					String handleFileName = result.mFileNameList[ i ];
					if ( ZTSPacket.cmpString( handlePack , "" ) )
					{}
					else
					{
						while ( ZTSPacket.arrayFind( result.mAppPackList , handlePack ) > -1 )
						{
	
							int found = ZTSPacket.arrayFind( result.mAppPackList , handlePack );
							if ( Integer.valueOf( handleVersion ) < Integer.valueOf( result.mVersionList[ found ] ) )
							{
								handlePack = result.mAppPackList[ found ];
								handleVersion = result.mVersionList[ found ];
								handleVersionText = result.mVersionTextList[ found ];
								handleFileName = result.mFileNameList[ found ];
							}
							result.mVersionList[ found ] = null;
							result.mVersionTextList[ found ] = null;
							result.mFileNameList[ found ] = null;
							result.mAppPackList[ found ] = null;
						}
						// Kimentjük a tömb valamelyik indexére a legfrissebbet
						result.mVersionList[ i ] = handleVersion;
						result.mVersionTextList[ i ] = handleVersionText;
						result.mFileNameList[ i ] = handleFileName;
						result.mAppPackList[ i ] = handlePack;
	
					}
					i++;
				}
				// A 4 tömböt lefaragom:
				result.mVersionList = ZTSPack.arrayShrink( result.mVersionList );
				result.mVersionTextList = ZTSPack.arrayShrink( result.mVersionTextList );
				result.mFileNameList = ZTSPack.arrayShrink( result.mFileNameList );
				result.mAppPackList = ZTSPack.arrayShrink( result.mAppPackList );
			}
			else // does NOT need file deep mining
			{
				int i = 0;
				for ( File f : fList )
				{
					if ( needProgressbarMessages)
					{						
						ZTSPacket.ZTSProgressThread.sendMessageToThread( fList.length , i , false,
						        context.getString( R.string.Sorting_backup ) + "\n" + f.getName() , null );
					}
	
						result.mVersionList[ i ] = "-";
						result.mVersionTextList[ i ] = "-";
						result.mFileNameList[ i ] = f.getName();
						result.mAppPackList[ i ] = "-";					
					i++;
				}
			}
		}
		else
		{
			result.mFileNameList = new String[ 0 ];
			result.mAppPackList= new String[ 0 ];
			result.mVersionList= new String[ 0 ];
			result.mVersionTextList = new String[ 0 ];
		}
		// Ellenőrzöm, hogy a 4 tömb egyforma hosszú-e.
		if ( result.mVersionList.length == result.mVersionTextList.length && result.mVersionList.length == result.mAppPackList.length
		        && result.mVersionList.length == result.mFileNameList.length )
		{}
		else
		{
			ZTSPacket.debugger( "fileGetListFromBackupDirectory" , "Nem egyformák a tömbök!!!!!:" + result.mVersionList.length );
			result = null;
		}
		return result;
	}

	/**
	 * Returns the icon of an installed app as bytes, or null if the package is not found.
	 */
	public static byte[] getAppIconInstalled( Context context , String appPackName , String appPackClass , PackageManager pm , PackageInfo p ,
	        ActivityInfo a )
	{
		// ** Do not forget: Icon is not represented only by its package but also its package/activity data!
		byte[] result = null;
		if ( pm == null )
		{
			pm = context.getPackageManager();
		}

		Drawable d = null;
		try
		{
			if ( p == null )
			{
				p = pm.getPackageInfo( appPackName, PackageManager.GET_ACTIVITIES );
			}
			if ( a == null )
			{
				a = getActivityOfPackage( pm , p , appPackClass );
			}
			d = getActivityOrAppIcon( appPackClass , pm , p , a );
			result = ZTSPacket.imgHandle.convertToByteArray( d );
		}
		catch ( PackageManager.NameNotFoundException e )
		{}

		return result;

	}

	/**
	 * Returns the icon of a backed up apk file as bytes, or null if the file can not be read.
	 */
	public static byte[] getAppIconBackedUp( Context context , String appPackName , String appPackClass , PackageManager pm , PackageInfo p ,
	        ActivityInfo a , String backupFileAbsoluteName )
	{
		if ( pm == null )
		{
			pm = context.getPackageManager();
		}
		// When p is given it is used as is, so the caller must already have set its source paths.
		if ( p == null )
		{
			// Read the package info from the archive file
			p = pm.getPackageArchiveInfo( backupFileAbsoluteName, PackageManager.GET_ACTIVITIES );
			if ( p == null )
			{
				// Not a readable package
				return null;
			}
			else
			{
				// Source paths point at the archive so the icon can be loaded from it.
				p.applicationInfo.sourceDir = backupFileAbsoluteName;
				p.applicationInfo.publicSourceDir = backupFileAbsoluteName;
			}
		}
		if ( a == null )
		{
			a = getActivityOfPackage( pm , p , appPackClass );
		}

		Drawable d = getActivityOrAppIcon( appPackClass , pm , p , a );
		return ZTSPacket.imgHandle.convertToByteArray( d );

	}

	/**
	 * Names of the apk files in the backup folder, or an empty array when the folder does not
	 * exist or cannot be listed.
	 */
	public static String[] fileGetFileNameListFromBackupDirectory(Context context) { 
		String sDir = fileGetAppFilesDir(context, true);
		File d = new File(sDir);
		String[] result;	
		if (d.exists()) {
			File[] fList = d.listFiles(new ApkFilter());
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
	/**
	 * Rebuilds an app's derived category data: a comma-separated list of its visible category
	 * names plus the favorite, system and hidden flags, then upserts the text row and writes the
	 * flags. When applyText is given it is stored instead and the flags are written as N. Returns
	 * the text, or an empty string for an unknown app.
	 */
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
			if (ZTSPacket.cmpString(appID, "")) appID = dbFindAppByPackage(context, pAppPack); 
			if (!ZTSPacket.cmpString(appID, "")) { 
				if (ZTSPacket.cmpString(applyText, "")) { 
					c = dbGetAppUsedCategories(context, appID, CategRequestDataType.NameNoSpec);
					for (String sElement : c.NameArr) {
						if (!ZTSPacket.cmpString(sElement, "")) {
							// Names are joined with comma and space, as in Games, Tools; blanked
							// built-in names are skipped.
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
				final int aff = ZTSPacket.dbUpdate(db, "tx_app_cat_rel", values, " txt_app_id = ?", new String[] {appID});
				// No text row yet, so one is inserted. Queries that join tx_app_cat_rel need this
				// row to list the app at all.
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
	/**
	 * Rebuilds the texts of every app in the named category, whatever its status.
	 */
	private static void dbRefreshAppCategoryTextsInCat(Context context, String catName)
	{
		ShowSetup useShowSetup = new ShowSetup();
		useShowSetup.showMode = ShowMode.All;
		useShowSetup.showSystem = true;
		Cursor cList = dbGetCatContentsCursor(context, null, catName, null, 0, useShowSetup, new AppDataNeed(EAppDataNeedFieldSet.OnlyPackAndID));
		if (cList.moveToFirst()) {
			do { 
				dbRefreshAppCategoryTexts(context, cList.getString(0), cList.getString(2), null);
			} while (cList.moveToNext());
		}
		if (cList != null && !cList.isClosed())
			cList.close();
	}
	/**
	 * Adds pCountMove to a category's cat_count, finding the id by name when it is empty; the
	 * number is placed into the SQL text.
	 */
	private static void dbAlterCatCount(Context context, String pCatID, String pCatName, int pCountMove)
	{
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			String catID = pCatID;
			if (ZTSPacket.cmpString(catID, "")) catID = dbFindCategoryByName(context, pCatName);
			if (!ZTSPacket.cmpString(catID, "")) {
				dbWaitNoLock(context);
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
	/**
	 * Spins until SQLite reports no other thread holding the database lock.
	 */
	private static void dbWaitNoLock(Context context) 
	{
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			while (db.isDbLockedByOtherThreads()) {
			}
		}
	}
	/**
	 * Details of one category, or null for an empty id or a missing row.
	 */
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

	/**
	 * Categories filtered by the need flags and by onlyThisCatID or onlyDescOfCatID, -2 meaning
	 * top-level only. With needCursor the raw cursor is returned for the caller to close.
	 * Otherwise arrays are filled, and listChecks marks categories the app belongs to, or for an
	 * unknown app only NEWBIES when needNewbiesAsNew is set.
	 */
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
				SIMPLE_LIST += "and cat_id = cast(? as integer) ";
				listArgs.add(onlyThisCatID);
			}
			if (ZTSPacket.cmpString(onlyDescOfCatID, "-2")) {
				SIMPLE_LIST += "and cat_anc_cat_id is null ";
			} else if (!ZTSPacket.cmpString(onlyDescOfCatID, "")) {
				SIMPLE_LIST += "and cat_anc_cat_id = cast(? as integer) ";
				listArgs.add(onlyDescOfCatID);
			}
			// The filters above, with their arguments, also restrict the per-app query below.
			String catFilters = SIMPLE_LIST.substring(SIMPLE_LIST.indexOf(" where 1=1 "));
			String[] listArgArr = listArgs.isEmpty() ? null : listArgs.toArray(new String[0]);
			if (needAncCatNames) {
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
			SIMPLE_LIST += " order by data_anc_cat_name, cat_order, cat_id";
			CategoryList result = new CategoryList();
			ZTSPacket.log("dbGetCategories", "sql:" + SIMPLE_LIST);
			Cursor cAll;
			if (needCursor) { 
				result.listInCursor = dbGetSafeCursor(ZTSPacket.dbQuery(db, SIMPLE_LIST, listArgArr));
			} else { 
				boolean newApp = false;
				String appID = null;
				int i = 0;
				if (!ZTSPacket.cmpString(appPack, "")) appID = dbFindAppByPackage(context, appPack); 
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
					// The same ALL, keep-me, newbies, hidden and only-this/only-descendants filters
					// as the plain list.
					specificCatsQuery += catFilters;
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
					// The app id binds first because its placeholder comes before the filter
					// arguments in the query text.
					listArgs.add(0, appID);
					cAll = ZTSPacket.dbQuery(db, specificCatsQuery, listArgs.toArray(new String[0]));
				}
				result.listCount = cAll.getCount();
				result.listRowData = new ArrayList<>();
				result.listNames = new CharSequence[result.listCount];
				result.listSpecs = new String[result.listCount];
				result.listChecks = new boolean[result.listCount];
				result.listKeys = new int[result.listCount];
				result.listCounts = new int[result.listCount];
				CategoryDetails categoryDetails = new CategoryDetails();
				if (cAll.moveToFirst()) {
					do { 
						dbGetCategoryDetailsFromCursor(cAll, categoryDetails);
						result.listNames[i] = categoryDetails.catName;
						LabelList.RowData r = new LabelList.RowData();
						r.setRowData(LabelList.RowData.DATA_COUNT, String.valueOf(categoryDetails.catCount));
						r.setRowData(LabelList.RowData.DATA_KEY, categoryDetails.catID);
						r.setRowData(LabelList.RowData.DATA_NAME, categoryDetails.catName);
						r.setRowData(LabelList.RowData.DATA_SPEC, categoryDetails.catSpec);
						r.setRowData(LabelList.RowData.DATA_CHILDREN, String.valueOf(categoryDetails.catChildren));
						r.setRowData(LabelList.RowData.DATA_ANC_NAME, categoryDetails.catAncCatName);
						result.listRowData.add(r);
						result.listSpecs[i] = categoryDetails.catSpec;
						result.listKeys[i] = Integer.valueOf(categoryDetails.catID);
						result.listCounts[i] = categoryDetails.catCount;
						if (!newApp) { 
							// Column 6 holds the app id from the left join, null when the app is
							// not in that category.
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
	/**
	 * Category contents as row data; dbGetCatContentArrayFromCursor converts a given cursor
	 * instead and leaves it open.
	 */
	public static ArrayList<ZTSListDataSkeleton> dbGetCatContents(Context context, String catSpec, String catName, SettingsForm.OrderBySetting userOrderBy, int unusedDays, ShowSetup useShowSetup, AppDataNeed appDataNeed)
	{
		return dbGetCatContents(context, catSpec, catName, userOrderBy, unusedDays, useShowSetup, appDataNeed, null);
	}

	public static ArrayList<ZTSListDataSkeleton> dbGetCatContentArrayFromCursor(Context context, AppDataNeed appDataNeed,Cursor inputCursor)
	{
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
	/**
	 * Pack strings of the category contents in query order, read from column 2.
	 */
	public static String[] dbGetCatContentsPacks(Context context, String catSpec, String catName, SettingsForm.OrderBySetting userOrderBy, int unusedDays, ShowSetup useShowSetup)
	{
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			Cursor cList = dbGetCatContentsCursor(context, catSpec, catName, userOrderBy, unusedDays, useShowSetup ,new AppDataNeed(EAppDataNeedFieldSet.OnlyPackAndID));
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
	 * Fills or creates details from a category cursor positioned on a row; counts that are not
	 * numbers, NULL included, become 0.
	 */
	public static CategoryDetails dbGetCategoryDetailsFromCursor(Cursor cList, CategoryDetails categoryDetails) {
		if (categoryDetails == null) { 
			categoryDetails = new CategoryDetails();
		}
		categoryDetails.catID = cList.getString(0);
		categoryDetails.catName = cList.getString(1);
		categoryDetails.catSpec = cList.getString(2);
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
		rd.setRowData(AppListAction.RowData.DATA_KEY, cList.getString(0));
		rd.setRowData(AppListAction.RowData.DATA_CHECK, "N");
		rd.setRowData(AppListAction.RowData.DATA_KIND, cList.getString(17));
		// AppList and Full add times, category text, size, SD and flags; AppList, FolderAppList
		// and Full add name, status and backup file; all but OnlyID add the pack; only Full adds
		// the versions.
		if (appDataNeed.needFieldSet == EAppDataNeedFieldSet.AppList
				|| appDataNeed.needFieldSet == EAppDataNeedFieldSet.Full) {
			rd.setRowData(AppListAction.RowData.DATA_LASTUSED, cList.getString(3));
			rd.setRowData(AppListAction.RowData.DATA_CREATED, cList.getString(5));
			rd.setRowData(AppListAction.RowData.DATA_CATEGORIES, cList.getString(4));
			rd.setRowData(AppListAction.RowData.DATA_SIZE, cList.getString(6));
			rd.setRowData(AppListAction.RowData.DATA_SD_STATUS, cList.getString(16));
			rd.setRowData(AppListAction.RowData.DATA_IS_FAVORITE, cList.getString(13));
			rd.setRowData(AppListAction.RowData.DATA_IS_SYSTEM, cList.getString(14));
			rd.setRowData(AppListAction.RowData.DATA_IS_HIDDEN, cList.getString(15));
		}
		if (appDataNeed.needFieldSet == EAppDataNeedFieldSet.AppList
				|| appDataNeed.needFieldSet == EAppDataNeedFieldSet.FolderAppList
				|| appDataNeed.needFieldSet == EAppDataNeedFieldSet.Full) {
			rd.setRowData(AppListAction.RowData.DATA_NAME, cList.getString(1));
			rd.setRowData(AppListAction.RowData.DATA_STATUS, cList.getString(9));
			rd.setRowData(AppListAction.RowData.DATA_B_FILE, cList.getString(12));
		}
		if (appDataNeed.needFieldSet != EAppDataNeedFieldSet.OnlyID) {
			rd.setRowData(AppListAction.RowData.DATA_PACK, cList.getString(2));
		}
		if (appDataNeed.needFieldSet == EAppDataNeedFieldSet.Full) {
			rd.setRowData(AppListAction.RowData.DATA_VER, cList.getString(7));
			rd.setRowData(AppListAction.RowData.DATA_VER_TEXT, cList.getString(8));
			rd.setRowData(AppListAction.RowData.DATA_B_VER, cList.getString(10));
			rd.setRowData(AppListAction.RowData.DATA_B_VER_TEXT, cList.getString(11));
		}
		return rd;
	}
	/**
	 * Y is true; any other value is false.
	 */
	public static boolean dbGetDBBool(String dbBoolean) {
		return ZTSPacket.cmpString(dbBoolean, "Y");
	}
	
	/**
	 * Header for a field set. AppList, Full and the default all get the AppList header, which has
	 * 0 in the version and backup columns.
	 */
	public static  String dbGetAppInfoSelectHeader(AppDataNeed appDataNeed) {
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

	/**
	 * Same column rules as dbFillRowDataFromCursor, with the Y/N flags turned into booleans.
	 */
	public static AppDetails dbFillAppDetailsFromCursor(Cursor c, AppDataNeed appDataNeed) {
		AppDetails ad=new AppDetails();
		ad.key=c.getString(0);
		ad.dataKind=c.getString(17);
		if (appDataNeed.needFieldSet==EAppDataNeedFieldSet.AppList || appDataNeed.needFieldSet==EAppDataNeedFieldSet.Full) {
			ad.lastUsed=c.getString(3);
			ad.created=c.getString(5);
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
			ad.verText=c.getString(8);
			ad.bVer=c.getString(10);
			ad.bVerText=c.getString(11);
		}
		
		return ad;
	}
	
	public static AppDetails dbGetAppDetail(Context context, String appID) {
		return dbGetAppDetail(context, appID, true);
	}	
	
	/**
	 * Full details through an inner join with tx_app_cat_rel. A missing text row hides the app, so
	 * with useRefresh it is rebuilt and the lookup tried once more; null when still not found.
	 */
	public static AppDetails dbGetAppDetail(Context context, String appID, boolean useRefresh) {
		synchronized(dbGetDBLocker()) {		
			AppDetails retDetails=null;
			db=dbGetDB(context);
			
			if (!ZTSPacket.cmpString(appID, "")) {
			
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
		return dbGetAppDetails(context, appID, true);
	}

	// retry: when no row is found, the app's category text row is rebuilt and the lookup runs once more.
	private static AppListAction.RowData dbGetAppDetails(Context context, String appID, boolean retry) {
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
				
				if (retData==null && retry) {
					dbRefreshAppCategoryTexts(context, appID, "", "");
					retData=dbGetAppDetails(context, appID, false); 
				}
			}			
			return retData;
		}
	}
	
	
	/**
	 * Apps of a category. Empty spec with a name: that category. No spec and no name, or ALL:
	 * every non-hidden app, system apps only when visible. UNCAT: apps without visible category
	 * text. RUNNING: installed apps, ignoring the filter. UNUSED: apps unused for unusedDays days
	 * and not in KEEP_ME or SYSTEM. Other specs: that category. Apart from UNUSED and RUNNING,
	 * hidden apps appear only in HIDDEN.
	 */
	public static Cursor dbGetCatContentsCursor(Context context, String catSpec, String catName, 
													SettingsForm.OrderBySetting userOrderBy, int unusedDays, ShowSetup useShowSetup, AppDataNeed appDataNeed) {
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
			if (userOrderBy != null) {
				orderBy=userOrderBy.mOrderByField;
				orderByDir=userOrderBy.mOrderByDir;
			}
				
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
				querySpecial=dbGetAppStatusWhere(ShowMode.Installed, "and");
				querySpecial+=dbGetAppSDStatusWhere(ShowModeSD.All, "and");
			} else if (ZTSPacket.cmpString(catSpec, "UNUSED")) {
				// With unusedDays 30 the cutoff is today minus 30 days in the database date
				// format.
				Calendar c=Calendar.getInstance();
				c.add(Calendar.DAY_OF_MONTH, -1*unusedDays);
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
			
			query+=querySpecial;
			
			// Name order lists favorites first and ignores case; the other orders break ties by
			// newest id.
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
			
			return safeCursor;
		}
	}	
	
	/**
	 * Specs offered for new categories: offers whose spec is not used by a category of another
	 * name. A parent spec prefixes the text, as in Games / Casual. currentCategory keeps its own
	 * spec in the list; an empty one is replaced by - so no real category matches it.
	 */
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
			co.listAppearance=new CharSequence[cur.getCount()];
			co.listSpec=new String[cur.getCount()];
			int i=0;
			if (cur.moveToFirst()) {
				do {
					String appearance=cur.getString(0);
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
	
	public static Cursor dbGetSafeCursor(Cursor in) {
		if (in==null)
			return null;
		else
			return in;
	}
	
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
	
	/**
	 * Display text for one offer spec, parent first when it has one; - when the spec is empty or
	 * unknown.
	 */
	public static String dbGetCatOfferText(Context context, String offerSpec) {
		synchronized(dbGetDBLocker()) {
			Cursor cur=null;
			db=dbGetDB(context);
			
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
	
	/**
	 * Every app-category relation with the app's pack: columns 0 category id, 1 app id, 2 pack, as
	 * fileLoadAllSettings expects.
	 */
	public static Cursor dbGetFullAppCatRelCursor(Context context) {
		synchronized(dbGetDBLocker()) {
			Cursor cur=null;
			db=dbGetDB(context);			

			String query="select apc_cat_id, app_id, app_pack from ap_app_cat_rel, ap_app where apc_app_id = app_id";
			String[] params=null;
			
			cur=ZTSPacket.dbQuery(db, query,params);
			return dbGetSafeCursor(cur);
		}		
	}  
	
	/**
	 * Pack and name of every installed row, in parallel arrays.
	 */
	public static SimpleAppList dbGetFullApplist(Context context) {
		synchronized(dbGetDBLocker()) {
			Cursor cur=null;
			db=dbGetDB(context);	
			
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
	
	/**
	 * Pack, name and backup file of rows that are installed or backed up and have a file name.
	 */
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
	 * Lazily creates the lock object; synchronized so two threads cannot create two different
	 * locks.
	 */
	public static synchronized Object dbGetDBLocker() {
		if (dbLocker==null) {
			dbLocker=new Object();
		}
		return dbLocker;
	}	
	
	/**
	 * Returns the open connection, creating a new helper and opening it when there is none or it
	 * was closed.
	 */
	public static synchronized SQLiteDatabase dbGetDB(Context context) {
		SQLiteDatabase ret=null;
		if (db==null || !db.isOpen()) {
			openHelper=new OpenHelper(context);
			db=openHelper.getWritableDatabase();
			ret=db;
		} else {
			ret=db;
		}
		return ret;
	}	

	public enum CategoryMoveDir {
		Up,
		Down
	}

	/**
	 * Stamps the current time as last use of exactly this pack.
	 */
	public static void dbUpdateUseTS(final Context context, final String appPack) {
		String ts = ZTSPacket.dbGetSysdate();
		db = dbGetDB(context);
		SQLiteStatement sql = db
				.compileStatement("update ap_app set app_use_ts = ? where app_pack = ?");
		sql.bindString(1, ts);
		sql.bindString(2, appPack);
		ZTSPacket.dbExecute(db, sql);
		sql.close();
	}

	/**
	 * Stamps the current time on apps of recent tasks. The package is the intent text after cmp=
	 * and before /, so cmp=com.a/.Main gives com.a. Only class rows of the package match, and only
	 * when their stored time is older. Always returns an empty string.
	 */
	public static String dbUpdateUseTS(final Context context, final List<ActivityManager.RecentTaskInfo> recentTasks) {
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			int count = recentTasks.size();
			String ts = ZTSPacket.dbGetSysdate();
			SQLiteStatement sql = db
					.compileStatement("update ap_app set app_use_ts = ? where app_pack like ? and (app_use_ts is null or app_use_ts < ?)");
			String retVal = "";
			for (int i = count - 1; i >= 0; i--) {
				String str = recentTasks.get(i).baseIntent.toString();
				// the package name is the part of "cmp=" before the "/"
				try {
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
					sql.bindString(2, pack + "_#D_" + "%");
					sql.bindString(3, ts);
					ZTSPacket.dbExecute(db, sql);
				}
			}
			sql.close();
			return retVal;
		}
	}
	
	/**
	 * Rewrites the pack of one row; dbDONTUSEMEFixAppPack calls it.
	 */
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


	/**
	 * Updates install time, size, version and name; empty size and versions become -. Always
	 * returns true.
	 */
	public static boolean dbUpdateAppInfo(final Context context,
			final String appID, final String appName, final String appCreaTS, final String appSize, final String appVer, final String appVerText) {
		boolean retvalue = true;
		
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);

			String xappSize = appSize;
			String xappVer = appVer;
			String xappVerText = appVerText;
			if (ZTSPacket.cmpString(appSize, "")) xappSize = "-";
			if (ZTSPacket.cmpString(appVer, "")) xappVer = "-";
			if (ZTSPacket.cmpString(appVerText, "")) xappVerText = "-";
						
			ZTSPacket.log("dbUpdateAppInfo", "app:" + appID + "appname:" + appName + " size:"+  xappSize  + " ver:" + xappVer + " vert:" + xappVerText);
			SQLiteStatement sql = db.compileStatement("update ap_app set app_crea_ts = ?, app_size = ?, app_ver = ?, app_ver_text = ?, app_name = ? where app_id = ?");
			sql.bindString(1, appCreaTS);			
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

	/**
	 * Returns false and changes nothing for an empty name.
	 */
	public static boolean dbUpdateAppName(final Context context,
			final String appID, final String appName) {
		boolean retvalue = true;
		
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

	/**
	 * Stores backup version, version text and file name; an empty file name means no change and
	 * false.
	 */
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

	/**
	 * Removes the NEWBIES relation of apps installed more than olderThanDays days ago and returns
	 * true when any were removed. Example: with 3 days, an app whose install time is before today
	 * minus 3 days leaves the category.
	 */
	public static boolean dbDismissNewbies(Context context, int olderThanDays) {
		boolean retvalue = false;

		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);

			Calendar calendar = Calendar.getInstance(); 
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
					retvalue = true;
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed())
				cursor.close();		
			
			ZTSPacket.debugger("dbDismissNewbies","deleting end");
		}
		return retvalue;
	}
	
	
	/**
	 * Renumbers all categories by name, case-insensitive, from 10 upward. ALL always gets 0.
	 * SystemFirst gives NEWBIES 1 and KEEP_ME 2, SystemLast 900 and 901. Example: Apps, Games and
	 * Tools with SystemAsNormal get 10, 11 and 12.
	 */
	public static void dbOrderCategories(final Context context, final boolean isAsc, final CategoryOrderType orderStyle) {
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
					
					if (ZTSPacket.cmpString(catSpec, "ALL")) {
						fixOrder = 0;
					}
					
					if (orderStyle == CategoryOrderType.SystemLast) {
						if (ZTSPacket.cmpString(catSpec, "NEWBIES")) {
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
	
	
	/**
	 * Swaps a category's order with its neighbour among categories of the same parent: Up with the
	 * row before, Down with the row after. Fail for an unknown name; Inconsistency when the orders
	 * involved add up to 0; a category already at the edge gives Ok without change. Example: Games
	 * at 11 moved up past Apps at 10 gets 10 and Apps 11.
	 */
	public static CategoryMoveResult  dbMoveCategory(Context context, String catName, CategoryMoveDir moveDir) {
		CategoryMoveResult retvalue = CategoryMoveResult.Ok;
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);

			String catID = dbFindCategoryByName(context, catName);
			if (ZTSPacket.cmpString(catID, ""))
				retvalue = CategoryMoveResult.Fail;
			else {
			
				ZTSPacket.log("dbMoveCategory","START name:" + catName);

				CategoryDetails catDet = dbGetCategoryDetails(context, catID);

				String where = "";
				// The parent id is placed into the SQL text as it is.
				if (ZTSPacket.cmpString(catDet.ancCatID, "")) where = "where cat_anc_cat_id is null";
				else where = "where cat_anc_cat_id = " + catDet.ancCatID;
	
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
	
	/**
	 * Marks the database as changed so ThreadInternet uploads it; the preference is written only
	 * when the value changes.
	 */
	public static void dbSetDBDirty(Context context) {
		dbSetDBDirty(context, true);
	}
	
	private static void dbSetDBDirty(Context context, boolean value) {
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
		String catSpecs = "";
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

					// Rows come one per relation, ordered by app id; when the pack changes, the
					// finished line of the previous app is appended. An app in Games and Tools
					// ends with ##$ then its specs, then ##$Games$Tools; an app without categories
					// gets $null in both fields.
					if (!ZTSPacket.cmpString(lastPack, cursor.getString(0)))
					{
						retVal = retVal + lastRow;
						catSpecs = "";
						catNames ="";
					}
					catSpecs = catSpecs + "$" + cursor.getString(2);
					catNames = catNames + "$" + cursor.getString(3);
					lastRow = getPackName(cursor.getString(0)) + "##" + cursor.getString(4) + "##" + cursor.getString(1) + "##" + catSpecs + "##" + catNames + "\n";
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
	
	
	/**
	 * Stores an app icon and, when a drawable manager exists, removes the entry it keeps for the
	 * pack.
	 */
	public static long safeInsertOrUpdateAppImage(final Context context, final int type, final String appID, final byte[] img, final String appPack) {
		long retvalue = dbInsertOrUpdateImage(context, type, appID, img);
		
		if (dm != null)
			dm.safeDrawableMapRemove(appPack);
		
		return retvalue;
	}    
	
	/**
	 * Replaces the image of this type and owner by deleting, then inserting. Returns the new row
	 * id, or -1 when the insert fails.
	 */
	public static long dbInsertOrUpdateImage(final Context context, final int type, final String appID, final byte[] img) {
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			
			dbDeleteImage(context, type, appID);

			ContentValues cv = new ContentValues();
			cv.put("img_type", String.valueOf(type));
			cv.put("img_ref_id", appID);
			cv.put("img_blob", img);

			ZTSPacket.log("show label image", "inserting...");
			return db.insert("im_images", null, cv);
		}
	}


	public static void dbDeleteImage(final Context context, final int type, final String appID) {
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			
			ZTSPacket.dbDelete(db, "im_images", " img_type = ? and img_ref_id = ?", new String[] { String.valueOf(type), appID });

			ZTSPacket.log("show label image", "deleting...");
		}
	}

	/**
	 * Stored image bytes, or null when none exists or the blob cannot be read.
	 */
	public static byte[] dbGetImage(final Context context, final int type, final String appID) {
		byte[] image = null;
		
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);

			String str = "from im_images where img_type = ? and img_ref_id = ? ";

			String query = "select img_blob " + str;
			String[] args = { String.valueOf(type), appID };

			Cursor cursor = ZTSPacket.dbQuery(db, query, args);
			if (cursor.moveToFirst()) {
				try {
					image = cursor.getBlob(0);
				} catch (Exception e) {
					ZTSPacket.debugger("ERROR: blob image cannot be read: " +  Log.getStackTraceString(e));
					image = null;
				}
			}
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return image;
	}
	
	/**
	 * Images of several owners as a map keyed by owner id; empty ids are skipped. The ids are
	 * written into the query text, so they must be numeric.
	 */
	public static Map<String, byte[]> dbGetImages(final Context context, final int type, final String[] appIDs) {
		Map<String, byte[]> retVal;
		
		synchronized (dbGetDBLocker()) {
			db = dbGetDB(context);
			String cond = "";
			int ok = 0;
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
  
	/**
	 * Drawable for a spec; built-in specs use fixed ones, the six default specs are compared with
	 * localized strings, and anything else, RUNNING included, gets tab_oth_s.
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
	 * skipCommon true leaves out the six localized default specs.
	 */
	public static String[] getSpecCategorySpecNames(Context cGiven, boolean skipCommon) {
		String[] specNames;
		if (skipCommon) {			
			specNames = new String[]{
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
			specNames = new String[]{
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
		return specNames;
	}

	// Saves default image for all or provided category
	public static boolean saveSpecCategoryDefaultImage(Context co, String specName) {
		// Saves the resource icon as the stored icon of each spec category that has none; null
		// means every known spec. Returns false when any insert fails or throws; specs without a
		// category are skipped.
		boolean result=true;
		
		// if null was provided means, no specific spec name was given by caller--exec for loop of change image
		String[] source;
		if (specName == null) {
			source = getSpecCategorySpecNames(co, false);
		} else {
			source = new String[] {specName};
		}
		// actual work
		for (String cSpecName:source) {
			byte[] image;			
			String catID = dbFindCategoryBySpec(co, cSpecName);
			if (!ZTSPacket.cmpString(catID, "")) {
				// only categories without a stored image get the default picture from resources
				image=dbGetImage(co, DB_IMAGE_TYPE_LABEL_ICON, catID);
				if (image==null) {
					try {
						int thisRes = getIconResourceForSpec(co,cSpecName);
						Bitmap bitmap=BitmapFactory.decodeResource(co.getResources(), thisRes);
						byte[] byteArray = ZTSPacket.imgHandle.convertToByteArray(bitmap);
						if (dbInsertOrUpdateImage(co, DB_IMAGE_TYPE_LABEL_ICON, catID, byteArray)==-1) result=false;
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
	 * Label of the installed package or its class activity, or an empty string when the package is
	 * not installed.
	 */
	public static String getInstalledAppDataAppName(Context contxt, String name) {
		String result="";
		try {
			PackageManager pm = contxt.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(getPackName(name), PackageManager.GET_META_DATA);
			AppListAction.RowData rd = getInstalledAppData(contxt,pm,name,ai);
			result=rd.getRowData(AppListAction.RowData.DATA_NAME);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}

	public static String getInstalledAppDataClassName(Context contxt, String name) {
		String result="";
		try {
			PackageManager pm = contxt.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(getPackName(name), PackageManager.GET_META_DATA);
			AppListAction.RowData rd = getInstalledAppData(contxt,pm,name,ai);
			result=rd.getRowData(AppListAction.RowData.DATA_CLASSNAME);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}
	
	/**
	 * Label, install time, size, versions and resolved class of an installed package; fields that
	 * cannot be read stay -. The label is the class activity's when one is found, else the
	 * application's.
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
				endClass=ia.name;
			} else appName=ai.loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
		}
		result.setRowData(AppListAction.RowData.DATA_NAME, appName);
		result.setRowData(AppListAction.RowData.DATA_CREATED, creaTS);
		result.setRowData(AppListAction.RowData.DATA_VER, appVer);
		result.setRowData(AppListAction.RowData.DATA_VER_TEXT, appVerText);
		result.setRowData(AppListAction.RowData.DATA_SIZE, fSize);
		result.setRowData(AppListAction.RowData.DATA_CLASSNAME, endClass);
				
		return result;
	}

	/**
	 * Same info from a PackageInfo, which may come from an archive. Without a source path the time
	 * is now and the size 0.
	 */
	public static AppListAction.RowData getInstalledAppDataClever(Context contx, PackageManager pm, PackageInfo pi, ActivityInfo ai) {
		AppListAction.RowData result = new AppListAction.RowData();
		String appName = "-";
		String creaTS = "-";
		String fSize = "-";		
		File fX;
		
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
			appName = String.valueOf(pm.getApplicationLabel(pi.applicationInfo));		
		}
		result.setRowData(AppListAction.RowData.DATA_NAME, appName);
		result.setRowData(AppListAction.RowData.DATA_CREATED, creaTS);
		result.setRowData(AppListAction.RowData.DATA_VER, appVer);
		result.setRowData(AppListAction.RowData.DATA_VER_TEXT, appVerText);
		result.setRowData(AppListAction.RowData.DATA_SIZE, fSize);
		
		return result;
	}

	// Lists launcher activities only
	private static List<ResolveInfo> getInstalledResolveInfo(PackageManager pm) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		return pm.queryIntentActivities(mainIntent, 0);
	}

	/**
	 * When a row still holds the bare package but the device reports a class entry, the row's pack
	 * is rewritten to the class form. Example: the list holds com.a and the device reports
	 * com.a_#D_com.a.Main, so row com.a becomes com.a_#D_com.a.Main.
	 */
	public static void dbDONTUSEMEFixAppPack(Context co, String[] appPackList, String cAppPack) {
		int pos=ZTSPacket.arrayFind(appPackList, cAppPack);
		if (pos>-1) {
			ZTSPacket.log("dbDONTUSEMEFixAppPack","No need to update:"+cAppPack);
		} else {
			String onlyPack=getPackName(cAppPack);
			// look the entry up by package name alone
			pos=ZTSPacket.arrayFind(appPackList,onlyPack);
			if (pos>-1) {
				String appID=dbFindAppByPackage(co,onlyPack);
				if (!ZTSPacket.cmpString(appID,"")) {
					dbUpdateDONTUSEMEPack(co,cAppPack,appID);
					// updating shared array for later lookups
					appPackList[pos]=cAppPack;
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
	 * Quick refresh, run only when the sync slot is free. Install mode refreshes launcher
	 * activities whose pack is not among installed rows; Backup mode refreshes backup files whose
	 * name is not recorded and whose package is not among recorded backups. The end handler
	 * recounts, stores the backup counter and releases the slot.
	 */
	public static void quickRefreshThreadStarter(final Activity activ, final IRefreshItems refreshActivity, final EQuickRefreshThreadStarterModes quickMode) {
		if (SetMode(ThreadMode.modeAppSyncingReload)) {
			ZTSPacket.OnThreadHandleMessageListener listenHandler = new ZTSPacket.OnThreadHandleMessageListener() {

				@Override
				public void onThreadHandleMessage(int max, int prog, boolean isEnd, String message, String arg1) {
					if (isEnd) {
						dbRefreshCatCounters(activ);
						// also update the backup counter
						int cnt1 = fileGetFileNameListFromBackupDirectory(activ).length;
						int cnt2 = dbGetBackedUpCount(activ);
						// The counter is backup files minus rows with a backup: 12 files and 9
						// rows give 3.
						Prefs.setString(activ, "key_aao_backup_counter",String.valueOf((cnt1 - cnt2)));
						refreshActivity.refresh();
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

						packageList = getInstalledResolveInfo(activ.getPackageManager());
						int maxC = packageList.size();
						int curC = 0;
						ZTSPacket.ZTSProgressThread.sendMessageToThread(maxC, curC, false, activ.getString(R.string.Refreshing_installed), null);
						for (ResolveInfo info : packageList) {
							ActivityInfo ax = info.activityInfo;
							String cPack = getPack(ax.packageName, ax.name);
							int pos = ZTSPacket.arrayFind(listDB.appPack, cPack);
							String DebugName = ax.packageName;
							if (pos == -1) {
								dbRefreshAppUltra(activ, cPack, AppKowledge.SURE_INSTALLED, null);
							}
							ZTSPacket.ZTSProgressThread.sendMessageToThread(maxC, curC, false, activ.getString(R.string.Refreshing_installed) + " \n" + DebugName, null);
							curC++;
						}

						ZTSPacket.debugger("quickRefreshThreadStarter", "now at end1");
						ZTSPacket.ZTSProgressThread.sendMessageToThread(maxC, curC, true, activ.getString(R.string.Finished), null);
					} else if (quickMode == EQuickRefreshThreadStarterModes.Backup) {
						// Refresh backup files whose package is not yet in the database
						SimpleAppListWithFileName dbBackupList = dbGetFullBackupList(activ);
						FileListBackup backupFiles = fileGetListFromBackupDirectory(activ, true, false);
						int maxC = backupFiles.mAppPackList.length;
						int curC = 0;
						ZTSPacket.ZTSProgressThread.sendMessageToThread(maxC, curC, false, activ.getString(R.string.Refreshing_installed), null);
						Boolean exists;
						for (String fileName : backupFiles.mFileNameList) {
							exists = false;
							for (String dbFileName : dbBackupList.appFileName) {
								// File names compare case-insensitively.
								if (ZTSPacket.cmpString(dbFileName.toUpperCase(), fileName.toUpperCase())) {
									exists = true;
									break;
								}
							}
							ZTSPacket.log("quick backup search", "file exists?:" + fileName + " ? " + exists);
							if (!exists) {
								ZTSPacket.log("quick backup search", "getFilePackageName bef");
								String cpack = getFilePackageName(activ, fileGetAppFilesDir(activ, true), fileName, null);
								ZTSPacket.log("quick backup search", "getFilePackageName aft, package: " + cpack + " filename:" + fileName);
								if (!ZTSPacket.cmpString(cpack, "")) {
									int pos = getPackInListSmartSearch(dbBackupList.appPack, cpack);
									if (pos == -1) {
										dbRefreshAppUltra(activ, cpack, AppKowledge.SURE_NOTHING, fileName);
									}
								}
							}
							ZTSPacket.ZTSProgressThread.sendMessageToThread(maxC, curC, false, activ.getString(R.string.Refreshing_backup) + " \n" + fileName, null);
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
	 * or -1 if there are none. packList and versionList are parallel arrays. A version that cannot
	 * be parsed counts as 0, and on equal versions the earliest entry wins. For example, versions
	 * "3", "x", "5" pick the "5" entry, and "x" is treated as 0.
	 */
	public static int arrayFindLatestBackup(String[] packList, String[] versionList, String cPack) {
		int pos=0;
		int foundPos=-1;
		int maxFoundVersion = Integer.MIN_VALUE;
		for (String pack:packList) {
			if (ZTSPacket.cmpString(pack,cPack)) {
				int currVersion = 0;
				try {
					currVersion = Integer.valueOf(versionList[pos]);
				} catch (Exception e) {

				}

				// The foundPos check makes sure the first match is always taken, even when its
				// version could not be parsed.
				if (currVersion>maxFoundVersion || foundPos==-1) {
					maxFoundVersion=currVersion;
					foundPos=pos;
				}
			}
			pos++;
		}
		return foundPos;	
	}

	/**
	 * Returns the newest backup file for the package and clears every entry of that package, so
	 * each file is used once and the remaining files are left for the backup pass. Null when no
	 * entry matches.
	 */
	public static String arrayPopBackupNewestVersion(FileListBackup backupFiles, String cPack) {
		String fileName=null;
		int pos = arrayFindLatestBackup(backupFiles.mAppPackList, backupFiles.mVersionList, cPack);
		if (pos!=-1) {		
			fileName=backupFiles.mFileNameList[pos];
		} else return fileName;
		// erase found from all
		backupFiles.mAppPackList[pos]=null;
		backupFiles.mFileNameList[pos]=null;
		backupFiles.mVersionList[pos]=null;
		backupFiles.mVersionTextList[pos]=null;

		pos=0;
		for (String pack:backupFiles.mAppPackList) {
			if (ZTSPacket.cmpString(pack,cPack)) {
				backupFiles.mAppPackList[pos]=null;
				backupFiles.mFileNameList[pos]=null;
				backupFiles.mVersionList[pos]=null;
				backupFiles.mVersionTextList[pos]=null;
			}
			pos++;
		}
		return fileName;
	}



	@Override
	protected void onPause() {
	    adView.pause();
	    super.onPause();
	}
	
	/**
	 * Refreshes the app database from the installed packages, the database itself and the backup files
	 * in a progress thread.
	 */
	public static void refreshThreadStarter(final Activity activity,final IRefreshItems refreshActivity){
		
		// Runs three passes with a per-item delay. Installed launcher activities are refreshed and
		// crossed off the database list, each taking its newest backup; the remaining database
		// packs are refreshed as not installed; backup files still unused are refreshed for every
		// row of their package, or as new packs.
		ZTSPacket.progressInit(activity, new ZTSPacket.OnThreadHandleMessageListener() {
			
			@Override
			public void onThreadHandleMessage(int max, int prog, boolean isEnd,
					String currText, String addInfo) {
				// At the end: counts, backup counter, the sync question only after a full first
				// sync, refresh of the caller, release of the slot and the news dialog.
				if(isEnd==true){
					dbRefreshCatCounters(activity);
					int cntFiles=MainForm.fileGetFileNameListFromBackupDirectory(activity).length;
					int cntDB=MainForm.dbGetBackedUpCount(activity);
					Prefs.setString(activity, "key_aao_backup_counter", String.valueOf(cntFiles-cntDB));
					// The safe dialog runs only for a full app sync; every mode refreshes the
					// caller's lists.
					if(threadMode==ThreadMode.modeAppSyncing){
						ZTSPacket.safeDialog(activity, DIALOG_Q_WANT_TO_SYNC);
					}
					refreshActivity.refresh();

					MainForm.SetMode(ThreadMode.modeNone);

					ZTSPacket.showNewsDialog(activity, false, 0, ZTSConstants.ASSET_FILE_NEWS);
				}
				
			}

		}
				, new ZTSPacket.OnThreadRunListener() {

				@Override
				public void onThreadRun() {
					int sleepTime=5;
					try {			
						sleepTime=Integer.valueOf(Prefs.getString(activity, "key_aao_refresh_delay", "5"));		
					} catch (Exception e) {}
					// The delay from key_aao_refresh_delay is limited to 0–100 ms: 250 becomes
					// 100, -5 becomes 0.
					if(sleepTime>100) sleepTime=100;
					if(sleepTime<0) sleepTime=0;

					PackageManager pm=activity.getPackageManager();
					
					packageList=getInstalledResolveInfo(pm);
					int max=packageList.size();
					
					SimpleAppList dbInstallList=MainForm.dbGetFullApplist(activity);
					ZTSPacket.debugger("RefreshThread", "Run, max:"+max);
					
					FileListBackup backupList=MainForm.fileGetListFromBackupDirectory(activity, true,true);
					
					
					
					// send Start message, this resets the progressbar
					int i=0;
					ZTSPacket.ZTSProgressThread.sendMessageToThread(max, 0, false, activity.getString(R.string.Refreshing_installed), null);
					ZTSPacket.debugger("RefreshThread", "bef installeds");
					while(!packageList.isEmpty()){

						ActivityInfo activityInfo=packageList.get(0).activityInfo;
						String appPack=getPack(activityInfo.packageName,activityInfo.name);

						// Rows still holding the bare package are moved to the class form before
						// matching.
						MainForm.dbDONTUSEMEFixAppPack(activity, dbInstallList.appPack, appPack);
						ZTSPacket.log("refreshThreadStarter", "app:"+appPack);

						// installed apps are removed from the db list, so only the uninstalled ones remain there
						int pos=ZTSPacket.arrayFind(dbInstallList.appPack, appPack);
						if(pos!=-1) dbInstallList.appPack[pos]=null;
						String offerFileName=MainForm.arrayPopBackupNewestVersion(backupList, getPackName(appPack));
						String appName=dbRefreshAppUltra(activity, appPack, AppKowledge.SURE_INSTALLED,offerFileName);
						ZTSPacket.ZTSProgressThread.sendMessageToThread(max, i, false, activity.getString(R.string.Refreshing_installed)+" \n"+appName, null);		
						try {
							packageList.remove(0);
						} catch (Exception e) {
						}
						i++;
						if(sleepTime>0){
							try {
								Thread.sleep(sleepTime);
							} catch (Exception e) {
							}
						}
					}
					// update list from application DB: uninstalled ones

					ZTSPacket.debugger("RefreshThread", "bef installeds end: "+i);
					
					ZTSPacket.debugger("refreshThreadStarter-uninstalleds", "max1: "+dbInstallList.appPack.length);
					// Nulls left by the first pass are removed before counting.
					dbInstallList.appPack=ZTSPack.arrayShrink(dbInstallList.appPack);
					max=dbInstallList.appPack.length;

					i=0;
					ZTSPacket.debugger("refreshThreadStarter-uninstalleds", "max2: "+max);
					if (max>0){
						ZTSPacket.ZTSProgressThread.sendMessageToThread(max, 0, false, activity.getString(R.string.Refreshing_uninstalled)+" \n", null);
						String appPack;
						String appName;
						String offerFileName;
						for(String installedAppPack:dbInstallList.appPack){
							appPack=installedAppPack;

							offerFileName=MainForm.arrayPopBackupNewestVersion(backupList, getPackName(appPack));			
							appName=dbRefreshAppUltra(activity, appPack, AppKowledge.SURE_IN_DB,offerFileName);
							
							ZTSPacket.ZTSProgressThread.sendMessageToThread(max, i, false, activity.getString(R.string.Refreshing_uninstalled)+" \n"+appName, null);
							i++;
							if(sleepTime>0){
								try {
									Thread.sleep(sleepTime);
								} catch (Exception e2) {}
							}
						}
					}
					
					// update list from BACKUP
					//----------------------------------------
					ZTSPacket.debugger("refreshThreadStarter-backups", "max1: "+backupList.mAppPackList.length);
					
					// Entries taken by the first two passes are removed from the backup lists.
					backupList.mVersionList=ZTSPack.arrayShrink(backupList.mVersionList);
					backupList.mVersionTextList=ZTSPack.arrayShrink(backupList.mVersionTextList);
					backupList.mFileNameList=ZTSPack.arrayShrink(backupList.mFileNameList);
					backupList.mAppPackList=ZTSPack.arrayShrink(backupList.mAppPackList);

					max=backupList.mAppPackList.length;

					i=0;
					ZTSPacket.debugger("refreshThreadStarter-backups", "max2: "+max);
					if (max>0){
						ZTSPacket.ZTSProgressThread.sendMessageToThread(max, 0, false, activity.getString(R.string.Refreshing_backups)+" \n", null);
						String appPack;
						String appName;
						String offerFileName;
						for(String backedUpAppPack:backupList.mAppPackList){
							offerFileName=backupList.mFileNameList[i];
							AppDataNeed appDataNeedFilterPackAndID=new AppDataNeed(EAppDataNeedFieldSet.OnlyPackAndID);
							AppListAction.RowData[] appsOnPack=dbFindAppsByPackageNameDetails(activity,backedUpAppPack,false,appDataNeedFilterPackAndID);
							if (appsOnPack!=null){
								appName="-";
								// every app of the db that belongs to the backed up package is refreshed
								for(AppListAction.RowData appPackBackup:appsOnPack){
									appPack=appPackBackup.getRowData(AppListAction.RowData.DATA_PACK);
									appName=dbRefreshAppUltra(activity, appPack, AppKowledge.SURE_NOTHING,offerFileName);
									ZTSPacket.log("refreshThreadStarter-backups", "Pack safe ultra call:"+appPack);
								}
								
							}else{
								appPack=backedUpAppPack;
								appName=dbRefreshAppUltra(activity, appPack, AppKowledge.SURE_NOTHING,offerFileName);
								ZTSPacket.log("refreshThreadStarter-backups", "New Pack ultra call:"+appPack);
							}

							ZTSPacket.ZTSProgressThread.sendMessageToThread(max, i, false, activity.getString(R.string.Refreshing_backup)+" \n"+appName, null);	
							i++;
							if(sleepTime>0){
								try {
									Thread.sleep(sleepTime);
								} catch (Exception e2) {}
							}
						}
					}
					ZTSPacket.debugger("refreshThreadStarter", "now at end");				
					ZTSPacket.ZTSProgressThread.sendMessageToThread(max, i, true, activity.getString(R.string.Finished), null);
				}

			});
	}  

	/**
	 * Gives the icon picker the first chance; when it consumes the result the icon dialog is
	 * removed so it is rebuilt next time.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		ZTSPacket.log("show label image", "schouldnotbecalled mainform resultcode:"+resultCode+" resuestcode:"+requestCode);
		if(selectAppDialog!=null && selectAppDialog.onActivityResult(requestCode, resultCode, intent)){
			removeDialog(DIALOG_CHANGE_ICON);
		}else{
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * "S": on SD card, "Y": can be moved to SD card, "N": cannot be moved
	 */
	public static String getAppSDStatusForDBUsage(Context context, String packageName, ApplicationInfo ai){
		boolean isOn=Boolean.TRUE.equals(appIsOnSD(context, packageName, ai));
		boolean canBeOn=false;
		if(!isOn){
			// A package that cannot be read counts as not on SD and not movable.
			if(appCanBeMoved(context, packageName, ai)==null){
				canBeOn=false;
			}else{
				canBeOn=true;
			}
		}
		String status;
		if(isOn){
			status="S";
		}else if(canBeOn){
			status="Y";
		}else{
			status="N";
		}
		return status;
	}

	// null if the package is not found
	public static Boolean appIsOnSD(Context context, String packageName, ApplicationInfo ai){
		if(ai==null){
			PackageManager packageManager=context.getPackageManager();
			try {
				ai=packageManager.getApplicationInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}
		return Boolean.valueOf((ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE)!=0);
	}

	/**
	 * Returns the label of the app if its manifest allows installing it on external storage, otherwise null.
	 */
	public static String appCanBeMoved(Context context, String packageName, ApplicationInfo ai){
		if(ai==null){
			PackageManager packageManager=context.getPackageManager();
			try {
				ai=packageManager.getApplicationInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}
		// not on external storage, not forward locked (0x20000000), not a system app and not an updated system app
		if((ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE)==0 && (ai.flags & FLAG_FORWARD_LOCK)==0 && (ai.flags & ApplicationInfo.FLAG_SYSTEM)==0 && (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)==0){
			try {
				// The package's own manifest is parsed; the first installLocation attribute of the
				// manifest tag decides.
				XmlResourceParser xml=context.createPackageContext(packageName, 0).getAssets().openXmlResourceParser("AndroidManifest.xml");
				int eventType=xml.getEventType();
				while(eventType!=XmlPullParser.END_DOCUMENT){
					if(eventType==XmlPullParser.START_TAG && xml.getName().matches("manifest")){
						for(int j=0;j<xml.getAttributeCount();j++){
							if(xml.getAttributeName(j).matches("installLocation")){
								try {
									// installLocation: 0 auto, 1 internalOnly, 2 preferExternal
									switch(Integer.parseInt(xml.getAttributeValue(j))){
									case PackageInfo.INSTALL_LOCATION_AUTO:
									case PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL:
										return ai.loadLabel(context.getPackageManager()).toString();
									default:
										return null;
									}
								} catch (Exception e) {
									ZTSPacket.debugger("appCanBeMoved-exception:", e.getMessage()+" trace: "+Log.getStackTraceString(e));
									return null;
								}
							}
						}
					}
					eventType=xml.nextToken();
				}
			} catch (PackageManager.NameNotFoundException e) {
			} catch (IOException e) {
			} catch (XmlPullParserException e) {
			}
		}
		return null;
	}

	/**
	 * Opens the system app details screen for the package, with the component and extra each SDK
	 * level expects, and only when the intent resolves.
	 */
	public static void appOpenApplicationInfo(Context context, String pkg) {
		
		// Open Application Settings	
		Intent i = new Intent(Intent.ACTION_VIEW);	
					
		switch(Build.VERSION.SDK_INT) 
		{
		case 13:
		case 12:
		case 11:
		case 10:
		case 9: // Android v2.3.x
			i.setClassName("com.android.settings","com.android.settings.applications.InstalledAppDetails");
			i.setData(Uri.fromParts("pkg",pkg, null));
			break;
		case 8: // Android v2.2
			i.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
			i.putExtra("pkg", pkg);
			break;
		case 7: // Android v2.1.x
		case 6: // Android v2.0.x
		case 5: // Android v2.0
		case 4: // Android v1.6
		case 3: // Android v1.5
		case 2: // Android v1.1
		case 1: // Android v1.0
			i.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
			i.putExtra("com.android.settings.ApplicationPkgName", pkg);
			break;
		default: // Default similar to sdk 2.3.3
			i.setClassName("com.android.settings","com.android.settings.applications.InstalledAppDetails");
			i.setData(Uri.fromParts("pkg", pkg, null));
			break;
		}

		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		List<ResolveInfo> acts = context.getPackageManager().queryIntentActivities(i, 0);
		if (acts.size() > 0) {
			
			context.startActivity(i);
		}
	}

	/**
	 * Back on an app list ends category add mode if active, otherwise returns to the category
	 * list; elsewhere the default back handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ZTSPacket.log("MainForm-onKeyDown", "start");
		ZTSPacket.log("MainForm-onKeyDown", "after adapter");
		if(keyCode==KeyEvent.KEYCODE_BACK){
			ZTSPacket.log("MainForm KEY BACK!", "pressed");
			AppListAction detail=tabGetDetail();
			if(detail!=null){
				if(detail.mListMode==AppListAction.ListMode.CATEGORY_ADD){
					detail.categoryAddFinish();
					ZTSPacket.log("MainForm-onKeyDown", "category add");
					return true;
				}
				tabShowMaster();
				ZTSPacket.log("MainForm-onKeyDown", "tab change");
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Refreshes the visible app list, or the category list when no app list is shown.
	 */
	@Override
	public void refresh() {
		IRefreshItems r=tabActiveApplistActionFragment();
		if(r==null){
			r=tabActiveLabelListFragment();
		}
		if(r!=null){
			r.refresh();
		}
	}

	/**
	 * Activity icon when a class is given and found, else the application icon.
	 */
	private static Drawable getActivityOrAppIcon(String appPackClass, PackageManager pm, PackageInfo p, ActivityInfo a){
		Drawable d=null;
		if(!ZTSPacket.cmpString(appPackClass, null)){
			d=getActivityIcon(pm, p, appPackClass, a);
		}
		if(d==null){
			d=pm.getApplicationIcon(p.applicationInfo);
		}
		return d;
	}

	/**
	 * Application icon of the package part. From Oreo on, adaptive icons are flattened into a
	 * bitmap; null when the package is unknown.
	 */
	public static Drawable getApplicationIcon(String pack){
		Drawable d=null;
		if(ZTSPack.sdkOreo()){
			d=AppIconHelperV26.getAppIcon(ZTSApplication.getContext().getPackageManager(), getPackName(pack));
		}else{
			try {
				d=ZTSApplication.getContext().getPackageManager().getApplicationIcon(getPackName(pack));
			} catch (PackageManager.NameNotFoundException e) {
				ZTSPacket.log("onPerformAction", "ERRO NameNotFoundException: nincs meg a DB-ben az imageja + installva sem:"+pack);
			}
		}
		return d;
	}


	/**
	 * Plain record filled by dbFillAppDetailsFromCursor; fields outside the requested set stay
	 * null or false.
	 */
	public static class AppDetails{
		String created;
		String bFile;
		String bVer;
		String bVerText;
		String categories;
		String dataKind;
		boolean isFavorite;
		boolean isHidden;
		boolean isSystem;
		String key;
		String lastUsed;
		String name;
		String pack;
		String sdStatus;
		String size;
		String status;
		String ver;
		String verText;


		public boolean isKindApp(){
			return ZTSPacket.cmpString(dataKind, "A");
		}
		public boolean isKindBookmark(){
			return ZTSPacket.cmpString(dataKind, "B");
		}
		public boolean isKindCat(){
			return ZTSPacket.cmpString(dataKind, "C");
		}

		/**
		 * Installed means status Y, O or E.
		 */
		public boolean isInstalled(){
			return dbTranslateAppStatus(AppStatusMeaning.GroupInstalled, status);
		}

		public boolean isAutoCategorizable(){
			return isKindApp();
		}

		public boolean isBackupable(){
			return isKindApp();
		}	

		public boolean isMovable2SD(){
			return isKindApp();
		}
	}

	// renders adaptive icons into a bitmap
	public static class AppIconHelperV26{
		public static Drawable getAppIcon(PackageManager packageManager, String packageName){
			try {
				Drawable applicationIcon=packageManager.getApplicationIcon(packageName);
				if(applicationIcon instanceof BitmapDrawable){
					return applicationIcon;
				}
				// Background and foreground are drawn at the intrinsic size of the layered
				// drawable; icons that are neither bitmaps nor adaptive give null.
				if(applicationIcon instanceof AdaptiveIconDrawable){
					Drawable backgroundDr=((AdaptiveIconDrawable) applicationIcon).getBackground();
					Drawable foregroundDr=((AdaptiveIconDrawable) applicationIcon).getForeground();
					Drawable[] layers={backgroundDr, foregroundDr};
					LayerDrawable layerDrawable=new LayerDrawable(layers);
					int width=layerDrawable.getIntrinsicWidth();
					int height=layerDrawable.getIntrinsicHeight();
					Bitmap bitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					Canvas canvas=new Canvas(bitmap);
					layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					layerDrawable.draw(canvas);
					return new BitmapDrawable(bitmap);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Result of dbGetCategories: either listInCursor, or listCount entries in the parallel arrays
	 * plus listRowData.
	 */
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
	 * Action mode for selected app rows. In category add mode it shows one item adding the
	 * selection to the category; otherwise item 0 opens the folder chooser and items 1 onward are
	 * DialogActivity's actions, looked up at index id minus 1.
	 */
	private final class MenuAppSelectedActionActionMode
								  implements ActionMode.Callback {
		private DialogActivity.GotMenuItemList mList;
		private Activity activity;
		private boolean isMulti;
		private boolean isCategoryAddMode = false;
		private int nrOfSelecteds;
		private AppListAction mAppListAction;
		/**
		 * Id 0 is also the folder chooser's id, so isCategoryAddMode tells the two apart.
		 */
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
				// For a single selection the menu depends on that app's status; several selections
				// use the installed menu.
				String appStatus = "Y";
				if (!isMulti && mAppListAction != null) {
					AppListAction.RowData rd = mAppListAction.getSelectedAppRowData();
					if (rd != null)
						appStatus = rd.getRowData(AppListAction.RowData.DATA_STATUS);
				}
				mList = DialogActivity.getMenuItemList(activity, isMulti, false, appStatus);
				menu.add(0, 0, 0, R.string.menu_select_folders)
				.setIcon(R.drawable.ic_action_labels)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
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
			return false;
		}
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			int which = item.getItemId();
			if (mAppListAction != null) {
				if (isCategoryAddMode && which == CATEGORY_ADD_MODE_MID) {
					// mode.finish() below ends the add mode: onDestroyActionMode calls categoryAddFinish.
				} else if (which == 0)
					mAppListAction.startChooseLabelDialog(-1, true);
				else {
					--which;
					// Selections are written to the database before the action runs; with exactly
					// one row its name and pack go along.
					AppListAction.CheckInfo ci = mAppListAction.bulkSaveSelectedApps2DB(-1);
					String appName = "";
					String appPack = "";
					if (ci.checkCount == 1) {
						AppListAction.RowData rd = (AppListAction.RowData)
								mAppListAction.adapter.mItems.get(ci.checkPosition);
						if (rd != null) {
							appName = rd.getRowData(AppListAction.RowData.DATA_NAME);
							appPack = rd.getRowData(AppListAction.RowData.DATA_PACK);
						}
					}
					DialogActivity.handleActionItemClicks(
						activity, mAppListAction, isMulti,
						appPack, appName, mList.itemMeanings, which);
				}
			}
			mode.finish();
			return true;
		}
		/**
		 * A close by the user clears the selection or ends add mode; a close from
		 * stopAppSelectedAction leaves both.
		 */
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			if (!mSelectedActionModeProgrammaticalCloseInProgress) {
				if (isCategoryAddMode)
					mAppListAction.categoryAddFinish();
				else if (mAppListAction != null)
					mAppListAction.deselectAll();
			}
		}
	}
	
	/**
	 * Database zts_applications at schema version 7.
	 */
	public static class OpenHelper extends SQLiteOpenHelper {
		Context mContext;
		OpenHelper(Context context) {
			super(context, "zts_applications", null, 7);
			mContext = context;
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			// A new database gets the first schema and seed rows, then every upgrade step, so it
			// ends up like an upgraded one.
			db.execSQL("CREATE TABLE ap_app (app_id INTEGER PRIMARY KEY, app_pack TEXT UNIQUE, app_name TEXT, app_crea_ts TEXT, app_use_ts TEXT, app_active TEXT default 'Y')");
			db.execSQL("CREATE INDEX IF NOT EXISTS IDX_APP_USE_TS ON ap_app (app_use_ts)");
			db.execSQL("CREATE INDEX IF NOT EXISTS IDX_APP_ACTIVE ON ap_app (app_active)");
			db.execSQL("CREATE TABLE ca_cat (cat_id INTEGER PRIMARY KEY, cat_anc_cat_id INTEGER, cat_name TEXT, cat_spec TEXT, cat_count INTEGER default 0, cat_order INTEGER default 0)");
			db.execSQL("CREATE INDEX IF NOT EXISTS IDX_CAT_ANC ON ca_cat (cat_anc_cat_id)");
			db.execSQL("CREATE INDEX IF NOT EXISTS IDX_CAT_NAME ON ca_cat (cat_name)");
			db.execSQL("CREATE TABLE ca_cat_offer (cao_id INTEGER PRIMARY KEY, cao_spec TEXT, cao_anc_spec TEXT)");
			db.execSQL("CREATE TABLE dual (x TEXT)");
			SQLiteStatement dualStmt = db.compileStatement("insert into dual(x) values (?)");
			dualStmt.bindString(1, "x"); ZTSPacket.dbInsert(db, dualStmt);
			dualStmt.close();
			db.execSQL("CREATE TABLE ap_app_cat_rel (apc_id INTEGER PRIMARY KEY, apc_app_id INTEGER, apc_cat_id INTEGER)");
			db.execSQL("CREATE INDEX IF NOT EXISTS IDX_APC_APP_ID ON ap_app_cat_rel (apc_app_id)");
			db.execSQL("CREATE INDEX IF NOT EXISTS IDX_APC_CAT_ID ON ap_app_cat_rel (apc_cat_id)");
			// Seed offers: six top-level specs, then store categories under the apps and games
			// specs.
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
			offerStmt.close();
			// Seed categories: the built-in specs and the six default specs, each named after its
			// spec.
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
			db.execSQL("CREATE TABLE tx_app_cat_rel (txt_id INTEGER PRIMARY KEY, txt_app_id INTEGER UNIQUE, txt_cat_text TEXT)");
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
			db.execSQL("ALTER TABLE ap_app ADD COLUMN app_sd CHAR(1) default 'X'");
		}
		private void newOnVer7(SQLiteDatabase db) {
			try {
				db.execSQL("ALTER TABLE ca_cat ADD COLUMN cat_children INTEGER default 0");
			} catch (SQLException e) {}  // ignored, e.g. when the column already exists
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Runs each step above the old version in turn; from version 4 to 7 that is steps 5, 6
			// and 7.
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
	enum LabelListPopupItem {
		New,
		Modify,
		Shortcut,
		Up,
		Down,
		Launch,
		OrderCategories;
	}
	
	/**
	 * Attaches the tab's fragment when selected and detaches it when left, creating it on first
	 * selection.
	 */
	public static class TabListener<T extends SherlockListFragment> implements
			ActionBar.TabListener {
		
		/**
		 * For the categories tab, the fragment to detach may be the app list opened from it.
		 */
		private void refreshFragmentIfNeeded() {
			if (ZTSPacket.cmpString(mTag, "MAIN")) {
				mFragment = mActivity.getSupportFragmentManager()
						.findFragmentByTag("MAIN");
				if (mFragment == null) {
					mFragment = mActivity.getSupportFragmentManager()
							.findFragmentByTag("MAINDETAIL");
				}
			}
		}
		
		private final MainForm mActivity;
		private final String mTag;
		private final Class<T> mClass;
		private final Bundle mArgs;
		private Fragment mFragment;
		private final int mTabName;
		
		public TabListener(MainForm activity, String tag, Class<T> clz,
				int tabName) {
			this(activity, tag, clz, tabName, null);
		}
		
		public TabListener(MainForm activity, String tag, Class<T> clz,
				int tabName, Bundle args) {
			mActivity = activity;
			mTag = tag;
			mClass = clz;
			mArgs = args;
			mTabName = tabName;
			
			// Check to see if we already have a fragment for this tab, probably
			// from a previously saved state. If so, deactivate it, because our
			// initial state is that a tab isn't shown.
			mFragment = mActivity.getSupportFragmentManager().findFragmentByTag(
					mTag);
			if (mFragment != null && !mFragment.isDetached()) {
				FragmentTransaction ft = mActivity.getSupportFragmentManager()
						.beginTransaction();
				ft.detach(mFragment);
				ft.commit();
			}
		}
		
		/**
		 * The detail list is hidden first so it does not stay on top of another tab.
		 */
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			mActivity.collapseSearch();
			mActivity.tabHideDetail();
			
			if (mFragment == null) {
				mFragment = Fragment.instantiate(mActivity, mClass.getName(),
						mArgs);
				ft.add(R.id.id_tab_container, mFragment, mTag);
			} else {
				ft.attach(mFragment);
			}
		}
		
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			mActivity.collapseSearch();
			refreshFragmentIfNeeded();
			if (mFragment != null) {
				ft.detach(mFragment);
			}
		}
		
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			onTabSelected(tab, ft);
		}
	}
	
	public static class UpdateAppCatFromNetOut {
		String mCategoryName;
		int mCount;
	}
	
	/**
	 * One-shot upload thread. After 10 seconds it uploads the app list when the database is dirty
	 * or uploads are forced, on Wi-Fi only, with the sync slot claimed; every path sets
	 * STATE_DONE, so the loop runs once.
	 */
	private class ThreadInternet extends Thread {
		
		static final int STATE_DONE = 0;
		static final int STATE_RUNNING = 1;
		
		Handler mHandler;
		int mState;
		
		ThreadInternet(Handler h) {
			mHandler = h;
		}
		
		private void sendMsg(String whatMsg) {
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("print", whatMsg);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
		
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			mState = STATE_RUNNING;
			ZTSPacket.log("internetthread", "started");
			// небольшая задержка
			try {
				sleep(10000);// 10s
			} catch (InterruptedException e) {
			}
			ZTSPacket.log("internetthread", "start sleep end");
			
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					WEB_UPLOAD_PHP);
			
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String phoneID = "nodeviceid";
			try {
				phoneID = tm.getDeviceId();
			} catch (SecurityException se) {
			}
			
			ZTSPacket.log("internetthread", "data, phone:" + phoneID);
			
			String gotSimCountryIso = "na";
			String gotNetworkCountryIso = "na";
			try {
				gotSimCountryIso = tm.getSimCountryIso();
				gotNetworkCountryIso = tm.getNetworkCountryIso();
			} catch (Exception e) {
			}
			
			ZTSPacket.log("internetthread", "data, country:" + gotSimCountryIso + " "
					+ gotNetworkCountryIso);
			
			final String gotAAOFreeFull;
			if (ZTSPack.hasFull(mf)) {
				gotAAOFreeFull = "FULL";
			} else {
				gotAAOFreeFull = "FREE";
			}
			
			ZTSPacket.log("internetthread", "data, free:" + gotAAOFreeFull);
			
			String gotVerName = "na";
			String gotVerNumber = "na";
			try {
				PackageManager manager = mf.getPackageManager();
				PackageInfo info = manager.getPackageInfo(mf.getPackageName(),
						0);
				
				gotVerName = info.versionName;
				gotVerNumber = String.valueOf(info.versionCode);
				
			} catch (Exception e) {
			}
			
			ZTSPacket.log("internetthread", "data, ver:" + gotVerName + " "
					+ gotVerNumber);
			
			while (mState == STATE_RUNNING) {
				ZTSPacket.log("internetthread", "while start");
				
				final boolean isNeedUpload = Prefs.getBool(mf,
						"key_db_dirty", false);
				
				// Nothing changed since the last upload, so the thread stops.
				if (!(isNeedUpload || ALWAYS_UPLOAD_OR_NEWBIES)) {
					sendMsg("CLEAR");
					setState(STATE_DONE);
					continue;
				}
				
				// Uploads happen over Wi-Fi only; any other connection, or no Wi-Fi at all, ends
				// the thread.
				final NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifi == null || !wifi.isConnected()) {
					// no connection
					sendMsg("CLEAR");
					setState(STATE_DONE);
					continue;
				}
				
				boolean start = SetMode(ThreadMode.modeUploading);
				
				if (!start) {
					sendMsg("CLEAR");
					setState(STATE_DONE);
					continue;
				}
				
				ZTSPacket.log("internetthread", "connected");
				sendMsg(mf.getString(R.string.NET_THREAD_Connected));
				
				final boolean needUploadTest = getIsNeedUpload(mf);
				
				if (ALWAYS_UPLOAD_OR_NEWBIES || needUploadTest) {
					
					// Post fields: device id, format 1, edition, version name and code, SIM and
					// network country, and the app list.
					String dataMass = "";
					try {
						dataMass = dbGetInternetDBDataVer1(mf);
						
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
								8);
						nameValuePairs
								.add(new BasicNameValuePair("d", phoneID));
						nameValuePairs.add(new BasicNameValuePair("v", "1"));
						nameValuePairs.add(new BasicNameValuePair("free",
								gotAAOFreeFull));
						nameValuePairs.add(new BasicNameValuePair("vnm",
								gotVerName));
						nameValuePairs.add(new BasicNameValuePair("vnr",
								gotVerNumber));
						
						nameValuePairs.add(new BasicNameValuePair("simloc",
								gotSimCountryIso));
						nameValuePairs.add(new BasicNameValuePair("netloc",
								gotNetworkCountryIso));
						
						nameValuePairs.add(new BasicNameValuePair("x", dataMass));
						
						httppost.setEntity(new UrlEncodedFormEntity(
								nameValuePairs));
						
						sendMsg(mf.getString(R.string.Sending));
						
						HttpResponse response = httpclient.execute(httppost);
						
						sendMsg(mf.getString(R.string.Sent));
						
						// Only the first 1024 bytes of the reply are read. Fields split on ##, and
						// field 1 is stored as the latest version code; a newer one is logged.
						byte b[] = new byte[1024];
						response.getEntity().getContent().read(b);
						String answer = new String(b);
						
						ZTSPacket.log("sent", answer);
						
						String dataStrs[] = TextUtils.split(answer, "##");
						
						if ((dataStrs != null) && (dataStrs.length > 2)) {
							try {
								int newVer = Integer.valueOf(dataStrs[1]);
								
								Prefs.setString(mf,
										"key_aao_latest_version",
										String.valueOf(newVer));
								
								final int installedVer = Integer
										.valueOf(gotVerNumber);
								if (installedVer < newVer) {
									ZTSPacket.log("internetthread",
											"AAO: THERE IS NEW VERSION! : "
													+ newVer);
								} else {
									ZTSPacket.log("internetthread",
											"AAO: u have latest version: "
													+ newVer);
								}
							} catch (Exception e) {
							}
						}
						
					} catch (ClientProtocolException e) {
						ZTSPacket.log("internetthreadException 1", e.getMessage()
								+ " trace: " + Log.getStackTraceString(e));
					} catch (IOException e) {
						ZTSPacket.log("internetthreadException 2", e.getMessage()
								+ " trace: " + Log.getStackTraceString(e));
					}
					
					// The dirty flag and the upload day are reset even when the post failed.
					dbSetDBDirty(mf, false);
					setNoNeedUpload(mf);
				}
				
				// The slot is released and the status cleared before the thread ends.
				SetMode(ThreadMode.modeNone);
				sendMsg("CLEAR");
				setState(STATE_DONE);
			}
			
			sendMsg("CLEAR");
		}
		
		public void setState(int state) {
			mState = state;
		}
	}
}
