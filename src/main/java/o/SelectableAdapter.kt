package o

/**
 * Adapter whose rows can be looked up by adapter position, headers included
 * (`getItem(position, true)`): the app's [app.ExtendedListAdapter].
 */
typealias SelectableAdapter = app.ExtendedListAdapter<*, *>
