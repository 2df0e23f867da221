package o

/**
 * Host activity of the project screens (list of projects, project editor): the app's screens
 * open them in their own fragment container (BaseActivity.openFragment / openDrawer), so the host
 * is the screen's BaseActivity.
 */
typealias HostActivity2 = BaseActivity
