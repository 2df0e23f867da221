/*
 * Asks the fragment for the next page on scroll, reusing the current search text and appending to
 * the loaded items.
 */
package o;

import androidx.recyclerview.widget.RecyclerView;

class DbPoiDetailScrollListener extends EndlessScrollListener {

    // parent fragment
    final DbPoiDetailFragment fragment;

    DbPoiDetailScrollListener(DbPoiDetailFragment fragment, RecyclerView.MediaItem layoutManager) {
        super(layoutManager);
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(int dx, int dy, RecyclerView view) {
        fragment.searchWithText(false, false);
    }
}
