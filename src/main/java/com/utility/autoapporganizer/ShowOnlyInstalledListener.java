/*
 * Applies the SD filter picked in the follow-up list of the change-selection dialog. It stores the
 * Installed show mode and the chosen filter in the given slot, then refreshes the category
 * counters and the view.
 */
package com.utility.autoapporganizer;

import static com.utility.autoapporganizer.MainForm.DEFAULT_SHOW_MODE_SD;
import static com.utility.autoapporganizer.MainForm.dbRefreshCatCounters;
import static com.utility.autoapporganizer.MainForm.setShowMode;
import static com.utility.autoapporganizer.MainForm.setShowModeSD;

import android.app.Activity;
import android.content.DialogInterface;

import com.utility.autoapporganizer.MainForm.ShowMode;
import com.utility.autoapporganizer.MainForm.ShowModeSD;

class ShowOnlyInstalledListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final String slot;
    private final IRefreshItems refreshActivity;

    ShowOnlyInstalledListener(Activity activity, String slot, IRefreshItems refreshActivity) {
        this.activity = activity;
        this.slot = slot;
        this.refreshActivity = refreshActivity;
    }

    public void onClick(DialogInterface dialog, int choice) {
        ShowModeSD toModeSD = DEFAULT_SHOW_MODE_SD;
        // Indices follow the five list entries: all, on SD, out of SD, to SD, no SD; any other
        // index keeps DEFAULT_SHOW_MODE_SD.
        switch (choice) {
        case 0:
            toModeSD = ShowModeSD.All;
        break;
        case 1:
            toModeSD = ShowModeSD.OnSD;
        break;
        case 2:
            toModeSD = ShowModeSD.OutSD;
        break;
        case 3:
            toModeSD = ShowModeSD.ToSD;
        break;
        case 4:
            toModeSD = ShowModeSD.NonSD;
        break;
        }
        setShowMode(activity, ShowMode.Installed, slot);
        setShowModeSD(activity, toModeSD, slot);
        dbRefreshCatCounters(activity);
        // refreshActivity may be null; the settings and counters are still updated.
        if (refreshActivity != null) {
            refreshActivity.refresh();
        }
    }
}
