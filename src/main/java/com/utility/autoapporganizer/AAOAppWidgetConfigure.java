/*
 * Lets the user pick a category for a newly placed home-screen widget, stores the choice in Prefs
 * and draws the widget at once. The list comes from MainForm's category query, with an all-apps
 * row put first. A tap reads that row's key, saves it under a key built from the widget id,
 * updates the widget through AAOAppWidgetProvider and returns RESULT_OK. The static helpers read,
 * delete and search the same per-widget keys, so the shared prefix ties them all together.
 */
package com.utility.autoapporganizer;

import android.app.Activity;
import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.library.zts.Prefs;
import com.library.zts.ZTSListDataSkeleton;
import com.library.zts.ZTSPacket;

import java.util.ArrayList;

/**
 * The widget's configure activity: lists the categories as ShortcutPutter does, stores the chosen
 * one for the widget and shows it there.
 */
public class AAOAppWidgetConfigure extends ListActivity
{
	/**
	 * Joined with the widget id to form one Prefs key per widget.
	 */
	private static final String PREF_WIDGET_LABEL = "kaao_widget_label_";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Backing out of the list adds no widget.
		setResult(RESULT_CANCELED);
		// If the launching intent carries no id, this falls back to INVALID_APPWIDGET_ID, and the
		// choice is then saved under that id.
		final int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		ArrayList<ZTSListDataSkeleton> listRowData = MainForm.dbGetCategories(this, "", false, true, null, null,
				Prefs.getBool(this, "key_aao_show_keep_me", true), Prefs.getBool(this, "key_aao_show_newbies", true),
				false, false, true).listRowData;
		// Putting the all-apps row at index 0 shifts every category down by one. The click handler
		// reads rows from the adapter by position, so it sees the same order.
		listRowData.add(0, LabelList.getAllAppsRowData(this));

		setTitle(R.string.Select_a_category);
		setContentView(R.layout.listform);
		final LabelList.RowListAdapter adapter = new LabelList.RowListAdapter(this, R.layout.own_label_list, listRowData);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> list, View view, int pos, long id)
			{
				Context context = AAOAppWidgetConfigure.this;
				String labelId = ((LabelList.RowData) adapter.mItems.get(pos)).getRowData(LabelList.RowData.DATA_KEY);
				// Saved before the widget is drawn, so later loadLabelId and getWidgets calls find
				// this widget's category.
				Prefs.setString(context, PREF_WIDGET_LABEL + appWidgetId, labelId);
				AAOAppWidgetProvider.updateAppWidget(context, AppWidgetManager.getInstance(context), appWidgetId,
						AAOAppWidgetProvider.getLabel(context, labelId));
				// The widget host keeps the widget only when the result is OK and names the same
				// widget id.
				setResult(Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
				finish();
			}
		});
	}

	/**
	 * The category id stored for the widget, or null when none is.
	 */
	public static String loadLabelId(Context context, int appWidgetId)
	{
		return Prefs.getString(context, PREF_WIDGET_LABEL + appWidgetId, null);
	}

	public static void deleteWidgetPref(Context context, int appWidgetId)
	{
		// Drops the stored category so a removed widget id leaves no key behind.
		Prefs.remove(context, PREF_WIDGET_LABEL + appWidgetId);
	}

	/**
	 * The ids of this app's widgets that show the given category.
	 */
	public static ArrayList<Integer> getWidgets(Context context, String labelId)
	{
		ArrayList<Integer> widgetIds = new ArrayList<Integer>();
		// Takes every widget id registered for AAOAppWidgetProvider and keeps those whose stored
		// category compares equal to labelId through ZTSPacket.cmpString.
		for (int widgetId : AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, AAOAppWidgetProvider.class)))
			if (ZTSPacket.cmpString(loadLabelId(context, widgetId), labelId))
				widgetIds.add(widgetId);
		return widgetIds;
	}
}
