/*
 * Contract for list rows that supply their own view, enabled state and click action.
 */
package com.solveren.walk;

import android.view.View;

public interface GenericListItem {
    boolean isEnabled();
    View getView(View convertView);
    void onClick();
}
