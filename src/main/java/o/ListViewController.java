/*
 * Contract for an object that owns a ListView and can clear, refresh and report emptiness.
 */
package o;

import android.widget.ListView;

public interface ListViewController {
    void clear();

    boolean isEmpty();

    void refresh();

    ListView getListView();
}
