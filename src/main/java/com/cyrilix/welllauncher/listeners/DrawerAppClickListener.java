/*
 * Launches the app behind a tapped drawer row. It dims the tapped view and adds it to the
 * activity's viewCache. It then tries the item's own launch intent and falls back to the package's
 * default launch intent. If both fail, it shows an error toast, but only while the activity is
 * running. After a successful start, it applies the transition animation chosen at construction.
 */
package com.cyrilix.welllauncher.listeners;

import android.content.ActivityNotFoundException;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cyrilix.welllauncher.MainActivity;
import com.cyrilix.welllauncher.R;
import com.cyrilix.welllauncher.items.AppItem;
import com.cyrilix.welllauncher.utils.Utils;

import java.util.ArrayList;

public class DrawerAppClickListener implements AdapterView.OnItemClickListener
{
	/**
	 * Indexed by the clicked position, so it must match the adapter's current order. setItems
	 * swaps it when the list changes.
	 */
	private ArrayList<AppItem> items;
	private PackageManager pm;
	private MainActivity activity;
	private String animation;
	
	public DrawerAppClickListener(ArrayList<AppItem> items, PackageManager pm, MainActivity activity, String animation)
	{
		this.items = items;
		this.pm = pm;
		this.activity = activity;
		this.animation = animation;
	}
	
	public void setItems(ArrayList<AppItem> i)
	{
		this.items = i;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
	{
		// Dimming happens before the launch attempt, so the view stays dimmed even when both
		// launches fail.
		view.setAlpha(0.5f);
		activity.viewCache.add(view);
		try
		{
			activity.startActivity(Utils.getLaunchIntentForActivity(items.get(pos)));
			setAnimation();
		}
		catch(ActivityNotFoundException e)
		{
			// Fall back to the package's default launch intent
			try
			{
				// The fallback uses only the package name and ignores the specific activity.
				activity.startActivity(pm.getLaunchIntentForPackage(items.get(pos).getPackageName()));
				setAnimation();
			}
			catch(Exception error)
			{
				// Any exception in the fallback, not only ActivityNotFoundException, ends here.
				if(MainActivity.activityIsRunning)
					Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void setAnimation()
	{
		// The value must be non-null, because a switch on a null String throws. Any value that
		// matches no case leaves the default transition, as "standard" does.
		switch(animation)
		{
			case "left_right":
				activity.overridePendingTransition(R.anim.left_right_enter, R.anim.left_right_exit); break;
			case "bottom_top":
				activity.overridePendingTransition(R.anim.bottom_top_enter, R.anim.bottom_top_exit); break;
			case "right_left":
				activity.overridePendingTransition(R.anim.right_left_enter, R.anim.right_left_exit); break;
			case "top_bottom":
				activity.overridePendingTransition(R.anim.top_bottom_enter, R.anim.top_bottom_exit); break;
			case "standard": break;
		}
	}
}
