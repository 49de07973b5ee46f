/*
 * Builds the popup of category-folder actions and wires each action id to its handler.
 * createMenuFolderOptions creates the QuickAction with its items. initMenuFolderOptions then marks
 * the selected category in MainForm, installs a click listener and shows the popup at the anchor
 * view. The listener looks the category up by name and runs the matching dialog, move or launch.
 * safeMoveCategory wraps the database move with one repair-and-retry step.
 */
package com.utility.autoapporganizer;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.library.zts.Prefs;
import com.library.zts.ZTSPacket;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class QuickActionMenus {
	/**
	 * These ids are the action ids given to each ActionItem and matched against actionId in the
	 * click listener, so they must stay distinct.
	 */
	public static int QA_FOLDER_MODIFY_CATEGORY = 1;
	public static int QA_FOLDER_SHORTCUT_HOME = 2;
	public static int QA_FOLDER_MOVE_UP = 3;
	public static int QA_FOLDER_MOVE_DN = 4;
	public static int QA_FOLDER_NEW_CATEGORY = 5;
	public static int QA_FOLDER_ORDER_CATEGORIES = 6;
	public static int QA_FOLDER_LAST_LAUNCHED = 7;
	
	public static QuickAction createMenuFolderOptions (Activity activity) {
		
		// Items appear in the popup in the order they are added here.
		QuickAction quickAction = new QuickAction(activity);
        quickAction.addActionItem(new ActionItem(QA_FOLDER_MODIFY_CATEGORY, activity.getString(R.string.Modify), activity.getResources().getDrawable(R.drawable.tab_uncat_s)));
        quickAction.addActionItem(new ActionItem(QA_FOLDER_SHORTCUT_HOME, activity.getString(R.string.Shortcut_to_Home), activity.getResources().getDrawable(R.drawable.icon_mix_pda32x32)));
        ActionItem item;
        
        item = new ActionItem(QA_FOLDER_MOVE_UP, activity.getString(R.string.Move_up), activity.getResources().getDrawable(R.drawable.ic_arrow_up));
        // Sticky items keep the popup open after a click, so the user can move a category several
        // steps in a row.
        item.setSticky(true);
        quickAction.addActionItem(item);

        item = new ActionItem(QA_FOLDER_MOVE_DN, activity.getString(R.string.Move_down), activity.getResources().getDrawable(R.drawable.ic_arrow_down));
        item.setSticky(true);
        quickAction.addActionItem(item);

        quickAction.addActionItem(new ActionItem(QA_FOLDER_NEW_CATEGORY, activity.getString(R.string.quickmenu_newsubcat), activity.getResources().getDrawable(android.R.drawable.ic_input_add)));
        quickAction.addActionItem(new ActionItem(QA_FOLDER_ORDER_CATEGORIES, activity.getString(R.string.Order_categories), activity.getResources().getDrawable(R.drawable.ic_order)));
        
        

        return quickAction;
	}

	

	public static void safeMoveCategory(Context context, String selectedID, MainForm.CategoryMoveDir dir) {
    	MainForm.CategoryMoveResult res = MainForm.dbMoveCategory(context, selectedID, dir);
    	// On an inconsistent order, all categories are renumbered with system ones first and the
    	// move is tried once more. The result of the retry is not checked.
    	if (res == MainForm.CategoryMoveResult.Inconsistency) {
    		// reorder the categories to repair the ordering, then retry the move
    		MainForm.dbOrderCategories(context, true, MainForm.CategoryOrderType.SystemFirst);
        	MainForm.dbMoveCategory(context, selectedID, dir);
    	}
    }
	
	
	public static void initMenuFolderOptions (
			final Activity activity,
			final IRefreshItems activityRefresh,
			View anchor, 
			final QuickAction quickAction,
			final String selectedSpec,
			final String selectedName
			) {
		// The label is set before the popup shows, so the screen marks which category the menu
		// acts on.
		MainForm.setSelectedLabel(activity, selectedName, selectedSpec);
		
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {			
				// The returned item is not used, and dispatch relies only on actionId.
				source.getActionItem(pos);
				if (actionId == QA_FOLDER_NEW_CATEGORY) {
					// The category id is resolved from the name at click time rather than when the
					// menu was built.
					String selCatID = MainForm.dbFindCategoryByName(activity, selectedName);
					DialogFolderManager.launchFolderManagerDialog(activity, null, selCatID);
				}
				if (actionId == QA_FOLDER_MODIFY_CATEGORY) {
					String selCatID = MainForm.dbFindCategoryByName(activity, selectedName);
					DialogFolderManager.launchFolderManagerDialog(activity, selCatID, null);
				}
				if (actionId == QA_FOLDER_SHORTCUT_HOME) {
					String selCatID = MainForm.dbFindCategoryByName(activity, selectedName);
					DialogShortcutPut.launchDialogShortcutPut(activity, selCatID, DialogShortcutPut.EModes.CAT_SHORTCUT);
				}
				if (actionId == QA_FOLDER_MOVE_UP) {
					QuickActionMenus.safeMoveCategory(activity, selectedName, MainForm.CategoryMoveDir.Up);
	            	// Refreshes the caller's list so the new order is visible right away.
	            	activityRefresh.refresh();
				}
				if (actionId == QA_FOLDER_MOVE_DN) {
					QuickActionMenus.safeMoveCategory(activity, selectedName, MainForm.CategoryMoveDir.Down);
	            	activityRefresh.refresh();
				}
				if (actionId == QA_FOLDER_ORDER_CATEGORIES) {
					ZTSPacket.safeDialog(activity, MainForm.DIALOG_CHANGE_ORDER_CATEGORIES);
				}
				if (actionId == QA_FOLDER_LAST_LAUNCHED) {
					String savedApp;
			        // With nothing saved, the default is an empty string, and it is passed to
			        // AAOStartApplication as is.
			        savedApp = Prefs.getString(activity, "key_aao_save_last_runned_app", "");
			        MainForm.AAOStartApplication(activity, savedApp);
				}				
			}
		});
		
		quickAction.show(anchor);
	}
}
