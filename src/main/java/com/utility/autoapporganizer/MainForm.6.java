package com.utility.autoapporganizer;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.library.zts.Prefs;
import com.library.zts.ZTSPacket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;

public class MainForm extends SherlockFragmentActivity implements IRefreshItems {
	public static final ShowMode DEFAULT_SHOW_MODE = ShowMode.InstalledOrBackedUp;
	public static boolean ALWAYS_UPLOAD_OR_NEWBIES = false;
	public static ShowSetup showSetup = new ShowSetup();
	public static ShowSetup showSetupFolders = new ShowSetup();
	ThreadInternet threadInternet;
	public ActionMode mSelectedActionMode;
	private boolean mSelectedActionModeProgrammaticalCloseInProgress = false;

	public enum ShowMode {
    	Installed,
    	Uninstalled,
    	InstalledOrBackedUp,
    	All,
    	OnlyBackup
    }

	public enum ShowModeSD {
		OnSD,
		ToSD,
		NonSD,
		All,
		OutSD
	}
	
	/**
	 * Holder for app category lookup data
	 */
	public static class CatOffers {
		public String[] appPack;
		public String[] appName;
		public CharSequence[] listAppearance;
		public String[] listSpec;
	}

	public static class ShowSetup {
		public ShowMode showMode = DEFAULT_SHOW_MODE;
		public boolean showSystem = true;
		public ShowModeSD showModeSD = DEFAULT_SHOW_MODE_SD;

		/**
		 * Returns an independent snapshot, so later changes to the shared static setups do not
		 * alter it.
		 */
		public MainForm.ShowSetup giveACopy() {
			MainForm.ShowSetup o = new MainForm.ShowSetup();
			o.showMode = this.showMode;
			o.showSystem = this.showSystem;
			o.showModeSD = this.showModeSD;
			return o;
		}

        @Override
        public boolean equals(Object o){
        	if(o==null) {
        		return false;
        	} else {
	        	MainForm.ShowSetup oo = (MainForm.ShowSetup)o;
	        	if(oo.showMode==this.showMode && oo.showSystem==this.showSystem && oo.showModeSD==this.showModeSD) 
	        		return true; 
	        	else 
	        		return false;
        	}
        }
	}

	public void startAppSelectedAction(AppListAction appListAction, int nrOfSelecteds) {
		//Action Mode is started also for adding to the current category
		stopAppSelectedAction();
		// With zero selections the mode still starts in CATEGORY_ADD list mode, so apps can be
		// picked for the current category.
		if((nrOfSelecteds>0) || (appListAction.mListMode==AppListAction.ListMode.CATEGORY_ADD)) {
			mSelectedActionMode = startActionMode(new MenuAppSelectedActionActionMode(appListAction, nrOfSelecteds, this));
		}
	}

	/**
	 * The flag is true only while finish() runs, so anything that observes it during that close
	 * sees a programmatic close rather than one made by the user.
	 */
	public synchronized void stopAppSelectedAction() {
		mSelectedActionModeProgrammaticalCloseInProgress = true;
		if(mSelectedActionMode!=null) {
			mSelectedActionMode.finish();
		}
		mSelectedActionModeProgrammaticalCloseInProgress = false;
	}

	public void setStatusBar(Object obj, String str) {
		//nothing is shown here
	}

	public static ShowSetup getShowSetup(Context context) {
		return getShowSetup(context, null);
	}
	
	/**
	 * An empty or null slot and "FOLDERS" refresh and replace the shared static setups; any other
	 * slot gets a new object that is returned but never stored.
	 */
	public static ShowSetup getShowSetup(Context context, String slotName) {
		if(slotName==null) {
			slotName = "";
		}
		ShowSetup workSetup;
		if(ZTSPacket.cmpString(slotName,"")) {
			workSetup = showSetup;
		} else if(ZTSPacket.cmpString(slotName,"FOLDERS")) {
			workSetup = showSetupFolders;
	    } else {
	    	workSetup = new ShowSetup();
	    }
    	String mode = Prefs.getString(context, "key_aao_showmode"+slotName, "value_aao_showmode_backup");
    	ZTSPacket.log("getShowSetup", "got mode:"+mode+" key:"+"key_aao_showmode"+slotName+"<");
    	if(ZTSPacket.cmpString(mode, "value_aao_showmode_backup")) {
    		workSetup.showMode = ShowMode.InstalledOrBackedUp;
    	} else if(ZTSPacket.cmpString(mode, "value_aao_showmode_backuponly")) {
    		workSetup.showMode = ShowMode.OnlyBackup;
    	} else if(ZTSPacket.cmpString(mode, "value_aao_showmode_uninstalled")) {
    		workSetup.showMode = ShowMode.Uninstalled;
    	} else if(ZTSPacket.cmpString(mode, "value_aao_showmode_installed")) {
    		workSetup.showMode = ShowMode.Installed;
    	} else {
    		// An unknown stored string falls back to DEFAULT_SHOW_MODE. The All mode is never
    		// produced from preferences.
    		workSetup.showMode = DEFAULT_SHOW_MODE;			
    	}
    	String modeSD = Prefs.getString(context, "key_aao_showmode_sd"+slotName, "v_all");
    	ZTSPacket.log("getShowSetup", "got modeSD:"+modeSD+" key:"+"key_aao_showmode_sd"+slotName+"<");
    	if(ZTSPacket.cmpString(modeSD, "v_all")) {
    		workSetup.showModeSD = ShowModeSD.All;
    	} else if(ZTSPacket.cmpString(modeSD, "v_no_sd")) {
    		workSetup.showModeSD = ShowModeSD.NonSD;
    	} else if(ZTSPacket.cmpString(modeSD, "v_on_sd")) {
    		workSetup.showModeSD = ShowModeSD.OnSD;
    	} else if(ZTSPacket.cmpString(modeSD, "v_out_sd")) {
    		workSetup.showModeSD = ShowModeSD.OutSD;
    	} else if(ZTSPacket.cmpString(modeSD, "v_to_sd")) {
    		workSetup.showModeSD = ShowModeSD.ToSD;
    	}
    	// The hide-system preference has no slot suffix, so every slot shares it.
    	workSetup.showSystem = !Prefs.getBool(context, "key_aao_hide_system", false);
		if(ZTSPacket.cmpString(slotName,"")) {
			showSetup = workSetup;
		} else if(ZTSPacket.cmpString(slotName,"FOLDERS")) {
			showSetupFolders = workSetup;
	    }
    	return workSetup;
	}
	public static void setShowMode(Context context, ShowMode mode) {
		setShowMode(context, mode, null);
	}
	public static void setShowMode(Context context, ShowMode mode, String slotName) {
		if(slotName==null) {
			slotName = "";
		}
		String key = "key_aao_showmode"+slotName;
    	switch(mode) {
	    	case InstalledOrBackedUp:
	    		Prefs.setString(context, key, "value_aao_showmode_backup");
	    		break;
	    	case OnlyBackup:
	    		Prefs.setString(context, key, "value_aao_showmode_backuponly");
	    		break;
	    	case Installed:
	    		Prefs.setString(context, key, "value_aao_showmode_installed");
	    		break;
	    	case Uninstalled:
	    		Prefs.setString(context, key, "value_aao_showmode_uninstalled");
	    		break;
    	}
		if(ZTSPacket.cmpString(slotName,"")) {
			showSetup.showMode = mode;
		} else if(ZTSPacket.cmpString(slotName,"FOLDERS")) {
			showSetupFolders.showMode = mode;
	    }
	}
	public static void setShowModeSD(Context context, ShowModeSD mode) {
		setShowModeSD(context, mode, null);
	}
	public static void setShowModeSD(Context context, ShowModeSD mode, String slotName) {
		if(slotName==null) {
			slotName = "";
		}
		String key = "key_aao_showmode_sd"+slotName;
    	switch(mode) {
	    	case All:
	    		Prefs.setString(context, key, "v_all");
	    		break;
	    	case NonSD:
	    		Prefs.setString(context, key, "v_no_sd");
	    		break;
	    	case OnSD:
	    		Prefs.setString(context, key, "v_on_sd");
	    		break;
	    	case OutSD:
	    		Prefs.setString(context, key, "v_out_sd");
	    		break;
	    	case ToSD:
	    		Prefs.setString(context, key, "v_to_sd");
	    		break;
    	}
		if(ZTSPacket.cmpString(slotName,"")) {
			showSetup.showModeSD = mode;
		} else if(ZTSPacket.cmpString(slotName,"FOLDERS")) {
			showSetupFolders.showModeSD = mode;
	    }
	}

	/**
	 * Toggles between Installed and InstalledOrBackedUp; any mode other than Installed switches to
	 * Installed. The SD filter is always reset to All. A null slot means the main list.
	 */
	public static void setShowModeAutoSwitch(Context context, IRefreshItems refreshActivity, boolean switchForFolders) {
		ZTSPacket.log("setShowModeAutoSwitch", "refract:"+refreshActivity);
		ShowSetup desiredShowSetup;
		String slot;
		if(switchForFolders) {
			desiredShowSetup = showSetupFolders;
			slot = "FOLDERS";
		} else {
			desiredShowSetup = showSetup;
			slot = null;
		}
		ShowMode mode = DEFAULT_SHOW_MODE;
		if(desiredShowSetup.showMode==ShowMode.Installed) {
			mode = ShowMode.InstalledOrBackedUp; 
			Toast.makeText(context, R.string.folderview_viewmode_inst_n_back, Toast.LENGTH_LONG).show();
		} else {
			mode = ShowMode.Installed; 
			Toast.makeText(context, R.string.folderview_viewmode_installed, Toast.LENGTH_LONG).show();
		}
		setShowModeSD(context, ShowModeSD.All, slot);
		setShowMode(context, mode, slot);
		dbRefreshCatCounters(context);
		refreshActivity.refresh();
	}

	/**
	 * Read-and-clear: the stored command is reset to 0 right after reading, so each command is
	 * delivered once and later calls return 0 until it is set again.
	 */
	public static int getPrefCommand(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        int result = settings.getInt("key_aao_actionparam", 0);
        setPrefCommand(context, 0);
        return result;
	}
	public static void setPrefCommand(Context context, int param) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("key_aao_actionparam", param);
        editor.commit();
	}

	/**
	 * True whenever the stored value differs from today's date string, which includes the case
	 * where nothing has been stored yet.
	 */
	public static boolean getIsNeedNewbieCheck(Context context) {
		boolean result = false;
		String bym = "tutinemdate";
		String last = Prefs.getString(context, "key_aao_last_newbiecheck_time", bym);
		if(!ZTSPacket.cmpString(ZTSPacket.dbGetSysdateDate(), last)) {
			result = true;
		}
		return result;
	}
	public static void setNoNeedNewbieCheck(Context context) {
		Prefs.setString(context, "key_aao_last_newbiecheck_time", ZTSPacket.dbGetSysdateDate());
	}
	/**
	 * When nothing is stored, the default is today's date, so the first call reports that no
	 * upload is due.
	 */
	public static boolean getIsNeedUpload(Context context) {
		boolean result = false;
		String last = Prefs.getString(context, "key_aao_last_upload_time", ZTSPacket.dbGetSysdateDate());
		if(!ZTSPacket.cmpString(ZTSPacket.dbGetSysdateDate(), last)) {
			result = true;
		}
		return result;
	}
	public static void setNoNeedUpload(Context context) {
		Prefs.setString(context, "key_aao_last_upload_time", ZTSPacket.dbGetSysdateDate());
	}

	public static String getSelectedLabelName(Context context) {
		return Prefs.getString(context, "key_aao_selectedlabel", "");
	}
	public static String getSelectedLabelSpec(Context context) {
		return Prefs.getString(context, "key_aao_selectedlabelspec", "");
	}
	public static void setSelectedLabel(Context context, String labelName, String labelSpec) {
		Prefs.setString(context, "key_aao_selectedlabel", labelName); 
		Prefs.setString(context, "key_aao_selectedlabelspec", labelSpec); 
	}
	public static int getShowSetupIcon(String slotName) {
		boolean isFolder = false;
		ShowSetup workSetup;
		if(ZTSPacket.cmpString(slotName,"FOLDERS")) {
			workSetup = showSetupFolders;
			isFolder = true;
		} else {
			workSetup = showSetup;
		}
		int result = R.drawable.mode_installed_backup;

		// Only Installed takes the SD filter into account; OutSD uses the "all installed" icons.
		switch(workSetup.showMode) {
    		case Installed:
    			if(isFolder) {
	    			if(workSetup.showModeSD == ShowModeSD.All) {
	    				result = R.drawable.mode_installed_centered;
	    			} else if(workSetup.showModeSD == ShowModeSD.NonSD) {
	    				result = R.drawable.mode_installed_sd_no_centered;
	    			} else if(workSetup.showModeSD == ShowModeSD.OnSD) {
	    				result = R.drawable.mode_installed_sd_on_centered;
	    			} else if(workSetup.showModeSD == ShowModeSD.ToSD) {
	    				result = R.drawable.mode_installed_sd_to_centered;
	    			} else if(workSetup.showModeSD == ShowModeSD.OutSD) {
	    				result = R.drawable.mode_all_installed_centered;
	    			}
    			} else { 
	    			if(workSetup.showModeSD == ShowModeSD.All) {
	    				result = R.drawable.mode_installed;
	    			} else if(workSetup.showModeSD == ShowModeSD.NonSD) {
	    				result = R.drawable.status_installed;
	    			} else if(workSetup.showModeSD == ShowModeSD.OnSD) {
	    				result = R.drawable.status_installed_sd_on;
	    			} else if(workSetup.showModeSD == ShowModeSD.ToSD) {
	    				result = R.drawable.status_installed_sd_to;
	    			} else if(workSetup.showModeSD == ShowModeSD.OutSD) {
	    				result = R.drawable.mode_all_installed;
	    			}
    			}
    			break;
    		case Uninstalled:
    			result = R.drawable.status_uninstalled;
    			break;
    		case InstalledOrBackedUp:
    			result = R.drawable.mode_installed_backup;
    			break;
    		case OnlyBackup:
    			result = R.drawable.status_backup;
    			break;
		}
		return result;
	}
	private void initNetThread() {
		//init Network
		if((getIsNeedUpload(this) || ALWAYS_UPLOAD_OR_NEWBIES)) {
			//Thread for Internet
			threadInternet = new ThreadInternet(handlerInternet);
			threadInternet.start();
			ZTSPacket.log("initNetThread", "Was need to run - today was not already");
		} else {
			ZTSPacket.log("initNetThread", "No need to run - today was already");
			setNoNeedUpload(this);
		}

	}	

	public static void handleNewbies(Context context) {
		int shiftVal = 0;
		try {
			// The stored value is a string. A non-numeric value leaves shiftVal at 0, and 0 or a
			// negative number turns newbie dismissal off.
			shiftVal = Integer.valueOf(Prefs.getString(context, "key_aao_auto_newbie", "3"));
		} catch(Exception e) {
		}
		ZTSPacket.debugger("handleNewbies", "shift:"+shiftVal);
		if(shiftVal>0) {
			dbDismissNewbies(context, shiftVal);
			String catID = dbFindCategoryBySpec(context, "NEWBIES");
			dbRefreshCatCounters(context, catID);
		}		
	}
	/**
	 * A category that exists by spec is returned unchanged. The four listed game categories map to
	 * the games spec only when that category exists. Everything else gives "".
	 */
	public static String getAppCatFromPublicCat(Context context, String cat) {
		//TODO think about way to read parent category, maybe extra mapping
		String catID = dbFindCategoryBySpec(context, cat);
		String result = "";
		if(ZTSPacket.cmpString(catID,"")) {
			if(ZTSPacket.cmpString(cat,"Arcade & Action") || ZTSPacket.cmpString(cat,"Cards & Casino") 
					|| ZTSPacket.cmpString(cat,"Brain & Puzzle") || ZTSPacket.cmpString(cat,"Casual")) {
				String parentSpecs = context.getString(R.string.SPEC_TXT_GAMES);
				String parentID = dbFindCategoryBySpec(context, parentSpecs);
				if(!ZTSPacket.cmpString(parentID,"")) {
					result = context.getString(R.string.SPEC_TXT_GAMES);
				}
			}
		} else {
			result = cat;
		}
		ZTSPacket.log("getAppCatFromPublicCat", "category found:"+result+" from:"+cat);
		return result;
	}


	public static String getAppCatFromPublicNet(String packageName) {
	    URL u;
	    HttpURLConnection c = null;
		BufferedReader in   = null;
	    try {
			u = new URL("http://www.cyrket.com/package/" + packageName );
			c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setDoOutput(true);
			c.setConnectTimeout(2000);
			c.connect();
			in = new BufferedReader(new InputStreamReader(c.getInputStream()));
			String inputLine    = null;
			String returnCat    = null;
			//the category link follows the line marked with "chevron"
			boolean doSeek      = false;
			// The line with "chevron" is only marked; the category is taken from the first later
			// line holding "</a>" that splits into exactly two parts on ">". For example, <a
			// href="x">Arcade &amp; Action</a> becomes <a href="x"  and  Arcade &amp; Action,
			// which yields "Arcade & Action".
			while ((inputLine = in.readLine()) != null) {
				if(doSeek) 
				{
					int index = inputLine.indexOf("</a>");
					if(index!=-1) {
						inputLine = TextUtils.replace(inputLine, new String[]{ "</a>" }, new String[]{ "" }).toString();
						String[] splited = TextUtils.split(inputLine, ">"); 
						if(splited.length==2) {
				            returnCat = splited[1].replace("&amp;", "&");
							return returnCat;
						}
					}
				}
				int index = inputLine.indexOf("chevron");
				if(index!=-1) {
					doSeek = true;
				}
			}
		} catch (IOException e) {
		} finally {
	        if (in != null) {
	            try {
	                in.close();
	            } catch (IOException e) {}
	        }
	        if(c!=null) {
	    		try {
					c.disconnect();
	    		} catch(Exception de){}
	        }
		}
		// Reached when the page has no matching line or an IOException occurs.
		return null;
	}
	public static CatOffers getAppCatFromNet(final Context context, final CatOffers arr, final boolean notifyProgressThread) {
			AsyncTask<Void, Void, Void> r = new AsyncTask<Void, Void, Void>() {
				  @Override
				  protected Void doInBackground(Void... params) {
					  String[] arrAppPackOnly = getAppCatFromNetAsync(context, arr);
					  //fill the rest from public one
					  getAppCatFromNetGetFromPublic(context, arr, notifyProgressThread, arrAppPackOnly);
					 
					  return null;
				  }
			};
			// get() blocks the caller until the background work ends. The same arr is filled in
			// place and returned, even if the wait is interrupted or fails.
			try {
				r.execute().get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		return arr;
	}

    /**
     * Created during construction, so it uses the looper of the thread that builds the activity.
     * Messages carry their text under "print".
     */
    final Handler handlerInternet = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            String currMsg = b.getString("print");
            ZTSPacket.log("internetthread", "gotmessage:"+currMsg);
            setStatusBar(null, currMsg);
        }
    };
}
