/*
 * Long-pressing a drawer or shortcuts row opens a vertical QuickAction popup for that app, and
 * choosing an entry runs the action with that id. onItemLongClick stores the pressed item and its
 * package URI in fields that onItemClick reads later, so every action applies to the app most
 * recently long-pressed. The shortcutsVersion flag picks the popup entries: add to shortcuts and
 * hide for the drawer, remove for the shortcuts list. Changes to the shortcuts or to hidden apps
 * are reported through MainActivity.thisActivity.needRefresh, with a ChangesStatus naming what
 * changed.
 */
package com.cyrilix.welllauncher.listeners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cyrilix.welllauncher.MainActivity;
import com.cyrilix.welllauncher.R;
import com.cyrilix.welllauncher.items.AppItem;
import com.cyrilix.welllauncher.items.ChangesStatus;
import com.cyrilix.welllauncher.managers.HidedAppsManager;
import com.cyrilix.welllauncher.managers.ShortcutsManager;
import com.cyrilix.welllauncher.utils.DialogCollection;

import java.util.ArrayList;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class DrawerAppLongClickListener implements AdapterView.OnItemLongClickListener, QuickAction.OnActionItemClickListener
{
	/**
	 * Indexed by the long-pressed position, so it must match the adapter's order. setItems
	 * replaces it.
	 */
	private ArrayList<AppItem> items;
    private Context mContext;
    private HidedAppsManager hidedAppsManager;
    private ShortcutsManager shortcutsManager;
    /**
     * Set on each long press and read by the popup's actions. Until the first long press, both
     * this field and packageUri are null.
     */
    private AppItem selectedItem;
    private Uri packageUri;
    private Resources r;
    /**
     * True when this listener serves the shortcuts list rather than the full drawer.
     */
    private boolean shortcutsVersion;
    
    /**
     * Action ids given to each ActionItem and passed back to onItemClick as actionId.
     */
    public static final int ADD_TO_SHORTCUTS = 0;
	public static final int HIDE_APP = 1;
	public static final int MANAGE_APP = 2;
	public static final int UNINSTALL_APP = 3;
	public static final int REMOVE_FROM_SHORTCUTS = 4;
	
    public DrawerAppLongClickListener(Context c, ArrayList<AppItem> apps, HidedAppsManager ham, ShortcutsManager sm, boolean shortcutsVersion)
    {
    	mContext = c;
    	items = apps;
    	r = mContext.getResources();
    	hidedAppsManager = ham;
    	shortcutsManager = sm;
    	this.shortcutsVersion = shortcutsVersion;
    }
    
    public void setItems(ArrayList<AppItem> i)
	{
		this.items = i;
	}
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
    	
    	selectedItem = items.get(position);
    	// A package-scheme URI, for example "package:com.example.app", is the form the app-details
    	// and uninstall intents take.
    	packageUri = Uri.parse("package:" + selectedItem.getPackageName());
    	QuickAction popup = new QuickAction(mContext, QuickAction.VERTICAL);
    	
    	if(!shortcutsVersion)
    		popup.addActionItem(new ActionItem(ADD_TO_SHORTCUTS, r.getString(R.string.addToShortcuts), r.getDrawable(R.drawable.ic_action_star)));
    	if(!shortcutsVersion)
            popup.addActionItem(new ActionItem(HIDE_APP, r.getString(R.string.hideApp), r.getDrawable(R.drawable.ic_action_new)));  
    	if(shortcutsVersion)
        	popup.addActionItem(new ActionItem(REMOVE_FROM_SHORTCUTS, r.getString(R.string.removeShortcut), r.getDrawable(android.R.drawable.ic_menu_close_clear_cancel)));
    	popup.addActionItem(new ActionItem(MANAGE_APP, r.getString(R.string.appInfo), r.getDrawable(R.drawable.ic_action_about))); 
    	// Uninstall is offered only for apps not flagged as system apps.
    	if(!selectedItem.isSystemApp())
            popup.addActionItem(new ActionItem(UNINSTALL_APP, r.getString(R.string.unistall), r.getDrawable(android.R.drawable.ic_menu_close_clear_cancel)));
    	
      	popup.setOnActionItemClickListener(this);
      	popup.show(view);

      	// Returning true consumes the long press, so no ordinary item click follows it.
      	return true;
    }

	@Override
	public void onItemClick(QuickAction source, int pos, int actionId)
	{
		switch(actionId)
		{
			case ADD_TO_SHORTCUTS:
			{
				try
				{
					// Shortcuts count as disabled unless SHORTCUTS_ENABLED has been set to true.
					if(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("SHORTCUTS_ENABLED", false))
					{
						// A false result is treated as the app already being a shortcut, and only
						// a toast is shown.
						if(shortcutsManager.addApp(selectedItem))
						{
							ChangesStatus status = new ChangesStatus();
							// When SHORTCUTS_EMPTY is set, which it is by default, the layout is
							// flagged as changed as well as the shortcuts list.
							if(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("SHORTCUTS_EMPTY", true))
							{
								status.setLayoutChanged(true);
							}
							status.setShortcutsListChanged(true);
							shortcutsManager.setApps();
							MainActivity.thisActivity.needRefresh(status);
						}
						else
							Toast.makeText(mContext, R.string.appAlreadyShortcut, Toast.LENGTH_SHORT).show();
					}
					else
					{
						// With shortcuts disabled, the app is still added and setApps still runs,
						// but no refresh is requested. A dialog is shown instead.
						shortcutsManager.addApp(selectedItem);
			        	shortcutsManager.setApps();
			        	DialogCollection.showShortcutsNotEnabledDialog(mContext);
					}
				}
				catch(NullPointerException e) {}
			}
			break;
			
			case HIDE_APP:
			{
				try
				{
					// Hiding is keyed by activity name, not package name, so other activities of
					// the same package stay visible.
					hidedAppsManager.addHidedApp(selectedItem.getActivityName());
					ChangesStatus status = new ChangesStatus();
					status.setDrawerListChanged(true);
					MainActivity.thisActivity.needRefresh(status);
					if(MainActivity.activityIsRunning)
						Toast.makeText(mContext, r.getString(R.string.afterHideAppMessage), Toast.LENGTH_SHORT).show();
				}
				catch(NullPointerException e){}
			}
			break;
			
			case MANAGE_APP:
            {
                try
                {
                	// Opens the system details page for the package. If nothing handles the
                	// intent, the action does nothing.
                	mContext.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri));
                }
                catch (ActivityNotFoundException e) {}
            }
            break;
			
			case UNINSTALL_APP:
			{
				mContext.startActivity(new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri));
			}
			break;
			
			case REMOVE_FROM_SHORTCUTS:
			{
				try
				{
					ChangesStatus status = new ChangesStatus();
					// Removing the last shortcut changes the layout
					if(shortcutsManager.getShortcutsNumber()==1)
					{
						status.setLayoutChanged(true);
					}
					status.setShortcutsListChanged(true);
					// Runs after the status is built, so the count check above still sees the list
					// as it was before removal.
					shortcutsManager.removeApp(selectedItem);
					shortcutsManager.setApps();
					MainActivity.thisActivity.needRefresh(status);
				}
				catch(NullPointerException e) {}
			}
			break;
		}
	}
}
