package o

/** The screen that opens the task screens (theme settings of a layer): the app's [BaseActivity]. */
typealias TaskActivity = BaseActivity
