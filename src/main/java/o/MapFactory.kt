package o

import jsqlite.Stmt

/** Closes jsqlite resources, reporting a failure instead of throwing it. */
object MapFactory {
    @JvmStatic
    fun closeQuietly(db: AuthenticatorDescription) {
        // Only Exception is caught; an Error still reaches the caller.
        try {
            db.close()
        } catch (rethrown: Exception) {
            // The message names the resource through its toString.
            PartMap.report(rethrown, "closeQuietly($db)")
        }
    }

    @JvmStatic
    fun closeQuietly(stmt: Stmt) {
        try {
            stmt.close()
        } catch (rethrown: Exception) {
            PartMap.report(rethrown, "closeQuietly($stmt)")
        }
    }
}
