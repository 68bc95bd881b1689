// Stand-in for the support library's SearchViewCompat, which the served support-v4 28.0.0 no longer
// holds (older releases cannot be mixed with it): hands each call on to the platform SearchView.
package android.support.v4.widget;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.SearchView;

public final class SearchViewCompat {

    private SearchViewCompat() {
    }

    public static View newSearchView(Context context) {
        return new SearchView(context);
    }

    public static void setSearchableInfo(View searchView, ComponentName searchableComponent) {
        SearchManager searchManager = (SearchManager) searchView.getContext().getSystemService(Context.SEARCH_SERVICE);
        ((SearchView) searchView).setSearchableInfo(searchManager.getSearchableInfo(searchableComponent));
    }

    public static void setIconified(View searchView, boolean iconify) {
        ((SearchView) searchView).setIconified(iconify);
    }

    public static void setOnQueryTextListener(View searchView, final OnQueryTextListenerCompat listener) {
        ((SearchView) searchView).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.onQueryTextSubmit(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.onQueryTextChange(newText);
            }
        });
    }

    public abstract static class OnQueryTextListenerCompat {
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        public boolean onQueryTextChange(String newText) {
            return false;
        }
    }
}
