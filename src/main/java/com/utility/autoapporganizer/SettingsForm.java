/*
 * Builds and runs the settings screen of the app organizer: a nested tree of preference screens
 * for automatic categorisation, backup, notifications, list behaviour, appearance, folder view and
 * performance, plus a shared ZTS section. It also holds the preference key and default constants,
 * and static helpers that read the sort order and backup mode from SharedPreferences. onCreate
 * builds the tree in createPreferenceHierarchy, then optionally jumps to a sub-screen named in the
 * launching intent. While the activity is resumed, onSharedPreferenceChanged reacts to edits: it
 * restarts the notification service, asks for confirmation before bulk deletes, checks numeric day
 * values and resets folder styling.
 */
package com.utility.autoapporganizer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;

import com.library.zts.Prefs;
import com.library.zts.ZTSDialogType;
import com.library.zts.ZTSPack;
import com.library.zts.ZTSPacket;

import java.util.concurrent.Callable;

public class SettingsForm extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Set in every onCreate to the instance being built, giving static code access to the current
	 * settings activity.
	 */
	public static SettingsForm mySelf;

	/**
	 * Intent extra carrying the key of a preference screen to open straight after the tree is
	 * built; the folder-frame handler sets it to KEY_SCREEN_FOLDER when it restarts this activity.
	 */
	public static String EXTRA_LOCATE_KEY = "extra_locate_key";

	public static final int DIALOG_WARN_NOT_RUN = 2;
	public static final int DIALOG_LOADAPPS_PROGRESS = 3;

	public static final boolean DEFAULT_AAO_LIST_HIDE_SYSTEM = false;
	public static final String KEY_AAO_LIST_HIDE_SYSTEM = "key_aao_hide_system";

	public static final String KEY_AAO_LAST_UPLOAD_TIME = "key_aao_last_upload_time";

	public static final String DEFAULT_UNUSED_DAYS = "30";
	public static final String KEY_AAO_DROP = "key_aao_drop";

	public static final String KEY_AAO_LATEST_VERSION = "key_aao_latest_version";

	public static final String KEY_AAO_NEED_NOTIF = "key_aao_notif";
	public static final String KEY_AAO_NEED_NOTIF_ICON = "key_aao_notif_icon";
	public static final String KEY_AAO_BACKUP_DIR = "key_aao_backup_dir";
	/**
	 * Default value of KEY_AAO_BACKUP_DIR, which the user edits through the backup-folder
	 * preference built in subScreenCategoryAI.
	 */
	public static final String DEFAULT_BACKUP_DIR = "/backups/apps/";
	public static final String DEFAULT_BACKUP_AUTO_SAVE_DIR = "auto";

	public static final String KEY_AAO_RUN_ONCE_CREA_TS = "key_aao_run_once_creats_d1";

	
	/**
	 * Sort preferences. The field is stored as an int and the direction as the string "ASC" or
	 * "DESC"; getPrefOrderBy reads them and setPrefOrderBy writes them.
	 */
	public static final String KEY_AAO_ORDER_BY = "key_aao_orderbyx";
	public static final String KEY_AAO_ORDER_BY_ASCDESC = "key_aao_orderby_ascdescx";
	
	
	public static final String KEY_AAO_LAST_NEWBIECHECK_TIME = "key_aao_last_newbiecheck_time";
	
	public static final String KEY_AAO_AUTO_NEWBIE = "key_aao_auto_newbie";
	public static final String KEY_AAO_AUTO_UNUSED = "key_aao_auto_unused";
	public static final String KEY_AAO_SHOW_KEEP_ME = "key_aao_show_keep_me";
	public static final String KEY_AAO_SHOW_NEWBIES = "key_aao_show_newbies";
	public static final String KEY_AAO_LIST_SHOW_LAST_LAUNCHED = "key_aao_show_last_launched";
	
	public static final String KEY_AAO_REFRESH_DELAY = "key_aao_refresh_delay";
	/**
	 * Stored as a string because it is edited through a text preference; the dialog title names
	 * the value as milliseconds.
	 */
	public static final String DEFAULT_AAO_REFRESH_DELAY = "5";
	
	public static final String KEY_AAO_BACKUP_COUNTER = "key_aao_backup_counter";
	
	/**
	 * Day counts kept as strings because text preferences store strings; onSharedPreferenceChanged
	 * parses them and falls back to these values when parsing fails.
	 */
	public static final String DEFAULT_AUTO_NEWBIE = "3";
	public static final String DEFAULT_AAO_AUTO_UNUSED = "30";
	public static final boolean DEFAULT_LIST_SHOW_LAST_LAUNCHED = true;
	public static final boolean DEFAULT_AAO_SHOW_KEEP_ME = true;
	public static final boolean DEFAULT_AAO_SHOW_NEWBIES = true;
	
	public static final String KEY_AAO_LIST_MODE = "key_aao_list_mode";
	/**
	 * These three strings are the stored values of the list-mode list built in
	 * subScreenCategoryOperationMainApp, with KEY_AAO_LIST_MODE_FULL_RUN as its default.
	 */
	public static final String KEY_AAO_LIST_MODE_FULL_CHECK = "row_check";
	public static final String KEY_AAO_LIST_MODE_FULL_RUN = "row_run";
	public static final String KEY_AAO_LIST_MODE_CHECK_AND_RUN = "row_check_icon_run";
	
	
	public static final String KEY_AAO_MEM_SAVE_HARD_UNINSTALL = "key_aao_hard_uninstall";
	public static final String KEY_AAO_MEM_SAVE_DROP_BACKUP_ICONS = "key_aao_drop_backup_icons";
	
	public static final String KEY_AAO_ENABLE_OFFER = "key_aao_enable_offer";
	public static final String KEY_AAO_ENABLE_ASK_CATEGORY = "key_aao_enable_ask_category";

	public static final String KEY_AAO_LIST_ICON_LAUNCH = "key_aao_icon_launch";
	public static final String KEY_AAO_LIST_SAVE_LAST_RUNNED_APP = "key_aao_save_last_runned_app";
	public static final String KEY_AAO_LIST_SAVE_LAST_RUNNED_APP_NAME = "key_aao_save_last_runned_app_name";
	public static final String KEY_AAO_LIST_SAVE_POS_POS = "key_aao_save_pos_pos";
	public static final String KEY_AAO_LIST_SAVE_POS_NAME = "key_aao_save_pos_name";
	public static final String KEY_AAO_LIST_SAVE_POS_SPEC = "key_aao_save_pos_spec";

	public static final String KEY_AAO_IMAGES_IN_DB = "kaao_imgindb";
	public static final String KEY_AAO_FOLDER_SHOW_VIEW_MODE = "kaao_folder_view";
	public static final String KEY_AAO_FOLDER_HIDE_FOLDER_AFTER_APP_LAUNCH = "kaao_folder_hidelaunch";
	public static final String KEY_AAO_FOLDER_SHOW_MULTISELECT = "kaao_folder_multis";

	public static final boolean DEFAULT_AAO_FOLDER_SHOW_VIEW_MODE = true;
	public static final boolean DEFAULT_AAO_FOLDER_SHOW_ANIMATION = true;
	public static final boolean DEFAULT_AAO_FOLDER_HIDE_FOLDER_AFTER_APP_LAUNCH = true;
	public static final boolean DEFAULT_AAO_FOLDER_SHOW_MULTISELECT = true;
	public static final boolean DEFAULT_AAO_FOLDER_IPHONE_FULL_SCREEN = false;
	public static final boolean DEFAULT_AAO_FOLDER_VOLUME_BAR = false;
	public static final boolean DEFAULT_AAO_FOLDER_SHOW_ARROW = true;
	public static final String KEY_AAO_FOLDER_SHOW_ANIMATION = "kaao_folder_anim";
	public static final String KEY_AAO_FOLDER_IPHONE_FULL_SCREEN = "kaao_folder_fullscr";
	public static final String KEY_AAO_FOLDER_VOLUME_BAR = "kaao_folder_vol";
	public static final String KEY_AAO_FOLDER_SHOW_ARROW = "kaao_folder_arrow";

	public static final boolean DEFAULT_AAO_FOLDER_SHOW_LABEL = true;
	public static final String KEY_AAO_FOLDER_SHOW_LABEL = "kaao_folder_shwlbl";

	public static final boolean DEFAULT_AAO_SHOW_TABS = true;

	public static final String KEY_AAO_FOLDER_ICON_SIZE = "kaao_folder_icon";
	public static final String KEY_AAO_FOLDER_BACKGROUND = "kaao_folder_bckg";
	public static final String KEY_AAO_FOLDER_FRAME = "kaao_folder_frame";
	public static final String DEFAULT_AAO_FOLDER_ICON_SIZE = "48";
	public static final String DEFAULT_AAO_FOLDER_BACKGROUND = "";
	/**
	 * Same literal as KEY_VALUE_FOLDER_FRAME_DIALOG, so an unset frame reads as the dialog style.
	 */
	public static final String DEFAULT_AAO_FOLDER_FRAME = "value_dialog";

	public static final String KEY_VALUE_FOLDER_FRAME_DIALOG = "value_dialog";
	public static final String KEY_VALUE_FOLDER_FRAME_IPHONE = "value_iphone";

	public static final String KEY_AAO_FOLDER_LABEL_SIZE = "kaao_folder_label";
	public static final String DEFAULT_AAO_FOLDER_LABEL_SIZE = "";

	/**
	 * Keys of two nested preference screens; KEY_SCREEN_FOLDER is also the target passed through
	 * EXTRA_LOCATE_KEY after a frame change.
	 */
	public static final String KEY_SCREEN_FOLDER_IPHONE = "folder_screen_preference_iphone";
	public static final String KEY_SCREEN_FOLDER = "folder_screen_preference";

	public static final String KEY_AAO_SHOW_MODE = "key_aao_showmode";
	public static final String KEY_AAO_SHOW_MODE_SD = "key_aao_showmode_sd";

	public static final String KEY_AAO_SHOW_TAB_NEWBIES = "key_aao_show_t_n";
	public static final String KEY_AAO_SHOW_TAB_RUNNING = "key_aao_show_t_r";
	public static final String KEY_AAO_SHOW_TAB_UNUSED = "key_aao_show_t_uu";
	public static final String KEY_AAO_SHOW_TAB_UNCAT = "key_aao_show_t_unc";

	public static final String KEY_AAO_FOLDER_LABEL_COL_INSTALLED = "kaao_folder_collbl_inst";
	public static final String KEY_AAO_FOLDER_LABEL_COL_UNINSTALLED = "kaao_folder_collbl_uni";
	public static final String KEY_AAO_FOLDER_LABEL_COL_BACKEDUP = "kaao_folder_collbl_bck";
	public static final String KEY_AAO_FOLDER_BG_IMAGE = "kaao_folder_bg_img";
	/**
	 * Drawable resource id used as the default background image; the chosen id is stored under
	 * KEY_AAO_FOLDER_BG_IMAGE as an int in onActivityResult.
	 */
	public static final int DEFAULT_AAO_FOLDER_BG_IMAGE = R.drawable.noimage;

	/**
	 * Label colour defaults in forms that Color.parseColor accepts, a colour name or a #RRGGBB
	 * string; setDefaultsForFolderMode writes them back on a frame change.
	 */
	public static final String DEFAULT_AAO_FOLDER_LABEL_COL_INSTALLED = "white";
	public static final String DEFAULT_AAO_FOLDER_LABEL_COL_UNINSTALLED = "#F5826F";
	public static final String DEFAULT_AAO_FOLDER_LABEL_COL_BACKEDUP = "#6FB4F5";

	/**
	 * Stored values of the backup-mode list. The list offers four of these five values; the ask
	 * value is only recognised when getPrefBackupMode maps the stored string to an enum.
	 */
	public static final String KEY_AAO_BACKUP_MODE = "key_aao_backup_mode";
	public static final String KEY_VALUE_BACKUP_MODE_ALWAYS = "value_aao_backup_always";
	public static final String KEY_VALUE_BACKUP_MODE_NON_NEWBIES = "value_aao_backup_no_newbies";
	public static final String KEY_VALUE_BACKUP_MODE_ON_INSTALL = "value_aao_backup_on_install";
	public static final String KEY_VALUE_BACKUP_MODE_MANUAL = "value_aao_backup_manual";
	public static final String KEY_VALUE_BACKUP_MODE_ASK = "value_aao_backup_ask";

	public static final String KEY_AAO_NOTIF_LAUNCH_IT = "kaao_launchit";
	/**
	 * Matches KEY_VALUE_NOTIF_LAUNCH_IT_MAIN, which is also the default passed to the
	 * launch-target list.
	 */
	public static final String DEFAULT_AAO_NOTIF_LAUNCH_IT = "MAIN";
	public static final String KEY_VALUE_NOTIF_LAUNCH_IT_FOLDER = "FOLDER";
	public static final String KEY_VALUE_NOTIF_LAUNCH_IT_MAIN = "MAIN";

	public static final String KEY_AAO_NOTIF_LAUNCH_FOLDER = "kaao_launch_fld";
	/**
	 * Sentinel stored for the "all folders" entry of the folder list. Category keys are stored
	 * through String.valueOf in the same preference, so this value must not equal a real category
	 * key.
	 */
	public static final String KEY_VALUE_NOTIF_LAUNCH_FOLDER_ALL = "-2";

	public static final String KEY_AAO_NOTIF_ON_INSTALL_NO_TOAST = "key_aao_inst_notif";
	public static final boolean DEFAULT_AAO_NOTIF_ON_INSTALL_NO_TOAST = false;

	public static final String KEY_STACK_NOTIFICATIONS = "aao_n";

	public static final String KEY_VALUE_SHOW_MODE_SD_TO_SD = "v_to_sd";
	public static final String KEY_VALUE_SHOW_MODE_SD_OUT_SD = "v_out_sd";
	public static final String KEY_VALUE_SHOW_MODE_SD_ON_SD = "v_on_sd";
	public static final String KEY_VALUE_SHOW_MODE_SD_NO_SD = "v_no_sd";
	public static final String KEY_VALUE_SHOW_MODE_SD_ALL = "v_all";

	public static final String KEY_VALUE_SHOW_MODE_INSTALLED = "value_aao_showmode_installed";
	public static final String KEY_VALUE_SHOW_MODE_UNINSTALLED = "value_aao_showmode_uninstalled";
	public static final String KEY_VALUE_SHOW_MODE_BACKUP = "value_aao_showmode_backup";

	public static final String KEY_VALUE_SHOW_MODE_BACKUPONLY = "value_aao_showmode_backuponly";

	/**
	 * The framework calls this before attaching a fragment to a PreferenceActivity; returning
	 * false lets no fragment class be loaded, so the whole UI comes from the preference tree built
	 * in code.
	 */
	@Override
	@SuppressLint("Override")
	public boolean isValidFragment(String fragmentName) {
		return false;
	}

	/**
	 * Told to refresh in onActivityResult after a new background image id has been stored.
	 */
	private SettingsFormImagePref mImagePref;

	/**
	 * Passed to ZTSPack.createPreferenceHierarchyForZTS when the system section is built.
	 */
	public boolean isFree = true;

	@Override
	protected void onDestroy() {
		// Releases the ZTS debugger database opened by onCreateForDebuggerDB in onCreate, before
		// the framework tears the activity down.
		ZTSPack.onDestroyForDebuggerDB(this);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mySelf = this;

		// Stays null when the intent has no extras or no EXTRA_LOCATE_KEY, and no navigation
		// happens then.
		String locate = null;
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			locate = extras.getString(EXTRA_LOCATE_KEY);
		}		
		
		// The ZTS debugger setup runs before the tree is built, because createPreferenceHierarchy
		// later calls onCreateForDebuggerPrefDependency on the finished screen.
		ZTSPack.onCreateForDebuggerDB(this);
		ZTSPack.onStartForDebuggerGetMode(this);
		ZTSPacket.debugger("Settings Create");
		
		createPreferenceHierarchy();
		// The locate value is a preference-screen key, for example KEY_SCREEN_FOLDER, so
		// navigation can only happen after createPreferenceHierarchy has installed the screens.
		if (locate != null) Prefs.navigateScreen(this, locate);
}

	/**
	 * Builds the root screen from top-level categories added in display order: AI, Operation,
	 * Appearance, Performance and System. Each helper adds a nested PreferenceScreen holding its
	 * own category of preferences, and the performance screens are built inline here. The
	 * dependencies are wired last because findPreference needs every key to be present in the
	 * installed tree.
	 */
	private void createPreferenceHierarchy() {
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		PreferenceCategory ancCategory;

		ancCategory = new PreferenceCategory(this);
		ancCategory.setTitle(R.string.AI_Settings);
		root.addPreference(ancCategory);
		subScreenCategoryAI(ancCategory);
		
		ancCategory = new PreferenceCategory(this);
		ancCategory.setTitle(R.string.Operation_settings);
		root.addPreference(ancCategory);
		// Both operation helpers add their screens to the same category, so the call order sets
		// the order of the entries.
		subScreenCategoryOperationMainApp(ancCategory);
		subScreenCategoryOperationGeneral(ancCategory);

		ancCategory = new PreferenceCategory(this);
		ancCategory.setTitle(R.string.Appearance_settings);
		root.addPreference(ancCategory);
		subScreenCategoryAppearanceGeneral(ancCategory);		
		subScreenCategoryAppearanceMainApp(ancCategory);		
		subScreenCategoryViewOptions(ancCategory);		

		ZTSPacket.ZtsEditTextPreference eTextPref;
		ancCategory = new PreferenceCategory(this);
		ancCategory.setTitle(R.string.Performance_settings);
		root.addPreference(ancCategory);
		
		// Memory-saving screen. Its two checkboxes default to false, and turning either one on
		// opens a confirmation in onSharedPreferenceChanged before any data is deleted.
		PreferenceScreen newScreenPref;
		newScreenPref = getPreferenceManager().createPreferenceScreen(this);
		newScreenPref.setKey("memory_screen_preference");
		newScreenPref.setTitle(R.string.Memory_saving_settings);
		newScreenPref.setSummary(R.string.Memory_saving_settings_summary);
		ancCategory.addPreference(newScreenPref);
		PreferenceCategory subScreenCat;
		subScreenCat = new PreferenceCategory(this);
		subScreenCat.setTitle(R.string.Memory_saving_settings);
		newScreenPref.addPreference(subScreenCat);
		CheckBoxPreference checkBoxPreference;
		
 		checkBoxPreference = new CheckBoxPreference(this);
		Prefs.setCheckboxAppearance(checkBoxPreference, KEY_AAO_MEM_SAVE_HARD_UNINSTALL, true,
				getString(R.string.Permanent_uninstall),getString(R.string.Turn_delete_permanently), false);
		subScreenCat.addPreference(checkBoxPreference);

 		checkBoxPreference = new CheckBoxPreference(this);
		Prefs.setCheckboxAppearance(checkBoxPreference, KEY_AAO_MEM_SAVE_DROP_BACKUP_ICONS, true,
				getString(R.string.Drop_backup_icons),getString(R.string.Drop_backup_icons_text), false);
		subScreenCat.addPreference(checkBoxPreference);
		
		newScreenPref = getPreferenceManager().createPreferenceScreen(this);
		newScreenPref.setKey("speedup_screen_preference");
		newScreenPref.setTitle(R.string.Speedup_settings);
		newScreenPref.setSummary(R.string.Speedup_settings_summary);
		ancCategory.addPreference(newScreenPref);
		subScreenCat = new PreferenceCategory(this);
		subScreenCat.setTitle(R.string.Speedup_settings);
		newScreenPref.addPreference(subScreenCat);
		
 		checkBoxPreference = new CheckBoxPreference(this);
		// This key is written as a literal rather than a class constant.
		Prefs.setCheckboxAppearance(checkBoxPreference, "key_ticket_search", true,
				getString(R.string.ZTS_Ticket_search_enabled),getString(R.string.ZTS_Ticket_search_enabled_summary), true);
		subScreenCat.addPreference(checkBoxPreference);

		eTextPref = new ZTSPacket.ZtsEditTextPreference(this);
		eTextPref.setDialogTitle(R.string.Sleep_value_in_ms);
		eTextPref.setTitle(R.string.Sleep_during_refresh);
		// The phone input class brings up a numeric-style keypad but still accepts characters such
		// as * and #, and this delay value is not parsed in onSharedPreferenceChanged.
		eTextPref.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
		Prefs.setEditTextAppearance(eTextPref, KEY_AAO_REFRESH_DELAY, true,
				getString(R.string.Sleep_summary), null, DEFAULT_AAO_REFRESH_DELAY, true);
		subScreenCat.addPreference(eTextPref);
		
		//init zts
		ancCategory = new PreferenceCategory(this);
		ancCategory.setTitle(R.string.System_settings);
		root.addPreference(ancCategory);
		// Hands the last category to the ZTS library to fill; isFree is passed through unchanged.
		ZTSPack.createPreferenceHierarchyForZTS(ancCategory, this, isFree);

		// Must come before the findPreference calls below, because those search the installed
		// hierarchy.
		setPreferenceScreen(root);
		
		ZTSPack.onCreateForDebuggerPrefDependency(this.getPreferenceScreen());
		
		// Links the notification-icon, launch-target and launch-folder entries to the
		// KEY_AAO_NEED_NOTIF checkbox, so the framework disables them while notifications are
		// turned off. Each findPreference result is used directly, so each key must have been
		// added by a helper above.
		root.findPreference(KEY_AAO_NEED_NOTIF_ICON).setDependency(KEY_AAO_NEED_NOTIF);
		root.findPreference(KEY_AAO_NOTIF_LAUNCH_IT).setDependency(KEY_AAO_NEED_NOTIF);
		root.findPreference(KEY_AAO_NOTIF_LAUNCH_FOLDER).setDependency(KEY_AAO_NEED_NOTIF);
		
		// The four label settings depend on the show-label checkbox built in
		// subScreenCategoryViewLabelOptions.
		root.findPreference(KEY_AAO_FOLDER_LABEL_COL_BACKEDUP).setDependency(KEY_AAO_FOLDER_SHOW_LABEL);
		root.findPreference(KEY_AAO_FOLDER_LABEL_COL_INSTALLED).setDependency(KEY_AAO_FOLDER_SHOW_LABEL);
		root.findPreference(KEY_AAO_FOLDER_LABEL_COL_UNINSTALLED).setDependency(KEY_AAO_FOLDER_SHOW_LABEL);
		root.findPreference(KEY_AAO_FOLDER_LABEL_SIZE).setDependency(KEY_AAO_FOLDER_SHOW_LABEL);		
		
	}
	
	/**
	 * Builds the AI sub-screen: two day-count text fields, two categorisation checkboxes, the
	 * backup-mode list, and a backup-folder preference that can open a directory browser.
	 */
	private void subScreenCategoryAI(PreferenceCategory ancCategory) {
		PreferenceScreen newScreenPref;
		ZTSPacket.ZtsEditTextPreference eTextPref;
		PreferenceCategory subScreenCat;
		CheckBoxPreference checkBoxPreference;
 		CharSequence[] backupTypes;
 		CharSequence[] backupTypeValues;
		
		newScreenPref = getPreferenceManager().createPreferenceScreen(this);
		newScreenPref.setKey("key_ai_sub_screen");
		newScreenPref.setTitle(R.string.AI_Settings);
		newScreenPref.setSummary(R.string.AI_settings_sum);
		ancCategory.addPreference(newScreenPref);
		subScreenCat = new PreferenceCategory(this);
		subScreenCat.setTitle(R.string.AI_Settings);
		newScreenPref.addPreference(subScreenCat);		

		// Newbie acceptance days. The value is stored as a string and checked with Integer.valueOf
		// in onSharedPreferenceChanged.
		eTextPref = new ZTSPacket.ZtsEditTextPreference(this);
		eTextPref.setDialogTitle(R.string.Newbie_auto_accept_days);
		eTextPref.setTitle(R.string.Auto_accept_newbies);
		eTextPref.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
		Prefs.setEditTextAppearance(eTextPref, KEY_AAO_AUTO_NEWBIE, true,
				getString(R.string.Accept_time_in_days),getString(R.string.Accept_time_in_days2), DEFAULT_AUTO_NEWBIE, true);
		subScreenCat.addPreference(eTextPref);
		
		eTextPref = new ZTSPacket.ZtsEditTextPreference(this);
		eTextPref.setDialogTitle(R.string.Days_to_get_unused_flag);
		eTextPref.setTitle(R.string.Unused_days);
		eTextPref.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
		Prefs.setEditTextAppearance(eTextPref, KEY_AAO_AUTO_UNUSED, true,
				getString(R.string.Unused_if),getString(R.string.Unused_if2), DEFAULT_AAO_AUTO_UNUSED, true);
		subScreenCat.addPreference(eTextPref);

		// This call passes two summary strings and two boolean flags, unlike the six-argument
		// calls used elsewhere.
		checkBoxPreference = new CheckBoxPreference(this);
		Prefs.setCheckboxAppearance(checkBoxPreference, KEY_AAO_ENABLE_OFFER, true,
				getString(R.string.Automatic_categorization), getString(R.string.dotdot_on_new_app_inst),
				getString(R.string.dotdot_on_new_app_inst2),
				true, true);
		subScreenCat.addPreference(checkBoxPreference);
		
		checkBoxPreference = new CheckBoxPreference(this);
		Prefs.setCheckboxAppearance(checkBoxPreference, KEY_AAO_ENABLE_ASK_CATEGORY, true,
				getString(R.string.Manual_categorize_popup), getString(R.string.Enable_question_popup), true);
		subScreenCat.addPreference(checkBoxPreference);
		
		ZTSPacket.ZtsListPreference listPreference;
		listPreference = new ZTSPacket.ZtsListPreference(this);
		// Labels and values are parallel arrays: the label at index n is stored as the value at
		// index n, so reordering one array requires the same change in the other.
		backupTypes = new CharSequence[] { getString(R.string.Always_backup_on_uninstall), 
				getString(R.string.Backup_only_non_newbies),
				getString(R.string.Backup_always),
				getString(R.string.No_automatism)	};
		backupTypeValues = new CharSequence[] { KEY_VALUE_BACKUP_MODE_ALWAYS,
				KEY_VALUE_BACKUP_MODE_NON_NEWBIES,
				KEY_VALUE_BACKUP_MODE_ON_INSTALL,
				KEY_VALUE_BACKUP_MODE_MANUAL };
		Prefs.setListAppearance(listPreference, KEY_AAO_BACKUP_MODE, true,
				getString(R.string.Automatic_backup),getString(R.string.Configure_the_automatic_backup), null,
				backupTypes, backupTypeValues, KEY_VALUE_BACKUP_MODE_NON_NEWBIES, true);
		subScreenCat.addPreference(listPreference);
		
		// Run by the custom preference built below. It opens the ZTS file browser with flags for
		// directories only, folder creation and selection display, and names KEY_AAO_BACKUP_DIR
		// under "to_pref" as the preference the choice belongs to.
		Callable<Boolean> callLaunch = new Callable<Boolean>() {
	        @Override
	        public Boolean call() {
	        	
	    		Intent intent = new Intent();
	    		intent.setClass(SettingsForm.this, ZTSPack.AndroidFileBrowser.class);
	    		// The browser starts in the app files directory that MainForm.fileGetAppFilesDir
	    		// returns for this context.
	    		intent.putExtra("initfolder", MainForm.fileGetAppFilesDir(SettingsForm.this, true));
	    		intent.putExtra("onlydir", true);
	    		intent.putExtra("en_new_dir", true);
	    		intent.putExtra("show_sel", true);
	    		intent.putExtra("to_pref", KEY_AAO_BACKUP_DIR);
	    		
	    		SettingsForm.this.startActivity(intent);
	    		return true;
	        }
		};
		// Second callback handed to the custom preference; it does nothing and reports true.
		Callable<Boolean> callLaunched = new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return true;
			}
		};

		// Prefs.CustomEditTextPreference receives both callables and decides when to call them.
		eTextPref = new Prefs.CustomEditTextPreference(this, callLaunch, callLaunched);
		eTextPref.setDialogTitle(R.string.Backup_folder);
		eTextPref.setTitle(R.string.Backup_folder_on_SD);
		Prefs.setEditTextAppearance(eTextPref, KEY_AAO_BACKUP_DIR, true,
				getString(R.string.Set_backup_folder), "", DEFAULT_BACKUP_DIR, true);
		subScreenCat.addPreference(eTextPref);

	}	
	
	/**
	 * Builds the main-app operation screen, which contains only the list-item click-mode list.
	 */
	private void subScreenCategoryOperationMainApp(PreferenceCategory ancCategory) {
		PreferenceScreen newScreenPref;
		PreferenceCategory subScreenCat;
		ZTSPacket.ZtsListPreference listPreference;
 		CharSequence[] values;
 		CharSequence[] valueValues;
		
		newScreenPref = getPreferenceManager().createPreferenceScreen(this);
		newScreenPref.setKey("key_mainappoper_sub_screen");
		newScreenPref.setTitle(R.string.Operation_settings_main_app);
		newScreenPref.setSummary(R.string.Operation_settings_main_app_sum);
		ancCategory.addPreference(newScreenPref);
		subScreenCat = new PreferenceCategory(this);
		subScreenCat.setTitle(R.string.Operation_settings_main_app);
		newScreenPref.addPreference(subScreenCat);		
		
		listPreference = new ZTSPacket.ZtsListPreference(this);
		values = new CharSequence[] {  getString(R.string.Row_check_icon_check),
				getString(R.string.Row_check_icon_run),
				getString(R.string.Row_run_icon_run)
				 };
		// Parallel to the labels above: "check row, check icon" maps to FULL_CHECK, "check row,
		// run icon" to CHECK_AND_RUN, and "run row, run icon" to FULL_RUN.
		valueValues = new CharSequence[] { KEY_AAO_LIST_MODE_FULL_CHECK,
				KEY_AAO_LIST_MODE_CHECK_AND_RUN,
				KEY_AAO_LIST_MODE_FULL_RUN};
		
		Prefs.setListAppearance(listPreference, KEY_AAO_LIST_MODE, true,
				getString(R.string.List_item_click_mode),getString(R.string.Set_behaviour), null,
				values, valueValues, KEY_AAO_LIST_MODE_FULL_RUN, true);
		subScreenCat.addPreference(listPreference);		
		
		return;
	}
	
	/**
	 * Builds the general operation screen with the hide-system-apps checkbox and the nested
	 * notification screen.
	 */
	private void subScreenCategoryOperationGeneral(PreferenceCategory ancCategory) {
		PreferenceScreen newScreenPref;
		PreferenceCategory subScreenCat;
		
		newScreenPref = getPreferenceManager().createPreferenceScreen(this);
		newScreenPref.setKey("key_general_oper_sub_screen");
		newScreenPref.setTitle(R.string.Operation_settings_general);
		newScreenPref.setSummary(R.string.Operation_settings_general_sum);
		ancCategory.addPreference(newScreenPref);
		subScreenCat = new PreferenceCategory(this);
		subScreenCat.setTitle(R.string.Operation_settings_general);
		newScreenPref.addPreference(subScreenCat);
		CheckBoxPreference checkBoxPreference;

		checkBoxPreference = new CheckBoxPreference(this);
		Prefs.setCheckboxAppearance(checkBoxPreference, KEY_AAO_LIST_HIDE_SYSTEM, true,
				getString(R.string.Hide_system_apps), getString(R.string.Checked_apps_in_System), false);
		subScreenCat.addPreference(checkBoxPreference);
		
		// The notification screen is nested inside this sub-screen's category rather than added at
		// the top level.
		subScreenCategoryOperationGeneralNotifLauncher(subScreenCat);

		return;
	}	

	/**
	 * Builds the notification screen: an enable checkbox, an icon checkbox, the launch-target
	 * list, and a folder list filled from the category database when the screen is built.
	 */
	private void subScreenCategoryOperationGeneralNotifLauncher(PreferenceCategory ancCategory) {
		PreferenceScreen newScreenPref;
		PreferenceCategory subScreenCat;
 		CharSequence[] groupNameToKey;
 		CharSequence[] keyToGroupName;
 		int i;
		
		newScreenPref = getPreferenceManager().createPreferenceScreen(this);
		newScreenPref.setKey("key_general_oper_notif_lnc_sub_screen");
		newScreenPref.setTitle(R.string.Operation_settings_general_notif);
		newScreenPref.setSummary(R.string.Operation_settings_general_notif_sum);
		ancCategory.addPreference(newScreenPref);
		subScreenCat = new PreferenceCategory(this);
		subScreenCat.setTitle(R.string.Operation_settings_general_notif);
		newScreenPref.addPreference(subScreenCat);
		CheckBoxPreference checkBoxPreference;

		// KEY_AAO_NEED_NOTIF is the parent that the other three preferences here depend on through
		// createPreferenceHierarchy.
		checkBoxPreference = new CheckBoxPreference(this);
		Prefs.setCheckboxAppearance(checkBoxPreference,	KEY_AAO_NEED_NOTIF,	
				true, getString(R.string.Show_notification), getString(R.string.Show_fast_access_notification),
				getString(R.string.Show_fast_access_notification2), true, true);
		subScreenCat.addPreference(checkBoxPreference);

		checkBoxPreference = new CheckBoxPreference(this);
		Prefs.setCheckboxAppearance(checkBoxPreference,	KEY_AAO_NEED_NOTIF_ICON,	
				true,	getString(R.string.Show_with_icon),	getString(R.string.Show_on_notification_bar), true);
		subScreenCat.addPreference(checkBoxPreference);

		ZTSPacket.ZtsListPreference listPreference1;
 		CharSequence[] values1;
 		CharSequence[] valueValues1;

		listPreference1 = new ZTSPacket.ZtsListPreference(this);
		values1 = new CharSequence[] { getString(R.string.settings_notif_launch_it_item_folder),
				getString(R.string.settings_notif_launch_it_item_main) };
		// "FOLDER" and "MAIN" are stored in the same order as the labels above.
		valueValues1 = new CharSequence[] {KEY_VALUE_NOTIF_LAUNCH_IT_FOLDER, KEY_VALUE_NOTIF_LAUNCH_IT_MAIN };

		Prefs.setListAppearance(listPreference1, KEY_AAO_NOTIF_LAUNCH_IT, true,
				getString(R.string.settings_notif_launch_it),getString(R.string.settings_notif_launch_it_sum), null,
				values1, valueValues1, KEY_VALUE_NOTIF_LAUNCH_IT_MAIN, true);
		subScreenCat.addPreference(listPreference1);
		
		//where folder
		MainForm.CategoryList cl = MainForm.dbGetCategories(this, 
				null, false, true,
				null, null, true, true,true,false, false
				);
		// Reads the categories once while the tree is built, so categories created later only
		// appear after the settings screen is rebuilt.
		i = cl.listKeys.length;
		
		// first entry is "all folders", followed by the categories
		groupNameToKey = new CharSequence[i + 1];
		// Both arrays are one longer than the category list, with the "all" entry first. For
		// example, keys [5, 9] named Games and Tools give the labels [all, Games, Tools] and the
		// values ["-2", "5", "9"]. listNames must have at least as many entries as listKeys.
		groupNameToKey[0] = getString(R.string.settings_notif_locate_folder_item_all);
		for (i = 0; i < cl.listKeys.length; i++)	groupNameToKey[i + 1] = cl.listNames[i]; 

		keyToGroupName = new CharSequence[cl.listKeys.length + 1];
		keyToGroupName[0] = KEY_VALUE_NOTIF_LAUNCH_FOLDER_ALL;
		// Keys are converted to strings because list preferences store strings; a reader must
		// parse them back and handle "-2" separately.
		for (i = 0; i < cl.listKeys.length; i++)	keyToGroupName[i + 1] = String.valueOf(cl.listKeys[i]); 
		
		ZTSPacket.ZtsListPreference listPreference2;
 		listPreference2 = new ZTSPacket.ZtsListPreference(this);

		Prefs.setListAppearance(listPreference2, KEY_AAO_NOTIF_LAUNCH_FOLDER, true,
				getString(R.string.settings_notif_locate_folder), getString(R.string.settings_notif_locate_folder_sum), null,
				groupNameToKey, keyToGroupName, KEY_VALUE_NOTIF_LAUNCH_FOLDER_ALL, true);
		subScreenCat.addPreference(listPreference2);
		
	}
	
	
	/**
	 * Builds the general appearance screen with three checkboxes that all default to true.
	 */
	private void subScreenCategoryAppearanceGeneral(PreferenceCategory ancCategory) {
		PreferenceScreen newScreenPref;
		PreferenceCategory subScreenCat;
		CheckBoxPreference checkBoxPreference;
		
		newScreenPref = getPreferenceManager().createPreferenceScreen(this);
		newScreenPref.setKey("key_appearance_general_sub_screen");
		newScreenPref.setTitle(R.string.Appearance_general);
		newScreenPref.setSummary(R.string.Appearance_general_sum);
		ancCategory.addPreference(newScreenPref);
		subScreenCat = new PreferenceCategory(this);
		subScreenCat.setTitle(R.string.Appearance_general);
		newScreenPref.addPreference(subScreenCat);
		
		checkBoxPreference = new CheckBoxPreference(this);
		Prefs.setCheckboxAppearance(checkBoxPreference,	KEY_AAO_SHOW_KEEP_ME, true,
				getString(R.string.Show_Keep_Me_category), getString(R.string.Show_Keep_Me_category_desc), true);
		subScreenCat.addPreference(checkBoxPreference);
		
		checkBoxPreference = new CheckBoxPreference(this);
		Prefs.setCheckboxAppearance(checkBoxPreference,	KEY_AAO_SHOW_NEWBIES, true,	
				getString(R.string.Show_Newbies_category), getString(R.string.Show_Newbies_category_desc), true);
		subScreenCat.addPreference(checkBoxPreference);
		
		checkBoxPreference = new CheckBoxPreference(this);
		Prefs.setCheckboxAppearance(checkBoxPreference,	KEY_AAO_LIST_SHOW_LAST_LAUNCHED, true,	
				getString(R.string.Show_last_launched_app), getString(R.string.Toogle_appearance), true);
		subScreenCat.addPreference(checkBoxPreference);
		
		return;
	}
	
	/**
	 * Builds the tab-visibility screen: one checkbox per optional tab, all sharing one summary
	 * string and all defaulting to true.
	 */
	private void subScreenCategoryAppearanceMainApp(PreferenceCategory ancCategory) {
		PreferenceScreen newScreenPref;
		PreferenceCategory subScreenCat;
		CheckBoxPreference checkBoxPreference;
		
		newScreenPref = getPreferenceManager().createPreferenceScreen(this);
		newScreenPref.setKey("key_appearance_mainapp_sub_screen");
		newScreenPref.setTitle(R.string.Appearance_mainapp);
		newScreenPref.setSummary(R.string.Appearance_mainapp_sum);
		ancCategory.addPreference(newScreenPref);
		subScreenCat = new PreferenceCategory(this);
		subScreenCat.setTitle(R.string.Appearance_mainapp);
		newScreenPref.addPreference(subScreenCat);	

		checkBoxPreference = new CheckBoxPreference(this);
		Prefs.setCheckboxAppearance(checkBoxPreference,	KEY_AAO_SHOW_TAB_NEWBIES, true,	
				getString(R.string.show_tab_newbies), getString(R.string.show_tab_sums), true);
		subScreenCat.addPreference(checkBoxPreference);
		
		checkBoxPreference = new CheckBoxPreference(this);
		Prefs.setCheckboxAppearance(checkBoxPreference,	KEY_AAO_SHOW_TAB_UNCAT, true,	
				getString(R.string.show_tab_uncat), getString(R.string.show_tab_sums), true);
		subScreenCat.addPreference(checkBoxPreference);
		
		checkBoxPreference = new CheckBoxPreference(this);
		Prefs.setCheckboxAppearance(checkBoxPreference,	KEY_AAO_SHOW_TAB_UNUSED, true,	
				getString(R.string.show_tab_unused), getString(R.string.show_tab_sums), true);
		subScreenCat.addPreference(checkBoxPreference);
		
		checkBoxPreference = new CheckBoxPreference(this);
		Prefs.setCheckboxAppearance(checkBoxPreference,	KEY_AAO_SHOW_TAB_RUNNING, true,	
				getString(R.string.show_tab_running), getString(R.string.show_tab_sums), true);
		subScreenCat.addPreference(checkBoxPreference);
		
		
		return;
	}
	
	/**
	 * Builds the folder-view screen. One category holds the button and behaviour toggles; a second
	 * holds the frame style, the nested label screen, icon size, background and the nested
	 * iPhone-style screen, in that display order.
	 */
	private void subScreenCategoryViewOptions(PreferenceCategory ancCategory) {
		PreferenceScreen newScreenPref;
		PreferenceCategory subScreenCat;
		CheckBoxPreference checkBoxPreference;
		
		newScreenPref = getPreferenceManager().createPreferenceScreen(this);
		newScreenPref.setKey(KEY_SCREEN_FOLDER);
		newScreenPref.setTitle(R.string.Folderview_settings);
		newScreenPref.setSummary(R.string.Folderview_settings_summary);
		ancCategory.addPreference(newScreenPref);
		subScreenCat = new PreferenceCategory(this);
		subScreenCat.setTitle(R.string.Folderview_settings);
		newScreenPref.addPreference(subScreenCat);	

		checkBoxPreference = new CheckBoxPreference(this);
		Prefs.setCheckboxAppearance(checkBoxPreference,	KEY_AAO_FOLDER_SHOW_VIEW_MODE, true,
				getString(R.string.Folderview_show_vies_mode_button),
				getString(R.string.Folderview_show_vies_mode_button_sum), true);
		subScreenCat.addPreference(checkBoxPreference);
		
		checkBoxPreference = new CheckBoxPreference(this);
		// These defaults come from the class constants, which keep the displayed default tied to
		// the declared one.
		Prefs.setCheckboxAppearance(checkBoxPreference, KEY_AAO_FOLDER_HIDE_FOLDER_AFTER_APP_LAUNCH, true, 
				getString(R.string.Folderview_hidelaunch),
				getString(R.string.Folderview_hidelaunch_sum), DEFAULT_AAO_FOLDER_HIDE_FOLDER_AFTER_APP_LAUNCH);
		subScreenCat.addPreference(checkBoxPreference);
		
		checkBoxPreference = new CheckBoxPreference(this);
		Prefs.setCheckboxAppearance(checkBoxPreference, KEY_AAO_FOLDER_SHOW_MULTISELECT, true,
				getString(R.string.Folderview_show_multis_button),
				getString(R.string.Folderview_show_multis_button_sum), DEFAULT_AAO_FOLDER_SHOW_MULTISELECT);
		subScreenCat.addPreference(checkBoxPreference);

		subScreenCat = new PreferenceCategory(this);
		subScreenCat.setTitle(R.string.Folderview_custom_settings);
		newScreenPref.addPreference(subScreenCat);	
		
		ZTSPacket.ZtsListPreference listPreference;
		listPreference = new ZTSPacket.ZtsListPreference(this);
		// Frame styles. Picking one triggers a confirmation in onSharedPreferenceChanged that
		// resets folder styling and rebuilds this screen.
		CharSequence[] frameTypes = new CharSequence[] {
				getString(R.string.Folderview_frame_val_dialog),
				getString(R.string.Folderview_frame_val_iphone)
				};
		CharSequence[] frameTypeValues = new CharSequence[] {
				KEY_VALUE_FOLDER_FRAME_DIALOG,
				KEY_VALUE_FOLDER_FRAME_IPHONE };
		Prefs.setListAppearance(listPreference, KEY_AAO_FOLDER_FRAME, true, 
				getString(R.string.Folderview_frame),
				getString(R.string.Folderview_frame_sum), null,
				frameTypes, frameTypeValues, KEY_VALUE_FOLDER_FRAME_DIALOG, true);
		subScreenCat.addPreference(listPreference);
		
		subScreenCategoryViewLabelOptions(subScreenCat);
		
		ZTSPacket.ZtsEditTextPreference eTextPref;
		eTextPref = new ZTSPacket.ZtsEditTextPreference(this);
		eTextPref.setDialogTitle(R.string.Folderview_iconsize);
		eTextPref.setTitle(R.string.Folderview_iconsize);
		// Icon size is stored as a string with a default of "48" and is not parsed in
		// onSharedPreferenceChanged.
		eTextPref.getEditText().setInputType(
				InputType.TYPE_CLASS_PHONE);
		Prefs.setEditTextAppearance(eTextPref, KEY_AAO_FOLDER_ICON_SIZE, true, 
				getString(R.string.Folderview_iconsize_sum), null, DEFAULT_AAO_FOLDER_ICON_SIZE, true);
		subScreenCat.addPreference(eTextPref);

		// Free-text background field with an empty default; setDefaultsForFolderMode clears it to
		// an empty string again.
		eTextPref = new ZTSPacket.ZtsEditTextPreference(this);
		eTextPref.setDialogTitle(R.string.Folderview_background);
		eTextPref.setTitle(R.string.Folderview_background);

		Prefs.setEditTextAppearance(eTextPref, KEY_AAO_FOLDER_BACKGROUND, true,
				getString(R.string.Folderview_background_color), null, DEFAULT_AAO_FOLDER_BACKGROUND, true);
		subScreenCat.addPreference(eTextPref);

		subScreenCategoryViewiPhoneOptions(subScreenCat);
	}
	
	/**
	 * Builds the iPhone-style folder screen with animation, full-screen and arrow checkboxes, each
	 * defaulting to its DEFAULT_ constant.
	 */
	private void subScreenCategoryViewiPhoneOptions(PreferenceCategory ancCategory) {
		PreferenceScreen newScreenPref;
		PreferenceCategory subScreenCat;
		CheckBoxPreference checkBoxPreference;

		newScreenPref = getPreferenceManager().createPreferenceScreen(this);
		newScreenPref.setKey(KEY_SCREEN_FOLDER_IPHONE);
		newScreenPref.setTitle(R.string.Folderview_settings_iphone);
		newScreenPref.setSummary(R.string.Folderview_settings_iphone_sum);
		ancCategory.addPreference(newScreenPref);
		subScreenCat = new PreferenceCategory(this);
		subScreenCat.setTitle(R.string.Folderview_settings_iphone);
		newScreenPref.addPreference(subScreenCat);	
		
		checkBoxPreference = new CheckBoxPreference(this);
		Prefs.setCheckboxAppearance(checkBoxPreference,	KEY_AAO_FOLDER_SHOW_ANIMATION, true,
				getString(R.string.Folderview_showanim),
				getString(R.string.Folderview_showanim_sum), DEFAULT_AAO_FOLDER_SHOW_ANIMATION);
		subScreenCat.addPreference(checkBoxPreference);
		
		checkBoxPreference = new CheckBoxPreference(this);
		Prefs.setCheckboxAppearance(checkBoxPreference,	KEY_AAO_FOLDER_IPHONE_FULL_SCREEN, true,
				getString(R.string.Folderview_iphone_fullscreen),
				getString(R.string.Folderview_iphone_fullscreen_sum), DEFAULT_AAO_FOLDER_IPHONE_FULL_SCREEN);
		subScreenCat.addPreference(checkBoxPreference);

		checkBoxPreference = new CheckBoxPreference(this);
		Prefs.setCheckboxAppearance(checkBoxPreference,	KEY_AAO_FOLDER_SHOW_ARROW, true,
				getString(R.string.Folderview_showarrow),
				getString(R.string.Folderview_showarrow_sum), DEFAULT_AAO_FOLDER_SHOW_ARROW);
		subScreenCat.addPreference(checkBoxPreference);
	}

	/**
	 * Called after the user confirms a frame change; it logs the chosen mode and rewrites the
	 * folder background, label size, icon size and the three label colours.
	 */
	private void setDefaultsForFolderMode(String mod) {
		ZTSPacket.log("AAO-SettingsForm-setDefaultsForFolderMode", mod);

		if (ZTSPacket.cmpString(mod, KEY_VALUE_FOLDER_FRAME_DIALOG)) {
			
		} else if (ZTSPacket.cmpString(mod, KEY_VALUE_FOLDER_FRAME_IPHONE)) {
			
		}
		
		// Background and label size go back to empty strings, which are also their declared
		// defaults.
		Prefs.setString(this, KEY_AAO_FOLDER_BACKGROUND, "");
		Prefs.setString(this, KEY_AAO_FOLDER_LABEL_SIZE, "");
		// Values come from the same defaults the preferences were built with, so the rebuilt
		// screen shows the initial state.
		Prefs.setString(this, KEY_AAO_FOLDER_ICON_SIZE, DEFAULT_AAO_FOLDER_ICON_SIZE);
		Prefs.setString(this, KEY_AAO_FOLDER_LABEL_COL_INSTALLED, DEFAULT_AAO_FOLDER_LABEL_COL_INSTALLED);
		Prefs.setString(this, KEY_AAO_FOLDER_LABEL_COL_UNINSTALLED, DEFAULT_AAO_FOLDER_LABEL_COL_UNINSTALLED);
		Prefs.setString(this, KEY_AAO_FOLDER_LABEL_COL_BACKEDUP, DEFAULT_AAO_FOLDER_LABEL_COL_BACKEDUP);
	}
	
	/**
	 * Builds the label screen: a show-label checkbox and four text fields that
	 * createPreferenceHierarchy makes depend on it.
	 */
	private void subScreenCategoryViewLabelOptions(PreferenceCategory ancCategory) {
		PreferenceScreen newScreenPref;
		PreferenceCategory subScreenCat;
		CheckBoxPreference checkBoxPreference;
		
		newScreenPref = getPreferenceManager().createPreferenceScreen(this);
		newScreenPref.setKey("folder_screen_cust_preference");
		newScreenPref.setTitle(R.string.Folderview_label_settings);
		newScreenPref.setSummary(R.string.Folderview_label_settings_sum);
		ancCategory.addPreference(newScreenPref);
		subScreenCat = new PreferenceCategory(this);
		subScreenCat.setTitle(R.string.Folderview_label_settings);
		newScreenPref.addPreference(subScreenCat);	

		// Parent of the label size and colour dependencies set in createPreferenceHierarchy.
		checkBoxPreference = new CheckBoxPreference(this);
		Prefs.setCheckboxAppearance(checkBoxPreference,	KEY_AAO_FOLDER_SHOW_LABEL, true,
				getString(R.string.Folderview_showlabel),
				getString(R.string.Folderview_showlabel_sum), DEFAULT_AAO_FOLDER_SHOW_LABEL);
		subScreenCat.addPreference(checkBoxPreference);
		
		ZTSPacket.ZtsEditTextPreference eTextPref;
		eTextPref = new ZTSPacket.ZtsEditTextPreference(this);
		eTextPref.setDialogTitle(R.string.Folderview_label_size);
		eTextPref.setTitle(R.string.Folderview_label_size);
		// Label size defaults to an empty string and is not parsed in onSharedPreferenceChanged.
		eTextPref.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
		Prefs.setEditTextAppearance(eTextPref, KEY_AAO_FOLDER_LABEL_SIZE, true, 
				getString(R.string.Folderview_label_size_sum), null, DEFAULT_AAO_FOLDER_LABEL_SIZE, true);
		subScreenCat.addPreference(eTextPref);
		
		// Colour fields take free text; normalizeColor is the helper that can check a value with
		// Color.parseColor and keep the previous one when parsing fails.
		eTextPref = new ZTSPacket.ZtsEditTextPreference(this);
		eTextPref.setDialogTitle(R.string.Folderview_label_col_installed);
		eTextPref.setTitle(R.string.Folderview_label_col_installed);
		Prefs.setEditTextAppearance(eTextPref, KEY_AAO_FOLDER_LABEL_COL_INSTALLED, true,
				getString(R.string.Folderview_label_col_colors_sum), null, DEFAULT_AAO_FOLDER_LABEL_COL_INSTALLED, true);
		subScreenCat.addPreference(eTextPref);
		
		eTextPref = new ZTSPacket.ZtsEditTextPreference(this);
		eTextPref.setDialogTitle(R.string.Folderview_label_col_backedup);
		eTextPref.setTitle(R.string.Folderview_label_col_backedup);
		Prefs.setEditTextAppearance(eTextPref, KEY_AAO_FOLDER_LABEL_COL_BACKEDUP, true,
				getString(R.string.Folderview_label_col_colors_sum), null, DEFAULT_AAO_FOLDER_LABEL_COL_BACKEDUP, true);
		subScreenCat.addPreference(eTextPref);
		
		eTextPref = new ZTSPacket.ZtsEditTextPreference(this);
		eTextPref.setDialogTitle(R.string.Folderview_label_col_uninstalled);
		eTextPref.setTitle(R.string.Folderview_label_col_uninstalled);
		Prefs.setEditTextAppearance(eTextPref, KEY_AAO_FOLDER_LABEL_COL_UNINSTALLED, true,
				getString(R.string.Folderview_label_col_colors_sum), null, DEFAULT_AAO_FOLDER_LABEL_COL_UNINSTALLED, true);
		subScreenCat.addPreference(eTextPref);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registration here is paired with the removal in onPause, so preference changes reach
		// onSharedPreferenceChanged only while this screen is in the foreground.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Returns newColor when Color.parseColor accepts it, otherwise oldColor. For example,
	 * ("#6FB4F5", "white") returns "#6FB4F5" and ("blu", "white") returns "white".
	 */
	public static String normalizeColor(String	newColor, String oldColor) {
		try {
			Color.parseColor(newColor);
		} catch (Exception e) {
			return oldColor;
		}
		return newColor;
	}
	
	/**
	 * Runs for each changed key while resumed. key is final because the dialog listeners below
	 * capture it. The checks are independent ifs, so one key can match several, and every change
	 * is finally passed to ZTSPack.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			final String key) {
		if (key.equals(KEY_AAO_NEED_NOTIF) || key.equals(KEY_AAO_NEED_NOTIF_ICON)
				|| key.equals(KEY_AAO_NOTIF_LAUNCH_FOLDER) || key.equals(KEY_AAO_NOTIF_LAUNCH_IT)
				) {
			// Any of the four notification settings restarts NotifService so it picks up the new
			// values.
			NotifService.StartService(this);
		}
		
		if (key.equals(KEY_AAO_LIST_HIDE_SYSTEM)) {
			// Keeps the in-memory showSystem flag the inverse of the stored hide flag, so checking
			// "hide" sets showSystem to false.
			MainForm.showSetup.showSystem = !Prefs.getBool(this, KEY_AAO_LIST_HIDE_SYSTEM, false);
		}
		
		//hard delete uninstalled apps:
		if (key.equals(KEY_AAO_MEM_SAVE_HARD_UNINSTALL) && 
				Prefs.getBool(this, key, false)) {
			// Only a switch to true asks; turning the option off skips this block. Yes deletes
			// every uninstalled entry and reports the count, while No sets the checkbox back to
			// false.
			ZTSPacket.ztsDialog(this, ZTSDialogType.Question, R.string.Confirmation, R.string.Confirm_permanent_delete_execution,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							int cnt = MainForm.dbDeleteAllUninstalleds(SettingsForm.this);
							// The count is put in place of the "1" marker in the localized
							// X_Items_deleted text.
							ZTSPacket.ztsDialog(SettingsForm.this, SettingsForm.this.getString(R.string.Information),
									SettingsForm.this.getString(R.string.X_Items_deleted).replace(ZTSPacket.repStr("1"), String.valueOf(cnt)));
						}
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Prefs.setBoolAndVisual(SettingsForm.this, key, false);
						}
					},null, false);
		}

		//drop icons:
		if (key.equals(KEY_AAO_MEM_SAVE_DROP_BACKUP_ICONS) &&
				Prefs.getBool(this, key, false)) {
			// Same confirm-or-revert pattern as above, but Yes deletes stored backup images
			// instead.
			ZTSPacket.ztsDialog(this, ZTSDialogType.Question, R.string.Confirmation, R.string.Confirm_backup_icon_delete,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							int cnt = MainForm.dbDeleteBackupImages(SettingsForm.this);
							ZTSPacket.ztsDialog(SettingsForm.this, SettingsForm.this.getString(R.string.Information),
									SettingsForm.this.getString(R.string.X_Items_deleted).replace(ZTSPacket.repStr("1"), String.valueOf(cnt)));
						}
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Prefs.setBoolAndVisual(SettingsForm.this, key, false);
						}
					},null, false);
		}

		
		// Integer.valueOf accepts a signed whole number. For example "45" and "-5" pass, while
		// "3.5", "abc" or an empty string fail, and the stored value is reset to "30" with a
		// warning.
		if (key.equals(KEY_AAO_AUTO_UNUSED)) {
			String unusedStringValue = Prefs.getString(this, key, DEFAULT_AAO_AUTO_UNUSED);
			try {
				Integer.valueOf(unusedStringValue);
				
			} catch (Exception e) {
				Prefs.setString(this, key, DEFAULT_AAO_AUTO_UNUSED);
				ZTSPacket.ztsDialog(this, R.string.Warning, R.string.Warning_invalid_setting, false);
			}		
		}

		// Same check for the newbie days, falling back to "3".
		if (key.equals(KEY_AAO_AUTO_NEWBIE)) {
			String newbieStringValue = Prefs.getString(this, key, DEFAULT_AUTO_NEWBIE);
			try {
				Integer.valueOf(newbieStringValue);
				
			} catch (Exception e) {
				Prefs.setString(this, key, DEFAULT_AUTO_NEWBIE);
				ZTSPacket.ztsDialog(this, R.string.Warning, R.string.Warning_invalid_setting, false);
			}		
		}

		// Any frame change asks for confirmation; cancelling keeps the newly chosen frame but
		// skips the styling reset.
		if (key.equals(KEY_AAO_FOLDER_FRAME)) {
			ZTSPacket.ztsDialog(this, ZTSDialogType.Question, R.string.Confirmation, R.string.Folderview_frame_confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reads the frame that was just stored, defaulting to the dialog
							// style.
							setDefaultsForFolderMode(Prefs.getString(SettingsForm.this, key, KEY_VALUE_FOLDER_FRAME_DIALOG));
							Intent intent = SettingsForm.this.getIntent();
							// Reuses the original intent with the folder screen as the locate
							// target, so onCreate of the new instance opens the folder-view screen
							// again.
							intent.putExtra(SettingsForm.EXTRA_LOCATE_KEY, KEY_SCREEN_FOLDER);
							SettingsForm.this.startActivity(intent);
							// Finishing after starting the copy leaves only the rebuilt instance,
							// whose tree is built from the reset stored values.
							SettingsForm.this.finish();
						}
					},null,null, false);
		}
	
		// Called for every key, after the local handling above.
		ZTSPack.onSharedPrefChangedForZTS(this, key);
	}

	/**
	 * Sort setting read from preferences: mOrderByField holds a MainForm menu order id and
	 * mOrderByDir holds "ASC" or "DESC".
	 */
	public static class OrderBySetting {
		int mOrderByField;
		String mOrderByDir;

	}

	/**
	 * Builds an OrderBySetting from the default SharedPreferences, using
	 * MainForm.MENU_ORDER_DEFAULT when no field is stored.
	 */
	public static OrderBySetting getPrefOrderBy(Context context) {
		ZTSPacket.log("AAO-getPrefOrderBy", "context is null? : " + String.valueOf( context == null));
		
		OrderBySetting o = new OrderBySetting();
		SharedPreferences app_preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		o.mOrderByField = app_preferences.getInt(KEY_AAO_ORDER_BY, MainForm.MENU_ORDER_DEFAULT);
		// The default direction depends on the field: sorting by name defaults to "ASC" and any
		// other field to "DESC". A direction stored by setPrefOrderBy always overrides it.
		String defaultDir;
		if (o.mOrderByField == MainForm.MENU_ORDER_NAME)
			defaultDir = "ASC";
		else
			defaultDir = "DESC";
		o.mOrderByDir = app_preferences.getString(KEY_AAO_ORDER_BY_ASCDESC,
				defaultDir);
		return o;
	}

	/**
	 * Stores the sort field and direction together in one edit, so both change at once.
	 */
	public static void setPrefOrderBy(Context context, int orderBy,
			OrderByDir dir) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(KEY_AAO_ORDER_BY, orderBy);
		// Only OrderByDir.Asc writes "ASC"; Desc, and also null, write "DESC".
		if (dir == OrderByDir.Asc)
			editor.putString(KEY_AAO_ORDER_BY_ASCDESC, "ASC");
		else
			editor.putString(KEY_AAO_ORDER_BY_ASCDESC, "DESC");

		// commit writes synchronously on the calling thread, so the values can be read back at
		// once.
		editor.commit();
	}

	/**
	 * In-memory form of the stored backup-mode string, produced by getPrefBackupMode.
	 */
	enum BackupMode {
		Always, NonNewbies, OnInstall, Ask, None
	}

	/**
	 * Maps the stored backup-mode string to BackupMode by trying each known value in turn.
	 */
	public static BackupMode getPrefBackupMode(Context context) {
		
		String mode = Prefs.getString(context, KEY_AAO_BACKUP_MODE,	KEY_VALUE_BACKUP_MODE_NON_NEWBIES);

		if (ZTSPacket.cmpString(mode, KEY_VALUE_BACKUP_MODE_ALWAYS)) return BackupMode.Always;
		if (ZTSPacket.cmpString(mode, KEY_VALUE_BACKUP_MODE_NON_NEWBIES)) return BackupMode.NonNewbies;
		if (ZTSPacket.cmpString(mode, KEY_VALUE_BACKUP_MODE_ON_INSTALL)) return BackupMode.OnInstall;
		if (ZTSPacket.cmpString(mode, KEY_VALUE_BACKUP_MODE_ASK)) return BackupMode.Ask;
		// The "manual" value maps to BackupMode.None.
		if (ZTSPacket.cmpString(mode, KEY_VALUE_BACKUP_MODE_MANUAL)) return BackupMode.None;
		
		// Any unknown string falls back to NonNewbies, which is also the default when nothing is
		// stored.
		return BackupMode.NonNewbies;
	}

	public static enum OrderByDir {
		Asc, Desc;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored and the stored image stays unchanged.
		if (resultCode != RESULT_OK) return; //here only handle ok results...
		
		switch (requestCode) {
		
		// Request 400 carries the picked drawable id in "img_res", or -1 when the extra is absent,
		// and that id is stored as an int preference.
		case 400:
			int imageRes = data.getIntExtra("img_res", -1);
			Prefs.setInt(this,KEY_AAO_FOLDER_BG_IMAGE, imageRes);
			mImagePref.callNotifyChanged();
			break;
		}
	}

	
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		
		// Only the ZTS library creates dialogs for this activity; a null result means no dialog is
		// created for that id.
		Dialog dlg = ZTSPack.onCreateDialogForZTS(this, this, dialogId);
		if (dlg != null) return dlg;

		return null;
	}

}
