/*
 * Collects a title, description and type from the form, adds device data and the app's version,
 * and hands the Report to ReporterManager. Sending only starts when both texts are non-empty, each
 * missing one reported by its own toast, title first. The listener shows a progress dialog while
 * the report loads, closes the screen on success, and on a server or connection error shows a
 * toast and keeps the form filled so the user can send again.
 */
package com.cyrilix.welllauncher.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cyrilix.welllauncher.R;
import com.cyrilix.welllauncher.items.Report;
import com.cyrilix.welllauncher.managers.ReporterManager;
import com.cyrilix.welllauncher.managers.listeners.ReporterListener;
import com.cyrilix.welllauncher.utils.Utils;

/**
 * Sends a bug report or an improvement, with the device's technical data, to the report service.
 */
public class ReportABugActivity extends Activity {

	EditText title;
	EditText description;
	RadioGroup type;
	ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_report_a_bug_activity);

		title = (EditText) findViewById(R.id.report_a_bug_title);
		description = (EditText) findViewById(R.id.report_a_bug_description);
		type = (RadioGroup) findViewById(R.id.report_a_bug_type_group);
		findViewById(R.id.report_a_bug_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
	}

	void send() {
		if (title.getText().toString().isEmpty()) {
			Toast.makeText(this, R.string.insertATitle, Toast.LENGTH_SHORT).show();
			return;
		}
		if (description.getText().toString().isEmpty()) {
			Toast.makeText(this, R.string.insertADescription, Toast.LENGTH_SHORT).show();
			return;
		}
		Report report = new Report();
		report.setTitle(title.getText().toString());
		report.setDescription(description.getText().toString());
		// Any choice other than the improvement button, including no button checked (-1), is sent
		// as a bug.
		report.setTypeId(type.getCheckedRadioButtonId() == R.id.report_a_bug_type_improvement
				? ReporterManager.TYPE_IMPROVEMENT_ID : ReporterManager.TYPE_BUG_ID);
		report.setTechData(Utils.getTechData(this));
		// If the package lookup fails the report goes out without version fields rather than not
		// at all.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			report.setVersionCode(Integer.toString(info.versionCode));
			report.setVersionString(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}

		new ReporterManager(this, new ReporterListener() {
			public void onLoadStart() {
				// The dialog is indeterminate; the last argument true is its indeterminate flag,
				// so it shows a spinner, not a percentage.
				progress = ProgressDialog.show(ReportABugActivity.this, null, getString(R.string.loading), true);
			}

			public void onLoadFinish() {
				progress.dismiss();
				Toast.makeText(ReportABugActivity.this, R.string.reportABugCompleted, Toast.LENGTH_SHORT).show();
				// Only success closes the activity; the error callbacks leave it open.
				finish();
			}

			public void onServerError(int error) {
				progress.dismiss();
				// The server's error number is put into the serverError format string, so a 500
				// shows in the toast.
				Toast.makeText(ReportABugActivity.this, getString(R.string.serverError, error), Toast.LENGTH_SHORT).show();
			}

			public void onConnectionNotAvailable() {
				// The null check lets this callback run when onLoadStart has not shown a dialog.
				if (progress != null) {
					progress.dismiss();
				}
				Toast.makeText(ReportABugActivity.this, R.string.serverUnreachable, Toast.LENGTH_SHORT).show();
			}
		}).startReportLoader(report);
	}
}
