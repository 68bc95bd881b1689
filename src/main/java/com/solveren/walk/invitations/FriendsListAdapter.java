/*
 * ArrayAdapter for the invite friends list that draws each Friend as a row with name, photo and
 * checkbox, and filters rows by name. The list passed in becomes the adapter's own row storage.
 * allFriends keeps a separate copy of the starting list as the source every query filters from.
 * The single Filter rebuilds the rows by clearing the adapter and adding each match back.
 */
package com.solveren.walk.invitations;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solveren.common.utils.StringUtils;
import com.solveren.walk.R;
import com.lorbebex.common.android.utils.PicassoImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FriendsListAdapter extends ArrayAdapter<Friend> {

    private final LayoutInflater inflater;
    private List<Friend> allFriends;
    private List<Friend> filteredFriends;
    private Filter filter;

    public FriendsListAdapter(Context context, List<Friend> friends) {
        super(context, 0, friends);
        // This copy is never changed after construction, so clearing the rows during filtering
        // cannot lose friends, and an empty query restores all of them.
        this.allFriends = new ArrayList<Friend>(friends);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.invite_friends_list_row, null);
        }

        Friend friend = getItem(position);

        TextView name = (TextView)convertView.findViewById(R.id.invite_friends_list_name);
        name.setText(friend.getName());
        // The photo is loaded only for a non-empty image URI; name and checkbox are set on every
        // call.
        if (!StringUtils.isEmpty(friend.getImageUri())) {
            setImage(friend, convertView);
        }

        CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.invite_friends_list_checkbox);
        checkBox.setChecked(friend.isSelected());

        return convertView;
    }

    private void setImage(Friend friend, View convertView) {
        String uriString = friend.getImageUri();
        ImageView imageView = (ImageView)convertView.findViewById(R.id.invite_friends_list_photo);

        // URIs containing com.android.contact point at contact photos and are set on the view
        // directly. All other URIs go through Picasso, with the default profile photo shown until
        // the load ends.
        if (uriString.contains("com.android.contact")) {
            imageView.setImageURI(Uri.parse(uriString));
        } else {
            PicassoImageLoader.getPicasso(getContext())
                    .load(friend.getImageUri())
                    .placeholder(R.drawable.default_profile_photo)
                    .into(imageView);
        }
    }

    @Override
    public Filter getFilter() {
        // One Filter is built and kept, so queries run in turn on its one thread and the latest
        // query's results are published last.
        if (filter != null) {
            return filter;
        }
        filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // performFiltering runs on the Filter's worker thread and this method on the main
                // thread, so the rows are only ever replaced on the main thread.
                filteredFriends = new ArrayList<Friend>((List<Friend>) results.values);
                clear();
                for (Friend f : filteredFriends) {
                    FriendsListAdapter.this.add(f);
                }
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<Friend> filteredResults = null;
                // Matching is a case-insensitive substring test on the name: the query "ANN" keeps
                // "Joanne" but not "Jon".
                if (StringUtils.isEmpty((String)constraint)) {
                    filteredResults = new ArrayList<Friend>(allFriends);
                } else {
                    filteredResults = new ArrayList<Friend>();
                    for (Friend fr : allFriends){
                        if (fr.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filteredResults.add(fr);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filteredResults;
                return results;
            }
        };

        return filter;
    }
}
