package common

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.StoreCategory
import app.StoreItem
import app.StoreLabel

/*
 * What a store page (com.dradenia.locus.features.store.gui.StoreFragmentContent) shows, made by
 * app.StorePresenter.loadStoreData from the store's items.
 */

/** A store page [viewId] titled [text]: its [items] and its [filter]; the store's products have no regions. */
class StoreData(val viewId: String, val text: String, val items: List<StoreItem>, val filter: StoreFilter?) {
    val regions: List<StoreItem> = emptyList()

    /** A page of one kind of item only (the store's pages are none). */
    val isSpecial: Boolean = false

    /** The IDs the page asked for and the range of its items loaded (all). */
    val info: Info? = Info(emptyList(), 0, items.size)

    /** Items of [type]: the store's products carry no such type, so none. */
    fun getItemsByType(type: Int): List<StoreItem> = emptyList()

    class Info(val ids: List<String>, val start: Int, val count: Int)
}

/** Filter of a store page: the labels chosen ([labels]) among those offered, the store's categories. */
class StoreFilter(labels: List<StoreLabel>) {
    val labels: MutableList<StoreLabel> = labels.toMutableList()

    /** The labels offered of [type]. */
    fun getLabels(type: Int): List<StoreLabel> = StoreCategory.values().map { StoreLabel(it) }.filter { it.type == type }

    /** The chosen labels of [types]. */
    fun getSelectedLabels(vararg types: Int): List<StoreLabel> = labels.filter { it.type in types }

    fun copyLabels(): List<StoreLabel> = ArrayList(labels)

    fun setLabels(list: List<StoreLabel>) {
        if (list !== labels) {
            labels.clear()
            labels.addAll(list)
        }
    }
}

/** The labels of a filter in one line, or a text when none is chosen. */
class LabelLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var noLabelsText: CharSequence = ""

    fun setNoLabelsText(text: CharSequence) {
        noLabelsText = text
        if (this.text.isNullOrEmpty()) this.text = text
    }

    fun setLabels(names: List<String>) {
        text = if (names.isEmpty()) noLabelsText else names.joinToString(", ")
    }
}
