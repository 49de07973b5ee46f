/*
 * Lets the user pick a category as the target of a new launcher shortcut and returns the shortcut
 * intent to the caller through setResult. showCreateShortcutView lists an all-apps row followed by
 * the categories, and a tap passes the row key to MainForm.putShortcut. createIntent wraps the
 * createOpenLabelIntent result, which opens CategoryAsFolder for a category id, in the launcher
 * shortcut extras.
 */
package com.utility.autoapporganizer;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.library.zts.Prefs;
import com.library.zts.ZTSListDataSkeleton;

import java.util.ArrayList;

/**
 * Put Shortcut intent, select category, create shortcut.
 */
public class ShortcutPutter extends ListActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		showCreateShortcutView(this);
	}
	
	public static void showCreateShortcutView(
			final ListActivity activity)
	{
		ArrayList<ZTSListDataSkeleton> listRowData = MainForm
				.dbGetCategories(
						activity,
						"", 
						false,
						true, 
						null, 
						null,
						Prefs.getBool(activity, "key_aao_show_keep_me", true), 
						Prefs.getBool(activity, "key_aao_show_newbies", true),
						false,
						false,
						true).listRowData;
		LabelList.RowData rd = LabelList
				.getAllAppsRowData(activity);
		// Inserted at index 0 so the all-apps row comes first; click positions index this same
		// list, which the adapter holds.
		listRowData.add(0, rd);

		activity.setTitle(R.string.Select_a_category);
		activity.setContentView(R.layout.listform);
		final LabelList.RowListAdapter adapter =
				new LabelList.RowListAdapter(
						activity,
						R.layout.own_label_list,
						listRowData);
		activity.setListAdapter(adapter);
		activity.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener()
				{
					public void onItemClick(
							AdapterView<?> list,
							View view, int pos, long id)
					{
						// The cast requires every row in the list to be a LabelList.RowData.
						LabelList.RowData r = (LabelList.RowData) adapter
								.mItems.get(pos);
						Intent intent = MainForm
								.putShortcut(
										activity,
										r.getRowData(LabelList.RowData.DATA_KEY),
										MainForm.EShortcutMode.OnlyReturnIntent);
						activity.setResult(Activity.RESULT_OK, intent);
						activity.finish();
					}
				});
	}

	/**
	 * Create the Shortcut Intent.
	 */
	public static Intent createIntent(
			Context cn, String id, String name,
			byte[] icon, int defImage)
	{
		Intent intent = createOpenLabelIntent(cn, id);
		Intent result = new Intent();
		// These literal keys are the values of Intent.EXTRA_SHORTCUT_INTENT, EXTRA_SHORTCUT_NAME
		// and EXTRA_SHORTCUT_ICON.
		result.putExtra(
				"android.intent.extra.shortcut.INTENT",
				intent);
		result.putExtra(
				"android.intent.extra.shortcut.NAME",
				name);
		// Stored icon bytes are decoded to a bitmap; without them the defImage resource of this
		// app is referenced instead.
		if (icon != null)
		{
			result.putExtra(
					"android.intent.extra.shortcut.ICON",
					BitmapFactory.decodeByteArray(
							icon, 0,
							icon.length));
		}
		else
		{
			Parcelable iconResource = Intent.ShortcutIconResource
					.fromContext(
							cn,
							defImage);
			result.putExtra(
					Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					iconResource);
		}
		return result;
	}

	public static Intent createOpenLabelIntent(Context cn, String id)
	{
		Intent shortcutIntent = new Intent(
				Intent.ACTION_MAIN);
		// NEW_TASK lets the launcher start the activity from outside this app's tasks, CLEAR_TOP
		// drops activities above an existing CategoryAsFolder, and the folder stays out of the
		// recents list.
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		shortcutIntent.setClassName(
				cn,
				CategoryAsFolder.class
						.getName());
		shortcutIntent.putExtra(
				"cat_id",
				id);
		return shortcutIntent;
	}
}
