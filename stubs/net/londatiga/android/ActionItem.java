// Stand-in for the QuickAction popup library's ActionItem, which no registry serves: an entry of
// the popup, with its action id, title and icon.
package net.londatiga.android;

import android.graphics.drawable.Drawable;

public class ActionItem {

	private int actionId;
	private String title;
	private Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
