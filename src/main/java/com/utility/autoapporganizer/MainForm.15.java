package com.utility.autoapporganizer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.ads.AdView;
import com.library.zts.Prefs;
import com.library.zts.ZTSApplication;
import com.library.zts.ZTSConstants;
import com.library.zts.ZTSIcon;
import com.library.zts.ZTSPack;
import com.library.zts.ZTSPacket;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("deprecation")
public class MainForm extends SherlockFragmentActivity implements IRefreshItems{

	/**
	 * A layout resource id is used as the notification id, so the value is a fixed int that stays
	 * unique within the app.
	 */
	public static int NOTIFICATION_NEWBIES=R.layout.shortcut_grid;  
	
	
	enum AppStatusMeaning{
		GroupInstalled,
		GroupUninstalled,
		GroupBackupInstalled,

		InstalledNoBackup,
		InstalledBackupedOK,
		InstalledBackupedError,

		UninstalledBackuped,
		UninstalledNoBackup
	}

	

	/**
	 * How much is known about an app when its db row is refreshed: it is installed, it is in the
	 * db, or nothing is known.
	 */
	enum AppKowledge{
		SURE_INSTALLED,
		SURE_IN_DB,
		SURE_NOTHING
	}


	public enum ThreadMode{
		modeNone,
		modeUploading,	
		modeAppSyncing,	
		modeAppSyncingLight,	
		modeAppSyncingReload	
	}

	public enum EAppDataNeedFieldSet{
		Full,
		AppList,
		FolderAppList,
		OnlyID,
		OnlyPackAndID
	}

	enum CategRequestDataType{
		IDAll,
		NameNoSpec,
		Spec
	}

	enum CategType{
		Add,
		Replace,
		None,
		CategOnlyOnInsert
	}

	public static ZTSIcon.ZTSIconOptions selectAppDialog=null;
	public static ThreadMode threadMode=ThreadMode.modeNone;
  private AdView adView;

	// parallel lists of the backup files found in the backup directory
	private static class FileListBackup{
		String[] mAppPackList;
		String[] mVersionList; 
		String[] mVersionTextList; 
		String[] mFileNameList; 
		
	}

	public static class SimpleAppList{
		public String[] appName;
		public String[] appPack;
	}

	public static class AppDataNeed{
		public EAppDataNeedFieldSet needFieldSet=null;

		public AppDataNeed(EAppDataNeedFieldSet needFieldSet){
			this.needFieldSet=needFieldSet;
		}
	}



	@Override
	protected void onPause() {
	    // The ad view is paused before the activity itself pauses.
	    adView.pause();
	    super.onPause();
	}
	
	/**
	 * Refreshes the app database from the installed packages, the database itself and the backup files
	 * in a progress thread.
	 */
	public static void refreshThreadStarter(final Activity activity,final IRefreshItems refreshActivity){
		
		ZTSPacket.progressInit(activity, new ZTSPacket.OnThreadHandleMessageListener() {
			
			@Override
			public void onThreadHandleMessage(int max, int prog, boolean isEnd,
					String currText, String addInfo) {
				if(isEnd==true){
					dbRefreshCatCounters(activity);
					int cntFiles=MainForm.fileGetFileNameListFromBackupDirectory(activity).length;
					int cntDB=MainForm.dbGetBackedUpCount(activity);
					// The stored counter is the number of backup files minus the backups known to
					// the db. With 12 files and 9 db backups it is "3", and it can go below zero.
					Prefs.setString(activity, "key_aao_backup_counter", String.valueOf(cntFiles-cntDB));
					// The safe dialog and the caller's refresh run only for a full app sync. Other
					// modes just finish and reset to modeNone.
					if(threadMode==ThreadMode.modeAppSyncing){
						ZTSPacket.safeDialog(activity, 110);
						refreshActivity.refresh();
					}

					// The mode is reset on every finish, whatever mode the thread ran in.
					MainForm.SetMode(ThreadMode.modeNone);

					ZTSPacket.showNewsDialog(activity, false, 0, ZTSConstants.ASSET_FILE_NEWS);
				}
				
			}

		}
				, new ZTSPacket.OnThreadRunListener() {

				@Override
				public void onThreadRun() {
					// The delay between items is in milliseconds and comes from a preference
					// string. A value that does not parse keeps the default of 5, and any result
					// is clamped to 0..100, so "250" becomes 100 and "-3" becomes 0.
					int sleepTime=Integer.valueOf("5");
					try {			
						sleepTime=Integer.valueOf(Prefs.getString(activity, "key_aao_refresh_delay", "5"));		
					} catch (Exception e) {}
					if(sleepTime>100) sleepTime=100;
					if(sleepTime<0) sleepTime=0;

					PackageManager pm=activity.getPackageManager();
					
					packageList=getInstalledResolveInfo(pm);
					int max=packageList.size();
					
					SimpleAppList dbInstallList=MainForm.dbGetFullApplist(activity);
					ZTSPacket.debugger("RefreshThread", "Run, max:"+max);
					
					FileListBackup backupList=MainForm.fileGetListFromBackupDirectory(activity, true,true);
					
					
					
					// send Start message, this resets the progressbar
					int i=0;
					ZTSPacket.ZTSProgressThread.sendMessageToThread(max, 0, false, activity.getString(R.string.Refreshing_installed), null);
					ZTSPacket.debugger("RefreshThread", "bef installeds");
					// packageList is consumed from the front, one item per step, so it is empty
					// once the installed pass ends.
					while(!packageList.isEmpty()){

						ActivityInfo p=packageList.get(0).activityInfo;
						String appPack=getPack(p.packageName,p.name);

						MainForm.dbDONTUSEMEFixAppPack(activity, dbInstallList.appPack, appPack);
						ZTSPacket.log("refreshThreadStarter", "app:"+appPack);

						// installed apps are removed from the db list, so only the uninstalled ones remain there
						int pos=ZTSPacket.arrayFind(dbInstallList.appPack, appPack);
						// Nulling the entry marks this package as installed. max for the
						// uninstalled pass is taken only after arrayShrink, so it counts what is
						// left.
						if(pos!=-1) dbInstallList.appPack[pos]=null;
						// The newest backup file of the package is offered to the db refresh for
						// this installed app.
						String offerFileName=MainForm.arrayPopBackupNewestVersion(backupList, getPackName(appPack));
						String appName=dbRefreshAppUltra(activity, appPack, AppKowledge.SURE_INSTALLED,offerFileName);
						ZTSPacket.ZTSProgressThread.sendMessageToThread(max, i, false, activity.getString(R.string.Refreshing_installed)+" \n"+appName, null);		
						try {
							packageList.remove(0);
						} catch (Exception e) {
						}
						i++;
						if(sleepTime>0){
							try {
								Thread.sleep(sleepTime);
							} catch (Exception e) {
							}
						}
					}
					// update list from application DB: uninstalled ones

					ZTSPacket.debugger("RefreshThread", "bef installeds end: "+i);
					
					ZTSPacket.debugger("refreshThreadStarter-uninstalleds", "max1: "+dbInstallList.appPack.length);
					dbInstallList.appPack=ZTSPack.arrayShrink(dbInstallList.appPack);
					max=dbInstallList.appPack.length;

					i=0;
					ZTSPacket.debugger("refreshThreadStarter-uninstalleds", "max2: "+max);
					if (max>0){
						ZTSPacket.ZTSProgressThread.sendMessageToThread(max, 0, false, activity.getString(R.string.Refreshing_uninstalled)+" \n", null);
						String appPack;
						String appName;
						String offerFileName;
						for(String installedAppPack:dbInstallList.appPack){
							appPack=installedAppPack;

							offerFileName=MainForm.arrayPopBackupNewestVersion(backupList, getPackName(appPack));			
							appName=dbRefreshAppUltra(activity, appPack, AppKowledge.SURE_IN_DB,offerFileName);
							
							ZTSPacket.ZTSProgressThread.sendMessageToThread(max, i, false, activity.getString(R.string.Refreshing_uninstalled)+" \n"+appName, null);
							i++;
							if(sleepTime>0){
								try {
									Thread.sleep(sleepTime);
								} catch (Exception e2) {}
							}
						}
					}
					
					// update list from BACKUP
					//----------------------------------------
					ZTSPacket.debugger("refreshThreadStarter-backups", "max1: "+backupList.mAppPackList.length);
					
					// The four backup arrays are parallel and are shrunk together.
					// mFileNameList[i] below is read with the same index as mAppPackList, so they
					// must stay aligned.
					backupList.mVersionList=ZTSPack.arrayShrink(backupList.mVersionList);
					backupList.mVersionTextList=ZTSPack.arrayShrink(backupList.mVersionTextList);
					backupList.mFileNameList=ZTSPack.arrayShrink(backupList.mFileNameList);
					backupList.mAppPackList=ZTSPack.arrayShrink(backupList.mAppPackList);

					max=backupList.mAppPackList.length;

					i=0;
					ZTSPacket.debugger("refreshThreadStarter-backups", "max2: "+max);
					if (max>0){
						ZTSPacket.ZTSProgressThread.sendMessageToThread(max, 0, false, activity.getString(R.string.Refreshing_backups)+" \n", null);
						String appPack;
						String appName;
						String offerFileName;
						for(String backedUpAppPack:backupList.mAppPackList){
							// Index i is the position in the shrunk backup arrays, so the file
							// name belongs to backedUpAppPack.
							offerFileName=backupList.mFileNameList[i];
							AppDataNeed appDataNeedFilterPackAndID=new AppDataNeed(EAppDataNeedFieldSet.OnlyPackAndID);
							AppListAction.RowData[] appsOnPack=dbFindAppsByPackageNameDetails(activity,backedUpAppPack,false,appDataNeedFilterPackAndID);
							// A null result means the backed up package has no app in the db. The
							// refresh then runs on the package itself with nothing known about it.
							if (appsOnPack!=null){
								appName="-";
								// every app of the db that belongs to the backed up package is refreshed
								for(AppListAction.RowData appPackBackup:appsOnPack){
									// With the OnlyPackAndID field set, column 3 of a row is read
									// as the app pack.
									appPack=appPackBackup.getRowData(3);
									appName=dbRefreshAppUltra(activity, appPack, AppKowledge.SURE_NOTHING,offerFileName);
									ZTSPacket.log("refreshThreadStarter-backups", "Pack safe ultra call:"+appPack);
								}
								
							}else{
								appPack=backedUpAppPack;
								appName=dbRefreshAppUltra(activity, appPack, AppKowledge.SURE_NOTHING,offerFileName);
								ZTSPacket.log("refreshThreadStarter-backups", "New Pack ultra call:"+appPack);
							}

							ZTSPacket.ZTSProgressThread.sendMessageToThread(max, i, false, activity.getString(R.string.Refreshing_backup)+" \n"+appName, null);	
							i++;
							if(sleepTime>0){
								try {
									Thread.sleep(sleepTime);
								} catch (Exception e2) {}
							}
						}
					}
					ZTSPacket.debugger("refreshThreadStarter", "now at end");				
					// Only this message has isEnd set to true. It fires the end block of the
					// handler above, which recounts categories and backups and resets the thread
					// mode.
					ZTSPacket.ZTSProgressThread.sendMessageToThread(max, i, true, activity.getString(R.string.Finished), null);
				}

			});
	}  


	public static List<ResolveInfo> packageList;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		ZTSPacket.log("show label image", "schouldnotbecalled mainform resultcode:"+resultCode+" resuestcode:"+requestCode);
		// Dialog 108 is removed only when the select-app dialog consumed the result. Otherwise the
		// result goes to the default handling.
		if(selectAppDialog!=null && selectAppDialog.onActivityResult(requestCode, resultCode, intent)){
			removeDialog(108);
		}else{
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * "S": on SD card, "Y": can be moved to SD card, "N": cannot be moved
	 */
	public static String getAppSDStatusForDBUsage(Context context, String packageName, ApplicationInfo ai){
		// A package that is not found gives null, and that counts as not on the SD card.
		boolean isOn=Boolean.TRUE.equals(appIsOnSD(context, packageName, ai));
		boolean canBeOn=false;
		if(!isOn){
			// A non-null label means the manifest allows external install.
			if(appCanBeMoved(context, packageName, ai)==null){
				canBeOn=false;
			}else{
				canBeOn=true;
			}
		}
		String status;
		if(isOn){
			status="S";
		}else if(canBeOn){
			status="Y";
		}else{
			status="N";
		}
		return status;
	}

	// null if the package is not found
	public static Boolean appIsOnSD(Context context, String packageName, ApplicationInfo ai){
		if(ai==null){
			PackageManager packageManager=context.getPackageManager();
			try {
				ai=packageManager.getApplicationInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}
		return Boolean.valueOf((ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE)!=0);
	}

	/**
	 * Returns the label of the app if its manifest allows installing it on external storage, otherwise null.
	 */
	public static String appCanBeMoved(Context context, String packageName, ApplicationInfo ai){
		if(ai==null){
			PackageManager packageManager=context.getPackageManager();
			try {
				ai=packageManager.getApplicationInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}
		// not on external storage, not forward locked (0x20000000), not a system app and not an updated system app
		if((ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE)==0 && (ai.flags & 0x20000000)==0 && (ai.flags & ApplicationInfo.FLAG_SYSTEM)==0 && (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)==0){
			try {
				XmlResourceParser xml=context.createPackageContext(packageName, 0).getAssets().openXmlResourceParser("AndroidManifest.xml");
				int eventType=xml.getEventType();
				while(eventType!=XmlPullParser.END_DOCUMENT){
					// Only the attributes of the manifest start tag are checked. matches() with a
					// plain word works as an exact name comparison.
					if(eventType==XmlPullParser.START_TAG && xml.getName().matches("manifest")){
						for(int j=0;j<xml.getAttributeCount();j++){
							if(xml.getAttributeName(j).matches("installLocation")){
								try {
									// installLocation: 0 auto, 1 internalOnly, 2 preferExternal
									switch(Integer.parseInt(xml.getAttributeValue(j))){
									case 0:
									case 2:
										return ai.loadLabel(context.getPackageManager()).toString();
									default:
										return null;
									}
								} catch (Exception e) {
									ZTSPacket.debugger("appCanBeMoved-exception:", e.getMessage()+" trace: "+Log.getStackTraceString(e));
									return null;
								}
							}
						}
					}
					// If the manifest has no installLocation attribute, parsing runs to
					// END_DOCUMENT and the method returns null.
					eventType=xml.nextToken();
				}
			} catch (PackageManager.NameNotFoundException e) {
			} catch (IOException e) {
			} catch (XmlPullParserException e) {
			}
		}
		return null;
	}

	public static void appOpenApplicationInfo(Context context, String pkg) {
		
		// Open Application Settings	
		Intent i = new Intent(Intent.ACTION_VIEW);	
					
		// Each API level uses its own settings component and its own way of passing the package;
		// levels above 13 use the 2.3 form.
		switch(Build.VERSION.SDK_INT) 
		{
		case 13:
		case 12:
		case 11:
		case 10:
		case 9: // Android v2.3.x
			i.setClassName("com.android.settings","com.android.settings.applications.InstalledAppDetails");
			i.setData(Uri.fromParts("pkg",pkg, null));
			break;
		case 8: // Android v2.2
			i.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
			i.putExtra("pkg", pkg);
			break;
		case 7: // Android v2.1.x
		case 6: // Android v2.0.x
		case 5: // Android v2.0
		case 4: // Android v1.6
		case 3: // Android v1.5
		case 2: // Android v1.1
		case 1: // Android v1.0
			i.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
			i.putExtra("com.android.settings.ApplicationPkgName", pkg);
			break;
		default: // Default similar to sdk 2.3.3
			i.setClassName("com.android.settings","com.android.settings.applications.InstalledAppDetails");
			i.setData(Uri.fromParts("pkg", pkg, null));
			break;
		}

		// NEW_TASK is needed because the context may not be an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		List<ResolveInfo> acts = context.getPackageManager().queryIntentActivities(i, 0);
		// The intent is started only when some activity resolves it, so a missing settings screen
		// does nothing instead of throwing.
		if (acts.size() > 0) {
			
			context.startActivity(i);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ZTSPacket.log("MainForm-onKeyDown", "start");
		ZTSPacket.log("MainForm-onKeyDown", "after adapter");
		// Back first ends category adding if that mode is active, otherwise it returns to the
		// master tab. Both cases consume the key. Without a detail tab, default back handling
		// applies.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			ZTSPacket.log("MainForm KEY BACK!", "pressed");
			AppListAction detail=tabGetDetail();
			if(detail!=null){
				if(detail.mListMode==AppListAction.ListMode.CATEGORY_ADD){
					detail.categoryAddFinish();
					ZTSPacket.log("MainForm-onKeyDown", "category add");
					return true;
				}
				tabShowMaster();
				ZTSPacket.log("MainForm-onKeyDown", "tab change");
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void refresh() {
		// The active app list fragment is refreshed in preference to the label list. If neither is
		// active, nothing happens.
		IRefreshItems r=tabActiveApplistActionFragment();
		if(r==null){
			r=tabActiveLabelListFragment();
		}
		if(r!=null){
			r.refresh();
		}
	}

	private static Drawable getActivityOrAppIcon(String appPackClass, PackageManager pm, PackageInfo p, ActivityInfo a){
		Drawable d=null;
		// The activity icon is tried first. The app icon is the fallback when no class is given or
		// no activity icon is found.
		if(!ZTSPacket.cmpString(appPackClass, null)){
			d=getActivityIcon(pm, p, appPackClass, a);
		}
		if(d==null){
			d=pm.getApplicationIcon(p.applicationInfo);
		}
		return d;
	}

	public static Drawable getApplicationIcon(String pack){
		Drawable d=null;
		// On Oreo and later the helper also returns null for an icon that is neither a bitmap nor
		// adaptive.
		if(ZTSPack.sdkOreo()){
			d=AppIconHelperV26.getAppIcon(ZTSApplication.getContext().getPackageManager(), getPackName(pack));
		}else{
			try {
				d=ZTSApplication.getContext().getPackageManager().getApplicationIcon(getPackName(pack));
			} catch (PackageManager.NameNotFoundException e) {
				ZTSPacket.log("onPerformAction", "ERRO NameNotFoundException: nincs meg a DB-ben az imageja + installva sem:"+pack);
			}
		}
		return d;
	}

	static class ApkFilter implements FileFilter{
		private String[] theseExtensions={"apk"};

		@Override
		public boolean accept(File pathname) {
			// Directories are never accepted. The name suffix is matched case-insensitively.
			if(!pathname.isDirectory()){
				String name=pathname.getName().toLowerCase();
				for(String anExt:theseExtensions){
					if(name.endsWith(anExt)){
						return true;
					}
				}
			}
			return false;
		}
	}


	public static class AppDetails{
		String Created;
		String bFile;
		String bVer;
		String bVerText;
		String categories;
		String dataKind;
		boolean isFavorite;
		boolean isHidden;
		boolean isSystem;
		String key;
		String lastUsed;
		String name;
		String pack;
		String sdStatus;
		String size;
		String status;
		String ver;
		String ver_text;


		/**
		 * dataKind codes are "A" for an app, "B" for a bookmark and "C" for a category.
		 */
		public boolean isKindApp(){
			return ZTSPacket.cmpString(dataKind, "A");
		}
		public boolean isKindBookmark(){
			return ZTSPacket.cmpString(dataKind, "B");
		}
		public boolean isKindCat(){
			return ZTSPacket.cmpString(dataKind, "C");
		}

		/**
		 * An item counts as installed when its status belongs to GroupInstalled.
		 */
		public boolean isInstalled(){
			return dbTranslateAppStatus(AppStatusMeaning.GroupInstalled, status);
		}

		public boolean isAutoCategorizable(){
			return isKindApp();
		}

		public boolean isBackupable(){
			return isKindApp();
		}	

		public boolean isMovable2SD(){
			return isKindApp();
		}
	}

	// renders adaptive icons into a bitmap
	public static class AppIconHelperV26{
		/**
		 * Bitmap icons are returned as they are. Adaptive icons are flattened, background under
		 * foreground, at the layers' intrinsic size. Other icon types and unknown packages give
		 * null.
		 */
		public static Drawable getAppIcon(PackageManager mPackageManager, String packageName){
			try {
				Drawable applicationIcon=mPackageManager.getApplicationIcon(packageName);
				if(applicationIcon instanceof BitmapDrawable){
					return applicationIcon;
				}
				if(applicationIcon instanceof AdaptiveIconDrawable){
					Drawable backgroundDr=((AdaptiveIconDrawable) applicationIcon).getBackground();
					Drawable foregroundDr=((AdaptiveIconDrawable) applicationIcon).getForeground();
					Drawable[] drr={backgroundDr, foregroundDr};
					LayerDrawable layerDrawable=new LayerDrawable(drr);
					int width=layerDrawable.getIntrinsicWidth();
					int height=layerDrawable.getIntrinsicHeight();
					Bitmap bitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					Canvas canvas=new Canvas(bitmap);
					layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					layerDrawable.draw(canvas);
					return new BitmapDrawable(bitmap);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return null;
		}
	}


	public static class CatOffers{
		public String[] appName;
		public String[] appPack;
		public String[] listSpec;
		public CharSequence[] listAppearance;
	}


	public static class AsyncTaskNewbies extends AsyncTask<Void, Integer, Void> {
	    private Context mContext;
	    private int mId = MainForm.NOTIFICATION_NEWBIES;
	    PendingIntent mPendingIntent;
	    private String mShortDesc;
	    private String mContent;

	    public AsyncTaskNewbies(Context context) {
	        mContext = context;
	        mShortDesc = mContext.getString(R.string.categoryasfolder_notif_newbies);
	        mContent = mContext.getString(R.string.categoryasfolder_notif_newbies_float_in);
	    }

	    @Override
	    protected void onPreExecute() {
	    }

	    @Override
	    protected Void doInBackground(Void... argList) {
	    	// The no-check flag is set after the newbies are handled, so the check runs again only
	    	// if handling throws.
	    	handleNewbies(mContext);
				setNoNeedNewbieCheck(mContext);
	        return null;
	    }

	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	    }

	}	

}
