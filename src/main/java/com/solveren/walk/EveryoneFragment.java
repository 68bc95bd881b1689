/*
 * Shows a list that PeopleManager fills: onViewCreated creates the adapter, registers this
 * fragment as a listener and asks for people, and the update or error callback then replaces the
 * rows and reveals the list. A signed-out user gets an explanatory empty text and no invite
 * button, since both paths check NoomWalkSettings. Making the menu visible also records that the
 * tab has been seen.
 */
package com.solveren.walk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solveren.walk.invitations.InviteActivity;
import com.solveren.walk.settings.NoomWalkSettings;
import com.lorbebex.common.android.utils.PicassoImageLoader;

import java.util.List;

/**
 * The everyone tab: the people from the server with their pictures and today's steps. A tap opens
 * that person's page; its menu opens the invitations.
 */
public class EveryoneFragment extends ListFragment implements PeopleManager.FriendsUpdateListener {

    private ArrayAdapter<User> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called for the fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Invitations go out in the user's name, so they need an account.
        if (new NoomWalkSettings(getActivity()).isSignedIn()) {
            MenuItem invite = menu.add(R.string.invites_friends_title);
            MenuItemCompat.setShowAsAction(invite, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            invite.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    startActivity(new Intent(getActivity(), InviteActivity.class));
                    return true;
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Resource id 0 goes unused because getView inflates its own row layout.
        adapter = new ArrayAdapter<User>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused when the list offers one; every view in it is then
                // overwritten for the new user.
                View row = convertView;
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.everyone_row, parent, false);
                }
                User user = getItem(position);
                ((TextView) row.findViewById(R.id.everyone_row_name)).setText(user.getName());
                ((TextView) row.findViewById(R.id.everyone_row_steps)).setText(
                        getString(R.string.everyone_steps_today, user.getStatistics().getStepsToday()));
                // Picasso cancels the earlier load for a recycled image view, so a late picture
                // does not land on the wrong row; the placeholder shows until the picture arrives.
                PicassoImageLoader.getPicasso(getContext())
                        .load(user.getPictureUrl())
                        .placeholder(R.drawable.default_profile_photo)
                        .into((ImageView) row.findViewById(R.id.everyone_row_photo));
                return row;
            }
        };
        setListAdapter(adapter);

        // The server lists people only to signed-in users.
        if (new NoomWalkSettings(getActivity()).isSignedIn()) {
            // Shows the progress spinner until one of the callbacks arrives.
            setListShown(false);
            PeopleManager peopleManager = PeopleManager.getInstance(getActivity());
            // Registering before the load starts means even an immediate answer reaches this
            // fragment.
            peopleManager.addListener(this);
            peopleManager.loadPeople();
        } else {
            setEmptyText(getString(R.string.everyone_not_signed_in));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page may have been shown before this fragment was attached.
        setMenuVisibility(isMenuVisible());
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // getActivity is null while the fragment is detached, as when a pager calls this before
        // attach; nothing is recorded then, and onResume repeats the call.
        if (menuVisible && getActivity() != null) {
            new NoomWalkSettings(getActivity()).setHasSeenEveryoneTab(true);
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Positions map straight to adapter items, since the list has no header views.
        startActivity(UserDetailsActivity.getIntentForActivity(getActivity(), adapter.getItem(position).getUserId()));
    }

    @Override
    public void onFriendsUpdated(List<User> persons) {
        // The manager keeps its listeners, so a fragment whose view is gone ignores the update.
        if (getView() == null) {
            return;
        }
        // Each update replaces the whole list instead of merging into it.
        adapter.clear();
        // addAll notifies the adapter, so the rows redraw.
        adapter.addAll(persons);
        setListShown(true);
    }

    @Override
    public void onFriendsDataError() {
        if (getView() == null) {
            return;
        }
        // An error swaps the spinner for the failure text; rows from an earlier load stay and hide
        // that text.
        setEmptyText(getString(R.string.everyone_failed_loading));
        setListShown(true);
    }
}
