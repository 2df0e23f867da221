/*
 * Collects search options and moves them to and from an Android Bundle: toBundle writes each field
 * under a fixed key, and the Bundle constructor reads the same keys back. The type id set defaults
 * to every id from SearchType.getAll, grows through addType and maps back to SearchType values in
 * types.
 */
package app

import android.os.Bundle
import androidx.core.os.bundleOf
import o.SearchType

data class SearchActivityBuilder @JvmOverloads constructor(

    private var typesIds: Set<Int> = SearchType.getAll()
        ?.map { it.id }
        ?.toSet()
        ?: emptySet(),

    var typeId: Int? = null,

    val predefinedValue: String = "",

    val startImmediately: Boolean = false,

    val requestCode: Int? = null,

    val resultUrlExtra: String? = null,

    var extraMeta: String? = null,

    private val calledFromMainActivity: Boolean = false,
) {

    // -1 marks a value that was not stored in the bundle
    constructor(bundle: Bundle) : this(
        typesIds = bundle.getIntArray("types")?.toSet() ?: emptySet(),
        typeId = bundle.getInt("type", -1).takeUnless { it == -1 },
        predefinedValue = bundle.getString("preValue") ?: "",
        startImmediately = bundle.getBoolean("startImmediately"),
        requestCode = bundle.getInt("requestCode", -1).takeUnless { it == -1 },
        resultUrlExtra = bundle.getString("urlExtra"),
        extraMeta = bundle.getString("extraMeta"),
        calledFromMainActivity = bundle.getBoolean("calledFromMainActivity"),
    )

    // Replaces the set with a copy that includes the id, so adding an id that is already present
    // leaves it unchanged.
    fun addType(type: SearchType) {
        typesIds += type.id
    }

    fun toSearchType() = typeId?.let(SearchType.Companion::fromId)

    fun types() = typesIds.map(SearchType.Companion::fromId)

    // A null typeId or requestCode is stored as a null entry, which getInt reads as the -1
    // default, so the Bundle constructor turns it back into null.
    fun toBundle() = bundleOf(
        "types" to typesIds.toIntArray(),
        "type" to typeId,
        "preValue" to predefinedValue,
        "startImmediately" to startImmediately,
        "requestCode" to requestCode,
        "urlExtra" to resultUrlExtra,
        "extraMeta" to extraMeta,
        "calledFromMainActivity" to calledFromMainActivity
    )

    companion object {

        const val TYPE_COUNT = 8
    }
}
