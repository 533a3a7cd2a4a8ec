/*
 * Runs the launcher's settings screen and records which parts of the launcher must be rebuilt
 * after the user edits preferences. The activity hosts a PreferenceFragment that inflates the
 * preference XML and attaches change listeners. Those listeners set flags on the static
 * ChangesStatus held in pendingChanges, and onPause hands that object to MainActivity.needRefresh.
 * The static fields prefs, weatherMyPos, weatherChoose and pendingChanges are shared between the
 * activity and the fragment. onResume reads the two weather preferences that the fragment's
 * loadSettings assigns, so the fragment must be created before the activity resumes. updateVersion
 * is a separate helper that stores the installed versionCode under VERSION.
 */
package com.cyrilix.welllauncher.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cyrilix.welllauncher.MainActivity;
import com.cyrilix.welllauncher.R;
import com.cyrilix.welllauncher.items.ChangesStatus;
import com.cyrilix.welllauncher.utils.Utils;

import de.psdev.licensesdialog.LicensesDialog;

/**
 * Holds the SharedPreferences keys and stored values used across the launcher, and the static
 * state shared with the nested fragment.
 */
public class SettingsActivity extends Activity {

    // Preferences constants

    public static final String FIRST_BOOT = "FIRST_BOOT";
    public static final String EXECUTE_FIRST_CONFIG = "EXECUTE_FIRST_CONFIG";
    public static final String VERSION = "VERSION";

    /**
     * Key strings must match the android:key values in settings_main, because findPreference looks
     * them up by these names and loadSettings dereferences each result without a null check.
     */
    public static final String OPACITY = "OPACITY";
    public static final String ICON_PACK = "ICON_PACK";
    public static final String FONT = "FONT";
    public static final String APP_OPEN_ANIM = "APP_OPEN_ANIM";

    public static final String CLOCK_FORMAT = "CLOCK_FORMAT";
    /**
     * Possible string values stored under CLOCK_FORMAT.
     */
    public static final String CLOCK_FORMAT_AUTO = "automatic";
    public static final String CLOCK_FORMAT_12 = "format_12";
    public static final String CLOCK_FORMAT_12_NO_AM_PM = "format_12_no_am_pm";
    public static final String CLOCK_FORMAT_24 = "format_24";
    public static final String CLOCK_SIZE_BIGGER = "CLOCK_SIZE_BIGGER";

    public static final String ICON_PACK_SYSTEM = "system";
    public static final String FONT_STD = "standard";

    public static final String CLOCK_COLOR = "CLOCK_COLOR";
    public static final String DATE_COLOR = "DATE_COLOR";

    public static final String GRID_DRAWER_NUM_COLUMNS = "GRID_DRAWER_NUM_COLUMNS";
    public static final String GRID_DRAWER_SHOW_LABEL = "GRID_DRAWER_SHOW_LABEL";

    public static final String SHORTCUTS_ENABLED = "SHORTCUTS_ENABLED";
    public static final String SHORTCUTS_EMPTY = "SHORTCUTS_EMPTY";
    public static final String SHORTCUTS_POPUP = "SHORTCUTS_POPUP";
    public static final String SHORTCUTS_HELP_FIRST_SHOW =
            "SHORTCUTS_HELP_FIRST_SHOW";
    public static final String SHORTCUTS_APP_NUMBER = "SHORTCUTS_APP_NUMBER";

    public static final String WEATHER_ACTIVATE = "WEATHER_ACTIVATE";
    public static final String WEATHER_GPS = "WEATHER_GPS";
    public static final String WEATHER_MY_POS = "WEATHER_MY_POS";
    public static final String WEATHER_WOEID = "WEATHER_WOEID";
    public static final String WEATHER_CHOOSE = "WEATHER_CHOOSE";
    public static final String WEATHER_UNIT = "WEATHER_UNIT";
    public static final String WEATHER_UPDATE_FREQUENCE = "WEATHER_UPDATE_FREQUENCE";

    public static final String GESTURES_ENABLED = "GESTURES_ENABLED";
    public static final String SWIPE_LEFT_APP = "SWIPE_LEFT_APP";
    public static final String SWIPE_RIGHT_APP = "SWIPE_RIGHT_APP";

    public static final String SHORTCUT_PREFIX = "SHORTCUT_";

    public static final String MANAGE_SHORTCUTS = "MANAGE_SHORTCUTS";
    public static final String HIDE_APPS = "HIDE_APPS";

    public static final String WIPE_DATA = "WIPE_DATA";

    // Transitions
    public static final String ANIM_STANDARD = "standard";
    public static final String ANIM_RIGHT_LEFT = "right_left";
    public static final String ANIM_LEFT_RIGHT = "left_right";
    public static final String ANIM_BOTTOM_TOP = "bottom_top";
    public static final String ANIM_TOP_BOTTOM = "top_bottom";

    // Log

    public static final String LOG_ACTIVATE = "LOG_ACTIVATE";

    // Info preference
    public static final String SET_AS_DEFAULT = "SET_AS_DEFAULT";
    public static final String ABOUT_US_V = "ABOUT_US_V";
    public static final String ABOUT_US_CHANGELOG = "ABOUT_US_CHANGELOG";
    public static final String ABOUT_US_L = "ABOUT_US_L";
    public static final String REPORT_A_BUG = "REPORT_A_BUG";

    // Weather preferences screen
    public static final String WEATHER_PREFERENCE_SCREEN =
            "WEATHER_PREFERENCE_SCREEN";
    static boolean inWeatherPreferenceScreen = false;
    /**
     * Default shared preferences, assigned both in the activity's onCreate and in the fragment's
     * onCreate, so either order leaves it set.
     */
    static SharedPreferences prefs;

    /**
     * Static so that the activity's onResume can reach preferences that only the fragment's
     * loadSettings looks up; both stay null until loadSettings runs.
     */
    static Preference weatherChoose;
    static CheckBoxPreference weatherMyPos;

    /**
     * Accumulates every change flag set by the listeners during this activity instance, until
     * onPause passes it to the launcher.
     */
    static ChangesStatus pendingChanges;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // commit() only schedules the transaction, so the fragment's onCreate and loadSettings run
        // later, during the activity's startup, before onResume uses weatherMyPos and
        // weatherChoose.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment()).commit();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // A new instance per activity creation, so flags from an earlier settings session are not
        // carried over.
        pendingChanges = new ChangesStatus();
    }

    @Override
    public void onResume() {

        // Sync the weather position settings with the stored preferences
        weatherMyPos.setChecked(prefs.getBoolean(WEATHER_MY_POS, true));
        // The location chooser is usable only when weather is on and "my position" is off. Both
        // defaults are true, so on a fresh install the chooser starts disabled. This re-sync also
        // picks up values stored while the activity was away, including the forced check made at
        // the end of loadSettings.
        weatherChoose.setEnabled(prefs.getBoolean(WEATHER_ACTIVATE, true)
                && !prefs.getBoolean(WEATHER_MY_POS, true));

        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            // thisActivity is null when no launcher activity instance is recorded. The resulting
            // NullPointerException is swallowed so the settings screen still pauses normally.
            MainActivity.thisActivity.needRefresh(pendingChanges);
        } catch (NullPointerException e) {
            // Nothing to do there is no Launcher Activity behind the settings
            // activity.
        }
        super.onPause();
    }

    /**
     * Builds the preference hierarchy and translates each user change into the ChangesStatus flags
     * the launcher needs to redraw the affected areas.
     */
    public static class SettingsFragment extends PreferenceFragment {
        SettingsActivity activity;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The fragment is only ever attached by SettingsActivity.onCreate, so this cast holds;
            // activity is later used as the Context for dialogs and the package manager.
            activity = (SettingsActivity) getActivity();

            prefs = PreferenceManager.getDefaultSharedPreferences(activity);

            loadSettings();
        }

        public void loadSettings() {
            // Must run before every findPreference call below, since the preferences exist only
            // after the XML is inflated.
            addPreferencesFromResource(R.xml.settings_main);

            findPreference(OPACITY)
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                        public boolean onPreferenceChange(Preference preference,
                                Object newValue) {
                            // Every listener uses this pattern: if the static holder is null, the
                            // catch creates a new ChangesStatus and sets the same flags, so a
                            // change is never dropped. Returning true lets the new value be
                            // persisted.
                            try {
                                pendingChanges.setGeneralInterfaceChanged(true);
                            } catch (NullPointerException e) {
                                pendingChanges = new ChangesStatus();
                                pendingChanges.setGeneralInterfaceChanged(true);
                            }
                            return true;
                        }
                    });

            // A font change affects every text the launcher draws, so it flags the clock and date,
            // the drawer, the shortcuts and the weather at once.
            findPreference(FONT)
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                        public boolean onPreferenceChange(Preference preference,
                                Object newValue) {

                            try {
                                pendingChanges.setClockAndDateChanged(true);
                                pendingChanges.setDrawerConfigChanged(true);
                                pendingChanges
                                        .setShortcutsConfigChanged(true);
                                pendingChanges.setWeatherChanged(true);
                            } catch (NullPointerException e) {
                                pendingChanges = new ChangesStatus();
                                pendingChanges.setClockAndDateChanged(true);
                                pendingChanges.setDrawerConfigChanged(true);
                                pendingChanges
                                        .setShortcutsConfigChanged(true);
                                pendingChanges.setWeatherChanged(true);
                            }

                            return true;
                        }
                    });

            // Shared by clock color, clock format and date color, which only require the clock and
            // date area to be redrawn.
            Preference.OnPreferenceChangeListener clockAndDateChangeListener = new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference,
                        Object newValue) {
                    try {
                        pendingChanges.setClockAndDateChanged(true);
                    } catch (NullPointerException e) {
                        pendingChanges = new ChangesStatus();
                        pendingChanges.setClockAndDateChanged(true);
                    }
                    return true;
                }
            };

            // Clock color
            findPreference(CLOCK_COLOR).setOnPreferenceChangeListener(
                    clockAndDateChangeListener);
            findPreference(CLOCK_FORMAT).setOnPreferenceChangeListener(
                    clockAndDateChangeListener);

            // Date color
            findPreference(DATE_COLOR).setOnPreferenceChangeListener(
                    clockAndDateChangeListener);

            // Grid column count and label visibility change only the drawer layout.
            Preference.OnPreferenceChangeListener drawerConfigChangeListener = new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference,
                        Object newValue) {
                    // Grid drawer settings preferences
                    try {
                        pendingChanges.setDrawerConfigChanged(true);
                    } catch (NullPointerException e) {
                        pendingChanges = new ChangesStatus();
                        pendingChanges.setDrawerConfigChanged(true);
                    }
                    return true;
                }
            };

            findPreference(GRID_DRAWER_NUM_COLUMNS)
                    .setOnPreferenceChangeListener(drawerConfigChangeListener);
            findPreference(GRID_DRAWER_SHOW_LABEL)
                    .setOnPreferenceChangeListener(drawerConfigChangeListener);

            // Changes triggered when the drawer and shortcuts icons changes
            Preference.OnPreferenceChangeListener drawerAndShortcutsConfigChangeListener = new Preference.OnPreferenceChangeListener() {

                // Icon pack and app-opening animation are applied to both drawer and shortcut
                // icons, so both areas are flagged.
                public boolean onPreferenceChange(Preference preference,
                        Object newValue) {
                    try {
                        pendingChanges.setDrawerConfigChanged(true);
                        pendingChanges.setShortcutsConfigChanged(true);
                    } catch (NullPointerException e) {
                        pendingChanges = new ChangesStatus();
                        pendingChanges.setDrawerConfigChanged(true);
                        pendingChanges.setShortcutsConfigChanged(true);
                    }

                    return true;
                }
            };

            findPreference(ICON_PACK)
                    .setOnPreferenceChangeListener(
                            drawerAndShortcutsConfigChangeListener);
            findPreference(APP_OPEN_ANIM)
                    .setOnPreferenceChangeListener(
                            drawerAndShortcutsConfigChangeListener);

            // Weather settings preferences
            final CheckBoxPreference weatherActivate = (CheckBoxPreference) findPreference(WEATHER_ACTIVATE);
            weatherMyPos = (CheckBoxPreference) findPreference(WEATHER_MY_POS);

            weatherChoose = findPreference(WEATHER_CHOOSE);

            final Preference weatherUnit = findPreference(WEATHER_UNIT);
            final Preference weatherUpdateFrequence = findPreference(WEATHER_UPDATE_FREQUENCE);

            // Uses newValue rather than prefs because the listener runs before the new value is
            // stored. For example, turning weather on while "my position" is checked enables the
            // unit, frequency and "my position" preferences, but the chooser stays disabled.
            weatherActivate
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                        public boolean onPreferenceChange(Preference preference,
                                Object newValue) {
                            if ((Boolean) newValue) {
                                weatherMyPos.setEnabled(true);
                                weatherChoose.setEnabled(!weatherMyPos.isChecked());
                                weatherUnit.setEnabled(true);
                                weatherUpdateFrequence.setEnabled(true);
                            } else {
                                weatherMyPos.setEnabled(false);
                                weatherChoose.setEnabled(false);
                                weatherUnit.setEnabled(false);
                                weatherUpdateFrequence.setEnabled(false);
                            }
                            try {
                                // Showing or hiding the weather changes the home layout, so the
                                // layout is flagged as well as the weather data.
                                pendingChanges.setLayoutChanged(true);
                                pendingChanges.setWeatherChanged(true);
                            } catch (NullPointerException e) {
                                pendingChanges = new ChangesStatus();
                                pendingChanges.setLayoutChanged(true);
                                pendingChanges.setWeatherChanged(true);
                            }
                            return true;
                        }
                    });

            weatherMyPos
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                        public boolean onPreferenceChange(Preference preference,
                                Object newValue) {

                            // The chooser is enabled exactly when "my position" is unchecked. The
                            // weather switch is not checked here because weatherMyPos is disabled
                            // whenever weather is off, so this listener only fires while weather
                            // is on.
                            if ((Boolean) newValue) {
                                weatherChoose.setEnabled(false);
                            } else {
                                weatherChoose.setEnabled(true);
                            }
                            try {
                                pendingChanges.setWeatherChanged(true);
                            } catch (NullPointerException e) {
                                pendingChanges = new ChangesStatus();
                                pendingChanges.setWeatherChanged(true);
                            }
                            return true;
                        }
                    });

            // Unit and update frequency only require the weather data to be refreshed, not the
            // layout.
            Preference.OnPreferenceChangeListener weatherConfigChangeListener = new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference,
                        Object newValue) {
                    try {
                        pendingChanges.setWeatherChanged(true);
                    } catch (NullPointerException e) {
                        pendingChanges = new ChangesStatus();
                        pendingChanges.setWeatherChanged(true);
                    }
                    return true;
                }
            };

            weatherUnit.setOnPreferenceChangeListener(weatherConfigChangeListener);
            weatherUpdateFrequence.setOnPreferenceChangeListener(weatherConfigChangeListener);

            // Disable options if it is disabled
            boolean weatherActivated = prefs.getBoolean(WEATHER_ACTIVATE, true);
            // Sets the initial enabled states from the stored values, using the same rules the
            // listeners apply on later changes.
            weatherMyPos.setEnabled(weatherActivated);
            weatherChoose.setEnabled(weatherActivated
                    && !prefs.getBoolean(WEATHER_MY_POS, true));
            weatherUnit.setEnabled(weatherActivated);
            weatherUpdateFrequence.setEnabled(weatherActivated);
            // If "my position" is off but no WOEID is stored (empty default), the box is checked
            // so the weather still has a location source. setChecked persists the value without
            // calling the change listener, so the chooser's state is corrected by the onResume
            // re-sync rather than here.
            if (!prefs.getBoolean(WEATHER_MY_POS, true)
                    && prefs.getString(WEATHER_WOEID, "").isEmpty())
                weatherMyPos.setChecked(true);

            // Shortcuts options

            final Preference shortcutsEnabled = findPreference(SHORTCUTS_ENABLED);
            final Preference shortcutsPopup = findPreference(SHORTCUTS_POPUP);
            final Preference shortcutsManage = findPreference(MANAGE_SHORTCUTS);

            // Shortcuts default to enabled; popup and management preferences follow the master
            // switch, both at load time and in the listener below.
            boolean enableShortcutsSetting = prefs.getBoolean(
                    SHORTCUTS_ENABLED, true);
            shortcutsPopup.setEnabled(enableShortcutsSetting);
            shortcutsManage.setEnabled(enableShortcutsSetting);

            shortcutsEnabled
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        public boolean onPreferenceChange(Preference preference,
                                Object newValue) {
                            try {
                                // Turning shortcuts on or off adds or removes them from the home
                                // layout, so both layout and shortcut configuration are flagged.
                                pendingChanges.setLayoutChanged(true);
                                pendingChanges
                                        .setShortcutsConfigChanged(true);
                            } catch (NullPointerException e) {
                                pendingChanges = new ChangesStatus();
                                pendingChanges.setLayoutChanged(true);
                                pendingChanges
                                        .setShortcutsConfigChanged(true);
                            }
                            // Uses newValue because the preference still holds the old value while
                            // the listener runs.
                            shortcutsPopup.setEnabled((Boolean) newValue);
                            shortcutsManage.setEnabled((Boolean) newValue);
                            return true;
                        }
                    });

            shortcutsPopup
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        public boolean onPreferenceChange(Preference preference,
                                Object newValue) {
                            try {
                                // The popup setting changes which shortcut entries exist, so the
                                // shortcut list is flagged in addition to their configuration.
                                pendingChanges.setShortcutsListChanged(true);
                                pendingChanges
                                        .setShortcutsConfigChanged(true);
                            } catch (NullPointerException e) {
                                pendingChanges = new ChangesStatus();
                                pendingChanges.setShortcutsListChanged(true);
                                pendingChanges
                                        .setShortcutsConfigChanged(true);
                            }

                            return true;
                        }
                    });

            // Wiping only happens from the positive button of the confirmation dialog; the
            // negative button merely dismisses it.
            findPreference(WIPE_DATA).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Ask for confirmation before wiping the launcher data
                    final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                    alertBuilder.setTitle(R.string.wipeDataDialogTitle);
                    alertBuilder.setMessage(R.string.wipeDataDialogDesc);
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Utils.wipeAppData(activity);
                        }
                    });

                    alertBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alertBuilder.show();
                    return true;
                }
            });


            // Info section

            findPreference(SET_AS_DEFAULT)
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference preference) {
                            try {
                                // Clears this package's remembered default-home choice, then sends
                                // a HOME intent so the system can let the user pick a launcher
                                // again. Any exception is ignored and the click still counts as
                                // handled.
                                activity.getPackageManager()
                                        .clearPackagePreferredActivities(
                                                activity.getPackageName());
                                Intent intent = new Intent(
                                        Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                startActivity(intent);
                            } catch (Exception e) {
                            }

                            return true;
                        }
                    });
            // Shows the installed versionName as the summary; if the lookup fails, the summary
            // from the XML stays unchanged.
            PackageInfo pInfo;
            try {
                pInfo = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), 0);
                findPreference(ABOUT_US_V).setSummary(pInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
            }

            findPreference(ABOUT_US_L).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Shows the license notices stored in the raw resource notices.
                    new LicensesDialog(activity, R.raw.notices, false, false).show();
                    return true;
                }
            });
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                Preference preference) {
            // The super call opens a nested PreferenceScreen as a dialog, so its getDialog is
            // non-null afterward and the action bar can be set up. The method returns false
            // whatever super reported.
            super.onPreferenceTreeClick(preferenceScreen, preference);
            try {
                // Only nested screens get a dialog with an action bar. A NullPointerException
                // raised during setup, for example when the dialog has no action bar, is ignored
                // so the nested screen still opens.
                if (preference instanceof PreferenceScreen) {
                    initializeActionBar((PreferenceScreen) preference);
                }
            } catch (NullPointerException e) {
            }

            return false;
        }

        @SuppressWarnings("deprecation")
        private void initializeActionBar(PreferenceScreen preferenceScreen) {
            // The dialog of a screen that has not been opened yet is null; such screens are
            // skipped.
            final Dialog dialog = preferenceScreen.getDialog();

            if (dialog != null) {
                // Inialize the action bar
                dialog.getActionBar().setDisplayHomeAsUpEnabled(true);

                // Apply custom home button area click listener to close the
                // PreferenceScreen because PreferenceScreens are dialogs which
                // swallow
                // events instead of passing to the activity
                View homeBtn = dialog.findViewById(android.R.id.home);

                if (homeBtn != null) {
                    View.OnClickListener dismissDialogClickListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    };

                    // The clickable area depends on the view tree. If the home view sits in a
                    // FrameLayout inside a LinearLayout, the LinearLayout gets the listener so the
                    // whole up area responds. A FrameLayout without a LinearLayout parent gets the
                    // listener itself, and any other parent leaves it on the home view.
                    ViewParent homeBtnContainer = homeBtn.getParent();

                    // The home Button container is a FrameLayout, possibly wrapped in a LinearLayout
                    if (homeBtnContainer instanceof FrameLayout) {
                        ViewGroup containerParent = (ViewGroup) homeBtnContainer
                                .getParent();

                        if (containerParent instanceof LinearLayout) {
                            ((LinearLayout) containerParent)
                                    .setOnClickListener(dismissDialogClickListener);
                        } else {
                            ((FrameLayout) homeBtnContainer)
                                    .setOnClickListener(dismissDialogClickListener);
                        }
                    } else {
                        // The home Button is probably an old static ImageView
                        homeBtn.setOnClickListener(dismissDialogClickListener);
                    }
                }
            }
        }

    }

    /**
     * Stores the installed versionCode under VERSION. commit() writes synchronously, so the value
     * is on disk when the call returns. The package looked up is the caller's own, so
     * NameNotFoundException is not expected here and is ignored.
     */
    public static void updateVersion(Context context) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putInt(SettingsActivity.VERSION,
                            context.getPackageManager()
                                    .getPackageInfo(context.getPackageName(), 0)
                                    .versionCode).commit();
        } catch (PackageManager.NameNotFoundException e) {
            // This can't happen !
        }
    }
}
