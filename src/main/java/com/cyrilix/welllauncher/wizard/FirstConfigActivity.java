/*
 * Runs a first-setup wizard that swaps page fragments in one container, each page named by an int
 * tag. Pages move forward with goToNextPage, which records the page being left on a stack; going
 * back pops that stack and builds the popped page again from scratch. Creation also starts
 * background loading: installed apps load first, and their completion starts shortcut loading,
 * after which completion flags are set and an optional AppLoaderListener is told. The static
 * thisActivity field and the getters expose this state to other code.
 */
package com.cyrilix.welllauncher.wizard;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Bundle;

import com.cyrilix.welllauncher.R;
import com.cyrilix.welllauncher.items.AppItem;
import com.cyrilix.welllauncher.managers.AppsManager;
import com.cyrilix.welllauncher.managers.ShortcutsManager;
import com.cyrilix.welllauncher.managers.listeners.AppsLoaderListener;
import com.cyrilix.welllauncher.managers.listeners.ShortcutsLoaderListener;
import com.cyrilix.welllauncher.wizard.fragments.FinalPageWizardFragment;
import com.cyrilix.welllauncher.wizard.fragments.HelpWizardFragment;
import com.cyrilix.welllauncher.wizard.fragments.LocationChooserFragment;
import com.cyrilix.welllauncher.wizard.fragments.WeatherTypeFragment;
import com.cyrilix.welllauncher.wizard.fragments.WelcomeWizardFragment;
import com.cyrilix.welllauncher.wizard.pages.AppSelectPage;
import com.cyrilix.welllauncher.wizard.pages.DoubleChoicePage;

import java.util.ArrayList;
import java.util.Stack;

public class FirstConfigActivity extends Activity {

	/**
	 * Tag of the page now shown; onBackPressed compares it with WELCOME_PAGE, and both navigation
	 * methods overwrite it.
	 */
	private int actualPageTag = WELCOME_PAGE; 
	public static final int WELCOME_PAGE = 1;
	public static final int HELP_PAGE = 2;
	public static final int SHORTCUTS_PAGE = 6;
	public static final int SET_SHORTCUTS_PAGE = 7;
	public static final int WEATHER_ACTIVATE_PAGE = 8;
	public static final int WEATHER_TYPE_PAGE = 9;
	public static final int WEATHER_CHOOSE_LOCATION_PAGE = 10;
	public static final int FINAL_PAGE = 11;
	/**
	 * Assigned in onCreate, so it refers to the most recently created instance.
	 */
	public static FirstConfigActivity thisActivity;
	
	/**
	 * Tags of the pages to return to: goToNextPage pushes the page being left, goToPreviousPage
	 * pops one.
	 */
	private Stack<Integer> fragmentStack;
	private FragmentManager fragmentManager;
	private Resources r;
	private ArrayList<AppItem> apps;
	private ShortcutsManager shortcutsManager;
	private AppLoaderListener listener;
	/**
	 * Set from the loader callbacks, so a page that registers its listener after loading ended can
	 * still see that loading finished.
	 */
	private boolean loadAppsComplete = false;
	private boolean loadShortcutsComplete = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.wizard_first_config_activity);
		
		fragmentManager = getFragmentManager();
		r = getResources();
		fragmentStack = new Stack<Integer>();
		thisActivity = this;
		
		// Load Apps
		loadApps();
		
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		WelcomeWizardFragment welcomePage = new WelcomeWizardFragment();
		
		// Seeds the stack so the first pop has an entry; going back from the second page pops the
		// WELCOME_PAGE pushed by goToNextPage and leaves this seed.
		pushStack(WELCOME_PAGE);
		transaction.add(R.id.fragmentContainer, welcomePage);
		transaction.commit();
	}

	public void loadApps(){
		// loads apps, then shortcuts
		AppsManager appsManager = new AppsManager(this, null, new AppsLoaderListener() {
			public void onPreExecute() {};

			// Runs when the apps loader finishes; shortcut loading starts only here, so shortcuts
			// load after apps.
			public void onPostExecute(ArrayList<AppItem> apps) {
				FirstConfigActivity.this.apps = apps;
				loadAppsComplete = true;
				
				shortcutsManager.setShortcutsLoaderListener(new ShortcutsLoaderListener() {				
					public void onLoadStart() {}
					
					public void onLoadFinish(ArrayList<AppItem> apps) {
						// The listener fires only if one is registered at this moment; a page
						// registering later has to check isLoadShortcutsComplete instead.
						loadShortcutsComplete = true;
						if (listener != null)
							listener.onFinishLoading();
					}
				});
				shortcutsManager.startShortcutsLoader();
			}

		});
		// Assigned before startAppsLoader, so the callback above, which reads this field, finds it
		// set when the apps finish loading.
		shortcutsManager = new ShortcutsManager(this);
		
		// start async load of apps
		appsManager.startAppsLoader(false);
	}
	
	/**
	 * On the welcome page back is ignored, and super is not called on any page, so back does not
	 * close the wizard.
	 */
	public void onBackPressed() {
		if (actualPageTag != WELCOME_PAGE){
			goToPreviousPage();
		}
	}
	
	/**
	 * Pops the tag of the previous page and shows a newly built fragment for it rather than a kept
	 * instance.
	 */
	public void goToPreviousPage(){
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		int pageTag = popStack();
		actualPageTag = pageTag;
		// Refills an emptied stack so the next pop has an entry; for example [W] pops W, becomes
		// empty, and is pushed back to [W].
		if (fragmentStack.isEmpty())
			pushStack(WELCOME_PAGE);
		Fragment fragment;
		// A tag not listed below replaces nothing and commits an empty transaction, yet
		// actualPageTag has already been changed.
		switch(pageTag){
		case WELCOME_PAGE:
			WelcomeWizardFragment welcomePage = new WelcomeWizardFragment();
			transaction.replace(R.id.fragmentContainer, welcomePage);
			break;			
		case HELP_PAGE:
			HelpWizardFragment helpWizardFragment = new HelpWizardFragment();
			transaction.replace(R.id.fragmentContainer, helpWizardFragment);
			break;
		case SHORTCUTS_PAGE:
			// Passes its own tag, two follow-up page tags, a preference key and the page texts;
			// the same setup is repeated in goToNextPage.
			fragment = new DoubleChoicePage();
			((DoubleChoicePage)fragment).setFragment(SHORTCUTS_PAGE, SET_SHORTCUTS_PAGE, WEATHER_ACTIVATE_PAGE, "SHORTCUTS_ENABLED", r.getString(R.string.shortcutsTitleWizard), r.getString(R.string.shortcutsDescWizard));
			transaction.replace(R.id.fragmentContainer, fragment);
			break;
		case SET_SHORTCUTS_PAGE:
			fragment = new AppSelectPage();
			((AppSelectPage)fragment).setFragment(SET_SHORTCUTS_PAGE, WEATHER_ACTIVATE_PAGE, r.getString(R.string.setShortcutsTitleWizard), r.getString(R.string.setShortcutsDescWizard));
			transaction.replace(R.id.fragmentContainer, fragment);
			break;
		case WEATHER_ACTIVATE_PAGE:
			fragment = new DoubleChoicePage();
			((DoubleChoicePage)fragment).setFragment(WEATHER_ACTIVATE_PAGE, WEATHER_TYPE_PAGE, FINAL_PAGE, "WEATHER_ACTIVATE", r.getString(R.string.activateWeather), r.getString(R.string.activateWeatherWizardDesc));
			transaction.replace(R.id.fragmentContainer, fragment);
			break;
		case WEATHER_TYPE_PAGE:
			WeatherTypeFragment weatherTypeFragment = new WeatherTypeFragment();
			transaction.replace(R.id.fragmentContainer, weatherTypeFragment);
			break;
		case WEATHER_CHOOSE_LOCATION_PAGE:
			LocationChooserFragment locationChooserFragment = new LocationChooserFragment();
			transaction.replace(R.id.fragmentContainer, locationChooserFragment);
			break;
		case FINAL_PAGE:
			FinalPageWizardFragment finalPageWizardFragment = new FinalPageWizardFragment();
			transaction.replace(R.id.fragmentContainer, finalPageWizardFragment);
			break;
		}
		transaction.commit();
	}
	
	/**
	 * Shows nextPage and pushes actualPage, so back returns to the caller's page; for example,
	 * from [W], calling it with (WELCOME_PAGE, HELP_PAGE) gives [W, W].
	 */
	public void goToNextPage(int actualPage, int nextPage){
		actualPageTag = nextPage;
		FragmentTransaction transaction = fragmentManager.beginTransaction();		
		Fragment fragment;
		switch(nextPage){
		case WELCOME_PAGE:
			WelcomeWizardFragment welcomePage = new WelcomeWizardFragment();
			transaction.replace(R.id.fragmentContainer, welcomePage);
			break;
		case HELP_PAGE:
			HelpWizardFragment helpWizardFragment = new HelpWizardFragment();
			transaction.replace(R.id.fragmentContainer, helpWizardFragment);
			break;
		case SHORTCUTS_PAGE:
			fragment = new DoubleChoicePage();
			((DoubleChoicePage)fragment).setFragment(SHORTCUTS_PAGE, SET_SHORTCUTS_PAGE, WEATHER_ACTIVATE_PAGE, "SHORTCUTS_ENABLED", r.getString(R.string.shortcutsTitleWizard), r.getString(R.string.shortcutsDescWizard));
			transaction.replace(R.id.fragmentContainer, fragment);
			break;
		case SET_SHORTCUTS_PAGE:
			fragment = new AppSelectPage();
			((AppSelectPage)fragment).setFragment(SET_SHORTCUTS_PAGE, WEATHER_ACTIVATE_PAGE, r.getString(R.string.setShortcutsTitleWizard), r.getString(R.string.setShortcutsDescWizard));
			transaction.replace(R.id.fragmentContainer, fragment);
			break;
		case WEATHER_ACTIVATE_PAGE:
			fragment = new DoubleChoicePage();
			((DoubleChoicePage)fragment).setFragment(WEATHER_ACTIVATE_PAGE, WEATHER_TYPE_PAGE, FINAL_PAGE, "WEATHER_ACTIVATE", r.getString(R.string.activateWeather), r.getString(R.string.activateWeatherWizardDesc));
			transaction.replace(R.id.fragmentContainer, fragment);
			break;
		case WEATHER_TYPE_PAGE:
			WeatherTypeFragment weatherTypeFragment = new WeatherTypeFragment();
			transaction.replace(R.id.fragmentContainer, weatherTypeFragment);
			break;
		case WEATHER_CHOOSE_LOCATION_PAGE:
			LocationChooserFragment locationChooserFragment = new LocationChooserFragment();
			transaction.replace(R.id.fragmentContainer, locationChooserFragment);
			break;
		case FINAL_PAGE:
			FinalPageWizardFragment finalPageWizardFragment = new FinalPageWizardFragment();
			transaction.replace(R.id.fragmentContainer, finalPageWizardFragment);
			break;
		}
		pushStack(actualPage);
		transaction.commit();		
	}
	
	/**
	 * Stack.pop throws EmptyStackException on an empty stack; callers rely on the seeding in
	 * onCreate and the refill in goToPreviousPage.
	 */
	public int popStack(){
		return fragmentStack.pop();
	}
	
	public void pushStack(int fragmentTag){
		fragmentStack.push(fragmentTag);
	}

	/**
	 * Null until the apps loader has finished; isLoadAppsComplete tells whether it is set.
	 */
	public ArrayList<AppItem> getApps() {
		return apps;
	}
	
	/**
	 * Replaces any earlier listener; only one is kept and notified.
	 */
	public void setAppLoaderListener(AppLoaderListener listener){
		this.listener = listener;
	}

	public ShortcutsManager getShortcutsManager() {
		return shortcutsManager;
	}

	public boolean isLoadAppsComplete() {
		return loadAppsComplete;
	}

	public boolean isLoadShortcutsComplete() {
		return loadShortcutsComplete;
	}
	
}
