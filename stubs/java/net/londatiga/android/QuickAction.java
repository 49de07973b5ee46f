// Replacement for the QuickAction popup library's QuickAction (not available from a registry),
// written from this app's callers: a popup at an anchor view listing its items' icons and titles.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickAction {
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context context;
	private final List<ActionItem> items = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;
	private PopupWindow window;

	public QuickAction(Context context) {
		this.context = context;
	}

	public void addActionItem(ActionItem item) {
		items.add(item);
	}

	public ActionItem getActionItem(int pos) {
		return items.get(pos);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	/** Shows the items in a row below the anchor; a tap on a sticky item leaves the popup open. */
	public void show(View anchor) {
		if (window != null) {
			window.dismiss();
		}
		float density = context.getResources().getDisplayMetrics().density;
		int iconSize = (int) (32 * density);
		int pad = (int) (8 * density);

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < items.size(); i++) {
			final int pos = i;
			final ActionItem item = items.get(i);
			TextView cell = new TextView(context);
			cell.setText(item.title);
			cell.setTextColor(Color.WHITE);
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(pad, pad, pad, pad);
			if (item.icon != null) {
				Drawable icon = item.icon;
				icon.setBounds(0, 0, iconSize, iconSize);
				cell.setCompoundDrawables(null, icon, null, null);
			}
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!item.sticky) {
						window.dismiss();
					}
					if (listener != null) {
						listener.onItemClick(QuickAction.this, pos, item.actionId);
					}
				}
			});
			row.addView(cell);
		}
		HorizontalScrollView content = new HorizontalScrollView(context);
		content.addView(row);

		window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(0xF0303030));
		window.setOutsideTouchable(true);
		// This stub always opens the popup below the anchor, while the library's QuickAction moves
		// it above the anchor when there is more room above than below.
		window.showAsDropDown(anchor);
	}
}
