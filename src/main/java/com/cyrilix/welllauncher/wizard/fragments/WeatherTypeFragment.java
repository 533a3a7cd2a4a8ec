/*
 * Asks, on a wizard page, whether the weather should follow the device's position or a searched
 * city, and routes Next to match. The enabled radio button stores WEATHER_MY_POS as true and leads
 * to the final page; the disabled one stores false and leads to the location chooser. Each choice
 * first checks localization or network availability; on failure both buttons are unchecked, Next
 * is locked and a dialog is shown. On start, the buttons and Next are restored from the saved
 * preference.
 */
package com.cyrilix.welllauncher.wizard.fragments;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyrilix.welllauncher.R;
import com.cyrilix.welllauncher.utils.DialogCollection;
import com.cyrilix.welllauncher.utils.Utils;
import com.cyrilix.welllauncher.wizard.FirstConfigActivity;

public class WeatherTypeFragment extends Fragment {

	private FirstConfigActivity activity;

	TextView titleTextView;
	TextView descTextView;

	RadioButton enabledButton;
	RadioButton disabledButton;

	Button nextButton;
	Button prevButton;

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	
	Resources resources;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (FirstConfigActivity) getActivity();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		prefsEditor = prefs.edit();
		resources = activity.getResources();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.wizard_weather_type_fragment, container, false);

		enabledButton = (RadioButton) root.findViewById(R.id.enabled_weather_type_wizard_fragment);
		disabledButton = (RadioButton) root.findViewById(R.id.disabled_weather_type_wizard_fragment);
		nextButton = (Button) root.findViewById(R.id.next_weather_type_wizard_fragment);
		prevButton = (Button) root.findViewById(R.id.prev_weather_type_wizard_fragment);

		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		// setButtonBar only attaches listeners; setRadioGroup then decides whether Next starts
		// locked or unlocked.
		setButtonBar();
		setRadioGroup();
	}

	private void setButtonBar() {
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any state other than enabled checked, including neither checked, routes to the
				// location chooser.
				if(enabledButton.isChecked()) {
					activity.goToNextPage(FirstConfigActivity.WEATHER_TYPE_PAGE, FirstConfigActivity.FINAL_PAGE);
				} else { // disabledButton.isChecked
					activity.goToNextPage(FirstConfigActivity.WEATHER_TYPE_PAGE, FirstConfigActivity.WEATHER_CHOOSE_LOCATION_PAGE);
				}
			}

		});

		prevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.goToPreviousPage();
			}

		});
	}

	private void setRadioGroup() {
		setRadioGroupFromPrefs();

		enabledButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check for localization
				if (Utils.isLocalizationAvailable(activity)) {
					// Localization is available. Enable my position, disable search city
					prefsEditor.putBoolean("WEATHER_MY_POS", true);
					prefsEditor.commit();

					// Re-enable the next button
					if(!nextButton.isClickable())
						enableNextButton();

				} else {
					// The click has already checked this radio button, so both are cleared to show
					// that no option is in effect; the stored preference is left as it was.
					enabledButton.setChecked(false);
					disabledButton.setChecked(false);

					// Disable the next button
					if (nextButton.isClickable())
						disableNextButton();

					DialogCollection.showLocalizationNotAvailableDialog(activity);
				}
			}
		});

		disabledButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check for network
				if (Utils.isNetworkAvailable(activity)) {
					// Network is available. Enable search city, disable MyPosition
					prefsEditor.putBoolean("WEATHER_MY_POS", false);
					// Stored synchronously; LocationChooserFragment also writes false here when a
					// city is picked from its list.
					prefsEditor.commit();

					// Re-enable the next button
					if(!nextButton.isClickable())
						enableNextButton();

				} else {
					enabledButton.setChecked(false);
					disabledButton.setChecked(false);

					// Disable the next button
					if (nextButton.isClickable())
						disableNextButton();

					DialogCollection.showConnectionNotAvailableDialog(activity);
				}
			}
		});
	}

	private void setRadioGroupFromPrefs() {
		// Only a stored value unlocks Next; with none, the page starts with nothing checked and
		// Next locked until a choice passes its availability check.
		if (prefs.contains("WEATHER_MY_POS")) {
			enableNextButton();

			// The default true is never used, since contains was checked above.
			if (prefs.getBoolean("WEATHER_MY_POS", true)) {
				enabledButton.setChecked(true);
				disabledButton.setChecked(false);
			} else {
				enabledButton.setChecked(false);
				disabledButton.setChecked(true);
			}

		} else {
			disableNextButton();

			enabledButton.setChecked(false);
			disabledButton.setChecked(false);
		}
	}

	private void disableNextButton() {
		// Clickability is the enabled state that the radio listeners test; the color only shows
		// it.
		nextButton.setClickable(false);
		nextButton.setTextColor(getResources().getColor(R.color.disabled_button_text));
	}

	private void enableNextButton() {
		nextButton.setClickable(true);
		nextButton.setTextColor(getResources().getColor(R.color.enabled_button_text));
	}
}
