// Stand-in for the app's online manual (help pages fetched from the maker's service, not in this
// build): no manual page is found, so callers that show one only when found show nothing.
package o

import android.app.Activity

object ManualPages {
    fun find(id: Int): Any? = null

    fun show(activity: Activity, page: Any) {}
}
