package o

/**
 * The main activity of the app as its screens name it: it hosts their fragments and dialogs
 * (MainActivityGis).
 */
typealias MainActivity = HostActivity
