package o

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * Base of the options screen of a search provider: shows the provider's form (its layout, with the
 * attribution of the provider's data below it). When the screen is left, a configurable provider
 * takes the options chosen in it ([applySettings], usually into [getSearchOptions] under its
 * [providerId]) and writes them ([write]) to the settings store its [Caller] annotation names.
 *
 * @param S type of the settings store the options are written to
 */
abstract class SearchProviderFragment<S> : Fragment() {

    /** ID of the search provider (the search tool) this screen sets up. */
    var providerId: Int = 0
        private set

    private var attributionView: TextView? = null

    /** Layout of the provider's form. */
    abstract fun getLayoutId(): Int

    /** Sets up the views of the form in [root]. */
    protected abstract fun initView(root: View, savedInstanceState: Bundle?)

    /** Takes the options chosen in the form. */
    abstract fun applySettings()

    /** Writes the search options to the settings store [settings]. */
    protected abstract fun write(settings: S)

    /** `true` when the provider has options to take when the screen is left. */
    protected open fun isConfigurable(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val root = LinearLayout(inflater.context)
        root.orientation = LinearLayout.VERTICAL
        inflater.inflate(getLayoutId(), root, true)
        val attribution = TextView(inflater.context)
        attribution.visibility = View.GONE
        root.addView(attribution)
        attributionView = attribution
        initView(root, savedInstanceState)
        return root
    }

    /** The form starts for the provider (search tool) [providerId]. */
    protected fun setDefaultState(providerId: Int) {
        this.providerId = providerId
    }

    /** Shows [text] as the attribution of the provider's data; none is shown for an empty one. */
    protected fun setAttribution(text: CharSequence?) {
        val view = attributionView ?: return
        view.text = text ?: ""
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** Options of the search providers, by provider ID. */
    fun getSearchOptions(): MutableMap<Int, Any?> = searchOptions

    override fun onPause() {
        super.onPause()
        if (isConfigurable()) {
            applySettings()
            if (javaClass.getAnnotation(Caller::class.java)?.settings == Settings::class) {
                Settings.init(requireContext())
                @Suppress("UNCHECKED_CAST")
                write(Settings.prefs as S)
            }
        }
    }

    companion object {

        private val searchOptions = mutableMapOf<Int, Any?>()

        /** Options of the search providers, by provider ID (see [getSearchOptions]). */
        @JvmStatic
        fun options(): MutableMap<Int, Any?> = searchOptions
    }
}
