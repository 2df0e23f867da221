/*
 * Forwards a vertical scroll of y pixels to ListView.scrollListBy through a nested holder class,
 * keeping no state.
 */
package o;

import android.widget.ListView;

public final class ListViewCompat {

    static class ScrollApi {
        static void scrollListBy(ListView listView, int y) {
            listView.scrollListBy(y);
        }
    }

    public static void scrollListBy(ListView listView, int y) {
        ScrollApi.scrollListBy(listView, y);
    }
}
