/*
 * Shows the wizard's help page, with two buttons that hand navigation to the hosting
 * FirstConfigActivity: Next passes the help and shortcuts page constants, and Previous goes back.
 * Listeners are attached in onCreateView right after the buttons are found, because setButtonBar
 * dereferences both fields.
 */
package com.cyrilix.welllauncher.wizard.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyrilix.welllauncher.R;
import com.cyrilix.welllauncher.wizard.FirstConfigActivity;

public class HelpWizardFragment extends Fragment {

	private FirstConfigActivity activity;

	Button nextButton;
	Button prevButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the host activity to be a FirstConfigActivity; any other host makes this cast
		// throw ClassCastException.
		activity = (FirstConfigActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.wizard_help_fragment, container, false);

		nextButton = (Button) root.findViewById(R.id.next_help_wizard_fragment);
		prevButton = (Button) root.findViewById(R.id.prev_help_wizard_fragment);

		setButtonBar();

		return root;
	}

	private void setButtonBar() {
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.goToNextPage(FirstConfigActivity.HELP_PAGE, FirstConfigActivity.SHORTCUTS_PAGE);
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
