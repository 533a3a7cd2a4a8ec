/*
 * Shows the wizard's last page and, on Next, finishes first-run setup. It records in the default
 * shared preferences that the first boot is over, calls SettingsActivity.updateVersion, asks an
 * already running MainActivity to refresh everything, then brings MainActivity to the front.
 * Previous hands navigation back to the hosting FirstConfigActivity. Listeners are attached in
 * onStart, after onCreateView has found both buttons.
 */
package com.cyrilix.welllauncher.wizard.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyrilix.welllauncher.MainActivity;
import com.cyrilix.welllauncher.R;
import com.cyrilix.welllauncher.items.ChangesStatus;
import com.cyrilix.welllauncher.settings.SettingsActivity;
import com.cyrilix.welllauncher.wizard.FirstConfigActivity;

public class FinalPageWizardFragment extends Fragment {

	private FirstConfigActivity activity;

	Button nextButton;
	Button prevButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException unless the fragment is hosted by FirstConfigActivity.
		activity = (FirstConfigActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.wizard_final_page_fragment, container, false);

		nextButton = (Button) root.findViewById(R.id.next_final_page_wizard_fragment);
		prevButton = (Button) root.findViewById(R.id.prev_final_page_wizard_fragment);

		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		setButtonBar();
	}

	private void setButtonBar() {
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// commit writes synchronously, so the flag is already stored when MainActivity is
				// started below.
				PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("FIRST_BOOT", false).commit();
				SettingsActivity.updateVersion(activity);

				try {
					MainActivity.thisActivity.needRefresh(ChangesStatus.getStatusAllChanged());
				} catch (NullPointerException NPE) {
					// MainActivity wasn't previously created
				}

				// Go to MainActivity
				Intent i = new Intent(activity, MainActivity.class);
				// With CLEAR_TOP, if MainActivity is already in the task, the activities above it,
				// this wizard among them, are finished instead of a second copy being stacked.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(i);
			}

		});

		prevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.goToPreviousPage();
			}

		});
	}

}
