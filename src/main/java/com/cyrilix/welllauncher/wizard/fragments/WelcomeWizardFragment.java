/*
 * Shows the wizard's welcome page, whose two buttons hand navigation to the hosting
 * FirstConfigActivity: Next starts the guided pages at the help page, and Skip jumps straight to
 * the final page. Listeners are attached in onCreateView, right after both buttons are found.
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

public class WelcomeWizardFragment extends Fragment {
	
	private FirstConfigActivity activity;
	
	Button nextButton;
	Button skipButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be hosted by FirstConfigActivity, or this cast throws
		// ClassCastException.
		activity = (FirstConfigActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View root = inflater.inflate(R.layout.wizard_welcome_fragment, container, false);
		
		nextButton = (Button) root.findViewById(R.id.next_welcome_wizard_fragment);
		skipButton = (Button) root.findViewById(R.id.skip_welcome_wizard_fragment);
		
		// Called only after both lookups, because setButtonBar dereferences both buttons.
		setButtonBar();
		
		return root;
	}
	
	private void setButtonBar() {
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Next and Skip both leave the welcome page; only the page they go to differs.
				// Skip goes to the final page, as the location page's Next does.
				activity.goToNextPage(FirstConfigActivity.WELCOME_PAGE, FirstConfigActivity.HELP_PAGE);
			}
			
		});
		
		skipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.goToNextPage(FirstConfigActivity.WELCOME_PAGE, FirstConfigActivity.FINAL_PAGE);
			}
			
		});
	}
	
	
}
