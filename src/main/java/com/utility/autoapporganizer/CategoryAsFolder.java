/*
 * Shows the contents of one category as a grid of icons: its apps together with its subcategories.
 * When the category id is "-2" it shows the list of all categories instead. onCreate reads the
 * frame style from preferences and may restart the same intent as CategoryAsFolderiPhone;
 * otherwise it builds the layout and listeners in createGrid and installs icon loaders on the
 * shared static drawManager. onResume re-reads the display preferences and schedules a reload on
 * the idle queue; reloadGrid queries the database and createAdapter binds each row as an
 * icon-over-label TextView. Clicking a category, or pressing back, changes labelId and reloads in
 * place. Multi-selection is kept both in multiSelectedApps and in the Db selection table, and
 * multiSelectFlush clears the two together.
 */
package com.utility.autoapporganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.library.zts.Prefs;
import com.library.zts.ZTSDrawableManager;
import com.library.zts.ZTSIcon;
import com.library.zts.ZTSListDataSkeleton;
import com.library.zts.ZTSPack;
import com.library.zts.ZTSPacket;
import com.utility.autoapporganizer.AppListAction.RowData;
import com.utility.autoapporganizer.MainForm.AppDataNeed;
import com.utility.autoapporganizer.MainForm.AppStatusMeaning;
import com.utility.autoapporganizer.MainForm.CategoryDetails;
import com.utility.autoapporganizer.MainForm.CategoryList;
import com.utility.autoapporganizer.MainForm.ChangeSelectionMode;
import com.utility.autoapporganizer.MainForm.EAppDataNeedFieldSet;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import net.londatiga.android.QuickAction;

/**
 * This class will show all children apps and subcategories of the selected category.
 * 
 */
public class CategoryAsFolder extends ZTSIcon.ZTSIconDialogActivity implements IRefreshItems
{
	private static final String ONLY_STARRED_PREF = "onlyStarred";
	/**
	 * Bundle key that onCreate reads a saved grid position from; the default of -1 means nothing
	 * is restored, because setPrevState ignores negative positions.
	 */
	private static final String SCROLL_POSITION = "scroll_pos";
	/**
	 * Frame style of the folder window: iPhone selects the shortcut_grid_iphone layout with
	 * background, animation and pointer arrow, while Default uses the plain shortcut_grid layout.
	 */
	enum EDialogType
	{
		Default,
		iPhone
	};

	/**
	 * Static, so the value is shared by every instance; createGrid and switchMultiSelect branch on
	 * it.
	 */
	public static EDialogType mDialogType = EDialogType.Default;
	/**
	 * onCreate hands the intent over to CategoryAsFolderiPhone only when the type is iPhone and
	 * this flag is false; the branch that continues setup resets it to false.
	 */
	public static boolean mDialogTypeSet = false;

	/**
	 * Option menu ids, dispatched in onOptionsItemSelected.
	 */
	public static final int MENU_ORDER = 258;
    public static final int MENU_MAINAPP = 259;
    /**
     * Screen bounds of the launching icon, taken from the intent in onCreate; null when
     * unavailable, which suppresses the arrow in createGrid.
     */
    private Rect mInitialRectangle = null;
    /**
     * Spacer above the grid in the iPhone layout; createGrid sets its height to 0 for full screen,
     * or to push the grid below the launching icon.
     */
    private LinearLayout mMarginLayout = null;
    private boolean mShowLabels = true;
    private String mFontSize = null;
    private String mIconSize = null;
    /**
     * -1 is the int value of opaque white; onResume overwrites all the label colours from
     * preferences.
     */
    private int mColorInstalled = -1;
    private int mColorUnInstalled = Color.parseColor("#F5826F");
    private int mColorBackedUp = Color.parseColor("#6FB4F5");
    /**
     * Used in place of mColorBackedUp when a backed-up, uninstalled app is selected in
     * multi-select mode.
     */
    private int mColorBackedUpAndChecked = Color.BLACK;
    /**
     * Set in reloadGrid to whether the merged cursor holds more rows than the subcategories added
     * to it, and passed to bindViewDrawCategoryIcon as indicateFolder. It is only recomputed when
     * subcategories exist; otherwise it keeps its last value.
     */
    private boolean labelIDHasApps = true;
	public static final int MENU_SEL_MODE = 260;
	public static final int MENU_SEL_ALL = 261;
	public static final int MENU_SETTINGS = 262;
	
    private GridView grid;
    private SimpleCursorAdapter cursorAdapter;
    private Drawable iconDefault;
    private Bitmap iconHackStar;
    private TextView titleView;
    private SharedPreferences prefs;
    private ImageButton statusImageButton;
    private ImageView multiselectSwitch;
    /**
     * Read from the from_notification extra; when true, onCreate closes MainForm and createGrid
     * does not draw the arrow.
     */
    private boolean isNotificationLaunch = false;
    private boolean isMultiSelectMode = false; // multi selection

    /**
     * App ids (DATA_KEY values) currently selected; every change here is mirrored in the Db
     * selection table.
     */
    private HashSet<String> multiSelectedApps  = new HashSet<String>();
    
    // It's the ID of the category whose children are shown. It is "-2" when
    // this class is used as All Categories selector.
    private String labelId;
    /**
     * labelId as first opened; onBack climbs to parent categories only until labelId equals this
     * again.
     */
    private String starterLabelId;
    /**
     * Recomputed from labelId in reloadData, and read by the adapter and click listeners to tell
     * category-list rows from folder rows.
     */
    private boolean allCategoriesMode;
    private boolean allCategoriesModeAtStart;
    /**
     * Static and created only once; each onCreate replaces its load listeners and each
     * createAdapter replaces its show listener, so the callbacks refer to the latest instance.
     */
    public static ZTSDrawableManager drawManager;

	/**
	 * Scrolls the grid so that pos becomes the selected item; negative positions and a grid that
	 * is not yet built are ignored.
	 */
	private void setPrevState(int pos)
	{
		if(pos > -1 && grid != null)
		{
			grid.setSelection(pos);
		}
	}

    /**
     * Order matters here: the frame type is decided before any layout, the window feature is
     * requested before createGrid calls setContentView, and switchMultiSelect runs after
     * createGrid because it needs multiselectSwitch.
     */
    @Override
	public void onCreate(Bundle icicle)
	{
    	// static init
    	ZTSConstantsFiller.init();
		
		ZTSPacket.log("CategoryAsFolder.onCreate", "icicle null?" + (icicle == null)); 
        super.onCreate(icicle);

		ZTSPacket.log("CategoryAsFolder.onCreate", "icicle null(2)?" + (icicle == null)); 

		ZTSPacket.log("CategoryAsFolder.onCreate", "bef theme chg type:" + mDialogType + " set:" + mDialogTypeSet); 

		// choose the dialog frame type from the preferences
		String sDialogType = Prefs.getString(this, "kaao_folder_frame", "value_dialog");
		// Unknown values fall back to Default as well; Default marks the type as set, so no
		// hand-off happens.
		if(ZTSPacket.cmpString(sDialogType, "value_dialog"))
		{
			mDialogType = EDialogType.Default;
			mDialogTypeSet = true;
		}
		else if(ZTSPacket.cmpString(sDialogType, "value_iphone"))
		{
			// The iPhone choice leaves mDialogTypeSet unchanged; while it is false, the block
			// below restarts the intent in CategoryAsFolderiPhone.
			mDialogType = EDialogType.iPhone;
		}
		else
		{
			mDialogType = EDialogType.Default;
			mDialogTypeSet = true;	
		}
		
		// On this path the rest of the setup is skipped, but the icicle block at the end still
		// runs; with grid still null, setPrevState does nothing.
		if(mDialogType == EDialogType.iPhone && !mDialogTypeSet)
		{
			finish();
			// The same intent is reused, so cat_id, from_notification and the source bounds reach
			// the new activity unchanged.
			Intent restartIntent = getIntent();
			restartIntent.setClass(this, CategoryAsFolderiPhone.class);
			startActivity(restartIntent);
		    ZTSPacket.log("CategoryAsFolder.onCreate", "aft theme chg transfer type:" + mDialogType + " set:" + mDialogTypeSet); 
		}
		else
		{
			// thats all just reset
			mDialogTypeSet = false;
		    ZTSPacket.log("CategoryAsFolder.onCreate", "aft theme chg2 type:" + mDialogType + " set:" + mDialogTypeSet); 

	        lastCategoryAsFolderInstance = this;
	        
	        ZTSPack.onCreateForDebuggerDB(CategoryAsFolder.this);
			ZTSPack.onStartForDebuggerGetMode(CategoryAsFolder.this);
			ZTSPacket.debugger("CategoryAsFolder Create");
	        ZTSPack.ts("CategoryAsFolder Create debug start (after checking for dialogtype)", "0");	        
	        // Registered here and unregistered in onDestroy; the redirect path above never
	        // registers it.
	        mReceiverScreenOFF = ReceiverScreenOFF.initReceiver(this, mReceiverScreenOFF);
	        
	        // Hardware volume keys control the music stream, the same stream the seek bar in
	        // initAudio adjusts.
	        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	
	        ZTSPack.ts("CategoryAsFolder Create", "1");
	
	        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
	
	        new ZTSIcon.ZTSDialog.OnOkClickListener()
	        {
	        	private static final long serialVersionUID = 1L;

	        	@Override
	        	public void onClick(CharSequence charSequence, DialogInterface dialog, int which)
	        	{
	        		requeryCursor();
	        	}
	        };
	
	        MainForm.setupLegend(this);
	
	        ZTSPack.ts("CategoryAsFolder Create", "2");	
	
	        // Must come before setContentView, which createGrid calls; the platform rejects window
	        // feature requests made after the content is set.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        ZTSPack.ts("CategoryAsFolder Create", "3");			
	        Intent intent = getIntent();
	        // Id of the category to show; "-2" selects all-categories mode below.
	        labelId = intent.getStringExtra("cat_id");
	
	        isNotificationLaunch = intent.getBooleanExtra("from_notification", false);
	        
	        // hide mainform if it opened
	        if(isNotificationLaunch && MainForm.mf != null)
	        {
	        	// Any failure while closing MainForm is ignored, so the folder still opens.
	        	try
	        	{
		        	MainForm.mf.finish();
	        	}
	        	catch(Exception ex)
	        	{	
	        	}
	        }
	
	        // source bounds of the launching icon (looked up by reflection)
	        try
	        {
		    	// Looked up by reflection so the code still runs where the platform lacks the
		    	// method; any exception leaves the rectangle null.
		    	Method m = Intent.class.getMethod("getSourceBounds");
		    	mInitialRectangle = (Rect)m.invoke(intent);
	        }
	        catch (Exception e)
	        {
	        	ZTSPacket.log("compatibility", "error:" + e.getMessage() + " trace: " + Log.getStackTraceString(e));
	        	mInitialRectangle = null;
			}

        
        	// When needed, the newbie check runs as an AsyncTask so it does not block creation.
        	boolean needNewbieCheck = MainForm.getIsNeedNewbieCheck(this);

        	ZTSPacket.log("CategoryAsFolder create", "newbiescheck: " + needNewbieCheck);
        if(needNewbieCheck || MainForm.ALWAYS_UPLOAD_OR_NEWBIES)
        {
        	ZTSPack.ts("CategoryAsFolder Create", "3.newbiescheck thread start");
            MainForm.AsyncTaskNewbies newbies = new MainForm.AsyncTaskNewbies(this);
            newbies.execute();
        }
        ZTSPack.ts("CategoryAsFolder Create", "3.newbiescheck after");	
	        
	        // Must follow the notification flag and source bounds above, because createGrid uses
	        // both to place the arrow.
	        createGrid();
	
	        ZTSPack.ts("CategoryAsFolder Create", "4");	
	        this.allCategoriesMode = ZTSPacket.cmpString(labelId, "-2");
	        this.allCategoriesModeAtStart = this.allCategoriesMode;
	        starterLabelId = labelId;
	        
	        ZTSPack.ts("CategoryAsFolder Create", "5");
			// Created once per process and kept in the static field across activity instances.
			if(drawManager == null)
			{
				drawManager = new ZTSDrawableManager();
			}
			
			// Loads one icon for package name data. The app id comes from passData's DATA_KEY, or
			// from a package lookup when passData is null. Stored icon bytes are decoded when
			// present; otherwise MainForm.getApplicationIcon is tried, and an OutOfMemoryError
			// there leaves the result null.
			drawManager.setOnPerformActionListener(new ZTSDrawableManager.OnPerformActionListener() {
				@Override
				public Drawable onPerformAction(Context context, String data,
						Object passData) {
					
					Drawable dr = null;			
					
					boolean thisIconFound = false;
					if(!thisIconFound)
					{
						String appID = "";
						
						RowData rd = (AppListAction.RowData) passData;
						if(rd == null)
						{
					    	ZTSPacket.log("CategoryAsFolder-onPerformAction", "dbFindAppByPackage for app:" + data);
							appID = MainForm.dbFindAppByPackage(context, data);
						}
						else
						{
							appID = rd.getRowData(RowData.DATA_KEY);
						}
						
						// An empty id means the package has no database row, so the database read
						// is skipped and the fallback below is used.
						if(!ZTSPacket.cmpString(appID, ""))
						{
							byte[] b = MainForm.dbGetImage(context, MainForm.DB_IMAGE_TYPE_APP_ICON, appID);
							if(b != null)
							{
								Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
								dr = new BitmapDrawable(bitmap);
							}
						}
					}
					
					if(dr == null)
					{
						try
						{
							dr = MainForm.getApplicationIcon(data);
						}
						catch (OutOfMemoryError oom)
						{
						}						
						ZTSPacket.log("imagelist", "ERRO: nincs meg a DB-ben az imageja:" + data);						
					}
					return dr;
				}
			});

			// Batch form: builds an array of app ids parallel to passDataArr, reads all their
			// icons with one dbGetImages call, and writes each decoded bitmap back at the same
			// index. For example, with carriers for ids 5, 9 and 12 and bytes stored only for 5
			// and 12, carriers 0 and 2 get drawables and carrier 1 keeps its dr unchanged. Every
			// passData must be a RowData, because of the cast.
			drawManager.setOnPerformMultiActionListener(new ZTSDrawableManager.OnPerformMultiActionListener() {	
				@Override
				public void onPerformMultiAction(
						ArrayList<ZTSDrawableManager.Carrier> passDataArr) {
					String[] appsarr = new String[passDataArr.size()];
					int cnt = 0;
					for(ZTSDrawableManager.Carrier o : passDataArr)
					{
						RowData rd = (RowData) o.passData;
						appsarr[cnt] = rd.getRowData(RowData.DATA_KEY);
						cnt++;
					}
					Map<String, byte[]> map = MainForm.dbGetImages(CategoryAsFolder.this.getApplicationContext(), MainForm.DB_IMAGE_TYPE_APP_ICON, appsarr);
					
					cnt = 0;
					for(String appid : appsarr)
					{
						byte[] b = map.get(appid);
						if(b != null)
						{
							Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
							passDataArr.get(cnt).dr = new BitmapDrawable(bitmap);
						}
						cnt++;
					}		
				}
			});
	        // refresh state of mode
	        switchMultiSelect(false, false);
		}
        ZTSPack.ts("CategoryAsFolder Create", "6");

		// Restores a saved scroll position; the saved default of -1 means none.
		if (icicle != null)
		{
			int pos = icicle.getInt(SCROLL_POSITION, -1);
			setPrevState(pos);
			ZTSPacket.log("CategoryAsFolder Create", "pos: " + pos);
	        ZTSPack.ts("CategoryAsFolder Create", "6.01");			
		}
	}
    
    /**
     * Preferences are re-read on every resume, so changes made in settings apply on return; the
     * reload itself is deferred to the idle queue.
     */
    @Override
	protected void onResume()
	{
    	super.onResume();

		ZTSPack.ts("CategoryAsFolder Create", "6.01");			

    	ZTSPack.ts("CategoryAsFolder Create", "6.1 labelid:" + this.labelId + " notif:" + this.isNotificationLaunch);        
    
    	// init the vars from preferences
    	mShowLabels = Prefs.getBool(this, "kaao_folder_shwlbl", true);
    	mFontSize = Prefs.getString(this, "kaao_folder_label", "");
    	// Parsing normalizes the text to a plain integer string: "014" becomes "14", while "" or
    	// "abc" throw and leave null.
    	try
    	{
    		mFontSize = String.valueOf(Integer.valueOf(mFontSize));
    	}
    	catch(Exception ex)
    	{
    		mFontSize = null;
    	}
    	// Icon size in dp, with 48 as the default; createAdapter multiplies it by the display
    	// density.
    	mIconSize = Prefs.getString(this, "kaao_folder_icon", "48");
    	try
    	{
    		mIconSize = String.valueOf(Integer.valueOf(mIconSize));
    	}
    	catch(Exception ex)
    	{
    		mIconSize = null;
    	}
    	
    	// label colors
    	mColorInstalled = Color.parseColor(SettingsForm.normalizeColor(Prefs.getString(this, "kaao_folder_collbl_inst", "white"), "white"));
    	mColorUnInstalled = Color.parseColor(SettingsForm.normalizeColor(Prefs.getString(this, "kaao_folder_collbl_uni", "#F5826F"), "#F5826F"));
    	mColorBackedUp = Color.parseColor(SettingsForm.normalizeColor(Prefs.getString(this, "kaao_folder_collbl_bck", "#6FB4F5"), "#6FB4F5"));
    	
		ZTSPack.ts("CategoryAsFolder Create", "6.2");			
    	// reload data
		this.reloadDataExternalThread();
	}


	/**
	 * Exceptions from unregistering are ignored, so teardown continues, for example on the
	 * redirect path where no receiver was registered.
	 */
	@Override
    protected void onDestroy()
    {
    	try
    	{
    		this.unregisterReceiver(mReceiverScreenOFF);
    	}
    	catch(Exception ex)
    	{
    		
    	}
    	super.onDestroy();
    	// The adapter's cursor is closed only after the activity has been torn down.
    	this.closeCurrentCursor();
    }

    /**
     * Closes the adapter's cursor if there is one and it is still open, so calling this twice is
     * harmless.
     */
    private void closeCurrentCursor()
    {
    	if (cursorAdapter != null)
    	{
    		Cursor cc = cursorAdapter.getCursor();
    		if(cc != null)
    		{
    			if(!cc.isClosed())
    			{
    				cc.close();
    			}
    		}
    	}
    }

    private SeekBar volumeSeek;
    private LinearLayout volumeLayout;
    
	private AudioManager audioManager;
	/**
	 * Static mirror of the bar's current state, written by volumeShowHide and updateTitleView.
	 */
	public static boolean volumeBarIsVisible = true;
	/**
	 * Static for the process. The first reload only clears it; on later creations createGrid hides
	 * the window and the reload shows it again once data is bound.
	 */
	public static boolean firstTime = true;
	public static CategoryAsFolder lastCategoryAsFolderInstance = null;
    
    /**
     * Returns a new cursor for the current labelId, which the caller must install and close. In
     * all-categories mode it lists categories of all levels. Otherwise it lists the category's
     * apps and, when the category has children, merges in one row per subcategory.
     */
    private Cursor reloadGrid()
    {
		ZTSPack.ts("CategoryAsFolder reloadGrid", "0");			
    	Cursor cc = null;
    	if (statusImageButton != null)
    	{
    		// refresh the view mode icon
    		statusImageButton.setImageResource(MainForm.getShowSetupIcon("FOLDERS"));  
    	}
    	// get details
    	LabelList.RowData r = AAOAppWidgetProvider.getLabel(this, labelId);
    	
    	if (this.allCategoriesMode)
    	{
    		ZTSPack.ts("CategoryAsFolder reloadGrid", "a1");						    		
    		// The keep-me and newbie categories are included or hidden according to these
    		// preferences.
    		boolean showKeepMe = Prefs.getBool(this, "key_aao_show_keep_me", true);
    		boolean showNewbies = Prefs.getBool(this, "key_aao_show_newbies", true);
    		boolean allLevels = true;

    		CategoryList cl = MainForm.dbGetCategories(this, "", 
    				true, true, null, "-2",
    				showKeepMe, showNewbies, false, false, allLevels);
    		cc = cl.listInCursor;
    		ZTSPack.ts("CategoryAsFolder reloadGrid", "a2");	
    	}
    	else
    	{
			ZTSPack.ts("CategoryAsFolder reloadGrid", "b1");		
			// Selection is cleared on every folder reload, so selected ids never carry over from
			// one folder to another.
			multiSelectFlush();
			ZTSPack.ts("CategoryAsFolder reloadGrid", "b2-afterflush");	
		    // get preference for 'not used'
		    String sNotUsed = Prefs.getString(CategoryAsFolder.this, "key_aao_auto_unused", "30");
			int notUsed = Integer.valueOf(sNotUsed);
			AppDataNeed adn = new AppDataNeed(EAppDataNeedFieldSet.FolderAppList);
			cc = MainForm.dbGetCatContentsCursor(this, r.getRowData(LabelList.RowData.DATA_SPEC), r.getRowData(LabelList.RowData.DATA_NAME), 
    				SettingsForm.getPrefOrderBy(this), notUsed, MainForm.getShowSetup(this, "FOLDERS"), adn);
			ZTSPack.ts("CategoryAsFolder reloadGrid", "b3-after getting apps");
			// also fetch the subcategories to display them with the apps
			String childrenCount = r.getRowData(LabelList.RowData.DATA_CHILDREN);
			ZTSPack.ts("CategoryAsFolder-reloadgrid", "children:" + childrenCount);			
    		// Subcategories are queried only when the category reports a positive child count.
    		if(childrenCount != null && Integer.valueOf(childrenCount) > 0)
    		{
    			ZTSPack.ts("CategoryAsFolder reloadGrid", "1");			

        		CategoryList cl = MainForm.dbGetCategories(this, null, false, true, null, labelId,
    				true, true, true, false, true);
        		ZTSPack.ts("CategoryAsFolder reloadGrid", "b4-have anc info");
        		if(cl.listCount > 0)
        		{
        			// The MatrixCursor uses the app cursor's columns so the two can be combined.
        			// Each subcategory row fills only column 0 with its key, column 1 with its
        			// name and column 17 with "C", leaving the rest null; these fixed indices
        			// depend on the app cursor's column layout.
        			MatrixCursor mc = new MatrixCursor(cc.getColumnNames());
        			ZTSPack.ts("CategoryAsFolder reloadGrid", "b5-after matrix cursor");
        			int ccnt = 0;
        			// listKeys and listNames are walked in parallel through ccnt.
        			for(int lc : cl.listKeys)
        			{
        				String[] row = new String[mc.getColumnCount()];
        				row[17] = "C";
        				row[1] = String.valueOf(cl.listNames[ccnt]);
        				row[0] = String.valueOf(lc);
        				mc.addRow(row);
        				ccnt++;
        			}

        			ZTSPack.ts("CategoryAsFolder reloadGrid", "b51-after matrix cursor cats");
        			
        			// The combined cursor replaces cc and is what the caller installs.
        			cc = ZTSPacket.dbGetCursorMatrixCursor(cc, true, mc);
        			ZTSPack.ts("CategoryAsFolder reloadGrid", "b52-after matrix apps");
        			// Apps present = total rows minus subcategory rows. For example, 3
        			// subcategories and 5 apps give 8 - 3 = 5, so true; 3 subcategories alone give
        			// 0, so false.
        			labelIDHasApps = cc.getCount() - ccnt > 0;
        			ZTSPack.ts("CategoryAsFolder reloadGrid", "b53-after getcount");
        		}
    		}
    	}
    	return cc;
    }

    /**
     * Display name of the labelId category, used for the title.
     */
    private String retrieveTitle()
    {
    	LabelList.RowData r = AAOAppWidgetProvider.getLabel(this, labelId);
    	return r.getRowData(LabelList.RowData.DATA_NAME);
    }

    /**
     * Synchronous reload, used after navigation, ordering changes and refresh. The old cursor is
     * captured before createAdapter replaces the adapter, and closed only after the new adapter is
     * installed, so the grid never holds a closed cursor.
     */
    private void reloadData()
    {
    	this.allCategoriesMode  = ZTSPacket.cmpString(labelId, "-2");
    	String title = retrieveTitle();
   	
        Cursor oldCursorToClose = null;
        if (cursorAdapter != null)
        {
        	oldCursorToClose = cursorAdapter.getCursor();
        }

        Cursor actualCursor = reloadGrid();
        updateTitleView(title);
        	
        // Captured before the new adapter is set and re-applied afterwards, so the scroll position
        // is kept. It is also applied when moving into another category.
        int pos = grid.getFirstVisiblePosition();
        createAdapter(actualCursor);

        setPrevState(pos);

        if (oldCursorToClose != null && !oldCursorToClose.isClosed())
        {
        	oldCursorToClose.close();
        }
        // if not first time then call visible
		if(!firstTime)
		{
	        setVisible(true);		
		}
		else
		{
			firstTime = false;
		}
    }

    /**
     * Queues the same steps as reloadData on the current thread's message queue, so they run once
     * that queue goes idle rather than inside onResume. Unlike reloadData, it does not recompute
     * allCategoriesMode from labelId.
     */
    private void reloadDataExternalThread()
    {
		ZTSPack.ts("reloadDataExternalThread", "001");						
        // run the reload when the main looper gets idle
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler()
    	{
	        @Override
	        public boolean queueIdle()
	        {
	    		ZTSPack.ts("reloadDataExternalThread", "01");
	        	String title = retrieveTitle();
	        	
	    		ZTSPack.ts("reloadDataExternalThread", "1");						
	        	// reload data
	            Cursor oldCursorToClose = null;
	            if (cursorAdapter != null)
	            {
	            	oldCursorToClose = cursorAdapter.getCursor();
	            }
	
	    		ZTSPack.ts("reloadDataExternalThread", "2");			
	
	            Cursor actualCursor = reloadGrid();
	    		ZTSPack.ts("reloadDataExternalThread", "3");			
	            updateTitleView(title);
	    		ZTSPack.ts("reloadDataExternalThread", "4");			
	            
	            // post update data
		        int pos = grid.getFirstVisiblePosition();
		        createAdapter(actualCursor);
		
		        setPrevState(pos);
		
		        ZTSPack.ts("reloadDataExternalThread", "5");						
		        if (oldCursorToClose != null && !oldCursorToClose.isClosed())
		        {
		        	oldCursorToClose.close();
		        }
	    		ZTSPack.ts("reloadDataExternalThread", "6");	
		        // if not first time then call visible
				if(!firstTime)
				{
			        setVisible(true);		
				}
				else
				{
					firstTime = false;
				}
	    		ZTSPack.ts("reloadDataExternalThread", "7");	
								
	            // return true if you want your IdleHandler to stay installed to run again, false if you want it to unregister itself
	            return false;
	        }
    	});
    }

    /**
     * Computes the cell size in pixels, then installs a new adapter bound to cc. All-categories
     * mode always uses the defaults; folder mode applies the font, icon and label preferences.
     */
    private void createAdapter(Cursor cc)
    {
        int labelSize = 12;
        int iconSize = 48;

        // scale with dpi
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Density factor: 1.0 at baseline dpi and 2.0 at twice that, used to turn dp into pixels.
        float dpi = metrics.density;
        
        iconSize = (int)(iconSize * dpi);
    	
        if(!allCategoriesMode)
        {
	        if(!ZTSPacket.cmpString(mFontSize, ""))
	    		labelSize = Integer.valueOf(mFontSize);
	        
	        // With labels hidden, the text size drops to 1 so the cell reserves almost no height
	        // for the label.
	        if(!mShowLabels)
	        	labelSize = 1;
	        
	        if(!ZTSPacket.cmpString(mIconSize, ""))
	    		iconSize = (int)(dpi * Integer.valueOf(mIconSize));
        }

		int width = 0;
		int height = 0;

		// Default sizes give a fixed 65 x 78 dp cell. Otherwise width = icon + icon/3 + 1 and
		// height = width + label + 1. For example, at density 1.5 with a 64 dp icon: iconSize 96,
		// width 96 + 33 = 129, height 129 + 12 + 1 = 142. With the default icon but labels hidden:
		// 72 + 25 = 97 wide and 99 high.
		if(iconSize == (int)(48 * dpi) && labelSize == 12)
		{
			width = (int)(65 * dpi);
			height = (int)(78 * dpi);
			ZTSPacket.log("CategoryAsFolder-calc sizes", "default");
		}
		else
		{
			width = iconSize + (iconSize/3 + 1) ; 
			height = iconSize + (iconSize/3 + 1) + labelSize + 1;
			ZTSPacket.log("CategoryAsFolder-calc sizes", "custom:" + width + " H:" + height);
		}
		final AbsListView.LayoutParams finalLayoutParams = new AbsListView.LayoutParams(width, height);
		grid.setColumnWidth(width);
		final int finalTextSize = labelSize;
		final int finalIconSize = iconSize;
		ZTSPacket.log("AAO:Catasfolder", "Sizes: LabelSize:" + labelSize + " Icon:" + iconSize + " width" + width + " height" + height);

		cursorAdapter = new SimpleCursorAdapter(this,
                R.layout.app_cell_with_icon, cc, new String[]
                {
					"_id"
                 }, new int[]
                { R.id.name })
		{
            // Each cell is a bare TextView sized by the computed layout params; the icon is
            // attached later as its top compound drawable.
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent)
            {
                TextView t = new TextView(context);
                t.setLayoutParams(finalLayoutParams);
                t.setGravity(Gravity.CENTER_HORIZONTAL);
                t.setTextSize(finalTextSize);
                // adds only in top direction a bit more space
                t.setPadding(0, 2, 0, 0);

                return t;
            }

            // Binds a row as a subcategory, an app or, in all-categories mode, a category. Views
            // are recycled, so the background and text are set explicitly in every branch that
            // uses them.
            @Override
            public void bindView(View view, Context context, Cursor cursor)
            {
                TextView v = (TextView) view;

                if(!allCategoriesMode)
                {
					AppListAction.RowData rd = MainForm.dbFillRowDataFromCursor(cursor, new RowData(), new AppDataNeed(EAppDataNeedFieldSet.FolderAppList));
					
					// CATEGORY TYPE
					if (rd.isCategory())
					{
						String catName = rd.getRowData(RowData.DATA_NAME);
						// view the subcategories with a background
		                this.bindViewDrawCategoryIcon(context, catName, rd.getRowData(RowData.DATA_KEY), v, labelIDHasApps);

					}
					// ########################
					// ### APPLICATION TYPE ###
					else
					{
						// set the backgrounds in multi selection mode only
						boolean isSel = false;						
						// A selection background is only shown in multi-select mode; otherwise it
						// is cleared so a reused view does not keep an old highlight.
						if(isMultiSelectMode)
						{
							String appID = rd.getRowData(RowData.DATA_KEY);
							isSel = multiSelectedApps.contains(appID);
							if(isSel)
					        	v.setBackgroundResource(R.drawable.grid_checked);
							else
					        	v.setBackgroundResource(0);
						}
						else
						{
				        	v.setBackgroundResource(0);							
						}
						
						if(mShowLabels)
						{							
							String appName = rd.getRowData(RowData.DATA_NAME);
						    v.setText(appName);
						    
						    String rdStatus = rd.getRowData(RowData.DATA_STATUS);
						    
				        	// Colour order: a backed-up uninstalled app is checked first (black
				        	// when selected, blue otherwise), then an uninstalled app without
				        	// backup, and anything else gets the installed colour.
				        	boolean isUninstalled = MainForm.dbTranslateAppStatus(AppStatusMeaning.UninstalledBackuped, rdStatus);
				        	boolean isUninstalledFull = MainForm.dbTranslateAppStatus(AppStatusMeaning.UninstalledNoBackup, rdStatus);
				        	if(isUninstalled)
				        	{
				        		if(isSel)
				        			v.setTextColor(mColorBackedUpAndChecked);
				        		else
				        			v.setTextColor(mColorBackedUp);
				        	}
				        	else if(isUninstalledFull)
				        	{
				        		v.setTextColor(mColorUnInstalled);
				        	}
				        	else
				        	{
				        		v.setTextColor(mColorInstalled);					        		
				        	}
						}
						else
						{
							v.setText(null);
						}
						// The view is tagged with the numeric app id before the icon fetch starts;
						// the id must parse as an integer.
						v.setTag(Integer.valueOf(rd.getRowData(RowData.DATA_KEY)));
						boolean fetched = CategoryAsFolder.drawManager.fetchDrawableOnThreadForAnyView(
								rd.getRowData(RowData.DATA_PACK), v, Integer.valueOf(rd.getRowData(RowData.DATA_KEY)), rd);
						// When the manager reports that no fetch was started, the shared noimage
						// drawable is shown at once.
						if (!fetched)
						{	
							// Loaded lazily once and kept in the field, with bounds set to the
							// icon size current at that moment.
							if (CategoryAsFolder.this.iconDefault == null)
							{
								CategoryAsFolder.this.iconDefault = context.getResources().getDrawable(R.drawable.noimage);
								if(CategoryAsFolder.this.iconDefault != null)
								{
									CategoryAsFolder.this.iconDefault.setBounds(0, 0, finalIconSize, finalIconSize);
								}
							}
						    v.setCompoundDrawables(null, CategoryAsFolder.this.iconDefault, null, null);
						}
					}
				}
				// ALL CATEGORY MODE
				else
				{
					CategoryDetails c = MainForm.dbGetCategoryDetailsFromCursor(cursor, null);
					String catName = c.catName;
					String catID = c.catID;
				    this.bindViewDrawCategoryIcon(context, catName, catID, v, false);
				}
            }

			// Sets the category name in white and its icon from the stored label image. An absent
			// image or a decode that runs out of memory falls back to the resource for an empty
			// spec. indicateFolder adds the folder background.
			private void bindViewDrawCategoryIcon(Context context, String catName,
					String catID, TextView v, boolean indicateFolder) {
				v.setText(catName);
				v.setTextColor(Color.WHITE);
				Drawable b = null;

				// start fetching from DB
				byte[] cat = null;
				cat = MainForm.dbGetImage(
						context,
						MainForm.DB_IMAGE_TYPE_LABEL_ICON, catID);
				if (cat != null)
				{
					try
					{
						Bitmap theImage = BitmapFactory.decodeByteArray(cat, 0, cat.length);
						if (theImage != null)
							b = new BitmapDrawable(theImage);
					}
					catch (OutOfMemoryError oe)
					{
						// ignore, icon will be fetched from res
					}
				}
				// finished db fetching
				if (b == null)
				{
					// get category icon from the resources
					b = context.getResources().getDrawable(
							MainForm.getIconResourceForSpec(CategoryAsFolder.this, ""));
				}
				b
						.setBounds(0, 0, finalIconSize, finalIconSize);
				v.setCompoundDrawables(null, b, null, null);
				if(indicateFolder)
				{
		        	v.setBackgroundResource(R.drawable.grid_folderbackground);
				}
			}
		};

		// Replaced on every createAdapter so it scales to the current finalIconSize. A null
		// drawable leaves the view unchanged, and the listener always returns null.
		drawManager.setOnShowImageListener(new ZTSDrawableManager.OnShowImageListener()
		{	
		   	public Drawable onShowImage(Context context, Drawable dr, View view, Object passData)
		   	{
				if(dr == null)
				{
				}
				else
				{
					dr.setBounds(0, 0, finalIconSize, finalIconSize);
					((TextView) view).setCompoundDrawables(null, dr, null, null);
				}
				return null;
			}
		});

        grid.setAdapter(cursorAdapter);
    }

	/**
	 * Runs its setup only once per activity: the seek bar range becomes the music stream's maximum
	 * and its position the current volume, and moving it sets that volume with an audible click.
	 */
	private void initAudio()
	{
	    // register volume control
	    if(audioManager == null)
	    {
	        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	        this.volumeSeek.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	        this.volumeSeek.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	        this.volumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar arg0) {
				}
				
				public void onStartTrackingTouch(SeekBar arg0) {
				}
				
				public void onProgressChanged(SeekBar arg0, int arg1, boolean fromUser) {
					if(audioManager != null)
					{
			    		audioManager.setStreamVolume(
			    		        AudioManager.STREAM_MUSIC, arg1, AudioManager.FLAG_PLAY_SOUND);
					}
				}
			});
	    }		
	}
	/**
	 * Shows or hides the volume bar and stores the choice per category under "kaao_folder_vol"
	 * plus labelId; with a null labelId the choice is not stored.
	 */
	public void volumeShowHide(boolean showwhat)
	{
		if(showwhat)
		{
	    	initAudio();
			volumeLayout.setVisibility(View.VISIBLE);
			if(labelId != null)
			{
				setVolumeBarNeed(CategoryAsFolder.this, labelId, true);
			}
			volumeBarIsVisible = true;							
		}
		else
		{
			volumeLayout.setVisibility(View.GONE);
			if(labelId != null)
			{
				setVolumeBarNeed(CategoryAsFolder.this, labelId, false);
			}
			volumeBarIsVisible = false;
		}

	}

	public static void setVolumeBarNeed(Context context, String labelid, boolean needVolume)
	{
		Prefs.setBool(context, "kaao_folder_vol" + labelid, needVolume);
	}

	public static boolean getVolumeBarNeed(Context context, String labelid)
	{
		// Defaults to false, so a category without a stored choice starts with the bar hidden.
		return Prefs.getBool(context, "kaao_folder_vol" + labelid, false);
	}
    private BroadcastReceiver mReceiverScreenOFF;

    /**
     * Sets the layout for the frame type, applies the background, animation and arrow placement,
     * and wires all buttons and grid listeners. It reads mInitialRectangle and
     * isNotificationLaunch, which onCreate sets first.
     */
    private void createGrid()
    {
		ZTSPacket.debugger("CategoryAsFolder-createGrid", "1");
		if(mDialogType == EDialogType.iPhone)
		{
	        setContentView(R.layout.shortcut_grid_iphone);
		}
		else
		{
	        setContentView(R.layout.shortcut_grid);
		}
		
        // Built once here and captured by the long-click listener below.
        QuickAction mQuickAction = QuickActionMenus.createMenuFolderOptions(this);
        
        String bgColor = Prefs.getString(CategoryAsFolder.this, "kaao_folder_bckg", "");
        // normalize empty
        bgColor = SettingsForm.normalizeColor(bgColor, "");
        grid = (GridView) findViewById(R.id.shortcutGrid);
        LinearLayout lout = (LinearLayout) findViewById(R.id.shortcutLayout);
        
        if(mDialogType == EDialogType.iPhone)
        {
    		ZTSPacket.debugger("CategoryAsFolder-createGrid", "iPhone");
			if(!ZTSPacket.cmpString(bgColor, ""))
			{
				lout.setBackgroundColor(Color.parseColor(bgColor));
			}
			else
			{
		        lout.setBackgroundResource(R.drawable.i_phone_bg);		
			}
	        if(Prefs.getBool(this, "kaao_folder_anim", true))
	        {
	        	grid.setAnimation(AnimationUtils.loadAnimation(this, R.anim.iphone_anim));
	        }
			mMarginLayout = (LinearLayout) findViewById(R.id.shortcutLayoutMargin);
        	// margin
			if(Prefs.getBool(this, "kaao_folder_fullscr", false))
			{
	    		ViewGroup.LayoutParams lpM = mMarginLayout.getLayoutParams();
	    		lpM.height = 0;
	    		mMarginLayout.setLayoutParams(lpM);
			}
			else
			{
				// arrow
				if(mInitialRectangle != null && Prefs.getBool(this, "kaao_folder_arrow", true) && !isNotificationLaunch)
				{
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					// find the center of the source rectangle
					int left = mInitialRectangle.left;
					int right = mInitialRectangle.right;
					// The half-width is integer division, so left 100 and right 171 give 71 / 2 =
					// 35 and middleX 135.
					int middleX = left + Math.round((right - left) / 2);
					
					int top = mInitialRectangle.top;
					int bottom = mInitialRectangle.bottom;
					int middleY = top + Math.round((bottom - top) / 2);
					
					
				    
					ImageView arrowDown = (ImageView) findViewById(R.id.id_iphone_arrow_dn);
					ImageView arrowUp = (ImageView) findViewById(R.id.id_iphone_arrow_up);
	
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					        ViewGroup.LayoutParams.WRAP_CONTENT,
					        ViewGroup.LayoutParams.WRAP_CONTENT);
					
					// The arrow's left edge is placed 10 dp left of the icon's horizontal centre.
					p.setMargins(middleX - Math.round(10 * metrics.density), 0, 0, 0);
					ViewGroup.LayoutParams lpM = mMarginLayout.getLayoutParams();  
					ViewGroup.LayoutParams lpG = lout.getLayoutParams();
					
					// source icon is low on the screen: grid above it with the arrow pointing down
					if(mInitialRectangle.top > Math.round(200 * metrics.density))
					{
						arrowDown.setLayoutParams(p);
						arrowDown.setVisibility(View.VISIBLE);
						lpM.height = 0;
						lpG.height = middleY - Math.round(45 * metrics.density);
					}
					else
					{
						arrowUp.setLayoutParams(p);
						arrowUp.setVisibility(View.VISIBLE);
						lpM.height = middleY + Math.round(14 * metrics.density);
					}
					
					mMarginLayout.setLayoutParams(lpM);
					lout.setLayoutParams(lpG);
				}
			}
        }
        else
        {
    		ZTSPacket.debugger("CategoryAsFolder-createGrid", "Default");
			if(!ZTSPacket.cmpString(bgColor, ""))
			{
				lout.setBackgroundColor(Color.parseColor(bgColor));
			}
        }

		// Looked up only if not already found.
		if (this.statusImageButton == null)
		{
			this.statusImageButton = (ImageButton) findViewById(R.id.statusIcon);
		}
		
		multiselectSwitch = (ImageView)findViewById(R.id.multiselectSwitch);
		
		// A tap toggles multi-select, with a toast when it turns on; a long press opens the
		// selection dialog in Select mode.
		multiselectSwitch.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				switchMultiSelect(!isMultiSelectMode, true);
			}
		});
		
		multiselectSwitch.setOnLongClickListener(new View.OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				MainForm.mChangeSelectionMode = ChangeSelectionMode.Select;
				ZTSPacket.safeDialog(CategoryAsFolder.this, MainForm.DIALOG_CHANGE_SELECTION);
				return true;
			}
		});
		
		volumeLayout = (LinearLayout)findViewById(R.id.volumeLayout);
		volumeSeek = (SeekBar) findViewById(R.id.seekBar);

		// In the iPhone frame, tapping the surrounding cage or the spacer closes the folder.
		if(mDialogType == EDialogType.iPhone)
		{
			LinearLayout ll = (LinearLayout) findViewById(R.id.shortcutLayoutCage);
			ll.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					finish();				}
			});
			
			mMarginLayout.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					finish();
				}
			});	

		}
		
		// In all-categories mode, columns 2 and 1 of the row give the category spec and name for
		// the folder menu. A subcategory row reads its details from the database for the same
		// menu. An app row opens DialogActivity, with status "Y" when the package has no database
		// entry.
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View vv,
					int pos, long selId)
			{
				Cursor c = (Cursor) cursorAdapter.getItem(pos);
				if (allCategoriesMode)
				{
					ZTSPacket.log("CategoryAsFolder-setOnItemLongClickListener", "it allcategoriesmode");
					String selectedSpec = c.getString(2);
					String selectedName = c.getString(1);
					QuickActionMenus.initMenuFolderOptions(CategoryAsFolder.this, CategoryAsFolder.this, vv, mQuickAction, selectedSpec, selectedName);
				}
				else
				{
					RowData rd = MainForm.dbFillRowDataFromCursor(c, new RowData(), new AppDataNeed(EAppDataNeedFieldSet.FolderAppList));
					
					if (rd.isCategory())
					{
						ZTSPacket.log("CategoryAsFolder-setOnItemLongClickListener", "it is a category - no longclick here - megis");
						CategoryDetails cd = MainForm.dbGetCategoryDetails(CategoryAsFolder.this, rd.getRowData(RowData.DATA_KEY));
						
						QuickActionMenus.initMenuFolderOptions(CategoryAsFolder.this, CategoryAsFolder.this, vv, mQuickAction, cd.catSpec, cd.catName);
					}
					else
					{
						String appName = rd.getRowData(RowData.DATA_NAME);
						String appPack = rd.getRowData(RowData.DATA_PACK);
						String appId = MainForm.dbFindAppByPackage(CategoryAsFolder.this, appPack);
						String appStatus="Y";
						if(!ZTSPacket.cmpString(appId, ""))
						{
							appStatus = MainForm.dbGetAppDetails(CategoryAsFolder.this, appId).getRowData(RowData.DATA_STATUS);
						}
						ZTSPacket.log("CategoryAsFolder-setOnItemLongClickListener", "calling dialog appname:" + appName + " pack:" + appPack + " status:" + appStatus + "is multi:" + isMultiSelectMode);
						DialogActivity.callMeAsDialog(CategoryAsFolder.this,
							String.valueOf(appName),
							String.valueOf(appPack),
							String.valueOf(appStatus),
							false,
							isMultiSelectMode,
							false, DialogActivity.DIALOG_AUTO);
					}
				}
				return true;
			}
		});

		// A tap on a category (in either mode) switches labelId and reloads in place. A tap on an
		// app toggles its selection in multi-select mode; otherwise it launches the app, records
		// it as last run and, by default, closes the folder.
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int pos,
					long selected)
			{
				final Cursor c = (Cursor) cursorAdapter.getItem(pos);
				if (allCategoriesMode)
				{
					labelId = c.getString(0);	
					reloadData();
				}
				else
				{
					RowData rd = MainForm.dbFillRowDataFromCursor(c, new RowData(), new AppDataNeed(EAppDataNeedFieldSet.FolderAppList));	
					String appPack = rd.getRowData(RowData.DATA_PACK);
					String appName = rd.getRowData(RowData.DATA_NAME);

                     // categories in the list
					 if (rd.isCategory())
					 {
						 labelId = rd.getRowData(RowData.DATA_KEY);
						 reloadData();
					 }
					// we only use the virtual selection in case of multi select on.
					 else
					 {
						 if (rd.isApp() && isMultiSelectMode)
						 {				
				        	doCheckClick(rd);
					    	// invalidateViews redraws the selection backgrounds without querying
					    	// the database again.
					    	invalidateGrid();// gracefull checked update
				        }
						// launch app
						 else
						 {
							 AppListAction.doLaunchClickInternal(CategoryAsFolder.this, rd);
	
							 // store last runned app
						 AppListAction.setSavedLastRunnedApp(CategoryAsFolder.this, appPack, appName);
						 
					        if(Prefs.getBool(CategoryAsFolder.this, "kaao_folder_hidelaunch", true))
					        {
					        	finish();
					        }
						 }
					 }
				}
			}
		});

		grid.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
		{
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo)
			{
			}
		});
		
		// The window stays hidden until the reload shows it, except on the first creation in the
		// process.
		if(!firstTime)
		{
	        setVisible(false);				
		}
    }

    /**
     * Flips the app's membership in multiSelectedApps and writes the same insert or delete to the
     * Db table.
     */
    private void doCheckClick(RowData rd)
    {
		// check if appid is already selected
		final String appId = rd.getRowData(RowData.DATA_KEY);
		boolean select = !(multiSelectedApps.contains(appId));
    	if(!select)
    		multiSelectedApps.remove(appId);
    	else
    		multiSelectedApps.add(appId);
        Db.dbMultiSelectionInsertOrDelete(CategoryAsFolder.this, appId, select);
    }

    /**
     * Synchronous reload followed by a redraw, for callers holding this as IRefreshItems.
     */
    @Override
	public void refresh()
	{
    	reloadData();
    	invalidateGrid();
	}
    
    private void invalidateGrid()
    {

    	if(grid != null)
    	{
			grid.invalidateViews();
    	}
    }
    
    // multiselect
	private void multiSelectFlush()
    {
    	Db.dbMultiSelectionFlush(this);
    	multiSelectedApps.clear();
    }
    
    /**
     * Always flushes the selection, even when the mode does not change. The switch icon follows
     * the mode, and a toast appears only when turning on with notify set.
     */
    private void switchMultiSelect(boolean newMode, boolean notify)
    {
    	multiSelectFlush();    	
    	isMultiSelectMode = newMode;
        if (mDialogType == EDialogType.Default)
        {
        	if(isMultiSelectMode)
        		multiselectSwitch.setImageResource(R.drawable.icon_minicon_select_mini);
        	else
        		multiselectSwitch.setImageResource(R.drawable.icon_minicon_select_mini_disabled);
        }
        else if(mDialogType == EDialogType.iPhone)
        {
			if(isMultiSelectMode)
				multiselectSwitch.setImageResource(R.drawable.icon_minicon_select_mini);
			else
				multiselectSwitch.setImageResource(R.drawable.icon_minicon_select_mini_disabled);
		}
        
        if(notify && isMultiSelectMode)
        	Toast.makeText(this, R.string.folderview_multiselect_on, Toast.LENGTH_SHORT).show();
        
       	invalidateGrid();    	
    }

	/**
	 * Forces multi-select on, which flushes the selection first. A progress thread then
	 * bulk-inserts every row of the adapter's cursor into the Db table and adds each row's key to
	 * the set. The end message redraws the grid. Nothing happens in all-categories mode or without
	 * a cursor.
	 */
	public void selectAll()
	{
		if(!allCategoriesMode)
		{
			if(!isMultiSelectMode)
				switchMultiSelect(true, true);
			
			Cursor cursor = cursorAdapter.getCursor();
			if(cursor != null)
			{
				ZTSPacket.progressInit(CategoryAsFolder.this,
						new ZTSPacket.OnThreadHandleMessageListener() {
					@Override
					public void onThreadHandleMessage(int max, int progress, boolean end,
							String message, String detail) {
						if(end)
						{
							invalidateGrid();
						}
					}
				}, new ZTSPacket.OnThreadRunListener() {
					
					@Override
					public void onThreadRun() {
						ZTSPacket.ZTSProgressThread.sendMessageToThread(100, 0, false, CategoryAsFolder.this.getString(R.string.selectall_progress), "");
						ArrayList<ZTSListDataSkeleton> apps = MainForm.dbGetCatContentArrayFromCursor(CategoryAsFolder.this, new AppDataNeed(MainForm.EAppDataNeedFieldSet.FolderAppList), cursor);
						Db.dbMultiSelectionBulkInsert(CategoryAsFolder.this, apps, 0, false);
						
						if (cursor.moveToFirst())
						{
							do
							{
								// ##### Get the infos #####
								AppListAction.RowData rd = MainForm.dbFillRowDataFromCursor(cursor, new RowData(), new AppDataNeed(EAppDataNeedFieldSet.FolderAppList));
								CategoryAsFolder.this.multiSelectedApps.add(rd.getRowData(RowData.DATA_KEY));
							} while (cursor.moveToNext());
						}
						ZTSPacket.ZTSProgressThread.sendMessageToThread(100, 100, true, CategoryAsFolder.this.getString(R.string.Finished), "END");
					}
				}, Integer.valueOf(0));
			}
		}	
	}
	
	/**
	 * Flushes the selection on a progress thread and redraws when it ends. If the multi-select
	 * switch is hidden by preference, it also turns the mode off, because the user could not do so
	 * otherwise.
	 */
	public void deselectAll()
	{
		if(!allCategoriesMode)
		{
			ZTSPacket.progressInit(CategoryAsFolder.this,
					new ZTSPacket.OnThreadHandleMessageListener() {
				@Override
				public void onThreadHandleMessage(int max, int progress, boolean end,
						String message, String detail) {
					if(end)
					{
						invalidateGrid();
					}
				}
			}, new ZTSPacket.OnThreadRunListener() {
				
				@Override
				public void onThreadRun() {
					ZTSPacket.ZTSProgressThread.sendMessageToThread(100, 0, false, CategoryAsFolder.this.getString(R.string.selectall_progress), "");
					multiSelectFlush();
					ZTSPacket.ZTSProgressThread.sendMessageToThread(100, 100, true, CategoryAsFolder.this.getString(R.string.Finished), "END");
				}
			}, Integer.valueOf(0));
			
			if(!Prefs.getBool(this,
					"kaao_folder_multis", true))
			{
	        	switchMultiSelect(false, false);
	        	Toast.makeText(this, R.string.folderview_multiselect_off, Toast.LENGTH_SHORT).show();
			}		
		}
	}
    
    /**
     * Reports the item as handled whenever the grid exists.
     */
    @Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();		
		boolean retval = false;

		if (grid != null)
		{
			SQLiteCursor b = (SQLiteCursor) grid.getAdapter().getItem(info.position);
			retval = true;
		}
		return retval;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back is consumed only when onBack climbs to a parent category; otherwise default handling
	 * applies. After volume keys, the seek bar is reset to the music stream's current volume.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && onBack())
		{
			handled = true;
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
			if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			{
				if(this.volumeSeek != null && this.audioManager != null)
				{
					this.volumeSeek.setProgress(this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
				}
			}
		}
		return handled;
	}

	/**
	 * Moves to the parent category, or to "-2" (all categories) when the parent id is empty or the
	 * details are missing. For example, starting in 5 and entering its child 7, back returns to 5;
	 * since 5 equals starterLabelId, the next back is not handled here.
	 */
	private boolean onBack()
	{
		boolean handled = false;
		if(!ZTSPacket.cmpString(labelId, starterLabelId))
		{
			// load the parent label id
			CategoryDetails cc = MainForm.dbGetCategoryDetails(this, labelId);
			String labelidanc = "";
			if(cc != null)
			{
				labelidanc = cc.ancCatID;
			}
			ZTSPacket.log("Categoryasfolder-onBack", "prevlabelid:" + labelidanc + " labelid:" + labelId);
			// if empty go back to all categories
			if (ZTSPacket.cmpString(labelidanc, ""))
			{
				labelidanc = "-2";
			}
			labelId = labelidanc;
			reloadData();
			handled = true;
		}
		return handled;
	}

	/**
	 * True for this activity and for its iPhone variant.
	 */
	public static boolean isThisClass(Activity m)
	{
		return m instanceof CategoryAsFolder || m instanceof CategoryAsFolderiPhone;
	}

	/**
	 * Binds the close button once, then on every call sets the title and refreshes the status
	 * button, the multi-select switch visibility and the volume bar from preferences. The iPhone
	 * frame shows the name in its folder label and hides the title and status button.
	 */
	private void updateTitleView(String labelName)
    {
		if (titleView == null)
		{
			LinearLayout ll = (LinearLayout) findViewById(R.id.titleLayout);
			titleView = (Button) ll.findViewById(R.id.closeButton);
			boolean showCloseButton = prefs.getBoolean("show_close_button_in_folder", true);
			titleView.setVisibility(showCloseButton ? View.VISIBLE : View.INVISIBLE);
			if (showCloseButton)
			{
				titleView.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						finish();
					}
				});
				titleView.setOnKeyListener(new View.OnKeyListener() {
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						return false;
					}
				});
			}
		}
		titleView.setText(labelName);
		if (this.statusImageButton == null)
		{
			this.statusImageButton = (ImageButton) findViewById(R.id.statusIcon);
		}
    	if (Prefs.getBool(this, "kaao_folder_view", true))
    	{
	    	this.statusImageButton.setImageResource(MainForm.getShowSetupIcon("FOLDERS"));
		
			this.statusImageButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					MainForm.setShowModeAutoSwitch(CategoryAsFolder.this, CategoryAsFolder.this, true);
				}
			});
			
			this.statusImageButton.setOnLongClickListener(new View.OnLongClickListener()
			{
				public boolean onLongClick(View v)
				{
					MainForm.mChangeSelectionMode = ChangeSelectionMode.FolderOptionsAndMode;
					ZTSPacket.safeDialog(CategoryAsFolder.this, MainForm.DIALOG_CHANGE_SELECTION);
					return true;
				}
			});
			this.statusImageButton.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		this.statusImageButton.setVisibility(View.GONE);
    	}

    	// multi select switch
		boolean visibleMultiSelectSwitch = Prefs.getBool(CategoryAsFolder.this, "kaao_folder_multis", true) && !allCategoriesMode;
	 	multiselectSwitch.setVisibility(visibleMultiSelectSwitch ? View.VISIBLE : View.GONE);
    	
		// visible initially 
		volumeBarIsVisible = false;
	 	if(labelId != null)
		{
			volumeBarIsVisible = getVolumeBarNeed(this, labelId);
		}
		volumeShowHide(volumeBarIsVisible);
			 		
	 	if(mDialogType == EDialogType.iPhone)
	 	{
		 	TextView folderLabel = (TextView) findViewById(R.id.shortcut_gr_text_label);
		 	folderLabel.setText(labelName);
		 	folderLabel.setVisibility(View.VISIBLE);
		 	folderLabel.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					MainForm.mChangeSelectionMode = ChangeSelectionMode.FolderOptionsAndMode;
					ZTSPacket.safeDialog(CategoryAsFolder.this, MainForm.DIALOG_CHANGE_SELECTION);
				}
			});
			titleView.setVisibility(View.GONE);
			statusImageButton.setVisibility(View.GONE);
	 	}
    }

	/**
	 * Requeries the cursor currently held by the grid's adapter, if both exist.
	 */
	private void requeryCursor()
	{
		SimpleCursorAdapter ca = (SimpleCursorAdapter) grid.getAdapter();
		if (ca != null)
		{
			Cursor c = ca.getCursor();
			if (c != null)
			{
				c.requery();
			}
		}
	}

	/**
	 * Static, so the radio choice survives until Asc or Desc stores it together with a direction.
	 */
	public static int dialogWhich;

	/**
	 * Builds only the change-order dialog and returns null for any other id, so onCreateDialog
	 * moves on to the next factory. The item order gives the indices matched against
	 * mOrderByField. Every exit removes the dialog so it is rebuilt with the current preference
	 * next time.
	 */
	public Dialog categoryAsFolderOnCreateDialog(final Activity activity,
			final Activity removeActivity,
			final int id)
	{
		ZTSPacket.log("categoryAsFolderOnCreateDialog", "id:" + id);
		
		final Dialog dialog;
		switch (id)
		{
			case MainForm.DIALOG_CHANGE_ORDER:
				dialogWhich = SettingsForm.getPrefOrderBy(activity).mOrderByField;
				CharSequence[] items = { activity.getString(R.string.By_name),
						activity.getString(R.string.By_install_date),
						activity.getString(R.string.By_last_use),
						activity.getString(R.string.By_size) };

				dialog = new AlertDialog.Builder(activity)
						.setTitle(R.string.Choose_order)
						.setSingleChoiceItems(items, dialogWhich, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialogWhich = which;
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog)
								{
									removeActivity.removeDialog(id);
								}
							}).setPositiveButton(R.string.Asc, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									SettingsForm.setPrefOrderBy(activity, dialogWhich, SettingsForm.OrderByDir.Asc);
									reloadData();
									removeActivity.removeDialog(id);
								}
							}).setNeutralButton(R.string.Desc, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									SettingsForm.setPrefOrderBy(activity, dialogWhich, SettingsForm.OrderByDir.Desc);
									reloadData();
									removeActivity.removeDialog(id);
								}
							}).create();

				break;
	
			default:
				dialog = null;
		}
		return dialog;
	}

	/**
	 * Tries four dialog factories in turn and returns the first non-null result, or null when none
	 * knows the id.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = ZTSPack.onCreateDialogForZTS(this, this, id);
		if (dialog == null)
		{
			dialog = DialogActivity.dialogActivityOnCreateDialog(this, this, id);
			if (dialog == null)
			{
				dialog = categoryAsFolderOnCreateDialog(this, this, id);
				if (dialog == null)
				{
					dialog = MainForm.mainFormOnCreateDialog(this, this, this, id);
					if (dialog != null)
						dialog = dialog;
					else
					{
						dialog = null;
					}
				}
			}
		}
		return dialog;
	}
	
	/**
	 * The ZTSPack call adds its own items, with the flag depending on whether the full version is
	 * present.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, MENU_ORDER, 0, R.string.Change_order).setIcon(R.drawable.ic_order);
		menu.add(0, MENU_SEL_MODE, 0, R.string.View_mode).setIcon(R.drawable.menu_mode);

		menu.add(0, MENU_MAINAPP, 0, R.string.Run_main_app).setIcon(R.drawable.autoapp_icon_38x38);
        menu.add(0, MENU_SEL_ALL, 0, R.string.UnSelect_all).setIcon(R.drawable.btn_check_on);
		menu.add(0, MENU_SETTINGS, 0, R.string.Settings).setIcon(
				android.R.drawable.ic_menu_preferences);
		ZTSPack.onCreateOptionsMenuForZTS(menu, !ZTSPack.hasFull(this));

		return true;
	}

	/**
	 * ZTSPack handles its items first. Unknown ids return false. MENU_SEL_ALL opens the selection
	 * dialog in Select mode rather than calling selectAll directly.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    boolean handled = true;
	    ZTSPacket.log("AAO-CategoryAsFolder-onOptionsItemSelected", "start");
	    boolean itHandled = ZTSPack.onOptionsItemSelectedForZTS(item, this, R.drawable.mainicon);
	    if(!itHandled)
	    {
		    int itemid = item.getItemId();
		    ZTSPacket.log("AAO-CategoryAsFolder-onOptionsItemSelected", "item:" + itemid);
		    switch(itemid)
		    {
				case MENU_MAINAPP:
					// Launch main app
					ZTSPack.startApplication(this, this.getApplication().getPackageName(), null);
					break;
				case MENU_SETTINGS:
					Intent intent = new Intent();
					intent.setClass(this, SettingsForm.class);
					startActivity(intent);
					break;
					
				case MENU_ORDER:
					// choose the order
					ZTSPacket.safeDialog(this, MainForm.DIALOG_CHANGE_ORDER);
					break;
		
				case MENU_SEL_MODE:
					MainForm.mChangeSelectionMode = ChangeSelectionMode.FolderOptionsAndMode;
					ZTSPacket.safeDialog(this, MainForm.DIALOG_CHANGE_SELECTION);
					break;			
		
		        case MENU_SEL_ALL:
			    	// select all
		        	MainForm.mChangeSelectionMode = ChangeSelectionMode.Select;
		        	ZTSPacket.safeDialog(this, MainForm.DIALOG_CHANGE_SELECTION);
					break;			
				default:
					handled = false;
			}
		}
		return handled;
	}
}
