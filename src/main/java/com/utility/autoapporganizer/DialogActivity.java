/*
 * Shows two dialogs for one app or for a multi-selection of apps: a checklist of categories to
 * assign, and a list of actions such as backup, uninstall, send or building a category icon.
 * Callers can start it as an activity through callMeAsIntent, whose extras onCreate copies into
 * the static fields. Other activities can use callMeAsDialog, which writes those same static
 * fields before asking for the dialog. dialogActivityOnCreateDialog reads the static fields to
 * build whichever dialog id was asked for; the action list comes from getMenuItemList and its
 * clicks go to handleActionItemClicks. The last dialog used for an existing app is kept in the
 * default shared preferences so the next opening can return to it. Long jobs run through
 * ZTSPacket.progressInit: a run listener does the work and reports progress, and a message
 * listener reacts once the end message arrives.
 */
package com.utility.autoapporganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.library.zts.EsendAnyEmailErrors;
import com.library.zts.Prefs;
import com.library.zts.ZTSDialogType;
import com.library.zts.ZTSPack;
import com.library.zts.ZTSPacket;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Shows the category list and the action list dialogs for an app
public class DialogActivity extends Activity {

  /**
   * A click's meaning is looked up through these values, via the itemMeanings array paired index
   * by index with the labels, and never through the constants' declaration order.
   */
  public enum MenuItem {
    LAUNCH, BACKUP, UNINSTALL, OFFER, ICON_X_X_X, ICON_2X2, ICON_2X1, ICON_1X1, DETAILS, GET_FROM_MARKET, INSTALL_FROM_BACKUP, APP_SHORTCUT, DELETE_BACKUP, SEND, APP_2_SD, DELETE_APP_ENTRY, MODIFY_APP_ENTRY, KILL
  };

  /**
   * Filled each time the category dialog is built; its listChecks array is handed to the dialog's
   * checkboxes and later read by the OK handler to find the chosen categories.
   */
  public static MainForm.CategoryList gotList;

  /**
   * Shared state: callMeAsDialog or onCreate writes these before a dialog is built, and the
   * builders and click handlers read them at build and click time.
   */
  public static String appPack = "";

  public static String appName = "";

  public static String appStatus = "Y";

  /**
   * True sends the flow straight to the category list and keeps the stored dialog mode unchanged
   * after saving categories.
   */
  public static boolean isNew = true;

  /**
   * When set, every action works on the stored multi-selection from Db instead of the single
   * appPack.
   */
  public static boolean isMulti = false;
  /**
   * Running-apps mode reduces the action list to a single kill entry and removes the flip buttons.
   */
  public static boolean isRunningAppsMode = false;

  private boolean isStoppedUninstallSequence = false;

  /**
   * Display labels built in parallel with gotList.listNames, with the ancestor name prefixed where
   * there is one.
   */
  public static CharSequence[] listNamesWithAnc;

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * The action string comes from a string resource; the d_pack, d_name, d_status, d_new and
   * d_multi extras are the keys onCreate reads back.
   */
  public static void callMeAsIntent(Context context, String appName, String appPack, String appStatus, boolean isNew, boolean isMulti) {
    Intent intent = new Intent(context.getString(R.string.dialog_name));
    // started from outside an activity, so a new task is needed
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("d_pack", appPack);
    intent.putExtra("d_name", appName);
    intent.putExtra("d_status", appStatus);
    intent.putExtra("d_new", isNew);
    intent.putExtra("d_multi", isMulti);
    context.startActivity(intent);
  }

  /**
   * Picks the first dialog and shows it on the caller's activity. Example: isNew false, running
   * mode off, stored mode 2 and forceDialogMode DIALOG_AUTO opens the action list; the same call
   * with forceDialogMode 1 opens the categories list.
   */
  public static void callMeAsDialog(Activity activity, String appName, String appPack, String appStatus, boolean isNew, boolean isMulti, boolean isRunningAppsMode, int forceDialogMode) {
    // The static fields must be set before safeDialog below, because the dialog builder reads them
    // and not these parameters.
    DialogActivity.appPack = appPack;
    DialogActivity.appName = appName;
    DialogActivity.appStatus = appStatus;
    DialogActivity.isNew = isNew;
    DialogActivity.isMulti = isMulti;
    DialogActivity.isRunningAppsMode = isRunningAppsMode;

    int calledMode;
    if (isNew) {
      calledMode = DIALOG_CATEGORIES_LIST;
    } else if (isRunningAppsMode) {
      calledMode = DIALOG_ACTION_LIST;
    } else {
      calledMode = getLastDialogmode(activity);
    }

    // Any forced mode other than DIALOG_AUTO wins over the choice made above, even for a new app.
    if (forceDialogMode != DIALOG_AUTO) {
      calledMode = forceDialogMode;
    }

    ZTSPacket.safeDialog(activity, calledMode);

    // Runs after the main dialog has been requested, so the help text is shown in addition to it.
    putInformalDialog(activity, calledMode);
  }

  /**
   * Shows the how-multi-works help only for an existing multi-selection whose dialog is the
   * category list; every other combination does nothing.
   */
  public static void putInformalDialog(Activity activity, int calledMode) {
    // Information
    if ((!isNew) && isMulti && (calledMode == DIALOG_CATEGORIES_LIST)) {
      ZTSPacket.ztsDialog(activity, R.string.Information, R.string.Info_how_multi_dialog_works, true);
    }
  }

  /**
   * Returns DIALOG_CATEGORIES_LIST when no mode has been stored yet.
   */
  public static int getLastDialogmode(Context context) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    return settings.getInt("key_aao_dialogmode", DIALOG_CATEGORIES_LIST);
  }

  /**
   * commit writes synchronously, so a getLastDialogmode call made right after this returns already
   * sees the new value.
   */
  public static void setLastDialogmode(Context context, int param) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    editor.putInt("key_aao_dialogmode", param);
    editor.commit();
  }

  /**
   * DIALOG_AUTO means no forced mode; the other two values are the dialog ids passed to safeDialog
   * and matched in dialogActivityOnCreateDialog.
   */
  public static final int DIALOG_AUTO = 0;
  public static final int DIALOG_CATEGORIES_LIST = 1;
  public static final int DIALOG_ACTION_LIST = 2;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ZTSConstantsFiller.init();
    ZTSPacket.errorReporter.Init(this, false);

    // Without extras the static fields keep whatever an earlier call left in them. A missing
    // string key yields null, and missing boolean keys default to new and not multi.
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      appPack = extras.getString("d_pack");
      appName = extras.getString("d_name");
      appStatus = extras.getString("d_status");
      isNew = extras.getBoolean("d_new", true);
      isMulti = extras.getBoolean("d_multi", false);
    }

    // The database is opened before any dialog is requested, because building the category dialog
    // queries categories from it.
    MainForm.dbGetDB(this);
    setContentView(R.layout.dialog);

    // A new app always starts with the category list; otherwise the stored mode decides.
    if (isNew) {
      ZTSPacket.safeDialog(this, DIALOG_CATEGORIES_LIST);
    } else {
      ZTSPacket.safeDialog(this, getLastDialogmode(this));
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * The static helpers also run inside other activities, so only a host whose simple class name is
   * DialogActivity is finished; any other host stays open.
   */
  private static void safeFinish(Activity activity) {
    if (ZTSPacket.cmpString(activity.getClass().getSimpleName(), "DialogActivity")) {
      activity.finish();
    }
  }

  /**
   * Three parallel arrays of equal length; an icon value of 0 marks an entry with no icon.
   */
  public static class GotMenuItemList {
    CharSequence items[];
    MenuItem itemMeanings[];
    int icons[];
  }

  /**
   * Chooses labels and meanings from the multi flag, running-apps mode and app status. The status
   * branches are tested in order and the first match wins, and any status matching none of them
   * gets the uninstalled-with-backup list. Example: a single app whose status matches
   * GroupUninstalled gets six entries, starting with market, details and send.
   */
  public static GotMenuItemList getMenuItemList(Activity activity, boolean isMulti, boolean isRunningAppsMode, String appStatus) {
    CharSequence items[] = null;
    GotMenuItemList result = new GotMenuItemList();

    MenuItem itemMeanings[] = null;

    if (!isMulti) {
      if (isRunningAppsMode) {
        items = new CharSequence[] { activity.getString(R.string.dlg_option_kill) };
        itemMeanings = new MenuItem[] { MenuItem.KILL };
      } else {
        // This check runs before the GroupInstalled check; both branches build the same twelve
        // entries in the same order.
        if (MainForm.dbTranslateAppStatus(MainForm.AppStatusMeaning.InstalledBackupedError, appStatus) || MainForm.dbTranslateAppStatus(MainForm.AppStatusMeaning.InstalledNoBackup, appStatus)) {
          // installed, no backup or backup error, can set icon
          items = new CharSequence[] { activity.getString(R.string.Check_on_market), activity.getString(R.string.Uninstall_app), activity.getString(R.string.Show_app_details), activity.getString(R.string.Backup_app), activity.getString(R.string.App2SD), activity.getString(R.string.Offer_category), activity.getString(R.string.Delete_backup), activity.getString(R.string.Shortcut_app_to_home), activity.getString(R.string.Send_selected_apps), activity.getString(R.string.iXxX_from_app_icon), activity.getString(R.string.DeleteAppEnrty), activity.getString(R.string.modify_app_entry) };
          itemMeanings = new MenuItem[] { MenuItem.GET_FROM_MARKET, MenuItem.UNINSTALL, MenuItem.DETAILS, MenuItem.BACKUP, MenuItem.APP_2_SD, MenuItem.OFFER, MenuItem.DELETE_BACKUP, MenuItem.APP_SHORTCUT, MenuItem.SEND, MenuItem.ICON_X_X_X, MenuItem.DELETE_APP_ENTRY, MenuItem.MODIFY_APP_ENTRY };
        } else if (MainForm.dbTranslateAppStatus(MainForm.AppStatusMeaning.GroupInstalled, appStatus)) {
          // GroupInstalled, can set icon
          items = new CharSequence[] { activity.getString(R.string.Check_on_market), activity.getString(R.string.Uninstall_app), activity.getString(R.string.Show_app_details), activity.getString(R.string.Backup_app), activity.getString(R.string.App2SD), activity.getString(R.string.Offer_category), activity.getString(R.string.Delete_backup), activity.getString(R.string.Shortcut_app_to_home), activity.getString(R.string.Send_selected_apps), activity.getString(R.string.iXxX_from_app_icon), activity.getString(R.string.DeleteAppEnrty), activity.getString(R.string.modify_app_entry) };
          itemMeanings = new MenuItem[] { MenuItem.GET_FROM_MARKET, MenuItem.UNINSTALL, MenuItem.DETAILS, MenuItem.BACKUP, MenuItem.APP_2_SD, MenuItem.OFFER, MenuItem.DELETE_BACKUP, MenuItem.APP_SHORTCUT, MenuItem.SEND, MenuItem.ICON_X_X_X, MenuItem.DELETE_APP_ENTRY, MenuItem.MODIFY_APP_ENTRY };
        } else if (MainForm.dbTranslateAppStatus(MainForm.AppStatusMeaning.GroupUninstalled, appStatus)) {
          // GroupUninstalled
          items = new CharSequence[] { activity.getString(R.string.Get_from_market), activity.getString(R.string.Show_app_details), activity.getString(R.string.Send_selected_apps), activity.getString(R.string.Shortcut_app_to_home), activity.getString(R.string.DeleteAppEnrty), activity.getString(R.string.modify_app_entry) };
          itemMeanings = new MenuItem[] { MenuItem.GET_FROM_MARKET, MenuItem.DETAILS, MenuItem.SEND, MenuItem.APP_SHORTCUT, MenuItem.DELETE_APP_ENTRY, MenuItem.MODIFY_APP_ENTRY };
        } else {
          // uninstalled+backuped
          items = new CharSequence[] { activity.getString(R.string.Check_on_market), activity.getString(R.string.Install_from_backup), activity.getString(R.string.Show_app_details), activity.getString(R.string.Offer_category), activity.getString(R.string.Delete_backup), activity.getString(R.string.Shortcut_app_to_home), activity.getString(R.string.Send_selected_apps), activity.getString(R.string.DeleteAppEnrty), activity.getString(R.string.modify_app_entry) };
          itemMeanings = new MenuItem[] { MenuItem.GET_FROM_MARKET, MenuItem.INSTALL_FROM_BACKUP, MenuItem.DETAILS, MenuItem.OFFER, MenuItem.DELETE_BACKUP, MenuItem.APP_SHORTCUT, MenuItem.SEND, MenuItem.DELETE_APP_ENTRY, MenuItem.MODIFY_APP_ENTRY };
        }
      }
    } else { // multi
      if (isRunningAppsMode) {
        items = new CharSequence[] { activity.getString(R.string.dlg_option_kill) };
        itemMeanings = new MenuItem[] { MenuItem.KILL };
      } else {
        // The multi list has no market, details, shortcut, SD or modify entries; those actions
        // work only on one app.
        items = new CharSequence[] { activity.getString(R.string.Uninstall_apps), activity.getString(R.string.Install_from_backup), activity.getString(R.string.Send_selected_apps), activity.getString(R.string.Backup_apps), activity.getString(R.string.Offer_category), activity.getString(R.string.Delete_backup), activity.getString(R.string.iXxX_from_app_icon), activity.getString(R.string.DeleteAppEnrty) };
        itemMeanings = new MenuItem[] { MenuItem.UNINSTALL, MenuItem.INSTALL_FROM_BACKUP, MenuItem.SEND, MenuItem.BACKUP, MenuItem.OFFER, MenuItem.DELETE_BACKUP, MenuItem.ICON_X_X_X, MenuItem.DELETE_APP_ENTRY };
      }
    }

    // iconIndex moves in step with itemMeanings, so icons[i] belongs to items[i]. Example: the
    // GroupUninstalled list gives gplay, detail, share, 0, 0, 0.
    result.icons = new int[itemMeanings.length];
    int iconIndex = 0;
    for (MenuItem mi : itemMeanings) {
      switch (mi) {
        case BACKUP:
          result.icons[iconIndex] = android.R.drawable.ic_menu_save;
          break;
        case UNINSTALL:
          result.icons[iconIndex] = android.R.drawable.ic_menu_delete;
          break;
        case DETAILS:
          result.icons[iconIndex] = R.drawable.ic_content_detail;
          break;
        case GET_FROM_MARKET:
          result.icons[iconIndex] = R.drawable.ic_action_gplay;
          break;
        case INSTALL_FROM_BACKUP:
          result.icons[iconIndex] = R.drawable.ic_action_download;
          break;
        case SEND:
          result.icons[iconIndex] = android.R.drawable.ic_menu_share;
          break;
        default:
          result.icons[iconIndex] = 0;
          break;
      }
      iconIndex++;
    }

    result.itemMeanings = itemMeanings;
    result.items = items;
    return result;
  }

  /**
   * Runs the action at itemMeanings[which], so which must be a valid index into that array. Each
   * branch also stores the dialog mode to reopen next time. The ifs are separate, but only the one
   * matching the single value at which runs.
   */
  public static void handleActionItemClicks(Activity activity, IRefreshItems activityRefresh, boolean isMulti, String appPack, String appName, MenuItem itemMeanings[], int which) {
    ZTSPacket.log("AAO:handleActionItemClicks", "has refresh app:" + (activityRefresh != null));

    // KILL
    if (itemMeanings[which] == MenuItem.KILL) {
      // Killing is not offered for a selection; a single app gets its system application info
      // screen, where it can be stopped.
      if (isMulti) {
        Toast.makeText(activity, R.string.dlg_option_kill_restrict_multi, Toast.LENGTH_LONG).show();
      } else {
        MainForm.appOpenApplicationInfo(activity, MainForm.getPackName(appPack));
      }

      setLastDialogmode(activity, DIALOG_ACTION_LIST);
    }

    // APP_SHORTCUT
    if (itemMeanings[which] == MenuItem.APP_SHORTCUT) {
      if (!isMulti) {
        // The shortcut dialog needs the app's row id; when no row is found for the package,
        // nothing is shown.
        String appID = MainForm.dbFindAppByPackage(activity, appPack);
        if (!ZTSPacket.isStrEmpty(appID)) {
          DialogShortcutPut.launchDialogShortcutPut(activity, appID, DialogShortcutPut.EModes.APP_SHORTCUT);
        }
      }

      setLastDialogmode(activity, DIALOG_ACTION_LIST);
    }

    // DELETE_BACKUP
    if (itemMeanings[which] == MenuItem.DELETE_BACKUP) {
      // The question dialog reads its title, text and accept listener from the shared ZTSPacket.d,
      // so these must be filled before safeDialog shows DIALOG_QUESTION.
      ZTSPacket.d = new ZTSPacket.DialogParams();
      ZTSPacket.d.dialogTitleZTS = activity.getString(R.string.Question);
      ZTSPacket.d.dialogTextZTS = activity.getString(R.string.Are_you_sure__to_delete_backup);
      ZTSPacket.d.dialogOnAcceptClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          ZTSPacket.progressInit(activity, new ZTSPacket.OnThreadHandleMessageListener() {

            @Override
            public void onThreadHandleMessage(int max, int prog, boolean isEnd, String currText, String extra) {
              if (isEnd) {
                Toast.makeText(activity, R.string.Backup_deleted, Toast.LENGTH_LONG).show();
                MainForm.forceRefreshList(true);
                if (activityRefresh != null) {
                  activityRefresh.refresh();
                }
              }
            }
          }, new ZTSPacket.OnThreadRunListener() {

            @Override
            public void onThreadRun() {
              String[] appPackList;
              if (isMulti) {
                // The selection is read inside the worker thread, at the time the user confirms.
                appPackList = Db.dbMultiSelectionGetAll(activity);
              } else {
                appPackList = new String[] { appPack };
              }

              int total = appPackList.length;
              int succ = 0;
              // succ counts processed packages, not successful deletions; the end message with
              // isEnd true triggers the toast and the list refresh.
              ZTSPacket.ZTSProgressThread.sendMessageToThread(total, succ, false, activity.getString(R.string.Deleting_backups), null);

              for (String doAppPack : appPackList) {
                ZTSPacket.log("backuper", "pack:" + doAppPack);

                ZTSPacket.ZTSProgressThread.sendMessageToThread(total, succ, false, activity.getString(R.string.Deleting) + " " + "\n" + doAppPack, null);

                MainForm.fileDeleteBackup(activity, doAppPack);
                succ++;
              }

              ZTSPacket.ZTSProgressThread.sendMessageToThread(total, succ, true, activity.getString(R.string.Finished), null);
            }
          });
        }
      };
      ZTSPacket.safeDialog(activity, ZTSPack.DIALOG_QUESTION);

      setLastDialogmode(activity, DIALOG_ACTION_LIST);
    }

    // Launching works only for a single app and records it as the last one run.
    if (itemMeanings[which] == MenuItem.LAUNCH) {
      if (!isMulti) {
        MainForm.AAOStartApplication(activity, appPack);
        AppListAction.setSavedLastRunnedApp(activity, appPack, appName);
      }
      setLastDialogmode(activity, DIALOG_ACTION_LIST);
    } else if (itemMeanings[which] == MenuItem.GET_FROM_MARKET) {
      if (!isMulti) {
        ZTSPack.showMarketPack(activity, MainForm.getPackName(appPack));
      }
      setLastDialogmode(activity, DIALOG_ACTION_LIST);
    } else if (itemMeanings[which] == MenuItem.BACKUP) {
      // A local holder object is used because the anonymous thread listener may not change a
      // captured local variable, but it can change a field of a final object.
      class BackuperParams {
        int succ = 0;
      }
      final BackuperParams backuperParams = new BackuperParams();
      ZTSPacket.progressInit(activity, new ZTSPacket.OnThreadHandleMessageListener() {

        @Override
        public void onThreadHandleMessage(int max, int prog, boolean isEnd, String currText, String extra) {
          if (isEnd) {
            ZTSPacket.d = new ZTSPacket.DialogParams();
            ZTSPacket.d.dialogTitleZTS = activity.getString(R.string.Information);
            // max is the total number of packages and extra the success count sent in the end
            // message. Example: five selected and three backed up gives max 5 and extra "3" in the
            // template.
            ZTSPacket.d.dialogTextZTS = activity.getString(R.string.From_the_given__backed_up).replace(ZTSPacket.repStr("1"), String.valueOf(max)).replace(ZTSPacket.repStr("2"), String.valueOf(extra));
            ZTSPacket.safeDialog(activity, ZTSPack.DIALOG_MESSAGE);
            MainForm.forceRefreshList(true);
            if (activityRefresh != null) {
              activityRefresh.refresh();
            }
          }
        }
      }, new ZTSPacket.OnThreadRunListener() {

        @Override
        public void onThreadRun() {
          {
            String[] appPackList;
            if (isMulti) {
              appPackList = Db.dbMultiSelectionGetAll(activity);
            } else {
              appPackList = new String[] { appPack };
            }

            int total = appPackList.length;
            int succ = 0;
            ZTSPacket.ZTSProgressThread.sendMessageToThread(total, succ, false, activity.getString(R.string.Backuping), String.valueOf(backuperParams.succ));

            for (String doAppPack : appPackList) {
              ZTSPacket.log("backuper", "pack:" + doAppPack);

              ZTSPacket.ZTSProgressThread.sendMessageToThread(total, succ, false, activity.getString(R.string.Backuping) + " " + "\n" + MainForm.getPackName(doAppPack), String.valueOf(backuperParams.succ));

              // succ advances for every package, while backuperParams.succ only advances when
              // runAppBackup reports success; only the latter reaches the dialog.
              if (MainForm.runAppBackup(activity, doAppPack)) {
                backuperParams.succ++;
              }
              succ++;
            }

            ZTSPacket.ZTSProgressThread.sendMessageToThread(total, succ, true, activity.getString(R.string.Finished), String.valueOf(backuperParams.succ));
          }
        }
      });

      setLastDialogmode(activity, DIALOG_ACTION_LIST);
    } else if (itemMeanings[which] == MenuItem.INSTALL_FROM_BACKUP) {
      ZTSPacket.progressInit(activity, new ZTSPacket.OnThreadHandleMessageListener() {

        @Override
        public void onThreadHandleMessage(int max, int prog, boolean isEnd, String currText, String extra) {
          if (isEnd) {
            Toast.makeText(activity, R.string.InstallBackup_done, Toast.LENGTH_LONG).show();
            ;
          }
        }
      }, new ZTSPacket.OnThreadRunListener() {

        @Override
        public void onThreadRun() {
          String[] appPackList;
          if (isMulti) {
            appPackList = Db.dbMultiSelectionGetAll(activity);
          } else {
            appPackList = new String[] { appPack };
          }

          int total = appPackList.length;
          int succ = 0;
          ZTSPacket.ZTSProgressThread.sendMessageToThread(total, succ, false, activity.getString(R.string.InstallBackup_progress), null);

          for (String doAppPack : appPackList) {
            ZTSPacket.log("instlling-from-backups", "pack:" + doAppPack);

            ZTSPacket.ZTSProgressThread.sendMessageToThread(total, succ, false, activity.getString(R.string.InstallBackup_installing) + " " + "\n" + MainForm.getPackName(doAppPack), null);

            // An install is started only when a row exists and its status is UninstalledBackuped;
            // other packages are skipped but still counted as processed.
            String appID = MainForm.dbFindAppByPackage(activity, doAppPack);
            if (!ZTSPacket.cmpString(appID, "")) {
              AppListAction.RowData rd = MainForm.dbGetAppDetails(activity, appID);
              ZTSPacket.log("instlling-from-backups", "got rd: pack:" + doAppPack);
              if (rd != null && MainForm.dbTranslateAppStatus(MainForm.AppStatusMeaning.UninstalledBackuped, rd.getRowData(AppListAction.RowData.DATA_STATUS))) {
                ZTSPacket.log("instlling-from-backups", "execute: pack:" + doAppPack);
                ZTSPack.installApplication(activity, MainForm.fileGetAppFileFullPath(activity, doAppPack, rd), null);
              }
            }

            succ++;
          }

          // Category counters are refreshed once after the loop rather than per package.
          MainForm.dbRefreshCatCounters(activity);

          ZTSPacket.ZTSProgressThread.sendMessageToThread(total, succ, true, activity.getString(R.string.Finished), null);
        }
      });

      setLastDialogmode(activity, DIALOG_ACTION_LIST);
    }

    // UNINSTALL
    if (itemMeanings[which] == MenuItem.UNINSTALL) {
      // For a selection the loop keeps asking Db for the next package and stops when it returns an
      // empty string, so it relies on dbMultiSelectionGetNext moving forward on each call. A
      // single app runs the body exactly once.
      boolean doCycle = true;
      while (doCycle) {
        ZTSPacket.log("uninstaller", "while");
        String doAppPack;
        if (isMulti) {
          doAppPack = Db.dbMultiSelectionGetNext(activity);
        } else {
          doAppPack = appPack;
          doCycle = false;
        }

        if (!ZTSPacket.cmpString(doAppPack, "")) {
          ZTSPacket.log("uninstaller", "pack:" + doAppPack);
          boolean doBackup = false;

          // Always or OnInstall forces a backup. Otherwise NonNewbies backs up only apps that are
          // not newbies. Example: NonNewbies with a newbie app gives no backup.
          if (SettingsForm.getPrefBackupMode(activity) == SettingsForm.BackupMode.Always) {
            doBackup = true;
          } else {
            if (SettingsForm.getPrefBackupMode(activity) == SettingsForm.BackupMode.OnInstall) {
              doBackup = true;
            }
          }

          if (!doBackup) {
            if (!MainForm.dbGetIsAppNewbie(activity, null, doAppPack)) {
              if (SettingsForm.getPrefBackupMode(activity) == SettingsForm.BackupMode.NonNewbies) {
                doBackup = true;
              }
            }
          }

          // The backup result only changes the notification text; the uninstall below is requested
          // either way.
          if (doBackup) {
            if (MainForm.runAppBackup(activity, doAppPack)) {
              ZTSPacket.log("uninstaller-backuped", "pack:" + doAppPack);
              Notifying.showNotification(activity, activity.getString(R.string.App_backed_up).replace(ZTSPacket.repStr("1"), MainForm.getPackName(doAppPack)), Notifying.ENotifType.BackingUpEvent);
            } else {
              ZTSPacket.log("uninstaller-backup failed", "pack:" + doAppPack);
              Notifying.showNotification(activity, activity.getString(R.string.Backup_failed).replace(ZTSPacket.repStr("1"), MainForm.getPackName(doAppPack)), Notifying.ENotifType.BackingUpEvent);
            }
          } else {
            ZTSPacket.log("uninstaller-no backup need", "pack:" + doAppPack);
          }

          ZTSPack.uninstallApplication(activity, MainForm.getPackName(doAppPack));
        } else {
          ZTSPacket.log("uninstaller", "false2");
          doCycle = false;
        }
      }

      // After an uninstall the next opening of an existing app starts with the category list
      // again.
      if (!isNew) {
        setLastDialogmode(activity, DIALOG_CATEGORIES_LIST);
      }
    }

    if (itemMeanings[which] == MenuItem.OFFER) {
      ZTSPacket.d = new ZTSPacket.DialogParams();
      ZTSPacket.d.dialogTitleZTS = activity.getString(R.string.Confirmation);
      ZTSPacket.d.dialogTextZTS = activity.getString(R.string.Do_you_want_to_get_category);

      ZTSPacket.d.dialogOnAcceptClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          ZTSPacket.log("get category", "onclick yes");
          // The arrays in offers are parallel. A single app fills only appPack[0], leaving
          // listSpec and appName null, while a selection gets arrays as long as the selection.
          MainForm.CatOffers offers = new MainForm.CatOffers();
          if (!isMulti) {
            ZTSPacket.log("get category", "not multi:" + appPack);
            offers.appPack = new String[1];
            offers.listSpec = new String[1];
            offers.appName = new String[1];
            offers.appPack[0] = appPack;
          } else {
            offers.appPack = Db.dbMultiSelectionGetAll(activity);
            offers.listSpec = new String[offers.appPack.length];
            offers.appName = new String[offers.appPack.length];
            ZTSPacket.log("get category", "multi:" + offers.appPack.length);
          }
          MainForm.updateAppCatFromNet(activity, activityRefresh, offers, true);
        }
      };
      ZTSPacket.safeDialog(activity, ZTSPack.DIALOG_QUESTION);

      setLastDialogmode(activity, DIALOG_ACTION_LIST);
    }

    // Icon construct
    if (itemMeanings[which] == MenuItem.ICON_2X1 || itemMeanings[which] == MenuItem.ICON_2X2 || itemMeanings[which] == MenuItem.ICON_1X1 || itemMeanings[which] == MenuItem.ICON_X_X_X) {
      ZTSPack.ztsDialogList(activity, activity.getString(R.string.Icon_modes), new android.content.DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          String[] packArr;
          if (!isMulti) {
            packArr = new String[] { appPack };
          } else {
            packArr = Db.dbMultiSelectionGetAll(activity);
          }

          // An empty selection returns before anything is drawn or stored.
          if (packArr.length == 0) {
            return;
          }

          // The icon goes to category "1" under the All-apps name unless a current category name
          // is set, in which case its id is looked up by that name.
          String catID = "1";
          String catName = activity.getString(R.string.CAT_All_apps);
          if (AppListAction.currCatName != null) {
            catName = AppListAction.currCatName;
            catID = MainForm.dbFindCategoryByName(activity, catName);
          }

          int cnt = 0;
          // The output is a 128x128 canvas. cnt counts every package, including those without an
          // icon, so an app with no image leaves its slot blank rather than moving the next icon
          // into it.
          Bitmap bitOut = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
          Canvas c = new Canvas(bitOut);

          for (String s : packArr) {
            cnt++;

            String appID = MainForm.dbFindAppByPackage(activity, s);
            if (appID != null) {
              byte[] b = MainForm.dbGetImage(activity, MainForm.DB_IMAGE_TYPE_APP_ICON, appID);
              if (b != null) {
                Bitmap bit = BitmapFactory.decodeByteArray(b, 0, b.length);
                if (which == 0) {
                  // Grid placement by cnt: first icon at (0,0), second at (0,64), third at (64,0),
                  // fourth at (64,64). Each icon is scaled to 64 first.
                  Bitmap bSmall = ZTSPacket.imgHandle.getScaledImage(bit, 64);
                  if (cnt == 1) {
                    c.drawBitmap(bSmall, 0, 0, null);
                  } else if (cnt == 2) {
                    c.drawBitmap(bSmall, 0, 64, null);
                  } else if (cnt == 3) {
                    c.drawBitmap(bSmall, 64, 0, null);
                  } else if (cnt == 4) {
                    c.drawBitmap(bSmall, 64, 64, null);
                  }
                } else if (which == 1) {
                  // Two-half mode takes the left 64 columns of the first icon and the right 64
                  // columns of the second, each from a 128-scaled copy, placed side by side.
                  bit = ZTSPacket.imgHandle.getScaledImage(bit, 128);
                  if (cnt == 1) {
                    Bitmap bSmall = Bitmap.createBitmap(bit, 0, 0, 64, 128);
                    c.drawBitmap(bSmall, 0, 0, null);
                  } else if (cnt == 2) {
                    Bitmap bSmall = Bitmap.createBitmap(bit, 64, 0, 64, 128);
                    c.drawBitmap(bSmall, 64, 0, null);
                  }
                } else if (which == 2) {
                  bit = ZTSPacket.imgHandle.getScaledImage(bit, 128);
                  if (cnt == 1) {
                    c.drawBitmap(bit, 0, 0, null);
                  }
                }
              }
            }

            // Stops after the fourth package, since no mode draws more than four icons.
            if (cnt == 4) {
              break;
            }
          }

          // The built bitmap is stored as the category's label icon, replacing any earlier one.
          MainForm.dbInsertOrUpdateImage(activity, MainForm.DB_IMAGE_TYPE_LABEL_ICON, catID, ZTSPacket.imgHandle.convertToByteArray(bitOut));
          Toast.makeText(activity, activity.getString(R.string.Category_icon_created), Toast.LENGTH_LONG).show();
        }
      }, null, null,
          new CharSequence[] { activity.getString(R.string.i2x2_category_icon), activity.getString(R.string.i2x1_halfie_icon), activity.getString(R.string.i1x1_from_app_icon) }, null, null, 0);

      setLastDialogmode(activity, DIALOG_ACTION_LIST);
    }

    // DETAILS
    if (itemMeanings[which] == MenuItem.DETAILS) {
      // Details are shown only for a single app, and only when a database row exists for it.
      if (!isMulti) {
        String appID = MainForm.dbFindAppByPackage(activity, appPack);
        ZTSPacket.log("Show detail:", "pack:" + appPack);
        AppListAction.RowData rd = MainForm.dbGetAppDetails(activity, appID);
        if (rd != null) {
          long size = 0;
          // A size that does not parse as a number is shown as 0.
          try {
            size = Long.parseLong(rd.getRowData(AppListAction.RowData.DATA_SIZE));
          } catch (Exception e) {
          }

          String statusText = null;
          String statusFlag = rd.getRowData(AppListAction.RowData.DATA_STATUS);
          boolean isInstalled = false;
          if (MainForm.dbTranslateAppStatus(MainForm.AppStatusMeaning.InstalledNoBackup, statusFlag)) {
            statusText = activity.getString(R.string.Installed_NO_backup);
            isInstalled = true;
          } else if (MainForm.dbTranslateAppStatus(MainForm.AppStatusMeaning.InstalledBackupedOK, statusFlag)) {
            statusText = activity.getString(R.string.Installed_n_backed_up);
            isInstalled = true;
          } else if (MainForm.dbTranslateAppStatus(MainForm.AppStatusMeaning.InstalledBackupedError, statusFlag)) {
            statusText = activity.getString(R.string.Installed_n_backed_up_OLD);
            isInstalled = true;
          } else if (MainForm.dbTranslateAppStatus(MainForm.AppStatusMeaning.UninstalledBackuped, statusFlag)) {
            statusText = activity.getString(R.string.Uninstalled_BUT_backed_up);
          } else if (MainForm.dbTranslateAppStatus(MainForm.AppStatusMeaning.UninstalledNoBackup, statusFlag)) {
            statusText = activity.getString(R.string.Uninstalled_NO_backup);
          }

          String sdStatusText;
          String sdStatus = rd.getRowData(AppListAction.RowData.DATA_SD_STATUS);
          // The ShowModeSD.All case gets its own text depending on whether the app is installed;
          // other modes use the shared SD status text.
          MainForm.ShowModeSD sm = MainForm.getAppShowModeSDfromDBStatus(activity, sdStatus);
          if (sm == MainForm.ShowModeSD.All && isInstalled) {
            sdStatusText = activity.getString(R.string.Details2SD_Erro);
          } else if (sm == MainForm.ShowModeSD.All && (!isInstalled)) {
            sdStatusText = activity.getString(R.string.Details2SDNot);
          } else {
            sdStatusText = MainForm.getAppSDStatusText(activity, sm);
          }

          ZTSPacket.d = new ZTSPacket.DialogParams();
          ZTSPacket.d.dialogTitleZTS = activity.getString(R.string.Application_info);

          String appPackName = MainForm.getPackName(rd.getRowData(AppListAction.RowData.DATA_PACK));
          String appPackClass = MainForm.getPackClass(rd.getRowData(AppListAction.RowData.DATA_PACK));

          // Fills the numbered placeholders of the details template; an empty categories field is
          // shown as (uncategorized), and size appears both formatted and as raw bytes.
          ZTSPacket.d.dialogTextZTS = activity.getString(R.string.Detail_data).replace(ZTSPacket.repStr("1"), statusText).replace(ZTSPacket.repStr("2"), rd.getRowData(AppListAction.RowData.DATA_NAME)).replace(ZTSPacket.repStr("3"), ZTSPacket.dbPrintableDateFormat(rd.getRowData(AppListAction.RowData.DATA_CREATED), ZTSPacket.DateFormatType.Full)).replace(ZTSPacket.repStr("4"), ZTSPacket.dbPrintableDateFormat(rd.getRowData(AppListAction.RowData.DATA_LASTUSED), ZTSPacket.DateFormatType.Full))
              .replace(ZTSPacket.repStr("5"), ZTSPacket.cmpString(rd.getRowData(AppListAction.RowData.DATA_CATEGORIES), "") ? "(uncategorized)" : rd.getRowData(AppListAction.RowData.DATA_CATEGORIES)).replace(ZTSPacket.repStr("6"), ZTSPack.GetNiceFileSize(size)).replace(ZTSPacket.repStr("7"), String.valueOf(size)).replace(ZTSPacket.repStr("8"), rd.getRowData(AppListAction.RowData.DATA_VER) + " (" + rd.getRowData(AppListAction.RowData.DATA_VER_TEXT) + ")")
              .replace(ZTSPacket.repStr("9"), appPackName + "(" + appPackClass + ")").replace(ZTSPacket.repStr("01"), rd.getRowData(AppListAction.RowData.DATA_B_VER) + " (" + rd.getRowData(AppListAction.RowData.DATA_B_VER_TEXT) + ")").replace(ZTSPacket.repStr("02"), rd.getRowData(AppListAction.RowData.DATA_B_FILE)).replace(ZTSPacket.repStr("03"), sdStatusText);

          ZTSPacket.safeDialog(activity, ZTSPack.DIALOG_MESSAGE);
        }
      }

      setLastDialogmode(activity, DIALOG_ACTION_LIST);
    } else if (itemMeanings[which] == MenuItem.APP_2_SD) {
      // SD moving is done from the system application info screen, and only for a single app.
      if (!isMulti) {
        MainForm.appOpenApplicationInfo(activity, MainForm.getPackName(appPack));
      }
      setLastDialogmode(activity, DIALOG_ACTION_LIST);
    } else if (itemMeanings[which] == MenuItem.DELETE_APP_ENTRY) {
      ZTSPacket.ztsDialog(activity, ZTSDialogType.Question, R.string.ZTS_Confirmation, R.string.DeleteAppEnrty_dialog, new DialogInterface.OnClickListener() {
        /**
         * what to do on dialog click
         */
        @Override
        public void onClick(final DialogInterface dialog, final int id) {
          ZTSPacket.progressInit(activity, new ZTSPacket.OnThreadHandleMessageListener() {

            @Override
            public void onThreadHandleMessage(int max, int prog, boolean isEnd, String currText, String extra) {
              if (isEnd) {
                Toast.makeText(activity, R.string.DeleteAppEnrty_deleted, Toast.LENGTH_LONG).show();
                MainForm.forceRefreshList(true);
                if (activityRefresh != null) {
                  activityRefresh.refresh();
                }
              }
            }
          }, new ZTSPacket.OnThreadRunListener() {

            @Override
            public void onThreadRun() {
              // The deletion runs on the worker thread; a package with no row id is skipped but
              // counted.
              String[] appPackList;
              if (isMulti) {
                appPackList = Db.dbMultiSelectionGetAll(activity);
              } else {
                appPackList = new String[] { appPack };
              }

              int total = appPackList.length;
              int succ = 0;
              ZTSPacket.ZTSProgressThread.sendMessageToThread(total, succ, false, activity.getString(R.string.DeleteAppEnrty_deleting), null);

              for (String doAppPack : appPackList) {
                ZTSPacket.log("deletingappfromaao", "pack:" + doAppPack);

                ZTSPacket.ZTSProgressThread.sendMessageToThread(total, succ, false, activity.getString(R.string.Deleting) + " " + "\n" + doAppPack, null);

                String appID = MainForm.dbFindAppByPackage(activity, doAppPack);
                if (!ZTSPacket.cmpString(appID, "")) {
                  MainForm.dbDeleteAppForSure(activity, appID);
                }

                succ++;
              }

              // Category counters are recomputed after the rows are removed, so category counts
              // match the remaining apps.
              MainForm.dbRefreshCatCounters(activity);

              ZTSPacket.ZTSProgressThread.sendMessageToThread(total, succ, true, activity.getString(R.string.Finished), null);
            }
          });
        }
      }, null, null, false);

      setLastDialogmode(activity, DIALOG_ACTION_LIST);
    } else if (itemMeanings[which] == MenuItem.MODIFY_APP_ENTRY) {
      // The row id is looked up from appPack; an empty result shows nothing.
      String appID = MainForm.dbFindAppByPackage(activity, appPack);
      if (!ZTSPacket.isStrEmpty(appID)) {
        DialogShortcutPut.launchDialogShortcutPut(activity, appID, DialogShortcutPut.EModes.APP_MODIFY);
      }

      setLastDialogmode(activity, DIALOG_ACTION_LIST);
    } else if (itemMeanings[which] == MenuItem.SEND) {
      ZTSPack.ztsDialogList(activity, activity.getString(R.string.Send_modes), new android.content.DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          // 0 = market links only, 1 = with attached apk files
          final int sendMode = which;

          class SenderParams {
            int succ = 0;
          }
          final SenderParams senderParams = new SenderParams();

          if (sendMode != -1) {
            // passObj is cleared before starting so the end handler cannot pick up a file list
            // left by an earlier run.
            ZTSPacket.ZTSProgressThread.passObj = null;
            ZTSPacket.progressInit(activity, new ZTSPacket.OnThreadHandleMessageListener() {

              @Override
              public void onThreadHandleMessage(int max, int prog, boolean isEnd, String currText, String extra) {
                if (isEnd) {
                  List<String> list = null;
                  // The run listener stores its file-name list in passObj; anything else leaves
                  // the email without attachments.
                  if (ZTSPacket.ZTSProgressThread.passObj instanceof List) {
                    list = (List<String>) ZTSPacket.ZTSProgressThread.passObj;
                  }

                  // extra carries the full HTML page built by the worker and becomes the email
                  // body; any result other than Ok shows a warning.
                  EsendAnyEmailErrors e = ZTSPacket.sendAnyEmail(activity, null, activity.getString(R.string.Applist_email_template_subject), extra, ZTSPacket.ESendAnyEmailTypes.Html, list, false);
                  if (e != EsendAnyEmailErrors.Ok) {
                    ZTSPacket.ztsDialog(activity, R.string.Warning, R.string.No_SD, false);
                  }
                }
              }
            }, new ZTSPacket.OnThreadRunListener() {

              @Override
              public void onThreadRun() {
                String[] appPackList;
                if (isMulti) {
                  ZTSPacket.log("backuper", "pack get");
                  appPackList = Db.dbMultiSelectionGetAll(activity);
                  ZTSPacket.log("backuper", "pack null?:" + (appPackList == null));
                } else {
                  appPackList = new String[] { appPack };
                }

                int total = appPackList.length;
                int succ = 0;
                ZTSPacket.ZTSProgressThread.sendMessageToThread(total, succ, false, activity.getString(R.string.Preparing), String.valueOf(senderParams.succ));

                StringBuilder emailStr = new StringBuilder("");
                List<File> fileList = new ArrayList<File>();
                ArrayList<String> fileNames = new ArrayList<String>();

                for (String doAppPack : appPackList) {
                  ZTSPacket.log("DialogActivity-Sender", "pack:" + doAppPack);

                  String appID = MainForm.dbFindAppByPackage(activity, doAppPack);
                  AppListAction.RowData rd = MainForm.dbGetAppDetails(activity, appID);
                  String appName;
                  if (rd != null) {
                    appName = rd.getRowData(AppListAction.RowData.DATA_NAME);
                  } else {
                    appName = MainForm.getPackName(doAppPack);
                  }
                  ZTSPacket.ZTSProgressThread.sendMessageToThread(total, succ, false, activity.getString(R.string.Preparing) + " " + "\n" + appName, String.valueOf(senderParams.succ));

                  // An app without a row has no status to pick a file by, so it gets only its link.
                  if (sendMode == 1 && rd != null) {
                    // attach the installed apk or the backup file
                    String status = rd.getRowData(AppListAction.RowData.DATA_STATUS);
                    // Installed apps attach a copy of the apk from the package's sourceDir. Any
                    // exception, such as a package that is no longer installed, is swallowed, and
                    // the app still gets its link.
                    if (MainForm.dbTranslateAppStatus(MainForm.AppStatusMeaning.GroupInstalled, status)) {
                      try {
                        String s = activity.getPackageManager().getApplicationInfo(MainForm.getPackName(doAppPack), 0).sourceDir;
                        File fromFile = new File(s);
                        if (fromFile.exists() && fromFile.canRead()) {
                          File f = ZTSPacket.sendAnyEmailAttachmentCopy(s);
                          fileNames.add(f.getAbsolutePath());
                        }
                      } catch (Exception ce) {
                      }
                    } else if (MainForm.dbTranslateAppStatus(MainForm.AppStatusMeaning.GroupBackupInstalled, status)) {
                      // Apps in the backup group attach the backup file path when one is returned.
                      String fname = MainForm.fileGetAppFileFullPath(activity, doAppPack, rd);
                      if (fname != null) {
                        fileNames.add(fname);
                      }
                    }
                  }

                  // Every app, with or without an attachment, adds one market link named after the
                  // app, or after the package name when it has no row.
                  emailStr.append("<a href='").append(ZTSPack.getLinkFromAppPack(MainForm.getPackName(doAppPack), ZTSPack.ELinkPurpose.Market)).append("'>").append(appName).append("</a><br><br>");
                  senderParams.succ++;

                  succ++;
                }

                ZTSPacket.ZTSProgressThread.passObj = fileNames;

                // Template placeholder 1 receives the collected links and placeholder 2 a market
                // link to this app itself.
                String aaoLink = "<a href=\"" + ZTSPack.getLinkFromAppPack(MainForm.getPackName(activity.getPackageName()), ZTSPack.ELinkPurpose.Market) + "\">Auto App Organizer</a>";
                String fullEmail = activity.getString(R.string.Applist_email_template).replace(ZTSPacket.repStr("1"), new StringBuilder("<br><br>").append(emailStr).append("<br><br>")
                    .toString()).replace(ZTSPacket.repStr("2"), aaoLink);

                String frame = new StringBuilder("<!DOCTYPE HTML PUBLIC '-//W3C//DTD HTML 4.01 Transitional//EN'>")
                    .append("<html>").append("<head>")
                    .append("<title></title>")
                    .append("<meta http-equiv='Content-Type' content='text/html; charset=iso-8859-1'>").append("</head>")
                    .append("<body>")
                    .append("<p>").append(fullEmail)
                    .append("</p>")
                    .append("<p>").append(ZTSPack.getLinkFromAppPack(MainForm.getPackName(activity.getPackageName()), ZTSPack.ELinkPurpose.Market)).append("</p>").append("</body>")
                    .append("</html>").toString();

                // The finished page travels as the extra of the end message, where the handler
                // uses it as the email body.
                ZTSPacket.ZTSProgressThread.sendMessageToThread(total, succ, true, activity.getString(R.string.Finished), frame);
              }
            });
          }
        }
      }, null, null, new CharSequence[] { activity.getString(R.string.Send_mode_email_market_link), activity.getString(R.string.Send_mode_email_attach) }, null, null, 0);

      setLastDialogmode(activity, DIALOG_ACTION_LIST);
    }
  }

  /**
   * Builds the dialog for id from the static fields; any id other than the two list ids returns
   * null so the caller can try other builders.
   */
  public static Dialog dialogActivityOnCreateDialog(final Activity activity, final IRefreshItems activityRefresh, final int id) {
    ZTSPacket.log("dialogActivityOnCreateDialog", "id:" + id);
    final AlertDialog dialog;

    switch (id) {
      case DIALOG_CATEGORIES_LIST:
        // CATEGORY list dialog/CHECK - OVERWRITE/ADD
        String titleText = "";

        // Never changed below, so the existing-app calls pass false where the new-app call passes
        // a literal true.
        boolean onlyAffectedCat = false;
        if (isNew) {
          gotList = MainForm.dbGetCategories(activity, "", false, false, null, null, Prefs.getBool(activity, "key_aao_show_keep_me", true), Prefs.getBool(activity, "key_aao_show_newbies", true), true, true, true);
          titleText = activity.getString(R.string.App_installed).replace(ZTSPacket.repStr("1"), appName);
        } else {
          String packName;
          if (!isMulti) {
            packName = appPack;
            gotList = MainForm.dbGetCategories(activity, packName, false, false, null, null, Prefs.getBool(activity, "key_aao_show_keep_me", true), Prefs.getBool(activity, "key_aao_show_newbies", true), true, true, onlyAffectedCat);
            titleText = activity.getString(R.string.Set_xy).replace(ZTSPacket.repStr("1"), appName);
          } else {
            gotList = MainForm.dbGetCategories(activity, "", false, false, null, null, Prefs.getBool(activity, "key_aao_show_keep_me", true), Prefs.getBool(activity, "key_aao_show_newbies", true), true, true, onlyAffectedCat);
            titleText = activity.getString(R.string.Set_batched);
          }
        }

        // Shared by every button of the category dialog: positive means overwrite, and negative or
        // any other button means add. The overwrite flag only matters for a multi-selection.
        DialogInterface.OnClickListener docl = new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            boolean isOverwriteMode = false;

            if (whichButton == AlertDialog.BUTTON_NEGATIVE) {
              isOverwriteMode = false;
            } else if (whichButton == AlertDialog.BUTTON_POSITIVE) {
              isOverwriteMode = true;
            } else {
              isOverwriteMode = false;
            }
            MainForm.forceRefreshList(true);

            // Arrays are sized for every category while listCount counts only the checked ones.
            // Example: 5 categories with checks at 1 and 3 give listCount 2 and entries in slots 0
            // and 1.
            MainForm.CategoryList resultList = new MainForm.CategoryList();
            resultList.listNames = new CharSequence[gotList.listCount];
            resultList.listKeys = new int[gotList.listCount];
            resultList.listCount = 0;

            // keep only the checked categories
            for (int i = 0; i < gotList.listCount; i++) {
              if (gotList.listChecks[i]) {
                resultList.listNames[resultList.listCount] = gotList.listNames[i];
                resultList.listKeys[resultList.listCount] = gotList.listKeys[i];
                resultList.listCount++;
              }
            }

            if (!isMulti) {
              // A single app always has its categories replaced; only a selection honours the add
              // or overwrite choice.
              MainForm.dbSaveAppAndCategories(activity, resultList, MainForm.CategType.Replace, appName, appPack);
            } else {
              Db.dbMultiSelectionSaveAppCategories(activity, resultList, isOverwriteMode);
            }
            // For multi and non-multi
            MainForm.getShowSetup(activity);
            MainForm.dbRefreshCatCounters(activity);
            // A new app leaves the stored mode alone, so its first categorising does not change
            // how existing apps open.
            if (!isNew) {
              setLastDialogmode(activity, DIALOG_CATEGORIES_LIST);
            }

            // Removing the dialog makes the next request rebuild it with fresh data instead of
            // reusing the cached one; in this branch id is the same value.
            activity.removeDialog(DIALOG_CATEGORIES_LIST);

            if (activityRefresh != null) {
              activityRefresh.refresh();
            }

            activity.removeDialog(id);
            safeFinish(activity);
          }
        };

        listNamesWithAnc = new CharSequence[gotList.listCount];

        // Labels get the ancestor name prefixed. Example: ancestor Games and name Puzzle show as
        // Games/Puzzle.
        for (int i = 0; i < gotList.listNames.length; i++) {
          LabelList.RowData r = (LabelList.RowData) gotList.listRowData.get(i);
          String ancName = r.getRowData(LabelList.RowData.DATA_ANC_NAME);
          if (!ZTSPacket.isStrEmpty(ancName)) {
            listNamesWithAnc[i] = ancName + "/" + gotList.listNames[i];
          } else {
            listNamesWithAnc[i] = gotList.listNames[i];
          }
        }

        // The dialog toggles entries of gotList.listChecks as boxes are ticked, which is what the
        // OK handler reads; the listener itself has nothing to do.
        AlertDialog.Builder categoriesBuilder = new AlertDialog.Builder(activity).setTitle(titleText).setMultiChoiceItems(listNamesWithAnc, gotList.listChecks, new DialogInterface.OnMultiChoiceClickListener() {
          public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
          }
        });

        // Overwrite and Add appear only for an existing multi-selection outside running-apps mode;
        // every other case gets a single OK.
        if ((!isNew) && isMulti && !isRunningAppsMode) {
          categoriesBuilder.setPositiveButton(R.string.Categ_overwrite, docl);
          categoriesBuilder.setNegativeButton(R.string.Categ_add, docl);
        } else {
          categoriesBuilder.setPositiveButton(R.string.Ok, docl);
        }

        if (!isNew && !isRunningAppsMode) {
          // Flipping shows the action list and drops this dialog without finishing the host.
          categoriesBuilder.setNeutralButton(R.string.Flip_to_options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              ZTSPacket.safeDialog(activity, DIALOG_ACTION_LIST);
              activity.removeDialog(DIALOG_CATEGORIES_LIST);
            }
          });
        }

        // Cancelling drops the dialog and finishes a DialogActivity host.
        categoriesBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            activity.removeDialog(id);
            safeFinish(activity);
          }
        });

        dialog = categoriesBuilder.create();

        break;
      case DIALOG_ACTION_LIST:
        // ACTION list dialog
        GotMenuItemList m = getMenuItemList(activity, isMulti, isRunningAppsMode, appStatus);
        final CharSequence items[] = m.items;
        final MenuItem itemMeanings[] = m.itemMeanings;

        // set up the dialog
        AlertDialog.Builder actionsBuilder = new AlertDialog.Builder(activity).setTitle("Choose action").setItems(items, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // The click passes the static values as they are at click time, then drops the dialog
            // and finishes a DialogActivity host.
            handleActionItemClicks(activity, activityRefresh, isMulti, appPack, appName, itemMeanings, which);

            activity.removeDialog(DIALOG_ACTION_LIST);
            safeFinish(activity);
          }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            activity.removeDialog(id);
            safeFinish(activity);
          }
        });

        // Running-apps mode has no category view, so it gets a plain cancel button instead of the
        // flip button.
        if (!isRunningAppsMode) {
          actionsBuilder.setNeutralButton(R.string.Flip_to_categories, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              ZTSPacket.safeDialog(activity, DIALOG_CATEGORIES_LIST);
              putInformalDialog(activity, DIALOG_CATEGORIES_LIST);

              activity.removeDialog(DIALOG_ACTION_LIST);
            }
          });
        } else {
          actionsBuilder.setNegativeButton(R.string.ZTS_Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              activity.removeDialog(DIALOG_ACTION_LIST);
            }
          });
        }

        dialog = actionsBuilder.create();
        break;
      default:
        dialog = null;
    }
    return dialog;
  }

  protected Dialog onCreateDialog(int id) {
    // The generic ZTSPack dialogs, such as the question and message dialogs used above, are tried
    // first; only when they return null does this class build its own.
    Dialog result = ZTSPack.onCreateDialogForZTS(this, this, id);
    Dialog dialog;
    if (result != null) {
      dialog = result;
    } else {
      result = dialogActivityOnCreateDialog(this, null, id);
      if (result != null) {
        dialog = result;
      } else {
        dialog = null;
      }
    }
    return dialog;
  }

  // ########################################################################################
  // LISTENERS //
  // ########################################################################################

  DialogInterface.OnCancelListener finishOnCancelListener = new DialogInterface.OnCancelListener() {
    @Override
    public void onCancel(DialogInterface dialog) {
      ZTSPacket.log("finishOnCancelListener", "finish?");
      // Finishes the activity when whatever dialog uses this listener is cancelled.
      DialogActivity.this.finish();
    }
  };

  DialogInterface.OnClickListener finishOnClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      ZTSPacket.log("finishOnClickListener", "finish?");
      // Finishes the activity whichever button of the dialog was pressed.
      DialogActivity.this.finish();
    }
  };

}
