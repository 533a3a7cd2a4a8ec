/*
 * Settings screen that only shows the changelog layout; it holds no state and no logic of its own.
 */
package com.cyrilix.welllauncher.settings;

import android.app.Activity;
import android.os.Bundle;

import com.cyrilix.welllauncher.R;

public class ChangelogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_changelog_activity);
	}

}
