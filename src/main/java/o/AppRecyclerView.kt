package o

/**
 * The app's list view, under the name the tasks queue dialog uses.
 */
typealias AppRecyclerView = androidx.recyclerview.widget.RecyclerView
