/*
 * Opens the category folder with the iPhone dialog type, set in shared statics before the parent
 * onCreate runs.
 */
package com.utility.autoapporganizer;

import android.os.Bundle;

public class CategoryAsFolderiPhone extends CategoryAsFolder
{
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle icicle)
	{
		CategoryAsFolder.mDialogType = EDialogType.iPhone;
		CategoryAsFolder.mDialogTypeSet=true;

		super.onCreate(icicle);
	}
}
