package o

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.dradenia.locus.core.R
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import o.Content.IndexedContent
import o.Content.ListContent
import o.Styles.Fill
import o.Styles.Scale

/**
 * Edits an item and an optional detail item. Every field is exposed as a flow, and the
 * items are rebuilt from the fields with [buildItems].
 */
public class ItemViewModel(
    private val handle: SavedStateHandle,
    public val params: ItemParams,
) : BaseViewModel(), InputExtras {

    public fun interface Factory {
        public fun create(
            handle: SavedStateHandle,
            params: ItemParams,
        ): ItemViewModel
    }

    public companion object {
        /** Wraps this factory into a [ViewModelProvider.Factory] that hands over the saved state handle. */
        public fun Factory.create(
            params: ItemParams,
        ): ViewModelProvider.Factory {
            // Captured because inside the object below, this refers to the anonymous factory and
            // no longer to the Factory receiver.
            val factory = this
            return object : AbstractSavedStateViewModelFactory() {
                /**
                 * The same ItemViewModel is returned whatever modelClass is requested, so the cast
                 * is only correct when ItemViewModel is asked for.
                 */
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(
                    key: String,
                    modelClass: Class<T>,
                    handle: SavedStateHandle,
                ): T = factory.create(handle, params) as T
            }
        }
    }

    /**
     * First item of the owner's content, else the item of the entry whose index is saved
     * in [handle], else a new item.
     */
    private val firstItem: Item = run {
        // The index saved in handle is used only when the owner's content has no Item; the content
        // must then be IndexedContent and the index must be within its entries.
        val content = params.owner().content()
        (content as? ListContent)?.items()?.filterIsInstance<Item>()?.firstOrNull()
            ?: handle.get<Int>("index")?.let { idx ->
                val owner = params.owner()
                (owner.content() as IndexedContent).entries()[idx].item()
            } ?: Item()
    }

    /** Second item of the owner's content when it holds exactly two, else the detail of the indexed entry. */
    private val secondItem: Item? = run {
        val content = params.owner().content()
        val maybeList = (content as? ListContent)?.items()?.filterIsInstance<Item>()
        // A list counts as having a detail only when it holds exactly two Items, and the last one
        // is the detail.
        maybeList?.takeIf { it.size == 2 }?.last() ?: handle.get<Int>("index")?.let { idx ->
            val owner = params.owner()
            (owner.content() as IndexedContent).entries()[idx].detail()
        }
    }

    /** Fill of the first item, matched by its pattern; [Fill.SOLID] when none matches. */
    public val fill: MutableStateFlow<Fill> = MutableStateFlow(
        Fill.values().firstOrNull { it.bytes().contentEquals(firstItem.metrics.bytes()) } ?: Fill.SOLID,
    )

    /** Label text for the first item. */
    public val label: FormField<String> = FormField.create(this, firstItem.metrics.scale().roundToInt().toString())

    /** Scale for the first item. */
    public val scale: MutableStateFlow<Scale> = MutableStateFlow(firstItem.scale)

    /** Count for the first item. */
    public val count: MutableStateFlow<Int> = MutableStateFlow(firstItem.metrics.count())

    /** Whether a detail item is present. */
    public val hasDetail: MutableStateFlow<Boolean> = MutableStateFlow(secondItem != null)

    /** Label text for the detail item. */
    public val valueLabel: FormField<String> = FormField.create(
        this,
        secondItem?.metrics?.scale()?.roundToInt()?.toString() ?: "1",
    )

    /** Scale for the detail item. */
    public val scales: FormField<Scale> = FormField.create(
        this,
        secondItem?.scale ?: Scale.PIXEL,
    )

    /** Count for the detail item. */
    public val spacing: MutableStateFlow<Int> = MutableStateFlow(
        secondItem?.metrics?.count() ?: toIntValue(Defaults.current()),
    )

    /** Items rebuilt whenever a field changes; null while either label is not a number. */
    public val items: StateFlow<List<Item?>?> = combine(
        fill,
        label,
        scale,
        count,
        hasDetail,
        valueLabel,
        scales,
        spacing,
    ) {
        // Both labels must parse here, even while hasDetail is
        // false.
        if (label.value.toFloatOrNull() != null && valueLabel.value.toFloatOrNull() != null) {
            buildItems()
        } else {
            null
        }
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(),
        buildItems(),
    )

    /**
     * The detail comes first and is null when hasDetail is false. It gets an empty pattern, while
     * the main item takes the fill's bytes.
     */
    override fun buildItems(): List<Item?> = listOf(
        if (hasDetail.value) Item(
            Metrics(
                spacing.value,
                valueLabel.value.toFloat(),
                FloatArray(0),
            ),
        ).apply { scale = scales.value } else null,
        Item(
            Metrics(
                count.value,
                label.value.toFloat(),
                fill.value.bytes(),
            ),
        ).apply { scale = this@ItemViewModel.scale.value },
    )

    /**
     * The infix and evaluates both sides, so both fields are validated and can show their errors
     * together. The detail label is rejected only while hasDetail is set.
     */
    override fun isValid(): Boolean = label.validate(
        UiText.Resource(R.string.field_value_is_not_valid),
    ) { it.toFloatOrNull() == null } and valueLabel.validate(
        UiText.Resource(R.string.field_value_is_not_valid),
    ) { hasDetail.value && it.toFloatOrNull() == null }
}
