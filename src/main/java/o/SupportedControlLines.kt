package o

internal object SupportedControlLines : setErrorIconOnClickListener.RemoteActionCompatParcelizer() {

    /**
     * Returns a query that deletes work specs in states 2, 3 or 5 whose minimum
     * retention time has passed and on which no work outside these states depends.
     *
     * @return a valid SQL query.
     */
    private fun buildQuery(): String {
        // A spec is deleted only when no work outside states 2, 3 and 5 still depends on it, so
        // pending dependents keep their prerequisites.
        return "DELETE FROM workspec " +
                "WHERE state IN (2, 3, 5) " +
                "AND (last_enqueue_time + minimum_retention_duration) < " + cutoffTime() +
                " AND (SELECT COUNT(*)=0 FROM dependency WHERE " +
                "    prerequisite_id=id AND " +
                "    work_spec_id NOT IN " +
                "        (SELECT id FROM workspec WHERE state IN (2, 3, 5)))"
    }

    fun cutoffTime(): Long {
        // Cutoff is now minus the retention window; e.g. now 10000 with a window of 3000 gives
        // 7000.
        return System.currentTimeMillis() - getRI.RemoteActionCompatParcelizer()
    }

    override fun `MediaBrowserCompat$CustomActionResultReceiver`(db: setPasswordVisibilityToggleEnabled) {
        super.`MediaBrowserCompat$CustomActionResultReceiver`(db)
        db.`MediaBrowserCompat$CustomActionResultReceiver`()
        try {
            // Detect jobs that we can delete from the database.
            db.read(buildQuery())
            db.MediaDescriptionCompat()
        } finally {
            // Runs whether or not the delete succeeds.
            db.RemoteActionCompatParcelizer()
        }
    }
}
