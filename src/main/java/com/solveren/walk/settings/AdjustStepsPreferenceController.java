/*
 * Lets a settings row show today's step total and lets the user overwrite it. The constructor
 * registers itself as the row's click listener and fills the title from the activity cache's
 * current day. A click opens a numeric input dialog and then, after a short delay, raises the soft
 * keyboard on that dialog's field. Confirming parses the text, hands it to the activity monitor
 * controller as a manual step count, and redraws the row. As an activity-monitor listener, it also
 * redraws the row on each new-step event, so the title follows live counting.
 */
package com.solveren.walk.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.preference.Preference;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.solveren.android.common.SoftKeyboardHelper;
import com.solveren.walk.R;
import com.solveren.walk.utils.ui.TextUtils;
import com.lorbebex.activitymonitor.ActivityDay;
import com.lorbebex.activitymonitor.ActivityMonitorController;
import com.lorbebex.activitymonitor.database.ActivityCache;
import com.lorbebex.activitymonitor.database.ActivityMonitorDatabase;

public class AdjustStepsPreferenceController
        implements Preference.OnPreferenceClickListener, DialogInterface.OnClickListener,
        ActivityMonitorController.ActivityMonitorListener {
    /**
     * Caps the dialog's input at five characters, so the largest value that can be typed is 99999.
     */
    public static final int MAX_STEP_COUNT_DIGITS = 5;

    private Preference preference;
    private Context context;
    /**
     * Replaced by every showInputDialog call and read later by the keyboard runnable and the OK
     * handler, so both act on the most recently shown dialog's field.
     */
    private EditText stepsInput;
    private ActivityCache activityCache;

    public AdjustStepsPreferenceController(Context context, Preference preference) {
        this.context = context;
        this.preference = preference;
        preference.setOnPreferenceClickListener(this);
        // Both the row title and the dialog's default text read today's total from this cache.
        activityCache = ActivityCache.getInstance(ActivityMonitorDatabase.getInstance(context));
        updatePreferenceView();
    }

    /**
     * Formats today's total into the title string, so a day at 4210 steps passes 4210 as the
     * format argument; the summary is fixed text.
     */
    public void updatePreferenceView() {
        int stepsToday = activityCache.getCurrentDay().getTotalStepCount();
        preference.setTitle(
            TextUtils.getPreference(context, context.getString(R.string.settings_adjust_steps_preference_title, stepsToday))
        );
        preference.setSummary(
            TextUtils.getPreferenceSummary(context, R.string.settings_adjust_steps_preference_summary)
        );
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        showInputDialog();

        // Delay so the dialog's input field exists before the keyboard is requested.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
            SoftKeyboardHelper.showKeyboard(context, stepsInput);
            }
        }, 100);
        // Returning true marks the click as consumed.
        return true;
    }

    private void showInputDialog() {
        int stepsToday = activityCache.getCurrentDay().getTotalStepCount();
        stepsInput = new EditText(context);
        stepsInput.setFocusable(true);
        stepsInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        stepsInput.setText(Integer.toString(stepsToday));
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(MAX_STEP_COUNT_DIGITS);
        stepsInput.setFilters(filterArray);
        // Puts the caret after the pre-filled digits, so "4210" places it at index 4 and typing
        // edits from the end.
        stepsInput.setSelection(stepsInput.length());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(stepsInput);
        builder.setTitle(R.string.settings_adjust_steps_preference_dialog_title);
        builder.setMessage(R.string.settings_adjust_steps_preference_dialog_message);
        // Both buttons route to this object's onClick, which tells them apart by the which
        // argument.
        builder.setPositiveButton(R.string.ok, this);
        builder.setNegativeButton(R.string.cancel, this);
        builder.create().show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel falls through, leaving the stored count untouched.
        if (which == AlertDialog.BUTTON_POSITIVE) {
            try {
                // An empty field throws NumberFormatException and is silently ignored, so neither
                // the count nor the row changes.
                int stepCount = Integer.parseInt(stepsInput.getText().toString());
                ActivityMonitorController.getInstance(context).manuallyUpdateStepCount(stepCount);
                updatePreferenceView();
            } catch (NumberFormatException e) {
                // do nothing
            }
        }
    }

    /**
     * Fires for every new step, keeping the title's total current while the listener is attached.
     */
    @Override
    public void onNewStep(ActivityDay day, int oldStepCount, int newStepCount) {
        updatePreferenceView();
    }
}
