/*
 * A search screen over the same category tree that CategoryPreference uses. Each query from the
 * sheet client rebuilds the list, keeping only the preferences whose title or summary matches.
 * Below two characters nothing is listed and a hint asks for more input. Matches are grouped under
 * categories labelled with their path of titles joined by " > ". onResume registers this fragment
 * as the client's listener, so queries arrive through onQueryChanged.
 */
package o

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceScreen
import com.dradenia.locus.core.R
import o.ScreenBuilder.Category
import o.ScreenBuilder.PreferenceItem
import o.ScreenBuilder.TextItem
import kotlin.jvm.internal.Ref

/**
 * Search screen, using same category definitions as [CategoryPreference].
 */
class SearchPreference : PreferenceScreenFragment(), SheetClient.Listener {

    /**
     * The categories are read once, when the fragment is constructed.
     */
    private val categories: Array<Category> = AppContext.get().screenConfig().categories()

    private var searchText: String = ""

    override fun onResume() {
        super.onResume()
        sheet?.client()?.apply {
            attach(this@SearchPreference)
        }
    }

    override fun getScreenTitle(): String {
        return Strings.get(R.string.search)
    }

    override fun populate(activity: LocusActivity, screen: PreferenceScreen) {
        // A one-character query such as "a" leaves the screen empty, while "ab" lists the matches.
        if (searchText.length >= 2) {
            for (category in categories) {
                addCategory(activity, screen, emptyArray(), category)
            }
        }
        updateHint()
    }

    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        val view = super.onCreateView(inflater, viewGroup, bundle)
        updateHint()
        return view
    }

    private fun updateHint() {
        sheet?.also {
            if (searchText.length < 2) {
                // The "2" in this hint must stay in step with the length threshold used here and
                // in populate.
                it.script()?.setSpec(TextSpec.HintSpec(R.string.write_X_chars_to_start_search, TextSpec.Arg.Text("2")))
            } else {
                it.script()?.apply {
                    reset()
                }
            }
        }
    }

    private fun addCategory(activity: LocusActivity,
                            screen: PreferenceScreen,
                            label: Array<CharSequence>,
                            category: Category) {
        // create hint for preference
        val labels = ArrayList<CharSequence>(2).apply {
            addAll(label)
            add(Strings.get(category.titleRes()))
        }.toTypedArray()
        val allLabel = labels.joinToString(" > ")
        // The Ref holders let findOrCreateCategory create a group lazily and share it across later
        // items. A section with no matching preferences adds no group.
        val valueLabel = Ref.ObjectRef<String?>().apply { element = allLabel }
        val valueCategory = Ref.ObjectRef<PreferenceCategory?>()
        for (child in category.items()) {
            when (child) {
                is TextItem -> {
                    // A text item starts a new section by appending its label to the path, for
                    // example "General > Map > Zoom". Dropping the current group makes the next
                    // match create a fresh group.
                    valueLabel.element = "$allLabel > ${child.label()}"
                    valueCategory.element = null
                }
                is PreferenceItem -> {
                    // A blank search text would skip filtering and add every item.
                    if (searchText.isNotBlank()) {
                        if (!matchesFilter(child, false, searchText)) {
                            continue
                        }
                    }
                    val parent = findOrCreateCategory(valueCategory, valueLabel, screen)
                    // Each matching preference is built into the group of the current section.
                    child.spec().build(activity, parent)
                }
                is Category -> addCategory(activity, screen, labels, child)
                else -> {
                }
            }
        }
    }

    private fun findOrCreateCategory(valueCategory: Ref.ObjectRef<PreferenceCategory?>,
                                     valueLabel: Ref.ObjectRef<String?>,
                                     screen: PreferenceScreen): PreferenceCategory {
        if (valueCategory.element == null) {
            // A group is created only for the first matching preference of a section and is reused
            // for the rest.
            valueCategory.element = PreferenceHelper.getOrCreateCategory(screen, valueLabel.element)
        }
        return valueCategory.element!!
    }

    private fun matchesFilter(spec: PreferenceItem, logic: Boolean, search: String): Boolean {
        when {
            // The title is checked first and then the summary, and either match is enough. The
            // logic flag is passed as false.
            VersionMatcher.matches(spec.spec().title(), search, logic) -> {
                return true
            }
            VersionMatcher.matches(spec.spec().summary(), search, logic) -> {
                return true
            }
            else -> {
            }
        }
        // not matching
        return false
    }

    override fun onQueryChanged(query: String) {
        searchText = query.trim()
        // The screen is rebuilt immediately from the trimmed text, and each call replaces the
        // whole preferenceScreen.
        onCreatePreferences(null, null)
    }

    override fun onCancel() {
        // Cancelling closes the host only when it is a SearchHostActivity; otherwise nothing
        // happens.
        if (activity is SearchHostActivity) {
            activity?.finish()
        }
    }

    companion object
}
