/*
 * Shows the bundled help page in a WebView that fills the activity's content.
 */
package com.utility.autoapporganizer;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.library.zts.ZTSConstants;

/**
 * Shows the help page, the asset ZTSConstants.ASSET_FILE_HELP.
 */
public class HelpForm extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WebView page = new WebView(this);
		setContentView(page);
		page.loadUrl("file:///android_asset/" + ZTSConstants.ASSET_FILE_HELP);
	}
}
