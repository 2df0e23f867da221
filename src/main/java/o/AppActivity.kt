package o

/**
 * Activity of the application, as the application's parts name it.
 */
typealias AppActivity = BaseActivity
