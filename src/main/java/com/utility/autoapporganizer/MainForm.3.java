package com.utility.autoapporganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.EditText;
import android.widget.Toast;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.ads.AdView;
import com.library.zts.EStartApplicationResult;
import com.library.zts.ZTSPack;
import com.library.zts.ZTSPacket;

public class MainForm extends SherlockFragmentActivity implements IRefreshItems{
	private AdView adView;
	private boolean isFirstRun;

	enum AppKowledge {
		SURE_INSTALLED, SURE_IN_DB, SURE_NOTHING
	}

	enum EExtraSpecCategory {
		AllApps, Uncategorized
	}

	enum EShortcutMode {
		Put, AskAndPut, OnlyReturnIntent
	}

	/**
	 * Shows the app-list detail and returns it, or null when neither a label list nor a
	 * committable app list is shown. A shown label list ("MAIN") is always swapped for a new
	 * detail. A shown "MAINDETAIL" detail is reused in place. Any other tagged app list is swapped
	 * only if isCreatedAndAdded().
	 */
	public AppListAction tabShowDetail(Bundle b) {
		ZTSPacket.debugger("AAO-tabShowDetail", "Start");

		//LOOK FOR SHOWN FRAGMENTS
		Fragment mFragment = tabActiveLabelListFragment();
		// Starts true so that a shown label list always passes the replace check below.
		boolean applistactionCommitable=true;
		if (mFragment == null) {
			ZTSPacket.debugger("AAO-tabShowDetail", "label list not found");
			mFragment = tabActiveApplistActionFragment();
			if (mFragment != null) {
				applistactionCommitable=((AppListAction)mFragment).isCreatedAndAdded();
				ZTSPacket.debugger("AAO-tabShowDetail", "applistaction found, is commitable:"+applistactionCommitable);

				//REUSABLE?
				if(ZTSPacket.cmpString(mFragment.getTag(),"MAINDETAIL"))
				{
					ZTSPacket.debugger("AAO-tabShowDetail", "applistaction found, reusable!");

					//REUSABLE
					((AppListAction)mFragment).initFromBundle(b);
					((AppListAction)mFragment).refresh();

					return ((AppListAction)mFragment);
				}
			}
		}
		//NOT REUSABLE BELOW
		
		if(mFragment != null && mFragment.isAdded() && applistactionCommitable)
		{
			ZTSPacket.debugger("AAO-tabShowDetail", "collapse");
			collapseSearch();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.detach(mFragment);
			ZTSPacket.debugger("AAO-tabShowDetail", "detached");
			mFragment = Fragment.instantiate(this, AppListAction.class.getName(), b);
			ft.add(R.id.id_tab_container, mFragment, "MAINDETAIL");
			ft.commit();
			ZTSPacket.debugger("AAO-tabShowDetail", "commited");
			((AppListAction)mFragment).setMf(this);
			ZTSPacket.debugger("AAO-tabShowDetail", "end1");
			return ((AppListAction)mFragment);
		}
		else {
			ZTSPacket.debugger("AAO-tabShowDetail", "end2");
			return null;
		}

	}

	/**
	 * Hides any detail first, then adds a new LabelList tagged "MAIN", which
	 * tabActiveLabelListFragment looks up.
	 */
	public void tabShowMaster()
	{
		this.tabHideDetail();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment mFragment = Fragment.instantiate(this, LabelList.class.getName());
		ft.add(R.id.id_tab_container, mFragment, "MAIN");
		ft.commit();
		return;

	}

	/**
	 * The tag order sets the priority: the first fragment that is found and added is returned, and
	 * "MAINDETAIL" wins over the others.
	 */
	public AppListAction tabActiveApplistActionFragment() {
		FragmentManager fm = getSupportFragmentManager();
		
		//TODO:  dynamic creation of tags
		String[] l={"MAINDETAIL", "NEW", "UNCAT", "UNUSED", "RUN"};
		for (String fr : l) {
			Fragment mFragment = fm.findFragmentByTag(fr);
			if ((mFragment != null)&&(mFragment.isAdded())) {
				return (AppListAction) mFragment;
			}
		}
		return null;
		
	}

	public LabelList tabActiveLabelListFragment() {
		FragmentManager fm = getSupportFragmentManager();
		
		//TODO:  dynamic creation of tags
		String[] l={"MAIN"};
		for (String fr : l) {
			Fragment mFragment = fm.findFragmentByTag(fr);
			if ((mFragment != null)&&(mFragment.isAdded())) {
				return (LabelList) mFragment;
			}
		}
		return null;
		
	}

	public boolean tabIsDetail() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment mFragmentDetail = fm.findFragmentByTag("MAINDETAIL");
		return ((mFragmentDetail!=null)&&(mFragmentDetail.isAdded()));
	}
	
	public boolean tabIsMaster() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment mFragmentDetail = fm.findFragmentByTag("MAIN");
		return ((mFragmentDetail!=null)&&(mFragmentDetail.isAdded()));
	}

	public AppListAction tabGetDetail() {
		Fragment mFragment = getSupportFragmentManager().findFragmentByTag("MAINDETAIL");
		if ((mFragment != null)&&(mFragment.isAdded()))
			return (AppListAction) mFragment;
		return null;
	}

	public LabelList tabGetMaster() {
		Fragment mFragment = getSupportFragmentManager().findFragmentByTag("MAIN");
		if ((mFragment != null)&&(mFragment.isAdded()))
			return (LabelList) mFragment;
		return null;
	}

	/**
	 * Detach rather than remove, so the fragment stays in the manager but fails the isAdded()
	 * checks used by the lookups. The cast is safe on null because the null check comes before the
	 * cast value is used.
	 */
	public void tabHideDetail() {
		Fragment mFragment = getSupportFragmentManager().findFragmentByTag("MAINDETAIL");
		AppListAction a = (AppListAction) mFragment;
		if (mFragment != null && a.isCreatedAndAdded()) {
			collapseSearch();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.detach(mFragment);
			ft.commit();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
		ZTSPack.ts("main-create-resume", "post 10");
		ZTSPacket.debugger("OnResume");
		
		boolean dialog =false;
		Bundle extras = getIntent().getExtras();
		
		if(extras!=null)
		{
			// Set when the activity is opened from the notification, which then shows the log
			// dialog.
			boolean not = extras.getBoolean("from_NOTIF_notification", false);
			ZTSPack.ts("main-create-resume", "post 10.5 not:"+not);
			if(not)
			{	
				Notifying.showDialogWithLog(MainForm.this);
			}
		}
		
		ZTSPack.ts("main-create-resume", "post 11");
		
		if(!dialog&&!isFirstRun){
			ZTSPacket.log("mainform-resume", "loading position...");
			AppListAction.SavedListPosition s=AppListAction.getSavedListPosition(this);
			
			if(s!=null)
			{
				ZTSPacket.log("mainform-resume", "loading position, catname:"+s.mListName+" spec: "+s.mListSpec +" pos: "+s.mListPosition);
				AppListAction aa=tabActiveApplistActionFragment();
				if(aa!=null)
					aa.setSelection(s.mListPosition);
			}
		}
		
		// Cleared on every resume, so a saved position is applied at most once, even when no list
		// took it.
		AppListAction.setSavedListPosition(this,"", "", 0);
		
		ZTSPack.ts("main-create-resume", "post 12");
	}

	private static void putShortcutForExtraSpecCategory(final Activity context, final EExtraSpecCategory mode) {
		String id=null;
	
		// These ids must match the "-2"/"-3" checks in putShortcut.
		if(mode==EExtraSpecCategory.AllApps)
			id="-2";
		if(mode==EExtraSpecCategory.Uncategorized)
			id="-3";

		putShortcut(context, id, EShortcutMode.AskAndPut);
	}
	
	private static void putShortcutForEachCategory(final Activity activity) {

		final CategoryList cList = dbGetCategories(activity, null, false, true, null, null, true, true, false, false, false);
				ZTSPacket.progressInit(activity, new ZTSPacket.OnThreadHandleMessageListener() {
					@Override
					public void onThreadHandleMessage(int max, int prog, boolean isEnd, String currText, String extra) {
					}
				}, 
				new ZTSPacket.OnThreadRunListener() {
					@Override
					public void onThreadRun() {
						// Assumes listNames lines up with listKeys by index and that listCount
						// matches their length. For 3 categories, progress 0, 1 and 2 is sent,
						// then 3 with isEnd true.
						int max= cList.listCount;
						int i=0;
						for (int id : cList.listKeys)
						{
							String currentCatName = String.valueOf(cList.listNames[i]);
							ZTSPacket.log("putting shortcut", "pack:" + currentCatName);
							ZTSPacket.ZTSProgressThread.sendMessageToThread(max, i, false, activity.getString(R.string.shortcut_all_categories)+" \n" + currentCatName, null);
							MainForm.putShortcut(activity, String.valueOf(id), EShortcutMode.Put);
							try{
								// Waits half a second between shortcut placements. An interrupt is
								// ignored and the loop goes on.
								Thread.sleep(500);
							}catch (Exception e)
							{
								
							}
							i++;
						}
						ZTSPacket.ZTSProgressThread.sendMessageToThread(max, i, true, activity.getString(R.string.Finished), null);
					}
				});

	}

	/**
	 * "-2" means all apps, "-3" means uncategorized, and any other value is a category id. Only
	 * OnlyReturnIntent returns an intent. Put and AskAndPut place the shortcut and return null.
	 */
	public static Intent putShortcut(final Activity context, String selCatID, EShortcutMode withMode) {
		final String nameFromDB;
		Bitmap b ;
		LabelList.RowData r;
		if (ZTSPacket.cmpString(selCatID, "-2"))//all apps
		{
			b = ZTSPacket.imgHandle.getScaledImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.mainicon), ZTSPacket.imgHandle.getProperShortcutImageSize(context));
			r = LabelList.getAllAppsRowData(context);
		} else {
			if (ZTSPacket.cmpString(selCatID, "-3")) //uncat
			{
				b = ZTSPacket.imgHandle.getScaledImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.tab_uncat_s), ZTSPacket.imgHandle.getProperShortcutImageSize(context));
				r = LabelList.getUncatRowData(context);
			} else {
				r = AAOAppWidgetProvider.getLabel(context, selCatID);
				
				// A stored category image is used as decoded, without scaling. Only the fallback
				// spec icon is scaled.
				byte[] imgBlob =  dbGetImage(context, 1, r.getRowData(0)); //category
				if (imgBlob != null) {
					b = BitmapFactory.decodeByteArray(imgBlob, 0, imgBlob.length);
				} else {
					//convert res to bitmap
					Bitmap bimg = BitmapFactory.decodeResource(context.getResources(), getIconResourceForSpec(context, getSelectedLabelSpec(context)));
					//SCALE IT:
					b = ZTSPacket.imgHandle.getScaledImage(bimg, ZTSPacket.imgHandle.getProperShortcutImageSize(context));
				}
				ZTSPacket.debugger("putShortcut", "catid:"+selCatID+" dataname:"+r.getRowData(1)+" h:"+b.getHeight()+" w:"+b.getWidth());

			}
		}

		final Bitmap bBitmap = b;
		// Row 0 is the category id, passed as "cat_id" to CategoryAsFolder, and row 1 is the
		// display name.
		final Intent currShortcutIntent = ZTSPack.getShortcutIntentByClass(context.getPackageName(), "cat_id", r.getRowData(0), CategoryAsFolder.class.getName());
		nameFromDB = r.getRowData(1);

		if(withMode==EShortcutMode.Put){
			ZTSPack.placeShortcut(context, currShortcutIntent, nameFromDB, bBitmap, -1); //put without user ask
		}
		else
		{
			if(withMode==EShortcutMode.AskAndPut)
			{
					final EditText input = new EditText(context);
					input.setText(nameFromDB);
					int msgID=R.string.PlaceShortcut_msg;
					if(ZTSPack.sdkOreo())
						msgID=R.string.PlaceShortcut_msg_oreo;

					new AlertDialog.Builder(context)
				    .setTitle(R.string.PlaceShortcut_title)
				    .setMessage(msgID)
				    .setView(input)
				    .setPositiveButton(R.string.ZTS_Ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

						    // Uses the name as edited in the dialog, not nameFromDB.
						    ZTSPack.placeShortcut(context, currShortcutIntent, input.getText().toString(), bBitmap, -1);

						}
					})
				    .setNegativeButton(R.string.ZTS_Cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							//ignore
						}
					}).show();
			}
			else
				if(withMode==EShortcutMode.OnlyReturnIntent)
					return ZTSPack.prepareShortcut(context, currShortcutIntent, nameFromDB, bBitmap, -1);

		}
		return null;
	}
	
	public static void putShortcutCategoryInternal(final Activity activity, String selCatID, byte[] imgBlob, String nameFromDB) {
		//convert, or get from bytes
		Bitmap b = BitmapFactory.decodeByteArray(imgBlob, 0, imgBlob.length);
		Intent currShortcutIntent = ZTSPack.getShortcutIntentByClass(activity.getPackageName(), "cat_id", selCatID, CategoryAsFolder.class.getName());
		ZTSPack.placeShortcut(activity, currShortcutIntent, nameFromDB, b, -1);
	
	}
	
	public static void putShortcutForApp(Activity context, String appPack) {
		//app shortcut!
		String appID = dbFindAppByPackage(context, appPack);
		// An empty id means the package has no record in the database. An empty name means it is
		// not installed. Both cases show the same toast.
		if (ZTSPacket.cmpString(appID,"")) {
			Toast.makeText(context, R.string.App_is_not_installed, Toast.LENGTH_SHORT).show();
			return;
		}

		String appName = getInstalledAppDataAppName(context, appPack);
		if (ZTSPacket.cmpString(appName,"")){
			Toast.makeText(context, R.string.App_is_not_installed, Toast.LENGTH_SHORT).show();
			return;
		}


		byte[] imgBlob =  dbGetImage(context, 2, appID); //app
		ZTSPacket.debugger("putAppShortcut", "app:"+appPack+" name:"+appName);
		
		// appPack holds both package and class, which getPackName and getPackClass split apart.
		putShortcutForAppInternal(context, getPackName(appPack), getPackClass(appPack), imgBlob, appName);

	}
	
	/**
	 * Returns false only when the package is not installed. nameFromDB becomes the label, and
	 * appName is used only for that check.
	 */
	public static boolean putShortcutForAppInternal(
			Activity context, String appPackName, String appClass, byte[] imgBlob, String nameFromDB) {
		
		String appName = getInstalledAppDataAppName(context, appPackName);
		if(ZTSPacket.cmpString(appName,"")){
			return false;
		}
		
		Intent componentToLaunch=null;
		// An explicit class wins. If there is none, or no intent can be built from it, the app's
		// own launch intent is used.
		if(!ZTSPacket.cmpString(appClass,"")){
			componentToLaunch = ZTSPack.getShortcutIntentByClass(appPackName, null, null, appClass);
		}
		if(componentToLaunch==null)
			componentToLaunch = ZTSPack.getShortcutIntentToInstalledApp(context, appPackName);
		
		Intent  appShortcutIntent = componentToLaunch;

		//convert, or get from bytes
		Bitmap b = BitmapFactory.decodeByteArray(imgBlob, 0, imgBlob.length);
		//scale
		b = ZTSPacket.imgHandle.getScaledImage(b, ZTSPacket.imgHandle.getProperShortcutImageSize(context));

		ZTSPack.placeShortcut(context, appShortcutIntent, nameFromDB, b, -1);
		return true;
		
	}
	
	public static void putShortcutForAppAAOInternal(	Activity context, final String appID,
			byte[] imgBlob,
			String appName) {
		// This opens through ShortcutLanding with "app_id" instead of launching the app directly.
		Intent currShortcutIntent = ZTSPack.getShortcutIntentByClass(context.getPackageName(), "app_id", appID, ShortcutLanding.class.getName());
		
		Bitmap b = BitmapFactory.decodeByteArray(imgBlob, 0, imgBlob.length);
		b = ZTSPacket.imgHandle.getScaledImage(b, ZTSPacket.imgHandle.getProperShortcutImageSize(context));
		
		ZTSPack.placeShortcut(context, currShortcutIntent, appName, b, -1);
	}

	public static boolean isSpecSystemCategory(String selectedSpec) {
		// System means any virtual spec plus "SYSTEM".
		return isSpecSystemVirtualCategory(selectedSpec)||ZTSPacket.cmpString(selectedSpec, "SYSTEM");
	}

	public static boolean isSpecSystemVirtualCategory(String selectedSpec) {
		return ZTSPacket.cmpString(selectedSpec, "NEWBIES") || ZTSPacket.cmpString(selectedSpec, "KEEP_ME") || ZTSPacket.cmpString(selectedSpec, "ALL") || ZTSPacket.cmpString(selectedSpec, "HIDDEN") || ZTSPacket.cmpString(selectedSpec, "FAVORITE");
	}

	public static void AAOStartApplication(final Activity activity, final String appPack) {
		
		EStartApplicationResult started = ZTSPack.startApplication(activity, getPackName(appPack),
				getPackClass(appPack));

		// The last-use timestamp is updated only after a successful start. A failure there is
		// swallowed so it cannot affect the launch.
		if(started == EStartApplicationResult.Ok)
		{
			try {
				dbUpdateUseTS(activity, appPack);
			} catch (Exception e) {
			}
		}
		else
		{
			if (started == EStartApplicationResult.NoLauncher)
				ZTSPacket.ztsDialog(activity, R.string.ZTS_Warning,	R.string.App_not_launchable, false);	// no launcher
			else { 											// not found
				// An app that is not found has its database record refreshed with no prior
				// knowledge, but only when storage is available.
				if (ZTSPacket.Files.isSDAvailable(false)) {
					
					dbRefreshAppUltra(activity, appPack, AppKowledge.SURE_NOTHING, null);
					
					Toast.makeText(activity, R.string.msg_app_refreshed, Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(activity, R.string.sd_not_ready,
							Toast.LENGTH_SHORT).show();
			}
		}
	}	
}
