/*
 * A list fragment that shows the apps of one category, or the tasks running now, with an icon, a
 * last-use age, a second info line, a status icon, a check box and a favorite star on each row.
 * onResume reads the row mode from preferences and applies the bundle arguments. It then rebuilds
 * the list through refreshList when the force flag, the category or the show setup changed, or
 * when there is no adapter yet. refreshList loads rows from MainForm.dbGetCatContents, may cut
 * them down to running tasks, and may mark rows already in the category being edited. Selection
 * lives in RowData.isChecked and is counted in selectedCount, which the adapter's notify listener
 * recomputes. The static category fields are shared by every instance, and in RUNNING_APPS mode a
 * Timer soft-refreshes the list every 2 seconds until onPause cancels it.
 */
package com.utility.autoapporganizer;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.library.zts.Prefs;
import com.library.zts.ZTSDrawableManager;
import com.library.zts.ZTSListAdapter;
import com.library.zts.ZTSListDataSkeleton;
import com.library.zts.ZTSPack;
import com.library.zts.ZTSPacket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

// ===========================================================================

public class AppListAction extends SherlockListFragment implements ISearch,IRefreshItems
{
    /**
     * getView shows this on the second info line whenever the text it computed compares equal to
     * the empty string.
     */
    final public static String TEXT_UNCATEGORIZED = "(uncategorized)";

    // ---- types
    static enum RowMode 				{FullCheck, FullRun, CheckAndRun};
    /**
     * CATEGORY_ADD edits the membership of one category. RUNNING_APPS limits the rows to running
     * tasks and refreshes them on a timer.
     */
    enum ListMode 						{NORMAL,CATEGORY_ADD, RUNNING_APPS};
    /**
     * Filled by getSelectedAppsCheckInfo: how many rows are checked, and the index of the last
     * checked row, or of the clicked row when none is checked.
     */
    public static class CheckInfo {
    	int checkCount, checkPosition;
	}

	// ---- items
	public static String						currCatSpec		= "";
	public static String						currCatName		= "";
	/**
	 * The show setup the list was last built with; onResume compares it with MainForm.showSetup to
	 * decide on a rebuild.
	 */
	public static MainForm.ShowSetup currShowSetup		= null;

	/**
	 * Set only while mListMode is CATEGORY_ADD; row taps add the app to this category or remove it
	 * from there.
	 */
	private String mCategoryAddCatId;
	public String mCategoryAddCatName;
	/**
	 * A hard refresh replaces this adapter; a soft refresh clears and refills the same instance.
	 */
	public RowListAdapter adapter;
	/**
	 * Assigned only in the rebuild branch of onResume. The first resume always takes that branch
	 * because adapter is still null.
	 */
	ListView lv;
	private MainForm mMf;
        
	/**
	 * refreshList sets this to zero, doCheckClick moves it by one, and recalcCount recounts it
	 * after every adapter notification.
	 */
	public int selectedCount = 0;
	/**
	 * First visible row index; onResume scrolls back to it with setSelection.
	 */
	public int lastPosition = 0;
	public boolean forceThisListRefresh = false;
	
	/**
	 * Set in onResume; refreshList forces FullCheck while in CATEGORY_ADD.
	 */
	private RowMode rowMode;
	private boolean contentLoaded = false;
	/**
	 * Set in onCreateView; refreshList does nothing until this is set and the fragment is added.
	 */
	private boolean OnCreateViewIsReady = false;
	public ListMode mListMode = ListMode.NORMAL;
	/**
	 * Created only for RUNNING_APPS in onResume and cancelled in onPause.
	 */
	private Timer autoUpdate;

	public static final int MAX_NUMBER_OF_MULTI_ON_FREE = 4;
	

	// ---------------------------------------------------------------------------
    // Data of one row in the list
    // ---------------------------------------------------------------------------
  
	public static class RowData extends ZTSListDataSkeleton
    {
		/**
		 * Every value is kept as a string and reached through getRowData and setRowData by DATA_
		 * index. keyValue, textToSearch and mCategories come from the base class.
		 */
		private String lastUsed,  fileSize, appVer, appVerText,appBVer, appBVerText, className, createTS, isFavorite, isSystem,isHidden;
        private String pack, isCheckedStr, status, appBFile, sdStatus, kind;

		/**
		 * The boolean form of isCheckedStr, which setRowData(DATA_CHECK) updates together with it.
		 * The CATEGORY_ADD marking in refreshList sets this field directly.
		 */
		public boolean isChecked;
        
        /**
         * Column names. Each one matches a DATA_ index below by name; there is none for the check
         * flag or the class name.
         */
        public static final String
        		APP_CURSOR_FIELD_KEY		= "_id",
		        APP_CURSOR_FIELD_NAME 		= "data_name",
		        APP_CURSOR_FIELD_USETS 		= "data_usets",
		        APP_CURSOR_FIELD_SIZE 		= "data_size",
		        APP_CURSOR_FIELD_CREATS 	= "data_creats",
		        APP_CURSOR_FIELD_VER 		= "data_ver",
		        APP_CURSOR_FIELD_VER_TEXT 	= "data_ver_text",
		        APP_CURSOR_FIELD_PACK		= "data_pack",
		        APP_CURSOR_FIELD_CATEGORIES = "data_cat",
		        APP_CURSOR_FIELD_STATUS 	= "data_status",
		        APP_CURSOR_FIELD_B_VER 		= "data_b_ver",
		        APP_CURSOR_FIELD_B_VER_TEXT = "data_b_ver_text",
		        APP_CURSOR_FIELD_B_FILE 	= "data_b_file",
		        APP_CURSOR_FIELD_IS_FAVORITE= "data_is_favorite",
		        APP_CURSOR_FIELD_IS_SYSTEM	= "data_is_system",
		        APP_CURSOR_FIELD_IS_HIDDEN	= "data_is_hidden",
		        APP_CURSOR_FIELD_SD_STATUS	= "data_sd",
		        APP_CURSOR_FIELD_KIND		= "data_kind";

        /**
         * Selectors for getRowData and setRowData, not offsets into an array; an unknown value
         * reads as "" and writes nothing.
         */
        public static final int
				DATA_KEY = 0,
		        DATA_NAME = 1,
		        DATA_LASTUSED = 2,
				DATA_PACK = 3,
		        DATA_CHECK = 4,
		        DATA_CATEGORIES = 5,
		        DATA_CREATED = 6,
		        DATA_SIZE = 7,
		        DATA_VER = 8,
		        DATA_VER_TEXT = 9,
		        DATA_STATUS = 10, 
		        DATA_CLASSNAME = 11,
		        DATA_B_VER = 12,
		        DATA_B_VER_TEXT = 13,
				DATA_B_FILE = 14,
				DATA_IS_SYSTEM = 15,
				DATA_IS_FAVORITE = 16,
		        DATA_IS_HIDDEN = 17,
		        DATA_SD_STATUS = 18,
		        DATA_KIND = 19;

        /**
         * Each test compares kind with one of the one-letter DATA_KIND_ codes below.
         */
        public boolean isCategory()	{	return ZTSPacket.cmpString(kind,DATA_KIND_CATEG);	}
        public boolean isApp()		{	return ZTSPacket.cmpString(kind,DATA_KIND_APP);	}
        public boolean isRunningApp()		{	return ZTSPacket.cmpString(kind,DATA_KIND_RUNNING_APP);	}
        
        /**
         * Yes/no flags stored as "Y"/"N" strings; isFavorite and isCheckedStr hold these values.
         */
        public static final String DATA_FAV_CHECKED = "Y", DATA_FAV_UNCHECKED = "N";
        public static final String DATA_CHECK_CHECKED = "Y", DATA_CHECK_UNCHECKED = "N";
        public static final String DATA_KIND_APP = "A", DATA_KIND_BOOKMARK = "B"
        		, DATA_KIND_RUNNING_APP = "R", DATA_KIND_CATEG = "C";


        public RowData()	{	super ();	}

        /**
         * A chain of comparisons on type. A field that was never set comes back as null, and an
         * index outside 0..19 comes back as "".
         */
        public String getRowData (int type)
        {
            return
              type == DATA_CATEGORIES		? mCategories
            	: type == DATA_KEY
						? keyValue
						: type == DATA_NAME
                        ? textToSearch
                        : type == DATA_LASTUSED
                        ? lastUsed
                        : type == DATA_CREATED
                        ? createTS
                        : type == DATA_SIZE
                        ? fileSize
                        : type == DATA_VER
                        ? appVer
                        : type == DATA_VER_TEXT
                        ? appVerText
                        : type == DATA_PACK
                        ? pack
                        : type == DATA_CHECK
                        ? isCheckedStr
                        : type == DATA_STATUS
                        ? status
                        : type == DATA_CLASSNAME
                        ? className
                        : type == DATA_B_VER
                        ? appBVer
                        : type == DATA_B_VER_TEXT
                        ? appBVerText
                        : type == DATA_B_FILE
                        ? appBFile
                        : type == DATA_IS_FAVORITE
                        ? isFavorite
                        : type == DATA_IS_SYSTEM
                        ? isSystem
                        : type == DATA_IS_HIDDEN
                        ? isHidden
                        : type == DATA_SD_STATUS
                        ? sdStatus
                        : type == DATA_KIND
                        ? kind
                        : "";
        }
        
        /**
         * Each test is independent and at most one matches. An unknown type changes nothing.
         */
        public void setRowData (int type, String newValue)
        {
        	if (type == DATA_CATEGORIES)	{	this.mCategories = newValue;	}
        	if (type == DATA_KEY)	{	this.keyValue = newValue;	}
            if (type == DATA_NAME)			{	this.textToSearch = newValue;}
            if (type == DATA_LASTUSED)		{	this.lastUsed = newValue;	}
            if (type == DATA_CREATED)		{	this.createTS = newValue;	}
            if (type == DATA_SIZE)			{	this.fileSize = newValue;	}
            if (type == DATA_VER)			{	this.appVer = newValue;		}
            if (type == DATA_VER_TEXT)		{	this.appVerText = newValue;	}
            if (type == DATA_PACK)			{	this.pack = newValue;		}
            // isChecked is updated here as well so that getView and the selection counts see the
            // new state without parsing the string.
            if (type == DATA_CHECK)			{	this.isCheckedStr = newValue;	this.isChecked = ZTSPacket.cmpString(isCheckedStr,DATA_CHECK_CHECKED);}
            if (type == DATA_STATUS)		{	this.status	= newValue;		}
            if (type == DATA_CLASSNAME)		{	this.className = newValue;	}
            if (type == DATA_B_VER)			{	this.appBVer = newValue;		}
            if (type == DATA_B_VER_TEXT)	{	this.appBVerText = newValue;	}
            if (type == DATA_B_FILE)		{	this.appBFile = newValue;	}
            if (type == DATA_IS_FAVORITE)	{	this.isFavorite = newValue;	}
            if (type == DATA_IS_HIDDEN)		{	this.isHidden = newValue;}
            if (type == DATA_IS_SYSTEM)		{	this.isSystem = newValue;	}
            if (type == DATA_SD_STATUS)		{	this.sdStatus = newValue;	}
            if (type == DATA_KIND)			{	this.kind = newValue;	}
        }
    }

    /**
     * Created once for each inflated row and kept in the row view's tag. Later binds reuse the
     * found views and the two Calendar objects that makeStoryDate fills.
     */
    private static class ViewHolder
    {
       /**
        * A fresh holder starts here so that its first bind always loads the icon.
        */
       public static int NULL_POSITION = -1;

    	public ImageView img, img_status, img_check, img_fav;
        public TextView txtComment, txt_app_name, txt1_1, txt1_2;
       public int position = NULL_POSITION;
       Calendar cSysdate, cTime;

    }
     
    
		/**
		 * An inner class, because getView reads the fragment's rowMode, mListMode, adapter and
		 * click listeners.
		 */
		public class RowListAdapter extends ZTSListAdapter
		{
		    /**
		     * The layout inflated for each new row; refreshList passes R.layout.own_list.
		     */
		    private int gotTextViewResourceId;
		    /**
		     * Set by refreshList after construction; getView uses it to choose what the second
		     * info line shows.
		     */
		    public int currentOrderBy;
		
		    /**
		     * Private, so only refreshList builds one; it does so on every hard refresh.
		     */
		    private RowListAdapter (Activity a, int textViewResourceId, ArrayList<ZTSListDataSkeleton> objects)
		    {
		        super (a, textViewResourceId, objects);
		        
		        gotTextViewResourceId = textViewResourceId;
		
		        // shared drawable manager puts the fetched icon into the row's image view
		        getMf().dm.setOnShowImageListener (new ZTSDrawableManager.OnShowImageListener() {
		            public Drawable onShowImage (Context context, Drawable dr, View view, Object passData) {
		                ((ImageView) view).setImageDrawable(dr);
		                return null;
		            }
		        });
		    }
		
		    
		    /**
		     * Sets the pressed look and the encoded tag only when the tag is null or the decoded
		     * state differs. For example, a tag of -6 with checked wanted is left alone.
		     */
		    private void getViewSetSpecCheckboxStates (ImageView img, boolean checkStasteShouldBe, int position)
		    {
		    	// only touch the image when it has no state yet or its state differs
		    	if (img.getTag() == null	||  getCheckboxChecked(img) != checkStasteShouldBe)
		    	{
		    	    if (checkStasteShouldBe) {
		            	// With merge true, the checked state is combined with the view's own
		            	// drawable state instead of replacing it.
		            	img.setImageState(new int[] { android.R.attr.state_checked }, true);
		            	setCheckboxPositionAndChecked(img,position,true);
		            } else {
		            	img.setImageState(new int[] {} , true);
		            	setCheckboxPositionAndChecked(img, position, false);
		            }
		    	}
		    }

		    
		    /**
		     * Inflates a row or reuses one and rebinds every part of it: icon, name, age, info
		     * line, status, check box and star.
		     */
		    public View getView (int position, View convertView, ViewGroup parent)
		    {
		    	View aView;
		        ViewHolder kh;
		
		        if (convertView == null) {
		            LayoutInflater aInflater = LayoutInflater.from (getContext());
		            aView = aInflater.inflate (gotTextViewResourceId, parent, false);
		            kh = new ViewHolder();
		
		            kh.img = (ImageView) aView.findViewById (R.id.img_photo);
		
		            kh.img_check = (ImageView) aView.findViewById (R.id.img_check);
		    		kh.img_fav = (ImageView) aView.findViewById (R.id.img_fav);
		            kh.img_status = (ImageView) aView.findViewById (R.id.img_status);

		            kh.txt_app_name = (TextView) aView.findViewById (R.id.text_app_name);
		            kh.txt1_1 = (TextView) aView.findViewById (R.id.info1_1);
		            kh.txt1_2 = (TextView) aView.findViewById (R.id.info1_2);
		            kh.txtComment = (TextView) aView.findViewById(R.id.text_comment);

	                kh.cSysdate = Calendar.getInstance();
	                kh.cTime = Calendar.getInstance();
		            // The icon tag holds the plain position, which launchClickListener casts back
		            // to an Integer.
		            kh.img.setTag (position);
		            
		            // Click listeners are attached only when the row is inflated, using the
		            // rowMode in effect at that time.
		            if (rowMode == RowMode.CheckAndRun)
		            	kh.img.setOnClickListener (launchClickListener);
		            if (rowMode != RowMode.FullCheck)
		            	kh.img_check.setOnClickListener (checkClickListener);

		    		kh.img_fav.setOnClickListener (favClickListener);
		    		
		            aView.setTag (kh);
		        } else {
		        	aView = convertView;
		            
		            kh = (ViewHolder) aView.getTag();
		            // A reused row now shows a different position, so the icon tag must follow it
		            // or a tap would launch the wrong app.
		            kh.img.setTag (position);
		        }
		        
		    	if (kh.txtComment != null) kh.txtComment.setVisibility(View.GONE);

	          RowData aRowData = (RowData) getItem (position);
	
		          // reload the icon and reset the checkbox tags only when the row was reused for another item,
		          // or when filtering / showing running apps
		          if (kh.position != position ||  adapter.isFilterText()   || mListMode == ListMode.RUNNING_APPS )   
		          {
						// When no drawable can be fetched the icon is cleared, so a reused row
						// does not keep the previous app's picture.
						if (!getMf().dm.fetchDrawableOnThreadForAnyView(aRowData.getRowData(RowData.DATA_PACK), kh.img, position,aRowData))
			                kh.img.setImageDrawable (null);
			            kh.position = position;

		            	// Clearing the tags makes getViewSetSpecCheckboxStates apply the state
		            	// again for the new position.
		            	resetCheckboxPositionButKeepChecked(kh.img_check, position);			            	
		            	resetCheckboxPositionButKeepChecked(kh.img_fav, position);			           
		            }
		        
		        getViewShowFilterMach(aRowData,kh.txt_app_name);
		        
		        // Turns the last-use timestamp into an age text such as "use:3 days"; the unit
		        // words come from onCreate.
		        kh.txt1_1.setText(makeStoryDate(kh.cSysdate, kh.cTime,aRowData.getRowData(RowData.DATA_LASTUSED)));
		        
		        String text2_content;
				// Categories by default, the size for size order, or the install date for date
				// order. A size that does not parse counts as 0, so "abc" gives
				// GetNiceFileSize(0).
				text2_content = aRowData.getRowData(RowData.DATA_CATEGORIES);
				if (currentOrderBy == MainForm.MENU_ORDER_SIZE)
				{
					long size = 0;
					try
					{
						size = Long.parseLong(aRowData.getRowData(RowData.DATA_SIZE));
					} catch (Exception ex) {}
					
					text2_content = ZTSPack.GetNiceFileSize (size);
				} else if (currentOrderBy == MainForm.MENU_ORDER_DATE)
						text2_content = "inst: " + ZTSPacket.dbPrintableDateFormat (aRowData.getRowData(RowData.DATA_CREATED), ZTSPacket.DateFormatType.OnlyDate);
				if (!ZTSPacket.cmpString(text2_content, ""))
					kh.txt1_2.setText (text2_content);
				else kh.txt1_2.setText (TEXT_UNCATEGORIZED);

		        
		        String status = aRowData.getRowData (RowData.DATA_STATUS);
		        String sdStatus = aRowData.getRowData (RowData.DATA_SD_STATUS);
		
		        kh.img_status.setVisibility(View.VISIBLE);
		        // Generated running-task rows have no stored status, so their status icon is
		        // hidden. The other rows choose a drawable from the status group and, for
		        // installed apps, from the SD state.
		        if (aRowData.isRunningApp())	kh.img_status.setVisibility (View.GONE);	else
		        if (MainForm.dbTranslateAppStatus(MainForm.AppStatusMeaning.InstalledNoBackup, status))
		        {
		        	if (MainForm.dbTranslateAppSDStatus(MainForm.ShowModeSD.ToSD, sdStatus))
		        		kh.img_status.setImageResource (R.drawable.status_installed_sd_to);
		    		else if (MainForm.dbTranslateAppSDStatus(MainForm.ShowModeSD.OnSD, sdStatus ))
		    			kh.img_status.setImageResource (R.drawable.status_installed_sd_on);
		    		else kh.img_status.setImageResource (R.drawable.status_installed);
		        }
		        else if (MainForm.dbTranslateAppStatus(MainForm.AppStatusMeaning.UninstalledNoBackup, status)) 
		        {
		            kh.img_status.setImageResource (R.drawable.status_uninstalled);
		        }
		        else if (MainForm.dbTranslateAppStatus(MainForm.AppStatusMeaning.UninstalledBackuped, status))
		        {
		            kh.img_status.setImageResource (R.drawable.status_backup);
		        }
		        else if (MainForm.dbTranslateAppStatus(MainForm.AppStatusMeaning.InstalledBackupedOK, status))
		        {
		        	if (MainForm.dbTranslateAppSDStatus(MainForm.ShowModeSD.ToSD, sdStatus))
		        		kh.img_status.setImageResource (R.drawable.status_installed_backup_sd_to);
		    		else if (MainForm.dbTranslateAppSDStatus(MainForm.ShowModeSD.OnSD, sdStatus))
		    			kh.img_status.setImageResource (R.drawable.status_installed_backup_sd_on);
		    		else kh.img_status.setImageResource (R.drawable.status_installed_backup);
		        }
		        else if (MainForm.dbTranslateAppStatus(MainForm.AppStatusMeaning.InstalledBackupedError, status))
		        {
		            kh.img_status.setImageResource (R.drawable.status_installed_backup_err);
		        }
		
		        // Running-app mode has no selection, so the check box is hidden there.
		        if ( mListMode == ListMode.RUNNING_APPS)
		        	kh.img_check.setVisibility(View.GONE);
		        else getViewSetSpecCheckboxStates(kh.img_check, aRowData.isChecked, position);

		        // Rows built for running tasks are not stored apps, so they get no favorite star.
		        if (aRowData.isRunningApp())
		        	kh.img_fav.setVisibility(View.GONE);
			    else
				{
					kh.img_fav.setVisibility (View.VISIBLE);
					getViewSetSpecCheckboxStates (kh.img_fav, ZTSPacket.cmpString (aRowData.isFavorite, RowData.DATA_FAV_CHECKED), position );
				}
		        return aView;
		    }
		}


	// click on the icon launches the app
	View.OnClickListener launchClickListener = new View.OnClickListener()
	{
	    public void onClick (View v)
	    {
	        // The icon tag is the plain position that getView set.
	        RowData rd = (RowData) getListAdapter().getItem (((Integer) v.getTag()).intValue());
	        doLaunchClick(rd);
	    } 
	};

	// click on the checkbox toggles the selection
	View.OnClickListener checkClickListener = new View.OnClickListener()
	{
	    public void onClick (View v)
	    {
	        // getCheckboxTag takes the sign and the added one back off the tag to get the row
	        // index. The notify that follows fires the listener that recounts the selection.
	        RowData rd = (RowData) getListAdapter().getItem (
	        		getCheckboxTag (v));
	        doCheckClick(rd);
	        ((RowListAdapter) getListAdapter()).notifyDataSetChanged();
	    }
	};


	// click on the star toggles the favorite category
	View.OnClickListener favClickListener = new View.OnClickListener()
	{
	    public void onClick (View v)
	    {
	        RowData rd = (RowData) getListAdapter().getItem (
	        		getCheckboxTag (v));
	        // The favorite flag on the row is flipped first. The new state is then passed to the
	        // database together with the category whose spec is "FAVORITE", and that category's
	        // counters are refreshed.
	        String favCatID = MainForm.dbFindCategoryBySpec (getMf(), "FAVORITE");
	        
	        boolean setFav;
	        if(ZTSPacket.cmpString(rd.isFavorite,RowData.DATA_FAV_CHECKED)){
	        	setFav = false;
		        rd.setRowData(RowData.DATA_IS_FAVORITE, RowData.DATA_FAV_UNCHECKED);
	        } else {
	        	setFav = true;
		        rd.setRowData(RowData.DATA_IS_FAVORITE, RowData.DATA_FAV_CHECKED);
	        }
	        MainForm.dbAddRemoveCategory (getMf(), favCatID, rd.keyValue, true, setFav);
	        MainForm.dbRefreshCatCounters(getMf(), favCatID);
	    	((RowListAdapter) getListAdapter()).notifyDataSetChanged();
	    }
	};

    /**
     * The scroll position and the current category are saved before the launch, so a later refresh
     * with position restore can come back here. The launched app's package and name are then
     * stored.
     */
    private void doLaunchClick(RowData rd)
    {
    	lastPosition = lv.getFirstVisiblePosition();
    	setSavedListPosition (getMf(),currCatName, currCatSpec, lastPosition);
        String appPack = rd.getRowData (RowData.DATA_PACK);
        doLaunchClickInternal (getMf(),rd);
        
        setSavedLastRunnedApp (getMf(),appPack, rd.getRowData(RowData.DATA_NAME));
    }
    
    /**
     * Static, so callers without a fragment can use it. The status group decides the action:
     * installed starts the app, uninstalled opens its market page, and a backup installs from the
     * backup file. Any other status does nothing.
     */
    public static void doLaunchClickInternal (Activity activity, RowData rd)
    {
    	String appPack = rd.getRowData(RowData.DATA_PACK);
    	
    	if (MainForm.dbTranslateAppStatus(MainForm.AppStatusMeaning.GroupInstalled, rd.getRowData(RowData.DATA_STATUS)))
    		MainForm.AAOStartApplication(activity, appPack);
    	else
    		if (MainForm.dbTranslateAppStatus(MainForm.AppStatusMeaning.GroupUninstalled, rd.getRowData(RowData.DATA_STATUS)))
    			ZTSPack.showMarketPack (activity, MainForm.getPackName(appPack));
    		else if (MainForm.dbTranslateAppStatus(MainForm.AppStatusMeaning.GroupBackupInstalled, rd.getRowData(RowData.DATA_STATUS)))
		    		ZTSPack.installApplication (activity, MainForm.fileGetAppFileFullPath (activity, appPack, rd), null);
    }
    
    
	/**
	 * Flips the check and moves selectedCount by one, then tells MainForm the new count so its
	 * selection actions can update.
	 */
	private void doCheckClick (RowData rd)
	{
	    if (rd.isChecked)	{	rd.setRowData(RowData.DATA_CHECK, RowData.DATA_CHECK_UNCHECKED);	this.selectedCount--;	}
	    else				{	rd.setRowData(RowData.DATA_CHECK, RowData.DATA_CHECK_CHECKED);this.selectedCount++;	}

	    getMf().setStatusBar (this, "");
	    getMf().startAppSelectedAction (this, this.selectedCount);
	}
	
    // returns the position of the only selected item, -1 when several are selected, -2 when none
    public int prepareSelections (int position)
    {
		int counter = 0, i;
		int position_of_some = 0;

		for (i = 0 ; i < adapter.mItems.size() ; i++)
			if (((RowData) adapter.mItems.get(i)).isChecked)	{	counter++;	position_of_some = i;	}

		// nothing checked: use the clicked item
		if (counter == 0 && position != -1)
		{		
			position_of_some = position;
			counter++;
		}
		if (counter > 0)
		{
			// The whole item list is written, not only the checked rows.
			Db.dbMultiSelectionBulkInsert (getMf(), adapter.mItems, 0, true);
			if (counter != 1) 	position_of_some = -1;
		}
		else
			position_of_some = -2;
		return position_of_some;
    }

	/**
	 * Leaves CATEGORY_ADD mode and moves to the list of the category that was being edited.
	 */
	public void categoryAddFinish()
	{
		// Read before setListMode, because switching to NORMAL sets mCategoryAddCatName to null.
		String name = mCategoryAddCatName;
		setListMode(ListMode.NORMAL,null,null);
		getMf().tabNavigateToList(name,null,0,false);
	}
		
	/**
	 * Shows a dialog titled with the category name; its single option ends category-add mode.
	 */
	public void startSelectionModeOptions (int position)
	{
		String title;
		
		// "?" stands in for the title when no category name is set.
		title = (mCategoryAddCatName != null ? mCategoryAddCatName : "?");
		ZTSPack.ztsDialogList (getMf(),getString(R.string.Add_to_category_title).replace(ZTSPacket.repStr("1"),title),new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialog, int which)
			{
				categoryAddFinish();
			}
		}, null, null,
				new CharSequence[] { getString(R.string.Add_to_category_exit)},null, null, 0);
	}

	/**
	 * Counts in the same way as prepareSelections but writes nothing to the database and returns
	 * the raw count and position.
	 */
	public CheckInfo getSelectedAppsCheckInfo (int position)
    {
		CheckInfo result = new CheckInfo();
		int counter = 0, i;
		int position_of_some = 0;

		for (i = 0 ; i < adapter.mItems.size() ; i++)
			if (((RowData) adapter.mItems.get(i)).isChecked)	{	counter++;	position_of_some = i;	}

		if (counter == 0 && position != -1)	{	position_of_some = position;	counter++;	}
		result.checkCount = counter;
		result.checkPosition = position_of_some;
		return result;
	}

	/**
	 * Called with -1, so when nothing is checked checkPosition stays 0 and row 0 is returned. On
	 * an empty list, get(0) throws IndexOutOfBoundsException.
	 */
	public RowData getSelectedAppRowData ()
	{
		CheckInfo ci = getSelectedAppsCheckInfo(-1);
		return (RowData) adapter.mItems.get(ci.checkPosition);
	}
	
	/**
	 * The selection is written to the database only when at least one row counts; the counts are
	 * returned in every case.
	 */
	public CheckInfo bulkSaveSelectedApps2DB (int position)
	{		CheckInfo result = getSelectedAppsCheckInfo(position);
		if (result.checkCount > 0)
		{
			Db.dbMultiSelectionBulkInsert (getMf(),adapter.mItems, 0, true);
		}
		return result;
	}
	
		
	/**
	 * Returns true when a dialog was opened. The list position is saved first so the list can
	 * return here afterwards.
	 */
	public boolean startChooseLabelDialog (int position, boolean forceLabelList)
    {		boolean result;
			CheckInfo ci = bulkSaveSelectedApps2DB(position);

			lastPosition = lv.getFirstVisiblePosition();
	    	setSavedListPosition (getMf(),currCatName, currCatSpec, lastPosition);

	    	ZTSPacket.log("startChooseLabelDialog", "vatname:" + currCatName + " catspec:" + currCatSpec + " pos:" + lastPosition);
	    	
	    	// forceLabelList opens the category list straight away; otherwise DIALOG_AUTO is
	    	// passed.
	    	int listType = (forceLabelList ? DialogActivity.DIALOG_CATEGORIES_LIST : DialogActivity.DIALOG_AUTO);

			// one selected app is passed alone, several go as multi selection
			if (ci.checkCount > 0)	
		    {
		        result = true;
				// A single app is passed by its name, package and status. Several apps are passed
				// with an empty name and package and the multi flag set.
				if (ci.checkCount == 1)
		        {
		        	RowData rd = (RowData) adapter.mItems.get (ci.checkPosition);
		        	DialogActivity.callMeAsDialog (getMf(),String.valueOf(rd.getRowData(RowData.DATA_NAME)),String.valueOf(rd.getRowData(RowData.DATA_PACK)),String.valueOf(rd.getRowData(RowData.DATA_STATUS)),false, false, mListMode == ListMode.RUNNING_APPS,listType );
		        }
		        else
		        {
			        	DialogActivity.callMeAsDialog (getMf(), "","","Y",false, true, mListMode == ListMode.RUNNING_APPS,listType );		        }
		    }
		    else
		    	result = false;


			return result;        
    }


    private void refreshEmptyString ()
    {
    }


/**
 * Counts the checked rows in mItems, stores the result in selectedCount and returns it. The
 * adapter's notify listener calls this.
 */
public int recalcCount ()
{
	int c = 0;
	
	for (Object element : adapter.mItems.toArray())        c += (((RowData) element).isChecked ? 1 : 0);

	return selectedCount = c;
}	
    
    /**
     * Checks every row the adapter reports and sets the count to that number before redrawing.
     */
    public void selectAll ()
    {
    	int cnt = getListAdapter().getCount();
    
    	for (int i = 0; i < cnt; i++)
            ((RowData) getListAdapter().getItem (i)).setRowData(RowData.DATA_CHECK,RowData.DATA_CHECK_CHECKED);
    	selectedCount = cnt;
                
    	((RowListAdapter) getListAdapter()).notifyDataSetChanged();
    	
        getMf().startAppSelectedAction (this, selectedCount);

    }

    /**
     * Unchecks every row, sets the count to zero, then redraws and tells MainForm.
     */
    public void deselectAll ()
    {
    	int cnt = getListAdapter().getCount();
    
    	for (int i = 0; i < cnt; i++)
            ((RowData) getListAdapter().getItem (i)).setRowData(RowData.DATA_CHECK,RowData.DATA_CHECK_UNCHECKED);
    	selectedCount = 0;
                
    	((RowListAdapter) getListAdapter()).notifyDataSetChanged();
        getMf().startAppSelectedAction (this, selectedCount);
    }
    
    /**
     * A hard rebuild without restoring the position, followed by reporting the new selection count
     * to MainForm.
     */
    public void refreshList ()
    {
    	refreshList(false,false);
    	getMf().startAppSelectedAction (this, selectedCount);
    }

    /**
     * Keeps the same adapter instance and only swaps its rows, so the list is not replaced. The
     * timer in RUNNING_APPS uses this path.
     */
    public void refreshListSoftInternal (RowListAdapter adapter, ArrayList<ZTSListDataSkeleton> arr)
    {
        adapter.clear();
        for (ZTSListDataSkeleton subItem : arr)
        	adapter.add(subItem);
        adapter.notifyDataSetChanged();
    }
    
    /**
     * True only after onCreateView has run and while the fragment is attached to an activity.
     */
    public boolean isCreatedAndAdded ()
    {
    	return OnCreateViewIsReady && isAdded();		
    }
    
    /**
     * selectedCount is reset before the early return, so it is zero even when nothing is loaded.
     */
    private void refreshList (boolean goToLastPosition, boolean isSoft)
    {
    	selectedCount = 0;
    	
    	if (isCreatedAndAdded() == false)	return;

    	ArrayList<ZTSListDataSkeleton> arr;
		int unused;
   		String unusedStringValue;
	    
		// In category-add mode every row tap must toggle membership, whatever the row-mode
		// preference says.
		if (mListMode == ListMode.CATEGORY_ADD)
	    	rowMode = RowMode.FullCheck;
		
		// The auto-unused preference is stored as text; a value that does not parse falls back to
		// 30.
		unusedStringValue = Prefs.getString (getMf(), "key_aao_auto_unused", "30");
		try {
			unused = Integer.valueOf(unusedStringValue);
		} catch (Exception ex) {	unused = Integer.valueOf("30");	}
        ZTSPacket.log("applistaction_refresh", "s:" + currCatSpec + " n:" + currCatName);
        
		// The result can be null; the log line reports that case.
		arr = MainForm.dbGetCatContents (getMf(), currCatSpec,currCatName, SettingsForm.getPrefOrderBy(getMf()),unused, MainForm.showSetup, new MainForm.AppDataNeed(MainForm.EAppDataNeedFieldSet.AppList));
		if (arr != null)	ZTSPacket.debugger("applistaction_refresh", "size:" + arr.size());	else ZTSPacket.debugger("applistaction_refresh", "size: null array!");
		
		// Keeps only the rows that match running tasks and adds generated rows for unknown tasks.
		if (mListMode == ListMode.RUNNING_APPS)
			arr = filterArrayToRunningApps(arr);

		// mark the apps already in the category being edited
		if (arr != null && mListMode == ListMode.CATEGORY_ADD)
		{
			// A second query for the edited category returns only IDs. Each ID is searched for in
			// arr by keyValue; for example, if key "17" is at index 4, row 4 is checked and
			// selectedCount rises by one.
			ArrayList<ZTSListDataSkeleton> arr_checked = MainForm.dbGetCatContents (getMf(), null, mCategoryAddCatName, SettingsForm.getPrefOrderBy(getMf()), unused, MainForm.showSetup, new MainForm.AppDataNeed(MainForm.EAppDataNeedFieldSet.OnlyID));

			selectedCount = 0;
			for (int i = 0; i < arr_checked.size();i++)
			{
				RowData rd_new = (RowData) arr_checked.get(i);
				int loc = -1;
				for (int k = 0; k < arr.size(); k++) if (ZTSPacket.cmpString(arr.get(k).keyValue, rd_new.keyValue)) { loc = k; break; }
				if (loc > -1)
				{
					((RowData)arr.get(loc)).isChecked = true;
					selectedCount++;
				}
			}
		}
        
        // A toast warns whenever the SD filter is not set to All.
        if (MainForm.showSetup.showModeSD != MainForm.ShowModeSD.All)
            Toast.makeText(getMf(), getString(R.string.View_is_filtered) + MainForm.getAppSDStatusText(getMf()), Toast.LENGTH_LONG).show();

		// refresh
		if (isSoft)
			refreshListSoftInternal(adapter,arr);
		else
		{
			// A hard refresh builds a new adapter, so the order field is set again before the
			// adapter is attached.
			adapter = new RowListAdapter (getMf(), R.layout.own_list, arr);				
			adapter.currentOrderBy = SettingsForm.getPrefOrderBy(getMf()).mOrderByField;
			setListAdapter (adapter);
	        ZTSPacket.debugger("applistaction_refresh", "adapter was set");
		}
		
		// Set again on every refresh, so every notifyDataSetChanged recounts the selection and
		// updates the status bar.
		adapter.setOnNotifyDataSetChangedListener(new ZTSListAdapter.OnNotifyDataSetChangedListener() {
		    public void  onNotifyDataSetChanged(ZTSListAdapter adapter) {
		    	recalcCount();
		    	MainForm.mf.setStatusBar(AppListAction.this, "");
		    }
		});

		getMf().setStatusBar(this, "");
		
		// The stored position is applied as it is; the stored name and spec are only logged.
		if (goToLastPosition)
		{
	    	ZTSPacket.log("refreshList", "loading position...");
			SavedListPosition s = getSavedListPosition(getMf());
			if (s != null)
			{
		    	ZTSPacket.log("refreshList", "loading position, catname:" + s.mListName + " spec: " + s.mListSpec + " pos: " + s.mListPosition);
		    	this.setSelection (s.mListPosition);
			}
		}
    }
    
    /**
     * Goes through up to 1000 running tasks. Each task gets the first row whose package matches
     * MainForm.getPack of the task's top activity; otherwise a new row is made for it. The output
     * follows the task order.
     */
    public ArrayList<ZTSListDataSkeleton> filterArrayToRunningApps(ArrayList<ZTSListDataSkeleton> arr)
    {

        ArrayList<ZTSListDataSkeleton> result = new ArrayList<ZTSListDataSkeleton> ();
    	
		ActivityManager manager = (ActivityManager) getMf().getSystemService(Activity.ACTIVITY_SERVICE);
		// Generated rows get keys -1, -2 and so on, which cannot clash with the keys of stored
		// rows.
		int genKey = -1;
		
		List<ActivityManager.RunningTaskInfo> tasklist = null;
		tasklist = manager.getRunningTasks(1000);
		for (ActivityManager.RunningTaskInfo task: tasklist)
		{
			String appPackName = task.topActivity.getPackageName();
			String appClass = task.topActivity.getClassName();
			boolean foundInList = false;
			
			for (ZTSListDataSkeleton  rds : arr) {
				RowData rd = (RowData) rds;
				
				if (ZTSPacket.cmpString(rd.pack, MainForm.getPack(appPackName, appClass)))
				{
					result.add(rd);
					foundInList = true;
					break;
				}
			}
			
			// running task not known to the list gets a generated row with a negative key
			if (!foundInList)
			{
				RowData rd = new RowData();
				rd.keyValue = String.valueOf(genKey);
				genKey--;
				rd.pack = MainForm.getPack(appPackName,appClass);

				rd.textToSearch = task.topActivity.getPackageName();
				rd.mCategories = getString(R.string.runnning_apps_out_of_aao_process);
				rd.kind = RowData.DATA_KIND_RUNNING_APP;
				rd.createTS = ZTSPacket.dbGetSysdate();
				rd.fileSize = "0";
				result.add(rd);
			}
		}
		
        return result;
    }
    
    /**
     * The last-use strings must have this format; a string that fails to parse is shown unchanged.
     */
    final SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSS");
    
    /**
     * Elapsed time is the current time minus the parsed time, cut down by integer division through
     * seconds, minutes, hours, days, weeks, months and years. The first unit that fits sets the
     * result, and later units only fill an empty result.
     */
    private String makeStoryDate (Calendar cSysdateX, Calendar cTime, String dateStr)
    {
        String result;
        try {
        	result = "";
        	cTime.setTime (formatter.parse (dateStr));

			long cT = cTime.getTimeInMillis();
			long cS = System.currentTimeMillis();

	        // For example, 90 minutes is 5400 s, then 90 min, then 1 h, which is under 24 and
	        // gives "use:1" plus the hour word.
	        long diff = cS - cT;
            if (diff > 0) {
                diff /= 1000; // sec
                // Both under 60 s and under 60 min give "now"; the minute branch only fills an
                // empty result.
                if (diff < 60) {
                    result = txtUse + ":" + txtNow;
                }
                diff /= 60;
                if (diff < 60) {
                	if (ZTSPacket.cmpString(result, ""))
                		result = txtUse + ":" + txtNow;
                }

            	diff /= 60;
                if (diff < 24) {
                	if (ZTSPacket.cmpString(result, ""))
                		result = txtUse + ":" + diff + txtHour;
                }
            	diff /= 24;
                if (diff < 7) {
                	if (ZTSPacket.cmpString(result, ""))
                		result = txtUse + ":" + diff + txtDay;
                }
            	// A month is counted as 4 weeks: 60 days is 8 weeks, which is not under 4, and 8/4
            	// gives 2 months.
            	diff /= 7;
                if (diff < 4) {
                	if (ZTSPacket.cmpString(result, ""))
                		result = txtUse + ":" + diff + txtWeek;
                }
            	diff /= 4;
                if (diff < 12) {
                	if (ZTSPacket.cmpString(result, ""))
                		result = txtUse + ":" + diff + txtMonth;
                }
            	diff /= 12;
                // At 24 years or more the result stays "".
                if (diff < 24) {
                	if (ZTSPacket.cmpString(result, ""))
                		result = txtUse + ":" + diff + txtYear;
                }
            } else
                    result = txtNow;
        } catch (Exception ex) {
        	// Any parse failure, including a null string, returns the input text.
        	result = dateStr;
        }
        
		return result;
    }
    String txtDay, txtHour, txtWeek, txtMonth, txtYear, txtNow, txtUse;

    /**
     * Caches the host activity as a MainForm on first use; setMf can set it beforehand.
     */
    private MainForm getMf ()
    {
    	if (mMf == null)
    		mMf = (MainForm) getActivity();
    	return mMf;
    }

    public void setMf (MainForm mf)
    {
    	mMf = mf;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// Sets the ready flag that refreshList checks; the layout is inflated without a parent.
    	setHasOptionsMenu(true);
    	OnCreateViewIsReady = true;
    	return inflater.inflate(R.layout.listform, null);
    }

	public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        ZTSPack.ts ("AppListApp-create", "post 1");
        ZTSPacket.debugger("applistaction_create", "create");

        // The unit words are read once here so that getView does not look them up for every row.
        txtNow = getString (R.string.t_now);
        txtUse = getString (R.string.t_use);
        txtHour = getString (R.string.t_hour);
        txtDay = getString (R.string.t_day);
        txtWeek = getString (R.string.t_week);
        txtMonth = getString (R.string.t_month);
        txtYear = getString (R.string.t_year);
        
        ZTSPack.ts ("AppListApp-create", "post 2");
    }
    
    public boolean initFromBundle (Bundle args)
    {
    	boolean result = false;
    	// A category add mode stays until categoryAddFinish ends it. A saved position of 0 in the
    	// bundle does not override lastPosition.
    	if (mListMode != ListMode.CATEGORY_ADD) this.setListMode(ListMode.NORMAL,null,null);
        currCatSpec = args.getString("specs");
        currCatName = args.getString("names");
        int lastPositionSave = args.getInt("position", 0);
        if (lastPositionSave != 0)  lastPosition =  lastPositionSave;
		if (ZTSPacket.cmpString(currCatSpec,"RUNNING"))
			this.setListMode(ListMode.RUNNING_APPS, null, null);

        result = args.getBoolean("dosearch", false); 
        return result;
    }

    public void onResume ()
    {
		super.onResume();

		ZTSPack.ts ("AppListApp-resume", "post 1");
		ZTSPacket.debugger("applistaction_resume", "resume");
    	
		// The default is "row_run"; an unknown value also falls back to FullRun.
		String rowModeStr = Prefs.getString(getMf(), "key_aao_list_mode", "row_run");
		
		if (ZTSPacket.cmpString(rowModeStr,"row_run"))
	    	rowMode = RowMode.FullRun;
		else if (ZTSPacket.cmpString(rowModeStr,"row_check_icon_run"))
	    	rowMode = RowMode.CheckAndRun;
		else if (ZTSPacket.cmpString(rowModeStr,"row_check"))
	    	rowMode = RowMode.FullCheck;
		else
		{
			ZTSPacket.debugger("Applistaction_resume", "no row mode found");
	    	rowMode = RowMode.FullRun;
		}
		ZTSPack.ts ("AppListApp-resume", "post 2");
     	
        boolean doSearch = false;

        Bundle extras = getArguments();
        // Kept before initFromBundle overwrites the static fields, so a change of category can be
        // detected.
        String currCatNameSave = currCatName;
        String currCatSpecSave = currCatSpec;

        if (extras != null) 	doSearch = initFromBundle(extras);
        
        ZTSPacket.debugger("applistaction_resume", "extras!" + currCatSpec + " name:" + currCatName + " oldspec:" + currCatSpecSave + " oldname:" + currCatName);
        
        ZTSPacket.log("AppListApp-resume",
        "post 3: forcelist:" + MainForm.mForceRefreshList
        + " catanamesave:"+ currCatNameSave
        + " cataSpecsave:" + currCatSpecSave
        + " cataname:" + currCatName
        + " cataSpe:" + currCatSpec
        + " cataSpe:" + currCatSpec
        + " adapter null?:" + (adapter == null) 
        + " showsetup same? :" + MainForm.showSetup.equals(currShowSetup)
        
        );

        // rebuild the list only when forced, when the category or show setup changed, or when there is no adapter yet
        if (MainForm.mForceRefreshList || !ZTSPacket.cmpString(currCatNameSave,currCatName) || !ZTSPacket.cmpString(currCatSpecSave,currCatSpec) || !MainForm.showSetup.equals(currShowSetup) || adapter == null)
        {
        		// The global flag is cleared so the next resume does not rebuild again unless the
        		// flag is set once more.
        		MainForm.forceRefreshList (false);
		        ZTSPacket.debugger("applistaction_resume", "list refreshing... was adapter null?:" + (adapter == null) + "setup eq?:" + MainForm.showSetup.equals(currShowSetup) );
		        
		        // Stores the result of giveACopy as the setup to compare against on the next
		        // resume.
		        currShowSetup = MainForm.showSetup.giveACopy();
		        ZTSPack.ts ("AppListApp-resume", "post 3.1");
		        
		        refreshList();
		        ZTSPack.ts ("AppListApp-resume", "post 3.2");

		        // The list view's listeners are set up only when the list is rebuilt.
		        lv = getListView();
		        lv.setItemsCanFocus (false);
		        lv.setChoiceMode (ListView.CHOICE_MODE_MULTIPLE);
		        lv.setOnItemLongClickListener (new AdapterView.OnItemLongClickListener() {
		            // In category-add mode a long tap offers the exit dialog; otherwise it opens
		            // the label dialog. Returning true consumes the event.
		            public boolean onItemLongClick (AdapterView<?> parent, final View view,int position, long id) {
		            	if (mListMode == ListMode.CATEGORY_ADD)
		            		startSelectionModeOptions(position);
		            	else
		            		startChooseLabelDialog (position,false);
		                return true;
		            }
		        });
		        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        	public void onItemClick (AdapterView<?> parent, View view,int position, long id) {
		        		RowData rd = (RowData) getListAdapter().getItem (position);
		        		
		        		// Once anything is checked, taps toggle checks even in FullRun, so a
		        		// selection can be extended.
		        		if (rowMode == RowMode.FullCheck || rowMode == RowMode.CheckAndRun || selectedCount > 0)
		        		{
		        			doCheckClick(rd);
		        			if (mListMode == ListMode.CATEGORY_ADD)
		        			{
		        				// In category-add mode the tap writes the membership at once and
		        				// shows the category text that comes back on the row.
		        				String strCategText = MainForm.dbAddRemoveCategory (getMf(), mCategoryAddCatId, rd.keyValue, true, rd.isChecked);
		        				
		        				MainForm.dbRefreshCatCounters(getMf(), mCategoryAddCatId);
		        				rd.setRowData(RowData.DATA_CATEGORIES, strCategText);
		        				((RowListAdapter)getListAdapter()).notifyDataSetChanged();
		        			}
		        		}
		        		else
		        			if (rowMode == RowMode.FullRun)
		        				doLaunchClick(rd);
		        		}
		        	});
        }

        ZTSPack.ts ("AppListApp-resume", "post 4");   

        // Toggles filtering when the arguments asked for a search.
        if (doSearch)  searchStartStop(false);      

        ZTSPack.ts ("AppListApp-resume", "post 5");   
        setSelection (lastPosition);
        ZTSPacket.debugger("list reposition", "pos:" + lastPosition);
      	ZTSPack.ts ("AppListApp-resume", "post 6");   
        getMf().setStatusBar(this,"");
        ZTSPack.ts ("AppListApp-resume", "post 7");
        
        if (mListMode == ListMode.RUNNING_APPS)
        {
        	ZTSPacket.log("Applistacion-onResume", "Starting running apps timer");
        	// A new timer on each resume, starting at once. Timer tasks run on a background
        	// thread, so the work is posted to the UI thread. Each tick saves the position and
        	// soft-refreshes the list.
        	autoUpdate = new Timer();
        	autoUpdate.schedule(new TimerTask()
        	{
            	public void run()
            	{
            		getMf().runOnUiThread(new Runnable() {
            			public void run()
            			{
            				lastPosition = lv.getFirstVisiblePosition();
            				setSavedListPosition(getMf(),currCatName, currCatSpec,lastPosition);
            				
            				refreshList(false,true);
            			}
            		});
            	}
        	}, 0, 2000);	// every 2 sec
        	
        }

        contentLoaded = true;
        refreshEmptyString();       
    }
    
    @Override
    public void onPause()
    {
    	// Cancelling stops further ticks; the timer exists only if RUNNING_APPS mode created it.
    	if (autoUpdate != null)
    	{
    		autoUpdate.cancel();
        	ZTSPacket.log("Applistacion-onResume", "Stopping running apps timer");
    	}
    	super.onPause();
    	
    }
        
    
	
    /**
     * Checkbox state is kept in the view tag as the position plus one: a negative value means checked.
     */
    private boolean  getCheckboxChecked (View img)
    {
    	// A null tag counts as 1, which means unchecked. ii != |ii| holds only for negative
    	// values, so only those mean checked.
    	int ii = 1;		// 1 => unchecked
    	if (img.getTag() != null) ii = (Integer) img.getTag();
    	return (ii != Math.abs(ii));
    }

    private void setCheckboxPositionAndChecked (View img, int position, boolean checked)
    {
    	// For example, row 5 checked is stored as -6 and row 5 unchecked as 6, so row 0 keeps its
    	// sign too. The click listeners recover the row with Math.abs minus one.
    	if (checked)           	img.setTag((position + 1) * -1);
 	            else	     	img.setTag (position + 1);
    }
    
    private void resetCheckboxPositionButKeepChecked (View img, int position)
    {
        // A null tag makes the next getViewSetSpecCheckboxStates call apply the state again.
        if (img.getTag() != null)
            	img.setTag (null);
    }
    
    private int getCheckboxTag (View img)
    {
    	// This strips the checked sign and the added one to get the row index back, so -6 and 6
    	// both give 5. It expects the tag to have been set by getView.
    	return (Math.abs((Integer) img.getTag()) - 1);
    }
    
    public void setListMode (ListMode mode, String CatID, String CatName)
    {
    	// The category id and name are kept only in CATEGORY_ADD and cleared for the other modes.
    	if (mode == ListMode.NORMAL || mode == ListMode.RUNNING_APPS)
    	{
	    	mCategoryAddCatId = null;
			mCategoryAddCatName = null;
    	}
    	else
    	{
    		mCategoryAddCatId = CatID;
	    	mCategoryAddCatName = CatName;
    	}
    	
    	mListMode = mode;
    }
    
    
	/**
	 * Holds the last saved scroll position together with the category name and spec it was saved
	 * for.
	 */
	public static class SavedListPosition {	int mListPosition;	String mListName, mListSpec; }

	
	public static SavedListPosition getSavedListPosition (Context context)
	{
		// Returns null when no position is stored, when it does not parse as a number, or when
		// both name and spec are empty.
		SavedListPosition s = null; String savedPos;
		savedPos = Prefs.getString(context, "key_aao_save_pos_pos", "");
		if (!ZTSPacket.cmpString(savedPos,""))
		try {
			s = new SavedListPosition();
			s.mListPosition = Integer.valueOf(savedPos);
			s.mListSpec = Prefs.getString(context, "key_aao_save_pos_spec", "");
			s.mListName = Prefs.getString(context, "key_aao_save_pos_name", "");
	    	if (ZTSPacket.cmpString(s.mListName,"") && ZTSPacket.cmpString(s.mListSpec,""))
	    		s = null;
		} catch (NumberFormatException ex) {    s = null;	}
		return s;
	}

	public static void setSavedListPosition (Context context, String listName, String listSpec, int listPosition)
	{
	    	// The three values are written together, so name, spec and position always describe
	    	// the same save.
	    	Prefs.setString(context, "key_aao_save_pos_name", listName);
	    	Prefs.setString(context, "key_aao_save_pos_spec", listSpec);
	    	Prefs.setString(context, "key_aao_save_pos_pos", String.valueOf(listPosition));
	}

	public static void setSavedLastRunnedApp (Context context, String appPack, String appName)
	{
    	// Stores the package and name of the app launched last.
    	Prefs.setString(context, "key_aao_save_last_runned_app", appPack);
    	Prefs.setString(context, "key_aao_save_last_runned_app_name", appName);
	}


	public void searchTo (String filterText)
    {
    	ZTSPacket.log("AppListAction-filterTo", "filterText: " + filterText + "adapter is null:" + (adapter == null));
    	// Without an adapter the filter text is dropped.
    	if (adapter != null)
        {
	    	adapter.setFilterText(filterText);
	    	ZTSPacket.log("AppListAction-filterTo", "filtered:" + filterText);
    	}
    	this.refreshEmptyString();
    }
    
    public void searchStartStop (boolean forceStop)
    {
    	ZTSPacket.log("AppListAction-searchStartStop", "1st line");	
    	if (adapter != null)
    	{
			// Stops filtering when it is active or forceStop is set; otherwise it starts
			// filtering.
			if (adapter.isFilterText() || forceStop)
			{
				adapter.stopFiltering(true);
		    	ZTSPacket.log("AppListAction-searchStartStop", "stop filtering");	
			}
			else
			{
		    	adapter.initFiltering(false);
		    	ZTSPacket.log("AppListAction-searchStartStop", "start filtering");
			}  
    	}
    }
    
    /**
     * Refresh interface
     */
	@Override
	public void refresh()
	{
		ZTSPacket.log("AppListAction-refresh", "start");
		// A hard rebuild that also scrolls back to the saved position.
		refreshList(true,false);
	}	
} // endof apps
