package o

/**
 * Base of the application's screens.
 */
abstract class BaseActivity : ActivityBase()
