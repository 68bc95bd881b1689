/*
 * Builds the preference list from the settings XML and ties it to stored values. Three checkboxes
 * (pedometer, private mode, notifications) start from ActivityMonitorSettings or NoomWalkSettings
 * and write changes straight back through onPreferenceChange. The adjust-steps row is handed to
 * AdjustStepsPreferenceController, which a StepCountServiceConnector connects on resume and
 * disconnects on pause, so the row follows live steps only while shown. Edit profile appears only
 * for signed-in users and opens EditProfileActivity. On pause, a signed-in user's pedometer and
 * privacy state is sent through an UpdateUserMetaDataTask.
 */
package com.solveren.walk.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.solveren.walk.R;
import com.solveren.walk.login.EditProfileActivity;
import com.solveren.walk.serverconnection.UpdateUserMetaDataRequest;
import com.solveren.walk.serverconnection.UpdateUserMetaDataTask;
import com.solveren.walk.utils.ui.TextUtils;
import com.lorbebex.activitymonitor.StepCountServiceConnector;
import com.lorbebex.activitymonitor.settings.ActivityMonitorSettings;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, View.OnClickListener, Preference.OnPreferenceClickListener {

    private Context context;

    private Preference adjustStepCountPreference;
    private Preference editProfilePreference;

    private CheckBoxPreference pedometerPreference;
    private CheckBoxPreference privacyPreference;
    private CheckBoxPreference notificationPreference;

    private ActivityMonitorSettings activityMonitorSettings;
    private NoomWalkSettings noomWalkSettings;
    private StepCountServiceConnector stepCountServiceConnector;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        // The preferences must be added before the findPreference calls below, which look them up
        // by key.
        addPreferencesFromResource(R.xml.settings);
        getListView().setDividerHeight(0);
        int padding = (int)context.getResources().getDimension(R.dimen.side_spacing);
        getListView().setPadding(padding, 0, padding, 0);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View settingsFooterView = inflater.inflate(R.layout.settings_footer_view, null);
        // The footer carries the contact and coach links, whose click listeners are attached just
        // after through the fragment's root view.
        getListView().addFooterView(settingsFooterView);
        
        view.findViewById(R.id.settings_footer_contact_link).setOnClickListener(this);
        view.findViewById(R.id.settings_footer_coach_link).setOnClickListener(this);
        activityMonitorSettings = new ActivityMonitorSettings(context);
        noomWalkSettings = new NoomWalkSettings(context);

        pedometerPreference = (CheckBoxPreference)findPreference(getString(R.string.key_activity_monitor_active));
        privacyPreference = (CheckBoxPreference)findPreference(getString(R.string.key_settings_privacy_status));
        notificationPreference = (CheckBoxPreference)findPreference(getString(R.string.key_settings_notifications));
        adjustStepCountPreference = findPreference(getString(R.string.key_settings_adjust_steps));
        // This controller becomes the row's click listener and is also the step listener given to
        // the connector further down.
        AdjustStepsPreferenceController adjustStepsController = new AdjustStepsPreferenceController(context, adjustStepCountPreference);
        adjustStepsController.updatePreferenceView();

        editProfilePreference = findPreference(getString(R.string.key_settings_edit_profile));
        editProfilePreference.setOnPreferenceClickListener(this);
        // Users without a stored UUID lose the row entirely; its click listener stays set but
        // cannot fire while the row is removed.
        if (!new NoomWalkSettings(getActivity()).isSignedIn()) {
            getPreferenceScreen().removePreference(editProfilePreference);
        }
        // Needs all five preference fields and both settings objects assigned above.
        setupPreferences();
        // Created last, once the controller exists; it is not connected until onResume.
        stepCountServiceConnector = new StepCountServiceConnector(context, adjustStepsController);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The checkbox value is turned into a boolean via its text, e.g. "true" becomes true;
        // returning true lets the checkbox keep its new state.
        if (preference.equals(pedometerPreference)) {
            activityMonitorSettings.setIsActivityMonitorActive(Boolean.valueOf(newValue.toString()));
        } else if (preference.equals(privacyPreference)) {
            noomWalkSettings.setPrivateMode(Boolean.valueOf(newValue.toString()));
        } else if (preference.equals(notificationPreference)) {
            noomWalkSettings.setShouldShowNotifications(Boolean.valueOf(newValue.toString()));
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        stepCountServiceConnector.disconnect();
        // Disabled mode is the inverse of the pedometer flag, so an active pedometer sends
        // putDisabledMode(false).
        if (noomWalkSettings.isSignedIn()) {
            UpdateUserMetaDataRequest request= new UpdateUserMetaDataRequest()
            .putDisabledMode(!activityMonitorSettings.getIsActivityMonitorActive())
            .putPrivateMode(noomWalkSettings.isInPrivateMode());
            new UpdateUserMetaDataTask(context, request, null).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the disconnect in onPause, so the controller gets step events only while the
        // fragment is resumed.
        stepCountServiceConnector.connect();

    }

    @Override
    public void onClick(View v) {
        int uriRes = 0;//need default value
        // Each footer link maps to a string resource holding the address to open with ACTION_VIEW.
        switch (v.getId()) {
            case R.id.settings_footer_contact_link:
                uriRes = R.string.settings_feedback_link;
                break;
            case R.id.settings_footer_coach_link:
                uriRes = R.string.settings_noom_coach_link;
                break;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(uriRes)));
        startActivity(intent);
    }

    /**
     * Each checkbox gets this fragment as its change listener, a checked state read from stored
     * settings, and on/off summaries it switches between as its state changes.
     */
    private void setupPreferences() {
        pedometerPreference.setOnPreferenceChangeListener(this);
        pedometerPreference.setChecked(activityMonitorSettings.getIsActivityMonitorActive());
        pedometerPreference.setTitle(TextUtils.getPreference(context, R.string.settings_pedometer_title));
        pedometerPreference.setSummaryOn(TextUtils.getPreferenceSummary(context, R.string.settings_pedometer_title_summary_on));
        pedometerPreference.setSummaryOff(TextUtils.getPreferenceSummary(context, R.string.settings_pedometer_title_summary_off));

        privacyPreference.setOnPreferenceChangeListener(this);
        privacyPreference.setChecked(noomWalkSettings.isInPrivateMode());
        privacyPreference.setTitle(TextUtils.getPreference(context, R.string.settings_private_mode_title));
        privacyPreference.setSummaryOn(TextUtils.getPreferenceSummary(context, R.string.settings_private_mode_title_summary_on));
        privacyPreference.setSummaryOff(TextUtils.getPreferenceSummary(context, R.string.settings_private_mode_title_summary_off));

        notificationPreference.setOnPreferenceChangeListener(this);
        notificationPreference.setChecked(noomWalkSettings.shouldShowNotifications());
        notificationPreference.setTitle(TextUtils.getPreference(context, R.string.settings_show_notifications_title));
        notificationPreference.setSummaryOn(TextUtils.getPreferenceSummary(context, R.string.settings_show_notifications_title_summary_on));
        notificationPreference.setSummaryOff(TextUtils.getPreferenceSummary(context, R.string.settings_show_notifications_title_summary_off));

        editProfilePreference.setTitle(TextUtils.getPreference(context, R.string.settings_edit_profile_title));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean handled = false;
        // Only the edit-profile row is handled here; returning false for any other row leaves the
        // click to default handling.
        if (preference == editProfilePreference) {
            Intent intent = new Intent(context, EditProfileActivity.class);
            startActivity(intent);
            handled = true;
        }
        return handled;
    }
}
