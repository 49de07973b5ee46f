/*
 * Adds a home-screen widget as the launcher does: it creates the widget through Robolectric's
 * widget manager, then drives AAOAppWidgetConfigure to pick a category row. The tests then read
 * the rendered widget view to check its text, image and click intent. The widget's category link
 * is read back with loadLabelId. The tests follow the widget through its own deletion and through
 * the deletion of its category from the folder dialog.
 */
package com.utility.autoapporganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget shows the category chosen in its configure activity and opens its folder. */
public class AppWidgetTest extends ShortcutTestBase {
	@Test
	public void anAddedWidgetShowsTheChosenCategoryAndOpensItsFolder() {
		// addCategory returns the category id that the widget's click intent must carry as cat_id.
		String games = addCategory("Games", addApp("com.example.chess", "Chess"));
		int widget = addWidget("Games");

		assertEquals("Games", text(widget));
		// The widget image must be the games tab drawable, compared bitmap to bitmap.
		ImageView image = (ImageView) widgets().getViewFor(widget).findViewById(R.id.appwidget_image);
		assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(
				((BitmapDrawable) app.getDrawable(R.drawable.tab_games_s)).getBitmap()));
		// Clicking the text fires its pending intent, and Robolectric records the started activity
		// on the application.
		widgets().getViewFor(widget).findViewById(R.id.appwidget_text).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(CategoryAsFolder.class.getName(), open.getComponent().getClassName());
		assertEquals(games, open.getStringExtra("cat_id"));
	}

	@Test
	public void deletingTheWidgetDropsItsCategory() {
		addCategory("Games");
		int widget = addWidget("Games");
		// Delivers the deletion broadcast straight to the widget's provider. After that,
		// loadLabelId finds no category for the widget id.
		widgets().getAppWidgetProviderFor(widget).onReceive(app,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
		assertNull(AAOAppWidgetConfigure.loadLabelId(app, widget));
	}

	@Test
	public void aDeletedCategoryShowsCategoryDeleted() {
		String games = addCategory("Games", addApp("com.example.chess", "Chess"));
		int widget = addWidget("Games");

		// The category's own dialog: Delete, then OK.
		CategoryAsFolder folder = openFolder(CategoryAsFolder.class, ShortcutPutter.createOpenLabelIntent(app, games));
		// This call starts DialogFolderManager through the folder, and the test builds that
		// activity from the recorded intent.
		DialogFolderManager.launchFolderManagerDialog(folder, games, null);
		DialogFolderManager manager = Robolectric.buildActivity(DialogFolderManager.class, shadowOf(folder).getNextStartedActivity()).setup().get();
		manager.findViewById(R.id.id_btn_delete).performClick();
		// Confirming the deletion must update the widget text at once, without any update
		// broadcast.
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(app.getString(R.string.Category_deleted), text(widget));

		// A later update from the home screen keeps it so.
		widgets().getAppWidgetProviderFor(widget).onReceive(app,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widget }));
		assertEquals(app.getString(R.string.Category_deleted), text(widget));
	}

	private ShadowAppWidgetManager widgets() {
		return shadowOf(AppWidgetManager.getInstance(app));
	}

	/** Adds the widget as the home screen does (update, then its configure activity) and picks the category. */
	private int addWidget(String category) {
		// Creating the widget runs the provider's update for the new id before the configure
		// activity starts, as the home screen does.
		int widget = widgets().createWidget(AAOAppWidgetProvider.class, R.layout.appwidget_provider);
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, AAOAppWidgetConfigure.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
		AAOAppWidgetConfigure activity = Robolectric.buildActivity(AAOAppWidgetConfigure.class, configure).setup().get();
		ListView list = activity.getListView();
		int pos = 0;
		while (!category.equals(((LabelList.RowData) list.getItemAtPosition(pos)).getRowData(1))) pos++;
		list.performItemClick(null, pos, pos);
		// The configure activity must return RESULT_OK with the same widget id in its result
		// intent.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(widget, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		return widget;
	}

	private String text(int widget) {
		return ((TextView) widgets().getViewFor(widget).findViewById(R.id.appwidget_text)).getText().toString();
	}
}
