package com.cyrilix.welllauncher.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyrilix.welllauncher.Device;
import com.cyrilix.welllauncher.MainActivity;
import com.cyrilix.welllauncher.R;
import com.cyrilix.welllauncher.wizard.fragments.FinalPageWizardFragment;
import com.cyrilix.welllauncher.wizard.fragments.HelpWizardFragment;
import com.cyrilix.welllauncher.wizard.fragments.LocationChooserFragment;
import com.cyrilix.welllauncher.wizard.fragments.WeatherTypeFragment;
import com.cyrilix.welllauncher.wizard.fragments.WelcomeWizardFragment;
import com.cyrilix.welllauncher.wizard.pages.AppSelectPage;
import com.cyrilix.welllauncher.wizard.pages.DoubleChoicePage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import standin.StandInServices;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {

	ActivityController<MainActivity> home;
	FirstConfigActivity wizard;

	/** A new install: the first-boot dialog's choice opens the wizard. */
	void openFromFirstBoot() {
		home = Device.startHome();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.waitFor(() -> true);
		Intent intent = shadowOf(home.get()).getNextStartedActivity();
		home.pause();
		wizard = Robolectric.buildActivity(FirstConfigActivity.class, intent).setup().get();
		assertPage(WelcomeWizardFragment.class);
	}

	void assertPage(Class<?> page) {
		Device.waitFor(() -> true);
		assertEquals(page, wizard.getFragmentManager().findFragmentById(R.id.fragmentContainer).getClass());
	}

	/** Taps a view as a finger would: a view that isn't clickable does nothing. */
	void tap(int id) {
		if (wizard.findViewById(id).isClickable()) {
			wizard.findViewById(id).performClick();
		}
		Device.waitFor(() -> true);
	}

	String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void walkWithShortcutsAndACityEndsOnAHomeScreenShowingThem() throws Exception {
		HttpServer server = StandInServices.start(0);
		System.setProperty("welllauncher.weather.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/weather");
		Device.installApp("com.example.notes", "Notes", false);
		Device.installApp("com.example.maps", "Maps", false);
		openFromFirstBoot();

		tap(R.id.next_welcome_wizard_fragment);
		assertPage(HelpWizardFragment.class);
		tap(R.id.next_help_wizard_fragment);
		assertPage(DoubleChoicePage.class);
		assertEquals(wizard.getString(R.string.shortcutsTitleWizard), ((TextView) wizard.findViewById(R.id.double_choice_title_wizard_fragment)).getText());
		tap(R.id.enabled_double_choice_wizard_fragment);
		tap(R.id.next_double_choice_wizard_fragment);
		assertPage(AppSelectPage.class);
		ListView apps = (ListView) wizard.findViewById(R.id.app_select_list_wizard_fragment);
		Device.waitFor(() -> apps.getAdapter() != null && apps.getChildCount() == 2);
		assertFalse(wizard.findViewById(R.id.next_app_select_wizard_fragment).isClickable());
		apps.performItemClick(apps.getChildAt(1), 1, 1);
		assertTrue(((CheckBox) apps.getChildAt(1).findViewById(R.id.app_select_button)).isChecked());
		tap(R.id.next_app_select_wizard_fragment);
		tap(R.id.prev_double_choice_wizard_fragment);
		assertPage(AppSelectPage.class);
		assertTrue(wizard.findViewById(R.id.next_app_select_wizard_fragment).isClickable());
		tap(R.id.next_app_select_wizard_fragment);
		assertPage(DoubleChoicePage.class);
		tap(R.id.enabled_double_choice_wizard_fragment);
		tap(R.id.next_double_choice_wizard_fragment);
		assertPage(WeatherTypeFragment.class);
		tap(R.id.disabled_weather_type_wizard_fragment);
		tap(R.id.next_weather_type_wizard_fragment);
		assertPage(LocationChooserFragment.class);
		assertFalse(wizard.findViewById(R.id.next_locations_wizard_fragment).isClickable());
		((EditText) wizard.findViewById(R.id.edit_text_search_locations_wizard_fragment)).setText("rome");
		wizard.findViewById(R.id.edit_text_search_locations_wizard_fragment)
				.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ListView cities = (ListView) wizard.findViewById(R.id.list_view_locations_wizard_fragment);
		Device.waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 1);
		cities.performItemClick(null, 0, 0);
		assertEquals("Chosen location: Rome(00100, Italy)",
				((TextView) wizard.findViewById(R.id.actual_location_wizard_fragment)).getText().toString());
		tap(R.id.next_locations_wizard_fragment);
		assertPage(FinalPageWizardFragment.class);
		tap(R.id.next_final_page_wizard_fragment);

		assertFalse(Device.prefs().getBoolean("FIRST_BOOT", true));
		assertEquals(20, Device.prefs().getInt("VERSION", 0));
		assertEquals(MainActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
		home.resume();
		assertEquals(List.of("Notes"), Device.labels((GridView) home.get().findViewById(R.id.shortcutsGrid)));
		Device.waitFor(() -> ((TextView) home.get().findViewById(R.id.cityWeather)).getText().toString().equals("Rome"));
		server.stop(0);
		System.clearProperty("welllauncher.weather.url");
	}

	@Test
	public void skipGoesToTheEndAndPreviousComesBack() {
		openFromFirstBoot();
		tap(R.id.skip_welcome_wizard_fragment);
		assertPage(FinalPageWizardFragment.class);
		tap(R.id.prev_final_page_wizard_fragment);
		assertPage(WelcomeWizardFragment.class);
	}

	@Test
	public void offChoicesSkipTheirPagesAndBackKeepsThem() {
		openFromFirstBoot();
		tap(R.id.next_welcome_wizard_fragment);
		tap(R.id.next_help_wizard_fragment);
		tap(R.id.next_double_choice_wizard_fragment);
		assertPage(DoubleChoicePage.class);
		tap(R.id.disabled_double_choice_wizard_fragment);
		tap(R.id.next_double_choice_wizard_fragment);
		assertEquals(wizard.getString(R.string.activateWeather), ((TextView) wizard.findViewById(R.id.double_choice_title_wizard_fragment)).getText());
		tap(R.id.disabled_double_choice_wizard_fragment);
		tap(R.id.next_double_choice_wizard_fragment);
		assertPage(FinalPageWizardFragment.class);
		assertFalse(Device.prefs().getBoolean("SHORTCUTS_ENABLED", true));
		assertFalse(Device.prefs().getBoolean("WEATHER_ACTIVATE", true));

		wizard.onBackPressed();
		assertPage(DoubleChoicePage.class);
		wizard.onBackPressed();
		Device.waitFor(() -> true);
		assertEquals(wizard.getString(R.string.shortcutsTitleWizard), ((TextView) wizard.findViewById(R.id.double_choice_title_wizard_fragment)).getText());
		assertTrue(((RadioButton) wizard.findViewById(R.id.disabled_double_choice_wizard_fragment)).isChecked());
		assertTrue(wizard.findViewById(R.id.next_double_choice_wizard_fragment).isClickable());
	}

	@Test
	public void positionNeedsLocationAndACityNeedsTheNetwork() {
		openFromFirstBoot();
		tap(R.id.next_welcome_wizard_fragment);
		tap(R.id.next_help_wizard_fragment);
		tap(R.id.disabled_double_choice_wizard_fragment);
		tap(R.id.next_double_choice_wizard_fragment);
		tap(R.id.enabled_double_choice_wizard_fragment);
		tap(R.id.next_double_choice_wizard_fragment);
		assertPage(WeatherTypeFragment.class);
		Device.setLocationOff();
		Device.setOffline();

		tap(R.id.enabled_weather_type_wizard_fragment);
		assertEquals(wizard.getString(R.string.localizationNotEnabledTitle), dialogTitle());
		assertFalse(((RadioButton) wizard.findViewById(R.id.enabled_weather_type_wizard_fragment)).isChecked());
		tap(R.id.disabled_weather_type_wizard_fragment);
		assertEquals(wizard.getString(R.string.connectionNotAvailable), dialogTitle());
		tap(R.id.next_weather_type_wizard_fragment);
		assertPage(WeatherTypeFragment.class);
		assertFalse(Device.prefs().contains("WEATHER_MY_POS"));
	}
}
