package o

import com.dradenia.android.library.store.domain.model.profile.AvailableItem
import java.util.Date
import kotlinx.coroutines.runBlocking

/** Result of a check for updates: its [Success.data], or a [Failure] with the reason. */
sealed class UpdateResult<out T> {

    data class Success<out T>(val data: T) : UpdateResult<T>()

    data class Failure(val message: CharSequence) : UpdateResult<Nothing>()
}

/** Version [versionId] of the store item [itemId] that the user has bought. */
data class StoreUpdate(val itemId: Long, val versionId: Long)

/**
 * Updates of the items the user has bought in the store (maps and other data): the store profile
 * (read through the store repository) names the version of each bought item that is still
 * available; an item whose version differs from the one seen at the previous check has an update.
 */
object StoreUpdates {

    private const val KEY_VERSION = "KEY_L_STORE_ITEM_VERSION_"

    /** Reads the versions of the user's bought items from the store. */
    fun check(): UpdateResult<List<StoreUpdate>> {
        val result = try {
            runBlocking { DefaultStoreRepository().getUserProfile() }
        } catch (e: Exception) {
            return UpdateResult.Failure(e.message ?: e.toString())
        }
        return when (result) {
            is StoreResult.Success -> UpdateResult.Success(result.data.availableItems
                .filterIsInstance<AvailableItem.Purchase>()
                .filter { it.isAvailable(Date()) }
                .map { StoreUpdate(it.itemId, it.itemVersionId) })
            is StoreResult.Error -> UpdateResult.Failure("${result.code}: ${result.message}")
        }
    }

    /**
     * The items of [updates] whose version changed since the previous check (an item first seen
     * has none); the versions are kept for the next check.
     */
    fun filter(updates: List<StoreUpdate>): List<StoreUpdate> = updates.filter { update ->
        val known = LongPreference(KEY_VERSION + update.itemId, -1L)
        val last = known.resolveValue()
        known.set(update.versionId)
        last != -1L && last != update.versionId
    }
}
