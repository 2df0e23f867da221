package app

import com.dradenia.android.library.store.data.network.model.dto.StatusEntityDto
import o.ParentReferenceEntity

/**
 * Callback for new status values.
 */
interface StatusCallback : ParentReferenceEntity {
    /**
     * Called when a new status is available.
     *
     * @param pathStatus The new status.
     */
    fun onStatus(pathStatus: StatusEntityDto)
}
