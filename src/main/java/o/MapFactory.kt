/*
 * Both overloads follow one pattern: the close call runs inside try, and any Exception is logged
 * with Logger4 next to the resource's string form, so the caller carries on instead of seeing the
 * failure.
 */
package o

import app.Logger4
import jsqlite.Database
import jsqlite.Stmt

/** Closes jsqlite resources, reporting a failure instead of throwing it. */
object MapFactory {
    @JvmStatic
    fun closeQuietly(db: Database) {
        try {
            db.close()
        } catch (rethrown: Exception) {
            Logger4.e(rethrown, "closeQuietly($db)")
        }
    }

    @JvmStatic
    fun closeQuietly(stmt: Stmt) {
        try {
            stmt.close()
        } catch (rethrown: Exception) {
            Logger4.e(rethrown, "closeQuietly($stmt)")
        }
    }
}
