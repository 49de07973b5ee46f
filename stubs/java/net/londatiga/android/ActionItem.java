// Replacement for the QuickAction popup library's ActionItem (not available from a registry),
// written from this app's callers: one entry of a QuickAction popup.
package net.londatiga.android;

import android.graphics.drawable.Drawable;

public class ActionItem {
	final int actionId;
	final String title;
	final Drawable icon;
	boolean sticky;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	/** A sticky item leaves the popup open after it is tapped. */
	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}
}
