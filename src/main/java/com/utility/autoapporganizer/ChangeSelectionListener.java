/*
 * Handles a click in the change-selection dialog, whose item layout depends on the shared
 * mChangeSelectionMode. In Select or SelectAndMode, items 0 and 1 select or deselect all rows of
 * the folder view, or of the app list when no folder view was given. In FolderOptionsAndMode, item
 * 0 toggles the folder volume bar. The choice is then shifted so that the remaining items index
 * show modes. Mode 0 opens a second list for an SD filter, handled by ShowOnlyInstalledListener;
 * other modes are stored at once, then the counters are refreshed and the view is reloaded. The
 * dialog is removed after every click.
 */
package com.utility.autoapporganizer;

import static com.utility.autoapporganizer.MainForm.DEFAULT_SHOW_MODE;
import static com.utility.autoapporganizer.MainForm.dbRefreshCatCounters;
import static com.utility.autoapporganizer.MainForm.mChangeSelectionMode;
import static com.utility.autoapporganizer.MainForm.setShowMode;
import static com.utility.autoapporganizer.MainForm.setShowModeSD;

import android.app.Activity;
import android.content.DialogInterface;

import com.library.zts.ZTSPack;
import com.library.zts.ZTSPacket;
import com.utility.autoapporganizer.MainForm.ChangeSelectionMode;
import com.utility.autoapporganizer.MainForm.ShowMode;
import com.utility.autoapporganizer.MainForm.ShowModeSD;

class ChangeSelectionListener implements DialogInterface.OnClickListener {
    /**
     * Either target may be null; the folder view is preferred over the app list for select and
     * deselect.
     */
    private final CategoryAsFolder categoryAsFolder;
    private final AppListAction appListAction;
    private final Activity activity;
    private final IRefreshItems refreshActivity;
    /**
     * Activity whose removeDialog closes DIALOG_CHANGE_SELECTION; it must not be null, since that
     * call runs on every click.
     */
    private final Activity removeActivity;

    ChangeSelectionListener(CategoryAsFolder categoryAsFolder, AppListAction appListAction, Activity activity,
            IRefreshItems refreshActivity, Activity removeActivity) {
        this.categoryAsFolder = categoryAsFolder;
        this.appListAction = appListAction;
        this.activity = activity;
        this.refreshActivity = refreshActivity;
        this.removeActivity = removeActivity;
    }

    public void onClick(DialogInterface dialog, int choice) {

        ZTSPacket.log("AAO-Mainform-DIALOG_CHANGE_SELECTION", "mode:" + mChangeSelectionMode + " choise:" + choice);

        if (mChangeSelectionMode == ChangeSelectionMode.Select || mChangeSelectionMode == ChangeSelectionMode.SelectAndMode) {
            if (choice == 0) {
                if (categoryAsFolder != null) {
                    categoryAsFolder.selectAll();
                    ZTSPacket.log("activityCategoryAsFolder.selectAll", "run");
                } else {
                    if (appListAction != null) {
                        ZTSPacket.log("activityAppListAction.selectAll", "run");
                        appListAction.selectAll();
                    } else {
                        // With neither target present nothing is selected; the miss is only
                        // reported to the debugger log.
                        ZTSPacket.debugger("DIALOG_CHANGE_SELECTION(selectall): currentlist missing");
                    }
                }
            }
            if (choice == 1) {
                if (categoryAsFolder != null) {
                    categoryAsFolder.deselectAll();
                    ZTSPacket.log("activityCategoryAsFolder.deselectAll", "run");
                } else {
                    if (appListAction != null) {
                        ZTSPacket.log("activityAppListAction.deselectAll", "run");
                        appListAction.deselectAll();
                    } else {
                        ZTSPacket.debugger("DIALOG_CHANGE_SELECTION(deselectall): currentlist missing");
                    }
                }
            }

        }
        // the first entries are not show modes: shift the choice to the mode index
        if (mChangeSelectionMode == ChangeSelectionMode.FolderOptionsAndMode) {
            if (choice == 0) {
                if (CategoryAsFolder.lastCategoryAsFolderInstance != null) {
                    // Passes the negation of the static volumeBarIsVisible flag, so each click
                    // flips the bar; nothing happens when no folder instance has been recorded.
                    CategoryAsFolder.lastCategoryAsFolderInstance.volumeShowHide(!CategoryAsFolder.volumeBarIsVisible);
                }
            }
            // Example: item 0 becomes -1, so the volume toggle does not also change the show mode;
            // item 1 becomes mode 0.
            choice--;
        }
        if (mChangeSelectionMode == ChangeSelectionMode.SelectAndMode) {
            // Example: select (0) and deselect (1) become -2 and -1 and skip the mode block; item
            // 2 becomes mode 0, the SD-filter list.
            choice = choice - 2;
        }

        // Plain Select mode never enters this block, so its clicks only change the selection.
        if (choice > -1 && (mChangeSelectionMode == ChangeSelectionMode.Mode || mChangeSelectionMode == ChangeSelectionMode.SelectAndMode || mChangeSelectionMode == ChangeSelectionMode.FolderOptionsAndMode)) {
            ZTSPacket.log("AAO-Mainform-DIALOG_CHANGE_SELECTION 2", "mode:" + mChangeSelectionMode + " choise:"
                    + choice);

            // Choices 1 to 3 pick a fixed mode; a choice with no matching test keeps
            // DEFAULT_SHOW_MODE.
            ShowMode toMode = DEFAULT_SHOW_MODE;
            if (choice == 10) {
                toMode = ShowMode.Installed;
            }
            if (choice == 1) {
                toMode = ShowMode.InstalledOrBackedUp;
            }
            if (choice == 2) {
                toMode = ShowMode.OnlyBackup;
            }
            if (choice == 3) {
                toMode = ShowMode.Uninstalled;
            }

            String slot = null;
            // Settings are written to the FOLDERS slot when the dialog belongs to the folder view;
            // otherwise a null slot is passed.
            if (CategoryAsFolder.isThisClass(activity)) {
                slot = "FOLDERS";
            }

            // Mode 0 stores nothing here: it opens a five-entry list whose listener sets the
            // Installed mode together with the chosen SD filter in the same slot.
            if (choice == 0) {
                ZTSPacket.log("AAO-Mainform-DIALOG_CHANGE_SELECTION 3", "mode:" + mChangeSelectionMode + " choise:"
                        + choice);
                ZTSPack.ztsDialogList(activity, activity.getString(R.string.Show_only_installed_where_title),
                        new ShowOnlyInstalledListener(activity, slot, refreshActivity), null, null, new CharSequence[] {
                                activity.getString(R.string.Show_only_installed_where_all),
                                activity.getString(R.string.Show_only_installed_where_on_sd),
                                activity.getString(R.string.Show_only_installed_where_out_sd),
                                activity.getString(R.string.Show_only_installed_where_to_sd),
                                activity.getString(R.string.Show_only_installed_where_no_sd) }, null, null, 0);
            } else {
                // The SD filter is reset to All before the mode is stored, so a filter chosen
                // earlier through mode 0 does not stay active under another mode.
                setShowModeSD(activity, ShowModeSD.All, slot);
                setShowMode(activity, toMode, slot);
                ZTSPacket.log("AAO-Mainform-DIALOG_CHANGE_SELECTION 2", "mode:" + mChangeSelectionMode + " choise:"
                        + choice + " slot:" + slot);
                // Counters are recomputed before the refresh so the reloaded view shows counts for
                // the new mode; refreshActivity may be null, in which case only the stored
                // settings change.
                dbRefreshCatCounters(activity);
                if (refreshActivity != null) {
                    refreshActivity.refresh();
                }
            }
        }

        // Runs for every choice, including ones that only opened the follow-up list, which is
        // shown as a separate dialog.
        removeActivity.removeDialog(MainForm.DIALOG_CHANGE_SELECTION);
    }
}
