/*
 * Hosts the settings screen: it inflates the layout, enables the action bar's up/home button, sets
 * a styled title, and adds a SettingsFragment to the settings_fragment container only on first
 * creation. After recreation, the fragment manager restores the existing fragment instead.
 */
package com.solveren.walk.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.solveren.walk.R;
import com.solveren.walk.utils.ui.TextUtils;
import com.solveren.walk.utils.ui.activity.BaseFragmentActivity;

public class SettingsActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_screen);
        final ActionBar ab = getSupportActionBar();

        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        ab.setTitle(TextUtils.getTitle(this, R.string.settings_title));

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.settings_fragment, new SettingsFragment()).commit();
        }
    }
}
