/*
 * Drives home-screen widgets that each show one category label. Each widget id is tied to a label
 * id stored through AAOAppWidgetConfigure. onUpdate reads that id, getLabel builds a RowData for
 * it, and updateAppWidget renders the name, icon and tap intent into RemoteViews. When the label
 * yields no name, a placeholder view is shown instead, and onDeleted drops the stored mapping for
 * removed widgets. The second updateAppWidget lets other code refresh every widget bound to one
 * label after that label changes.
 */
package com.utility.autoapporganizer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.library.zts.Prefs;
import com.library.zts.ZTSPacket;

import java.util.ArrayList;

public class AAOAppWidgetProvider extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// There may be multiple widgets active, so update all of them
		final int N = appWidgetIds.length;
		for (int i=0; i<N; i++) {
			int appWidgetId = appWidgetIds[i];
			
			String id=AAOAppWidgetConfigure.loadLabelId(context, appWidgetId);
			// Widgets with no stored label id are left untouched rather than drawn as deleted.
			if (id==null) continue;
			LabelList.RowData r=getLabel(context,id);
			// A missing name means getLabel found no category, so passing null selects the deleted
			// placeholder.
			updateAppWidget(context, appWidgetManager, appWidgetId, r.getRowData(LabelList.RowData.DATA_NAME)==null ? null : r);
		}
	}

	/**
	 * Ids -2 and -3 are fixed pseudo-categories filled from string resources. Any other id is
	 * queried from the database, and the first returned row is copied. When that query returns
	 * nothing, only DATA_KEY is set, which onUpdate reads as a deleted category.
	 */
	public static LabelList.RowData getLabel(Context context,String id) {
		LabelList.RowData r=new LabelList.RowData();
		r.setRowData(LabelList.RowData.DATA_KEY, id);

		if (ZTSPacket.cmpString(id, "-2")) {
			r.setRowData(LabelList.RowData.DATA_NAME, context.getString(R.string.All_categories));
			r.setRowData(LabelList.RowData.DATA_SPEC, "ALLCATEG");
			r.setRowData(LabelList.RowData.DATA_COUNT, "");
			r.setRowData(LabelList.RowData.DATA_CHILDREN, "0");
		} else if (ZTSPacket.cmpString(id, "-3")) {
			r.setRowData(LabelList.RowData.DATA_NAME, context.getString(R.string.Uncategorized));
			r.setRowData(LabelList.RowData.DATA_SPEC, "UNCAT");
			r.setRowData(LabelList.RowData.DATA_COUNT, "");
			r.setRowData(LabelList.RowData.DATA_CHILDREN, "0");
		} else {
			MainForm.CategoryList c=MainForm.dbGetCategories(context, null, false, true, id,null,Prefs.getBool(context, "key_aao_show_keep_me",true),Prefs.getBool(context, "key_aao_show_newbies",true),false,false,true);
			if (c.listCount>0) {
				r.setRowData(LabelList.RowData.DATA_NAME, String.valueOf(c.listNames[0]));
				r.setRowData(LabelList.RowData.DATA_SPEC, String.valueOf(c.listSpecs[0]));
				r.setRowData(LabelList.RowData.DATA_COUNT, String.valueOf(c.listCounts[0]));
				r.setRowData(LabelList.RowData.DATA_CHILDREN, c.listRowData.get(0).getRowData(LabelList.RowData.DATA_CHILDREN));
			}
		}

		ZTSPacket.debugger("getLabel", "id:"+id+" dataname:"+r.getRowData(LabelList.RowData.DATA_NAME));
		return(r);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		
		for (int i=0; i<N; i++) {
			int appWidgetId = appWidgetIds[i];
			AAOAppWidgetConfigure.deleteWidgetPref(context, appWidgetId);
		}
	}

	@Override
	public void onEnabled(Context context) {
	}

	@Override
	public void onDisabled(Context context) {
	}

	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, LabelList.RowData r) {

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider);

		if (r!=null) {
			views.setTextViewText(R.id.appwidget_text, r.getRowData(LabelList.RowData.DATA_NAME));
			// A stored icon blob is used first; without one, the icon falls back to a built-in
			// resource chosen by the spec.
			byte[] b=MainForm.dbGetImage(context, MainForm.DB_IMAGE_TYPE_LABEL_ICON, r.getRowData(LabelList.RowData.DATA_KEY));
			if (b!=null)
				views.setImageViewBitmap(R.id.appwidget_image, BitmapFactory.decodeByteArray(b, 0, b.length));
			else
				views.setImageViewResource(R.id.appwidget_image, MainForm.getIconResourceForSpec(context,r.getRowData(LabelList.RowData.DATA_SPEC)));

			// The label key doubles as the request code, so each label gets its own PendingIntent
			// instead of sharing one. A key of -2 gives request code -2, while a non-numeric key
			// would throw NumberFormatException.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					context,
					Integer.valueOf(r.getRowData(LabelList.RowData.DATA_KEY)),
					ShortcutPutter.createOpenLabelIntent(context,r.getRowData(LabelList.RowData.DATA_KEY)), 
					0);
			views.setOnClickPendingIntent(R.id.appwidget_text, pendingIntent);
			views.setOnClickPendingIntent(R.id.appwidget_image, pendingIntent);
		} else {
			views.setTextViewText(R.id.appwidget_text, context.getString(R.string.Category_deleted));
			views.setImageViewResource(R.id.appwidget_image, R.drawable.tab_oth_s);
		}

		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	public static void updateAppWidget(Context context,LabelList.RowData r) {
		ArrayList<Integer> widgetIds=AAOAppWidgetConfigure.getWidgets(context,r.getRowData(LabelList.RowData.DATA_KEY));
		
		if (!widgetIds.isEmpty()) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

			for(Integer widgetId : widgetIds)
				updateAppWidget(context, appWidgetManager, widgetId, r);
		}
	}
}
