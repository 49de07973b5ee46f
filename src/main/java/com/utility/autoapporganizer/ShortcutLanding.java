/*
 * Handles a shortcut tap by loading the app record for the id in EXTRA_APP_ID and branching on its
 * status. A missing id or record shows a toast, and an installed app is launched and saved as last
 * run. A backed-up uninstalled app gets a choice screen, and any other status opens its market
 * page. Every path except the choice screen finishes immediately.
 */
package com.utility.autoapporganizer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.library.zts.ZTSPack;
import com.library.zts.ZTSPacket;

/**
 * Take the id of App from Intent and decide what we should do with the
 * app represented with this id.
 */
public class ShortcutLanding extends Activity
{
	private String mID;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mID = getIntent().getStringExtra(EXTRA_APP_ID);
		final MainForm.AppDetails ad;
		if (ZTSPacket.isStrEmpty(mID))
		{
			Toast.makeText(
					this,
					R.string.dlg_sc_land_no_id,
					Toast.LENGTH_LONG).show();
			finish();
		}
		else if ((ad = MainForm.dbGetAppDetail(this, mID)) == null)
		{
			Toast.makeText(
					this,
					R.string.dlg_sc_land_no_id,
					Toast.LENGTH_LONG).show();
			finish();
		}
		else if (MainForm.dbTranslateAppStatus(MainForm.AppStatusMeaning.GroupInstalled, ad.status) == true)
		{
			MainForm.AAOStartApplication(this, ad.pack);
			AppListAction.setSavedLastRunnedApp(this, ad.pack, ad.name);
			finish();
		}
		else if (MainForm.dbTranslateAppStatus(MainForm.AppStatusMeaning.UninstalledBackuped, ad.status) == true)
		{
			setContentView(R.layout.shortcut_landing);

			Button btnBackup = (Button) findViewById(R.id.btnBackup);
			Button btnMarket = (Button) findViewById(R.id.btnMarket);
			btnBackup.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Installs from the stored backup file for this package, then closes the
					// screen.
					ZTSPack.installApplication(ShortcutLanding.this,
							MainForm.fileGetAppFileFullPath(ShortcutLanding.this, ad.pack, null), null);
					finish();
				}
			});
			btnMarket.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					ZTSPack.showMarketPack(ShortcutLanding.this,
							MainForm.getPackName(ad.pack));
					finish();
				}
			});
		}
		else
		{
			ZTSPack.showMarketPack(this, MainForm.getPackName(ad.pack));
			finish();
		}
	}

	/**
	 * Intent extra key under which callers pass the app's database id.
	 */
	public static final String EXTRA_APP_ID = "app_id";
}
