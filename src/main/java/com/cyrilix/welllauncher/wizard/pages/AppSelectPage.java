/*
 * Lets the user pick which installed apps become shortcuts during the first-run wizard. The page
 * shows a loading placeholder and a disabled Next button until the hosting FirstConfigActivity
 * reports that both apps and shortcuts have loaded, either at once or through a listener it
 * registers. It then fills the list from the activity's apps, checking each row whose activity
 * name already appears in the shared ShortcutsManager. Clicking a row toggles that app in or out
 * of the manager, saves the change and enables Next. setFragment must be called before onStart,
 * because onStart and the Next button use the title, description and page codes it stores.
 */
package com.cyrilix.welllauncher.wizard.pages;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kanak.emptylayout.EmptyLayout;
import com.cyrilix.welllauncher.R;
import com.cyrilix.welllauncher.items.AppItem;
import com.cyrilix.welllauncher.managers.ShortcutsManager;
import com.cyrilix.welllauncher.wizard.AppLoaderListener;
import com.cyrilix.welllauncher.wizard.FirstConfigActivity;

import java.util.ArrayList;

/**
 * Wizard page whose text and navigation codes come from setFragment; the activity and shortcuts
 * manager are taken from the host in onCreate.
 */
public class AppSelectPage extends Fragment {
    private TextView title;
    private String titleFrag;
    private TextView desc;
    private String descFrag;
    private ListView listView;

    private Resources resources;

    private Button nextButton;
    private Button prevButton;
    private int thisFragCode;
    private int nextFragCode;

    private FirstConfigActivity activity;
    private ShortcutsManager shortcutsManager;
    /**
     * Taken from the activity when the list loads; row positions in the adapter and in handleClick
     * index into this list.
     */
    private ArrayList<AppItem> apps;

    private EmptyLayout emptyLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a FirstConfigActivity, or this cast throws ClassCastException.
        activity = (FirstConfigActivity) getActivity();
        resources = activity.getResources();

        shortcutsManager = activity.getShortcutsManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wizard_app_select_fragment, container, false);

        title = (TextView) v.findViewById(R.id.app_select_title_wizard_fragment);
        desc = (TextView) v.findViewById(R.id.app_select_desc_wizard_fragment);
        listView = (ListView) v.findViewById(R.id.app_select_list_wizard_fragment);
        nextButton = (Button) v.findViewById(R.id.next_app_select_wizard_fragment);
        prevButton = (Button) v.findViewById(R.id.prev_app_select_wizard_fragment);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        title.setText(titleFrag);
        desc.setText(descFrag);

        // The placeholder wraps listView and shows a loading message until loadList sets an
        // adapter.
        emptyLayout = new EmptyLayout(activity, listView);
        emptyLayout.setLoadingMessage(resources.getString(R.string.emptyLayoutLoading));
        emptyLayout.showLoading();

        // Next stays disabled until loadList decides from the current shortcut count.
        setButtonBar(false);

        // Both loads must be finished before the list can be built; otherwise building waits for
        // the activity's callback.
        if (activity.isLoadAppsComplete() && activity.isLoadShortcutsComplete()) {
            if(this.isAdded())
                loadList();
        } else {
            activity.setAppLoaderListener(new AppLoaderListener() {
                @Override
                public void onFinishLoading() {
                    // The callback may fire after the fragment is detached, so the list is built
                    // only while it is still added.
                    if(AppSelectPage.this.isAdded())
                        loadList();
                }
            });
        }
    }

    /**
     * Builds the adapter over the activity's apps, wires row clicks to handleClick and sets the
     * Next button's initial state.
     */
    private void loadList() {
        apps = activity.getApps();
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final PackageManager packageManager = activity.getPackageManager();

        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return apps.size();
            }

            @Override
            public Object getItem(int position) {
                return apps.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row view is inflated for each call, so no state is carried over from
                // convertView.
                View v = inflater.inflate(R.layout.app_select_item, parent, false);

                ImageView icon = (ImageView) v.findViewById(R.id.app_select_icon);
                TextView label = (TextView) v.findViewById(R.id.app_select_label);

                AppItem app = apps.get(position);

                icon.setImageDrawable(app.getIcon(packageManager));
                label.setText(app.getLabel());

                try {
                    // Linear scan of the current shortcuts: the row's box is checked if any
                    // shortcut has the same activity name.
                    for (int i = 0; i < shortcutsManager.getShortcutsNumber(); i++) {
                        if (app.getActivityName().equals(shortcutsManager.getApp(i).getActivityName())) {
                            ((CheckBox) v.findViewById(R.id.app_select_button)).setChecked(true);
                            break;
                        }
                    }
                } catch (NullPointerException npe) {
                }

                return v;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.app_select_button);
                handleClick(position, checkBox);
            }
        });

        listView.setClickable(true);
        listView.setFocusable(true);

        try {
            // With A and B already saved, the count is 2, so Next starts enabled; with none saved
            // it starts disabled.
            setButtonBar(shortcutsManager.getShortcutsNumber() > 0);
        } catch (NullPointerException e) {
            // If the count cannot be read, Next starts disabled.
            setButtonBar(false);
        }
    }

    public void setFragment(int thisFragCode, int nextFragCode, String titleFrag, String descFrag) {
        this.thisFragCode = thisFragCode;
        this.nextFragCode = nextFragCode;
        this.titleFrag = titleFrag;
        this.descFrag = descFrag;
    }

    /**
     * Reattaches both navigation listeners each time it is called; Next passes this page's code
     * and the next page's code to the activity.
     */
    private void setButtonBar(boolean nextButtonEnabled) {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goToNextPage(thisFragCode, nextFragCode);
            }
        });

        if (nextButtonEnabled)
            enableNextButton();
        else
            disableNextButton();

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goToPreviousPage();
            }
        });
    }

    /**
     * Toggles the app at pos: if its activity name matches a saved shortcut, that entry is removed
     * and the box unchecked; otherwise the app is added and the box checked. With A and B saved,
     * clicking B matches at i=1 and removes it, while clicking C finds no match and adds C. Each
     * change is saved with setApps.
     */
    public void handleClick(int pos, CheckBox checkBox) {
        boolean toRemove = false;
        String dataNewEl = apps.get(pos).getActivityName();

        try {
            if (shortcutsManager.getShortcutsNumber() != 0) {
                for (int i = 0; i < shortcutsManager.getShortcutsNumber(); i++) {
                    String dataInList = shortcutsManager.getApp(i).getActivityName();
                    if (dataInList.equals(dataNewEl)) {
                        toRemove = true;
                        checkBox.setChecked(false);  //uncheck
                        shortcutsManager.removeApp(i);
                        shortcutsManager.setApps();
                        break;
                    }
                }
            }
        } catch (NullPointerException ex) {
        }

        if (!toRemove) {
            checkBox.setChecked(true);   //check
            shortcutsManager.addApp(apps.get(pos));
            shortcutsManager.setApps();
        }

        // enable next button when at least one change has been done
        if (!isNextButtonEnabled())
            enableNextButton();
    }

    /**
     * Enabled state is tracked only through clickability, which enableNextButton and
     * disableNextButton set together with focus and text colour.
     */
    public boolean isNextButtonEnabled() {
        return nextButton.isClickable();
    }

    public void disableNextButton() {
        nextButton.setFocusable(false);
        nextButton.setClickable(false);
        nextButton.setTextColor(getResources().getColor(R.color.disabled_button_text));
    }

    public void enableNextButton() {
        nextButton.setFocusable(true);
        nextButton.setClickable(true);
        nextButton.setTextColor(getResources().getColor(R.color.enabled_button_text));
    }
}
