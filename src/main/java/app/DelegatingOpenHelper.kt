package app

import androidx.sqlite.db.SupportSQLiteOpenHelper

/**
 * An open helper that wraps another one, which callers can reach through [delegate].
 */
interface DelegatingOpenHelper {
    val delegate: SupportSQLiteOpenHelper
}
