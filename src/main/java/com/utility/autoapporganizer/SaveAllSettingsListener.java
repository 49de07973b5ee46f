/*
 * Confirms saving of all user settings: whatever choice index arrives, it calls
 * fileSaveAllSettings with the stored activity and the argument "auto".
 */
package com.utility.autoapporganizer;

import static com.utility.autoapporganizer.MainForm.fileSaveAllSettings;

import android.app.Activity;
import android.content.DialogInterface;

class SaveAllSettingsListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    SaveAllSettingsListener(Activity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int choice) {
        fileSaveAllSettings(activity, "auto");
    }
}
