package o

/**
 * The application's dialog, under the name the map controller and several screens use: the
 * [common.CustomDialog] with its Builder, Size and button listeners.
 */
typealias AppDialog = common.CustomDialog
