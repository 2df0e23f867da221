package app

import androidx.sqlite.db.SupportSQLiteOpenHelper

/**
 * A [SupportSQLiteOpenHelper] that wraps another one, which callers can reach through [delegate].
 */
interface DelegatingOpenHelper {
    val delegate: SupportSQLiteOpenHelper
}
