/*
 * Shows the Facebook friends a user can invite, lets the user tick several, and sends the ticked
 * ones to FacebookFriendsController.invite. onCreate asks the controller for friends with this
 * activity as the listener, and onFriendsLoaded fills a FriendsListAdapter or shows the empty
 * view. Row clicks flip a Friend's selected flag, and the invite button with its shadow shows only
 * while at least one friend in the full list is selected. A search action view feeds typed text to
 * the adapter's filter, and invitesSent either opens the home screen or shows a failure dialog.
 */
package com.solveren.walk.invitations;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SearchViewCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.solveren.walk.HomeActivity;
import com.solveren.walk.R;
import com.solveren.walk.facebook.FacebookHandler;
import com.solveren.walk.utils.ui.NoomWalkDialog;
import com.solveren.walk.utils.ui.TextUtils;
import com.solveren.walk.utils.ui.activity.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity is responsible for the screen showing the friends of a specific user.
 * Currently it works only for Facebook.
 */
public class FriendsListActivity extends BaseFragmentActivity implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        FacebookFriendsController.OnFriendsLoadedListener,
        FacebookHandler.OnInvitesSentListener {

    private ListView listView;
    /**
     * Full loaded list. Selection state lives on its Friend objects, which the adapter's filtered
     * copy shares, and list positions index into that copy.
     */
    private ArrayList<Friend> friends;
    private FriendsListAdapter adapter;
    private View nextButton;
    private View bottomLayoutShadow;
    private FacebookFriendsController friendsController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.invite_friends_list_screen);
        friendsController = new FacebookFriendsController(this);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        ab.setTitle(TextUtils.getTitle(this, friendsController.getScreenTitle()));

        listView = (ListView) findViewById(R.id.friends_list);
        nextButton = findViewById(R.id.invite_friends_list_invite_button);
        bottomLayoutShadow = findViewById(R.id.invite_friends_list_shadow);
        // The invite button is the only view given this activity as click listener, so onClick
        // needs no view check.
        findViewById(R.id.invite_friends_list_invite_button).setOnClickListener(this);
        // The adapter field stays null until onFriendsLoaded runs with a non-empty list, which is
        // why the search listener checks it.
        friendsController.getFriends(this);
    }

    /**
     * Shows a generic Facebook feed dialog addressed to the given friend.
     */
    private void showFacebookInviteDialog(Friend friend) {
        final Bundle params = new Bundle();
        params.putString("description", getString(R.string.google_plus_invitation));
        params.putString("link", getString(R.string.base_download_url) + "?source=facebook");
        params.putString("to", friend.getUid());
        params.putString("name", getString(R.string.app_name));
        params.putString("picture", "http://static.example/assets/app_icon.png");
        WebDialog feedDialog = (
                new WebDialog.FeedDialogBuilder(this,
                        Session.getActiveSession(),
                        params))
                .build();
        feedDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Friend friend = adapter.getItem(position);
        friend.setSelected(!friend.isSelected());
        // Toggling twice returns a friend to unselected; the rows are redrawn right away so the
        // checkbox follows the flag.
        adapter.notifyDataSetChanged();

        // If at least one friend is selected make next button visible
        if (isAtLeastOneFriendSelected()) {
            nextButton.setVisibility(View.VISIBLE);
            bottomLayoutShadow.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.GONE);
            bottomLayoutShadow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Selected friends hidden by the current search are included too, because
        // getAllSelectedIds walks the full list; the result arrives in invitesSent.
        friendsController.invite(getAllSelectedIds(), this);
    }

    @Override
    public void onFriendsLoaded(List<Friend> friends) {
        // The cast requires the loaded list to be an ArrayList; the field keeps the controller's
        // list while the adapter works on its own copy.
        this.friends = (ArrayList<Friend>)friends;
        if (friends.size() > 0) {
            // A copy, because the adapter's filter rewrites the list it is given.
            adapter = new FriendsListAdapter(this, new ArrayList<Friend>(friends));
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
            findViewById(R.id.invite_friends_list_invite_empty).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.invite_friends_list_loading).setVisibility(View.GONE);
    }

    private boolean isAtLeastOneFriendSelected() {
        for (Friend friend : friends) {
            if (friend.isSelected()) {
                return true;
            }
        }
        return false;
    }

    private List<String> getAllSelectedIds() {
        // Ids come out in full-list order: selecting the third friend and then the first yields
        // the first's uid before the third's.
        List<String> ids = new ArrayList<String>();
        for (Friend friend : friends) {
            if (friend.isSelected()) {
                ids.add(friend.getUid());
            }
        }
        return ids;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        View searchView = SearchViewCompat.newSearchView(this);
        // SearchViewCompat returns null where the platform has no search view; then no search item
        // is added and the menu is left as it is.
        if (searchView != null) {
            SearchViewCompat.setSearchableInfo(searchView, getComponentName());
            SearchViewCompat.setIconified(searchView, false);
            SearchViewCompat.setOnQueryTextListener(searchView, new QueryTextListener());

            MenuItem searchItem = menu.add(R.string.invites_friends_list_search);
            searchItem.setIcon(R.drawable.icon_search);
            searchItem.setActionView(searchView);

            MenuItemCompat.setShowAsAction(searchItem,
                    MenuItemCompat.SHOW_AS_ACTION_IF_ROOM |
                            MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Search text watcher
     */
    private class QueryTextListener extends SearchViewCompat.OnQueryTextListenerCompat {
        @Override
        public boolean onQueryTextChange(String newText) {
            if (adapter != null) {
                adapter.getFilter().filter(newText);
            }
            // Returning false leaves default handling in place; typing and submitting run the same
            // filter, so results follow every keystroke.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (adapter != null) {
                adapter.getFilter().filter(query);
            }
            return false;
        }
    }

    @Override
    public void invitesSent(boolean sent) {
        if (sent) {
            // Success opens HomeActivity with FRIENDS_INVITED_SUCCESS set to true; this activity
            // is not finished here.
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("FRIENDS_INVITED_SUCCESS", true);
            startActivity(intent);
        } else {
            NoomWalkDialog.getDialog(this, R.string.invites_facebook_failed_dialog_text).show();
        }
    }
}
