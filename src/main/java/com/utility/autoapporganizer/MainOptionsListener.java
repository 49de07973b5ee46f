/*
 * Runs the main options dialog choice: 0 reloads apps, 1 recategorizes, 2 and 3 ask for
 * confirmation before saving or loading all settings, and 4 opens the special options submenu. The
 * save or load happens only when the confirmation dialog's listener fires; this listener just
 * shows that dialog. The dialog identified by dialogId is removed after every click, including an
 * index with no action.
 */
package com.utility.autoapporganizer;

import static com.utility.autoapporganizer.MainForm.fileGetAppFilesDir;
import static com.utility.autoapporganizer.MainForm.runAppRecategorize;
import static com.utility.autoapporganizer.MainForm.runAppReload;
import static com.utility.autoapporganizer.MainForm.subMenuSpecialOptions;

import android.app.Activity;
import android.content.DialogInterface;

import com.library.zts.ZTSDialogType;
import com.library.zts.ZTSPacket;

class MainOptionsListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final IRefreshItems refreshActivity;
    private final Activity removeActivity;
    /**
     * Id of the dialog to close with removeDialog after each click.
     */
    private final int dialogId;

    MainOptionsListener(Activity activity, IRefreshItems refreshActivity, Activity removeActivity, int dialogId) {
        this.activity = activity;
        this.refreshActivity = refreshActivity;
        this.removeActivity = removeActivity;
        this.dialogId = dialogId;
    }

    public void onClick(DialogInterface dialog, int choice) {
        if (choice == 0) {
            // reload apps
            runAppReload(activity, refreshActivity);
        }
        if (choice == 1) {
            // try recategorize
            runAppRecategorize(activity, refreshActivity, true);
        }
        if (choice == 2) {
            // save all user settings to file after confirmation
            String sdCard = fileGetAppFilesDir(activity);
            ZTSPacket.ztsDialog(
                    activity,
                    ZTSDialogType.Question,
                    activity.getString(R.string.Confirmation),
                    activity.getString(R.string.Save_all_user_confirmation).replace(ZTSPacket.repStr("1"), sdCard),
                    new SaveAllSettingsListener(activity), null, null);

        }
        if (choice == 3) {
            // load all user settings from file after confirmation
            String sdCard = fileGetAppFilesDir(activity);
            ZTSPacket.ztsDialog(
                    activity,
                    ZTSDialogType.Question,
                    activity.getString(R.string.Confirmation),
                    activity.getString(R.string.Load_all_user_confirmation).replace(ZTSPacket.repStr("1"), sdCard),
                    new LoadAllSettingsListener(activity, refreshActivity), null, null);
        }
        if (choice == 4) {
            // special options
            subMenuSpecialOptions(activity, refreshActivity);
        }
        removeActivity.removeDialog(dialogId);
    }
}
