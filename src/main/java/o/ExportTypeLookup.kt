package o

object ExportTypeLookup {
    val maxId: Int by lazy { Strings.lookup(4326) + 1 }

    /**
     * Returns null, after logging a warning, when no export type has this id.
     */
    fun findById(id: Int): ExportType? {
        return AppContext3.get().exportTypes.all.firstOrNull { it.id == id } ?: null.also {
            val logger = Logger.get()
            if (logger.level.priority <= LogLevel.WARN.priority) {
                LogWriter.warn(null, LogTag.of(logger, null), "getExportType($id), unable to find ExportType")
            }
        }
    }
}
