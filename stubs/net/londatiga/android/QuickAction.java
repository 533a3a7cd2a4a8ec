// Stand-in for the QuickAction popup library, which no registry serves: a popup window listing its
// items by the anchor view; a tap calls the listener with the item's position and action id.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class QuickAction extends PopupWindow {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private Context context;
	private LinearLayout track;
	private OnActionItemClickListener listener;

	public QuickAction(Context context, int orientation) {
		super(context);
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(orientation == VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		track.setBackgroundColor(Color.rgb(0x30, 0x30, 0x30));
		setContentView(track);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem item) {
		final int pos = track.getChildCount();
		final int actionId = item.getActionId();
		TextView view = new TextView(context);
		view.setText(item.getTitle());
		view.setTextColor(Color.WHITE);
		view.setPadding(16, 12, 16, 12);
		view.setCompoundDrawablePadding(8);
		view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(QuickAction.this, pos, actionId);
				}
				dismiss();
			}
		});
		track.addView(view);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}
}
