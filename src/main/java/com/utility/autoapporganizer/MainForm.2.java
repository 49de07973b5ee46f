package com.utility.autoapporganizer;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.library.zts.Prefs;
import com.library.zts.ZTSConstants;
import com.library.zts.ZTSDrawableManager;
import com.library.zts.ZTSPack;
import com.library.zts.ZTSPacket;
import java.lang.reflect.Method;

public class MainForm extends SherlockFragmentActivity implements IRefreshItems
{	
	public static MainForm mf;

	public static ZTSDrawableManager dm;
	public static OpenHelper openHelper;

	public static boolean dbDirty = false;
	public static boolean ALWAYS_UPLOAD_OR_NEWBIES = false;

	public static enum ThreadMode {modeNone, modeUploading, modeAppSyncing, modeAppSyncingLight,modeAppSyncingReload}
	public static ThreadMode threadMode = ThreadMode.modeNone;

	public static final ShowMode DEFAULT_SHOW_MODE = ShowMode.InstalledOrBackedUp;
	
	public static enum ShowMode {Installed, Uninstalled, InstalledOrBackedUp, All, OnlyBackup}
	public static enum ShowModeSD {OnSD, ToSD, NonSD, All, OutSD}

	public static ShowSetup showSetup = new ShowSetup();
	public static ShowSetup showSetupFolders = new ShowSetup();

	public static boolean mForceRefreshList = false;
	/**
	 * Synchronized on the class, the same lock SetMode uses.
	 */
	public static synchronized void forceRefreshList(boolean setTo) {
		mForceRefreshList = setTo;
	}

	private boolean isFirstRun;

	/**
	 * True when appPack has no class part, because getPackName then returns it unchanged.
	 */
	public static boolean isPackOnly(String appPack)
	{
		return ZTSPacket.cmpString(appPack, getPackName(appPack));
	}

	/**
	 * appPack is either a bare package name or "package_#D_class". This returns the part before
	 * the separator, or the whole string when there is none. Example: "a.b_#D_a.b.Main" gives
	 * "a.b".
	 */
	public static String getPackName(String appPack)
	{
		String [] dataStrs = TextUtils.split(appPack, "_#D_");
		return (dataStrs != null && dataStrs.length > 0 && dataStrs[0] != null) ? dataStrs[0] : appPack; 
	}	


	/**
	 * Returns null when appPack has no separator. Only the second segment is returned.
	 */
	public static String getPackClass(String appPack)
	{
		String [] dataStrs = TextUtils.split(appPack, "_#D_");
		return (dataStrs != null && dataStrs.length > 1 && dataStrs[1] != null) ? dataStrs[1] : null; 
	}	

	/**
	 * Builds the form that getPackName and getPackClass take apart. An empty class gives the bare
	 * name, so isPackOnly is true for it.
	 */
	public static String getPack(String appPackName, String appClass)
	{	
		return (!ZTSPacket.cmpString(appClass, "") ? (appPackName + "_#D_" + appClass) : appPackName);
	}	

	/**
	 * Returns the index of the first element that equals anyPackData in full or by its package
	 * part, and -1 when none matches. Example: {"x_#D_X1", "y_#D_Y1"} with "y" gives 1. Both tests
	 * run on each element in turn, so an earlier package-only match wins over a later exact match.
	 */
	public static int getPackInListSmartSearch(String [] arrPacks, String anyPackData)
	{
		int result = -1;

		int cnt = 0;
		for (String iElement : arrPacks) {
			if(ZTSPacket.cmpString(iElement, anyPackData)){
				result = cnt;
				break;
			}
			if(ZTSPacket.cmpString(getPackName(iElement), anyPackData)){
				result = cnt;
				break;
			}

			cnt++;
		}	

		return result;
	}	

	/**
	 * Only one background mode may be held at a time. modeNone always succeeds and releases it.
	 * Any other mode succeeds only when nothing is held or the same mode is asked for again.
	 * Example: while modeUploading is held, SetMode(modeAppSyncing) returns false and
	 * modeUploading stays.
	 */
	public static synchronized boolean SetMode(ThreadMode mode) {
		boolean ok = true;
		if(mode == ThreadMode.modeNone) {
			threadMode = mode;
		} else {
			if(threadMode == ThreadMode.modeNone || mode == threadMode) {
				threadMode = mode;
			} else {
				ok = false;
			}
		}

		return ok;
	}

	/**
	 * Does nothing for pid <= 0. For other pids, killBackgroundProcesses is looked up first, and
	 * restartPackage is used only if it is missing.
	 */
	public boolean killProcess(Context context, int pid, String packageName) {
		boolean killed = false;

		ActivityManager manager = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);
		if (pid > 0) {
			// Own process: kill it directly
			if (pid == Process.myPid()) {
				ZTSPacket.debugger("Killing own process");
				Process.killProcess(pid);
				killed = true;
			} else {
				Method method = null;
				try {

					method = 
							manager.getClass().getMethod("killBackgroundProcesses", String.class);
				} catch (NoSuchMethodException e) {
					try {

						method = 
								manager.getClass().getMethod("restartPackage", String.class);
					} 
					catch (NoSuchMethodException ee) 
					{
						ee.printStackTrace();
					}
				}
				if (method != null) {
					try {
						method.invoke(manager, packageName);
						ZTSPacket.debugger("kill method  " + method.getName() + " invoked " + packageName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The pid is killed even when the package-level call failed, so true is returned
				// regardless.
				Process.killProcess(pid);
				killed = true;
			}
		}
		return killed;
	}	

	/**
	 * Always returns true. Failures of the reflective call are only printed.
	 */
	public static boolean killApp(Context context, String packageName) {
		boolean killed = false;

		ActivityManager manager = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);

		Method method = null;
		try {

			method = 
					manager.getClass().getMethod("killBackgroundProcesses", String.class);
		} catch (NoSuchMethodException e) {
			try {

				method = 
						manager.getClass().getMethod("restartPackage", String.class);
			} 
			catch (NoSuchMethodException ee) 
			{
				ee.printStackTrace();
			}
		}
		if (method != null) {
			try {
				method.invoke(manager, packageName);
				ZTSPacket.debugger("kill method  " + method.getName() + " invoked " + packageName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		killed = true;
		return killed;
	}	


	/**
	 * Returns the manager it was given, or a newly fetched one, for the caller to reuse. The class
	 * part of appPack is stripped before the kill.
	 */
	public static ActivityManager killTask(Context context, ActivityManager manager, String appPack){


		ActivityManager activityManager = (manager == null) ?
				(ActivityManager)context.getSystemService(ACTIVITY_SERVICE) : manager;

				{	String pack = MainForm.getPackName(appPack);
				killApp(context, pack);
				}


				return activityManager;
	}	

	@Override
	protected void onDestroy() {
		adView.destroy();
		ZTSPacket.debugger("OnDestroy");
		// Failures here are swallowed so that the receiver registered in onCreate is still
		// unregistered.
		try {
			openHelper.close();	
			ZTSPack.onDestroyForDebuggerDB(this);
		} catch (Exception e) {
		}
		unregisterReceiver(mReceiverScreenOFF);
		try {
			super.onDestroy();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		ZTSPack.onStartForDebuggerGetMode(this);
		ZTSPacket.debugger("Mainform", "OnStart");
	}



	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean("instancestate_runned", true);
		super.onSaveInstanceState(savedInstanceState);
	}	

	private AdView adView;
	private boolean mNeedBanner;
	private ImageView adWarnView;
	private LinearLayout llAdViewHolder;
	private BroadcastReceiver mReceiverScreenOFF;

	private ImageView getAdWarnView() {
		if(adWarnView == null) {
			adWarnView = (ImageView) findViewById(R.id.ad_warn);
		}
		return adWarnView;
	}

	/**
	 * True shows both the ad and the own banner, wires their listeners and requests an ad. False
	 * hides both. A click on either one turns the banner off by calling this again with false.
	 */
	private void setBannerActive(boolean isActive, final AdView adView, final LinearLayout llAdViewHolder) {
		adWarnView = getAdWarnView();
		{	mNeedBanner = isActive;
		if(mNeedBanner) {
			View.OnClickListener oclOwnBanner = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ZTSPacket.log("adOwnViewClick", "Clicked!");
					ZTSPack.showMarketPack(MainForm.this
							, "com.utility.autocontact");
					ZTSPack.bannerClicked(MainForm.this);
					setBannerActive(false, adView, llAdViewHolder);
				}
			};

			adView.setVisibility(View.VISIBLE);
			adWarnView.setVisibility(View.VISIBLE);
			adWarnView.setOnClickListener(oclOwnBanner);
			adWarnView.setClickable(true);


			adView.setAdListener(new AdListener() {
				@Override
				public void onAdOpened() {
					ZTSPacket.log("adViewClick", "Clicked!");
					ZTSPack.bannerClicked(MainForm.this);
					setBannerActive(false, adView, llAdViewHolder);
					super.onAdOpened();
				}

				@Override
				public void onAdLoaded() {
					// A loaded ad replaces the own banner. Its parent is cast to FrameLayout, so
					// the layout must keep that container. A failed load leaves the own banner
					// showing.
					getAdWarnView().setVisibility(View.GONE);
					FrameLayout adViewContainer = (FrameLayout)adView.getParent();
					adViewContainer.setVisibility(View.VISIBLE);
					adViewContainer.startAnimation(AnimationUtils.makeInChildBottomAnimation(adView.getContext()));
				}

				@Override
				public void onAdFailedToLoad(int errorcode) {
				}
			});

			ZTSPacket.log("adView", "Load AD");
			AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice("9086135E5C4EA8A67D6D51E7DC86B454")
			.build();
			adView.loadAd(adRequest);
		} else {
			if(adView != null) {
				adView.setVisibility(View.GONE);
			}
			adWarnView.setVisibility(View.GONE);
		}}
	}

	public static void setupLegend(final Context context) {

		ZTSPack.dialogOnHelpExtraClickButtonText = R.string.help_call_button;

		ZTSPack.dialogOnHelpExtraClick
		= new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Start other activity here.
				Intent intent = new Intent(context, HelpForm.class);
				context.startActivity(intent);
			}
		};
	}	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ZTSConstantsFiller.init();


		ZTSPack.ts("main-create", "post 0");


		setContentView(R.layout.lmainform);

		ZTSPack.ts("main-create", "post 0.11");

		ZTSPack.TriBoolean ticketGrant = ZTSPack.hasTicketGrant(this, getPackageName());
		ZTSPack.ts("main-create", "post 0.12");

		ZTSPack.showTicketAvailableIntro(this, ticketGrant);
		ZTSPack.ts("main-create", "post 0.13");

		// Must come after setContentView, otherwise the view is not found.
		adView = (AdView)findViewById(R.id.adView);

		setBannerActive(!ZTSPack.hasFull(this) && ZTSPack.bannerVisible(this), adView, llAdViewHolder);

		ZTSPack.ts("main-create", "post 0.14");

		MainForm.mf = this;

		ZTSPack.onCreateForDebuggerDB(this);
		ZTSPack.onStartForDebuggerGetMode(this);

		ZTSPacket.debugger("Mainform Create");

		setupLegend(this);

		ZTSPacket.ErrorReporterInitAndShow(this);

		ZTSPack.ts("main-create", "post 0.9 temp cat_spec null delete start");
		TEMPORALdbUpdateCategorySpecNOTNULL(this);
		ZTSPack.ts("main-create", "post 0.9 temp cat_spec null delete end");

		NotifService.StartService(this);
		ZTSPack.ts("main-create", "post 1");

		dbDirty = Prefs.getBool(this, "key_db_dirty", false);

		/*
		 * App settings, which such applications are shown in Show Mode
		 */

		getShowSetup(this);		
		getShowSetup(this, "FOLDERS");

		if(MainForm.showSetup.showMode == ShowMode.Uninstalled) {
			// Uninstalled-only mode falls back to the default mode
			setShowMode(this, DEFAULT_SHOW_MODE);
		}

		if(showSetupFolders.showMode == ShowMode.Uninstalled) {
			// Uninstalled-only mode falls back to the default mode
			setShowMode(this, DEFAULT_SHOW_MODE, "FOLDERS");
		}

		// The drawable manager is static and survives activity recreation. The listener is set
		// again on every create so that it uses this instance's resources.
		if(dm == null) {
			dm = new ZTSDrawableManager();
		}

		dm.setOnPerformActionListener(
				new ZTSDrawableManager.OnPerformActionListener() {

					// Column 0 of the row holds the app ID. The database is skipped for an empty
					// ID, and the installed icon is used only when no image bytes come back.
					@Override				public Drawable onPerformAction(Context context, String pack, Object passData) {
						AppListAction.RowData rd = (AppListAction.RowData)passData;

						Drawable d = null;
						String appID = rd.getRowData(0);
						if(!ZTSPacket.cmpString(appID, "")) {
							byte[] imagedata = dbGetImage(context, 2, appID);
							if(imagedata != null) {
								int bLength = imagedata.length;
								ZTSPacket.log("onPerformAction", "image mérete:" + bLength + " pack:" + pack);
								Bitmap bmt = BitmapFactory.decodeByteArray(imagedata, 0, bLength);
								d = new BitmapDrawable(getResources(), bmt);
							}
						}

						if(d == null) {
							// No image stored in the DB: fall back to the installed app's icon
							d = getApplicationIcon(pack);
							ZTSPacket.log("onPerformAction", "ERRO: nincs meg a DB-ben az imageja:" + pack);
						}
						return d;
					}
				});



		ZTSPack.ts("main-create", "post 2");
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The returned receiver is kept so that onDestroy can unregister it.
		mReceiverScreenOFF = ReceiverScreenOFF.initReceiver(this, mReceiverScreenOFF);

		ZTSPack.ts("main-create", "post 7");
		
		initTabs(savedInstanceState);
		ZTSPack.ts("main-create", "post 8");


		// Read before the newbie task and the net thread start, so neither can fill the database
		// before the welcome decision is made.
		boolean doProgressBarInitDB = dbGetIsDatabaseEmpty(this);
		ZTSPack.ts("main-create", "post 8.1");

		boolean newbiescheck = getIsNeedNewbieCheck(this);
		ZTSPacket.log("main-create", "newbiescheck: " + newbiescheck);

		// ALWAYS_UPLOAD_OR_NEWBIES forces the scan even when no check is pending.
		if(newbiescheck || ALWAYS_UPLOAD_OR_NEWBIES) {
			// Look for newly installed apps in the background
			ZTSPack.ts("main-create", "post 8.1.newbiescheck thread start");
			new AsyncTaskNewbies(this).execute();
		}
		ZTSPack.ts("main-create", "post 8.1.newbiescheck after");

		initNetThread();
		ZTSPack.ts("main-create", "post 8.2");



		// On an empty database the welcome dialog is shown instead of the news dialog. Syncing
		// starts only when the user accepts it.
		if(doProgressBarInitDB) {
			ZTSPacket.debugger("OnCreate: threadd starter");
			ZTSPacket.d = new ZTSPacket.DialogParams();

			ZTSPacket.d.dialogTitleZTS = getString(R.string.Welcome);			
			ZTSPacket.d.dialogTextZTS = getString(R.string.On_this_first_run);				
			ZTSPacket.d.dialogOnAcceptClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// When another thread mode is already held, accepting does nothing.
					if (SetMode(MainForm.ThreadMode.modeAppSyncing)) {
						refreshThreadStarter(MainForm.this, MainForm.this);
					}
				}
			};

			ZTSPacket.safeDialog(this, 20001);			
		} else if(ZTSPacket.getNewsMustShow(this, false)) {
			ZTSPacket.showNewsDialog(this, false, 0, ZTSConstants.ASSET_FILE_NEWS);
		}

		ZTSPack.ts("main-create", "post 8.3");

		ZTSPack.ts("main-create", "post 9");
		
		// True only for a fresh start, not for recreation from saved state.
		isFirstRun = savedInstanceState == null;
		
		ZTSPack.showNextBufferedMessage(this);

		ZTSPack.ts("main-create", "post 9.1");
		// The default image save is tried on every create until it succeeds once.
		if(!Prefs.getBool(this, "kaao_imgindb", false)) {
			if(saveSpecCategoryDefaultImage(this, null)) {
				// Saved once; set the flag so it is not repeated
				Prefs.setBool(this, "kaao_imgindb", true);
				ZTSPacket.log("AAO-Mainform.OnCreate", "Saving images succesful");
			}
			else
			ZTSPacket.log("AAO-Mainform.OnCreate", "Saving images failed");
		}
		ZTSPack.ts("main-create", "post 9.2");
	}




	private void initTabs(Bundle savedInstanceState) {
		ZTSPack.ts("main-create", "post 3");
		ActionBar bar = getSupportActionBar();

		{
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			bar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);

			bar.setDisplayShowHomeEnabled(false);

			bar.setDisplayShowTitleEnabled(false);
		}	

		ActionBar.Tab tab = null;

		// Categories is always the first tab. The other tabs depend on preferences, so tab indices
		// shift when one is hidden.
		tab = bar.newTab().setText(
					R.string.Categories)
			.setTabListener(new TabListener<LabelList>(this, "MAIN", LabelList.class, R.string.Categories));

		bar.addTab(tab);	

		if(Prefs.getBool(this, "key_aao_show_t_n", true)) {
			Bundle bunData = new Bundle();
			bunData.putString("specs", "NEWBIES");

			tab = 
			bar.newTab().setText(R.string.Newbies);


			tab
			.setTabListener(new TabListener<AppListAction>(
					this, "NEW", AppListAction.class, R.string.Newbies, bunData));
			bar.addTab(tab);	
		}
		if(Prefs.getBool(this, "key_aao_show_t_unc", true)) {
			Bundle bunData = new Bundle();
			bunData.putString("specs", "UNCAT");

			tab = 
			bar.newTab().setText(R.string.Uncategorized);


			tab
			.setTabListener(new TabListener<AppListAction>(
					this, "UNCAT", AppListAction.class, R.string.Uncategorized, bunData));
			bar.addTab(tab);	
		}

		if(Prefs.getBool(this, "key_aao_show_t_uu", true)) {
			Bundle bunData = new Bundle();
			bunData.putString("specs", "UNUSED");

			tab = 
			bar.newTab().setText(R.string.Unused);


			tab
			.setTabListener(new TabListener<AppListAction>(
					this, "UNUSED", AppListAction.class, R.string.Unused, bunData));
			bar.addTab(tab);	
		}

		if(Prefs.getBool(this, "key_aao_show_t_r", true)) {
			Bundle bunData = new Bundle();
			bunData.putString("specs", "RUNNING");

			tab = 
			bar.newTab().setText(R.string.tab_running);


			tab
			.setTabListener(new TabListener<AppListAction>(
					this, "RUN", AppListAction.class, R.string.tab_running, bunData));
			bar.addTab(tab);	
		}



		if(savedInstanceState != null) {
			// Falls back to the first tab when no index was saved.
			bar.setSelectedNavigationItem(savedInstanceState.getInt("tab", 0));
		}
	}


	public void collapseSearch() {
		ZTSPacket.log("AAO-collapseSearch", "collapseSearch start");
		if(mSearchViewMenuItem != null)
			if(mSearchViewMenuItem.isActionViewExpanded())
				mSearchViewMenuItem.collapseActionView();
	}


	MenuItem mSearchViewMenuItem;

	/**
	 * Passes name, spec, position and the search flag to tabShowDetail under the keys it reads.
	 */
	public AppListAction tabNavigateToList(String listName, String listSpec, int listPosition, boolean doSearch)
	{
		Bundle bunData = new Bundle();

		String afterID = listSpec;
		if(ZTSPacket.cmpString(afterID, "")) {
		}
		bunData.putString("names", listName);
		bunData.putString("specs", listSpec);
		bunData.putInt("position", listPosition);
		bunData.putBoolean("dosearch", doSearch);

		AppListAction tab = 
				tabShowDetail(bunData);

				return tab;
	}
	
	
	/**
	 * Runs the newbie scan off the UI thread. The no-check flag is set only after handleNewbies
	 * returns, so a scan that does not finish is repeated on a later start.
	 */
	public static class AsyncTaskNewbies extends AsyncTask<Void, Integer, Void>{
		private Context mContext;
		PendingIntent mPendingIntent;
		private int mNotificationID = NOTIFICATION_NEWBIES;
		private String mShortDesc, mContent;

		
		public AsyncTaskNewbies(Context context) {
			this.mContext = context;
			mShortDesc = mContext.getString(R.string.categoryasfolder_notif_newbies);
			mContent    = mContext.getString(R.string.categoryasfolder_notif_newbies_float_in);			
		}
		
		@Override
		protected void onPreExecute() {
		}	
		
		@Override
		protected Void doInBackground(Void... argList) {
			handleNewbies(mContext);
			setNoNeedNewbieCheck(mContext);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... percent) {
		}

		@Override
		protected void onPostExecute(Void unused) {
		}
	}		

}
