/*
 * Helpers that look views up in the held activity and show them, hide them, or place one under
 * another by adding a RelativeLayout BELOW rule to the view's existing layout params.
 */
package com.cyrilix.welllauncher.utils;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

public class ViewUtils {
	
	private Activity activity;
	
	public ViewUtils(Activity activity){
		this.activity = activity;
	}
	
	public void setViewVisibleAndSetBelow(int res, int viewBeforeRes){
		View view = activity.findViewById(res);
		view.setVisibility(View.VISIBLE);
		// Setting the changed params back on the view makes it lay out again with the new rule.
		view.setLayoutParams(setBelowParam(view, viewBeforeRes));
	}
	
	public RelativeLayout.LayoutParams setBelowParam(View view, int res){
		// The cast throws ClassCastException unless the view's parent gave it RelativeLayout
		// params.
		RelativeLayout.LayoutParams viewParams = (android.widget.RelativeLayout.LayoutParams) view.getLayoutParams();
		viewParams.addRule(RelativeLayout.BELOW, res);
		
		// debugging di ViewParams
		String output = new String();
		viewParams.debug(output);
		
		return viewParams;
	}
	
	/**
	 * Changes the view's params in place and returns them, but does not set them back on the view.
	 */
	public RelativeLayout.LayoutParams setBelowParam(int resView, int resBelow){
		View view = activity.findViewById(resView);
		RelativeLayout.LayoutParams viewParams = (android.widget.RelativeLayout.LayoutParams) view.getLayoutParams();
		viewParams.addRule(RelativeLayout.BELOW, resBelow);
		return viewParams;		
	}
		
	public void setViewGone(int res){
		activity.findViewById(res).setVisibility(View.GONE);
	}	
	
}
