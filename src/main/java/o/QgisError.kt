package o

import com.dradenia.locus.core.gis.R

/**
 * Enumeration for Qgis errors with their codes and messages
 */
enum class QgisError(private val errCode: Int, private val errMsgResCode: Int) {
    QGIS_QGS_GENERATION_FAILED(20001, R.string.qgis_export_err),
    QGIS_DB_MANIPULATION_ERROR(20002, R.string.qgis_export_err),
    QGIS_IO_ERROR(20003, R.string.qgis_export_err),
    QGIS_ERROR_EXPORT_UNKNOWN(20004, R.string.qgis_export_err),
    /**
     * Only this code has its own message; the rest share one.
     */
    QGIS_ERROR_EXPORT_INVALID_DIR(20005, R.string.qgis_export_err_invalid_dir);

    /**
     * Resolved once per constant when the enum initializes, not on each error.
     */
    private val errMsg = ResourceUtils.getString(errMsgResCode)

    /**
     * Generate regular error result with predefined code, message and related Exception
     */
    fun createErrorResultInfo(e: Exception? = null): ErrorResult {
        // e may be null.
        return ErrorResult.create(errCode, errMsg, e)
    }

    /** The error as a result ([ErrorResult]) with its code and message. */
    fun toResult(): ErrorResult = createErrorResultInfo()

    /** The error as the outcome of an export ([EmptyStateItem]) with its code and message. */
    fun create(): EmptyStateItem = EmptyStateItem.create(errCode, errMsg)

    /** Same as [create]. */
    fun createError(): EmptyStateItem = create()
}
