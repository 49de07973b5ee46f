/*
 * Confirms loading of all user settings: whatever choice index arrives, it calls
 * fileLoadAllSettings with the stored activity, the refresh target and the argument "auto".
 */
package com.utility.autoapporganizer;

import static com.utility.autoapporganizer.MainForm.fileLoadAllSettings;

import android.app.Activity;
import android.content.DialogInterface;

class LoadAllSettingsListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final IRefreshItems refreshActivity;

    LoadAllSettingsListener(Activity activity, IRefreshItems refreshActivity) {
        this.activity = activity;
        this.refreshActivity = refreshActivity;
    }

    public void onClick(DialogInterface dialog, int choice) {
        fileLoadAllSettings(activity, refreshActivity, "auto");
    }
}
