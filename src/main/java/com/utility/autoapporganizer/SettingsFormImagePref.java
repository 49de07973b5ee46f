package com.utility.autoapporganizer;

import android.content.Context;
import android.preference.Preference;

/**
 * The folder background image entry of SettingsForm; it redraws when the chosen image changes.
 */
public class SettingsFormImagePref extends Preference
{
	public SettingsFormImagePref(Context context)
	{
		super(context);
	}

	public void callNotifyChanged()
	{
		notifyChanged();
	}
}
