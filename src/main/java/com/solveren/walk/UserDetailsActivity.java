/*
 * Shows a user's profile and statistics in the fragment declared by the user_details_screen
 * layout. With a user id, the user is looked up in PeopleManager. If not found there, it is loaded
 * asynchronously, and the screen stays empty until onPeopleLoaded delivers it. Without an id, a
 * fixed placeholder user is shown whose statistics are computed live from this device's step data.
 */
package com.solveren.walk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.Toast;

import com.solveren.walk.serverconnection.LoadPeopleTask;
import com.solveren.walk.utils.ui.TextUtils;
import com.solveren.walk.utils.ui.activity.BaseFragmentActivity;

import java.util.Collections;
import java.util.List;

public class UserDetailsActivity extends BaseFragmentActivity implements LoadPeopleTask.OnPeopleLoadedListener {

    private static final String EXTRA_USER_ID = "extra_user_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_details_screen);

        // Without a user id, show a placeholder user backed by live step statistics.

        User user = null;
        String userId = getIntent().getStringExtra(EXTRA_USER_ID);
        if (userId != null) {
            user = PeopleManager.getInstance(this).findUserById(userId);
            if (user == null) {
                // Asynchronous: the user variable stays null here, so showUser below does nothing
                // and the result arrives through onPeopleLoaded or onPeopleFailedLoading.
                LoadPeopleTask.loadPeople(this, Collections.singletonList(userId), this);
            }
        } else {
            StepStatistics stats = new LiveStepStatistics(new StepStatisticsCalculator(this));
            String fakeUrl = "http://photos.example/profile/placeholder?sz=100";
            user = new User("1", "Alex", fakeUrl, stats, true);
        }
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setTitle(TextUtils.getTitle(this, R.string.profile_title));
        showUser(user);
    }


    @Override
    public void onPeopleLoaded(List<User> people) {
        // Only a result of exactly one user is shown; an empty or larger list is ignored.
        if (people.size() == 1) {
            showUser(people.get(0));
        }
    }

  @Override
  public void onPeopleFailedLoading() {
    Toast.makeText(this, R.string.user_failed_loading_data, Toast.LENGTH_LONG).show();
  }

  private void showUser(User user){
    if (user != null) {
      // If the layout holds no such fragment, the user is silently not shown.
      UserFragment userFragment = (UserFragment) getSupportFragmentManager().findFragmentById(R.id.user_stats_fragment);
      if (userFragment != null) {
        userFragment.setUser(user);
      }
    }
  }


    /**
     * A null userId sends the activity down the placeholder-user path.
     */
    public static Intent getIntentForActivity(Context context, String userId) {
        Intent intent = new Intent(context, UserDetailsActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        return intent;
    }

}
