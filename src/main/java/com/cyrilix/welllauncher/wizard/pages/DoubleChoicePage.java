/*
 * Shows a wizard page with a yes or no radio pair that writes a boolean to the default shared
 * preferences under the key set in setFragment. On start, Next is first disabled and then
 * re-enabled if the key already holds a value, so the order of setButtonBar before setRadioGroup
 * matters. Either radio click saves its value at once and enables Next. Next moves to nextFragCode
 * when the enabled radio is checked and to jumpFragCode otherwise, which lets the wizard skip
 * pages depending on the answer.
 */
package com.cyrilix.welllauncher.wizard.pages;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyrilix.welllauncher.R;
import com.cyrilix.welllauncher.wizard.FirstConfigActivity;

/**
 * setFragment must be called before onStart, since the button listeners, the preference key and
 * the text all come from it.
 */
public class DoubleChoicePage extends Fragment {
    TextView titleTextView;
    TextView descTextView;
    RadioButton enabledButton;
    RadioButton disabledButton;
    Button nextButton;
    Button prevButton;

    private String titleFrag;
    private String descFrag;
    private int thisFragCode;
    private int nextFragCode;
    /**
     * Page shown instead of nextFragCode when the disabled radio is checked.
     */
    private int jumpFragCode;
    private String prefTag;

    private FirstConfigActivity activity;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (FirstConfigActivity) getActivity();

        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // One editor is kept and reused for every radio click; commit writes each value as soon as
        // it is chosen.
        prefsEditor = prefs.edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wizard_double_choice_fragment, container, false);

        titleTextView = (TextView) v.findViewById(R.id.double_choice_title_wizard_fragment);
        descTextView = (TextView) v.findViewById(R.id.double_choice_desc_wizard_fragment);
        enabledButton = (RadioButton) v.findViewById(R.id.enabled_double_choice_wizard_fragment);
        disabledButton = (RadioButton) v.findViewById(R.id.disabled_double_choice_wizard_fragment);
        nextButton = (Button) v.findViewById(R.id.next_double_choice_wizard_fragment);
        prevButton = (Button) v.findViewById(R.id.prev_double_choice_wizard_fragment);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Disables Next before setRadioGroup can turn it back on; reversing these calls would
        // leave Next disabled even when an answer is already stored.
        setButtonBar();
        setRadioGroup();
        titleTextView.setText(titleFrag);
        descTextView.setText(descFrag);
    }

    public void setFragment(int thisFragCode, int nextFragCode, int jumpFragCode, String prefTag, String titleFrag, String descFrag) {
        this.thisFragCode = thisFragCode;
        this.nextFragCode = nextFragCode;
        this.jumpFragCode = jumpFragCode;
        this.prefTag = prefTag;
        this.titleFrag = titleFrag;
        this.descFrag = descFrag;
    }

    private void setButtonBar() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the radio state at click time, not the stored preference; with enabled
                // checked and codes 3 and 5, the activity receives 5 as next, otherwise the jump
                // code.
                if (enabledButton.isChecked())
                    activity.goToNextPage(thisFragCode, nextFragCode);
                else
                    activity.goToNextPage(thisFragCode, jumpFragCode);
            }
        });

        disableNextButton();

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goToPreviousPage();
            }
        });
    }

    private void setRadioGroup() {
        // An answer is restored only if the key exists, so on a first visit neither radio is set
        // and Next stays disabled.
        if (prefs.contains(prefTag)) {
            enableNextButton();

            // The true default is never used here because contains has already confirmed the key
            // exists.
            if (prefs.getBoolean(prefTag, true)) {
                enabledButton.setChecked(true);
                disabledButton.setChecked(false);
            } else {
                enabledButton.setChecked(false);
                disabledButton.setChecked(true);
            }
        }

        enabledButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefsEditor.putBoolean(prefTag, true);
                prefsEditor.commit();

                // Clickability stands for enabled, so Next is enabled only if it is not already
                // clickable.
                if (!nextButton.isClickable()) enableNextButton();
            }
        });

        disabledButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefsEditor.putBoolean(prefTag, false);
                prefsEditor.commit();

                if (!nextButton.isClickable()) enableNextButton();
            }
        });
    }

    /**
     * Unlike AppSelectPage, focus is left unchanged; only clickability and text colour change.
     */
    private void disableNextButton() {
        nextButton.setClickable(false);
        nextButton.setTextColor(getResources().getColor(R.color.disabled_button_text));
    }

    private void enableNextButton() {
        nextButton.setClickable(true);
        nextButton.setTextColor(getResources().getColor(R.color.enabled_button_text));
    }
}
