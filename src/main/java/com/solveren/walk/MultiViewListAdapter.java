/*
 * Adapts GenericListItem rows for a list: each item builds its own row from the recycled view and
 * decides whether its row is enabled.
 */
package com.solveren.walk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * A list adapter whose rows make their own views.
 */
public class MultiViewListAdapter extends ArrayAdapter<GenericListItem> {

    public MultiViewListAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(convertView);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes the list ask isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }
}
