package app

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.dradenia.locus.core.gis.R
import o.BaseActivity
import o.ErrorLogger
import o.FragmentPagerStateAdapter
import o.KeyboardHelper
import o.TransformViewPager

/*
 * The views of the layer import screen ([LayerImportActivity]): its pages and their tabs, the
 * loading cover and the pages themselves.
 */

/** A screen with a toolbar (the action bar of the app's theme). */
abstract class ToolbarActivity : BaseActivity()

/** Pages of a pager, by id: [itemIds] in order, each made by [createFragment] and titled [title]. */
abstract class PagerTabAdapter(fm: FragmentManager) : FragmentPagerStateAdapter(fm) {

    abstract fun itemIds(): MutableList<Long>

    abstract fun title(id: Long): CharSequence?

    override fun getItemIds(): List<Long> = itemIds()

    override fun getPageTitle(itemId: Long): CharSequence? = title(itemId)

    /** Number of pages. */
    fun count(): Int = count

    /** Position of the page [id], -1 if there is none. */
    fun positionOf(id: Long): Int = indexOfItemId(id)

    /** The page [id], null while it is not made. */
    fun findTab(id: Long): Fragment? = findFragment(id)
}

/** Sets the pages of a screen's pager (id view_pager) and their tabs (id tab_layout_view_pager). */
object TabsHelper {

    /** Readies [activity] for the tab strip below its action bar: the bar casts no shadow on it. */
    fun prepare(activity: Activity) {
        (activity as? androidx.appcompat.app.AppCompatActivity)?.supportActionBar?.elevation = 0f
    }

    interface Listener {
        fun onPagerCreated(pager: ViewPager)
        fun onTabSelected(position: Int)
    }

    fun setup(activity: Activity, adapter: PagerTabAdapter, listener: Listener?): TransformViewPager {
        val pager = activity.findViewById<TransformViewPager>(R.id.view_pager)
        pager.adapter = adapter
        pager.clearOnPageChangeListeners()
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                listener?.onTabSelected(position)
            }
        })
        activity.findViewById<TabLayout>(R.id.tab_layout_view_pager)?.let { tabs ->
            tabs.setupWithViewPager(pager)
            tabs.visibility = if (adapter.count() > 1) View.VISIBLE else View.GONE
        }
        listener?.onPagerCreated(pager)
        return pager
    }
}

/** Tabs may be switched by touch ([enabled]) or not. */
fun TabLayout.setViewEnabled(enabled: Boolean) {
    isEnabled = enabled
    for (i in 0 until tabCount) {
        getTabAt(i)?.view?.isEnabled = enabled
    }
}

/**
 * Cover of the content [containerId] of [activity] while it loads: a progress bar and a text over
 * the content.
 */
class LoadingContainer(activity: Activity, containerId: Int) {
    private val container = activity.findViewById<FrameLayout>(containerId)
    private val text = TextView(activity)
    private val bar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
    private val cover = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        isClickable = true
        setBackgroundColor(0xCC000000.toInt())
        addView(text)
        addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        visibility = View.GONE
    }

    init {
        bar.max = 100
        container.addView(cover, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun showLoading(message: CharSequence, animate: Boolean) {
        text.text = message
        cover.visibility = View.VISIBLE
    }

    fun setProgress(progress: Int, message: CharSequence) {
        text.text = message
        bar.progress = progress
    }

    fun showContent(animate: Boolean) {
        cover.visibility = View.GONE
    }

    /** The cover is shown. */
    fun isLoading(): Boolean = cover.visibility == View.VISIBLE
}

/** The import screen this page is on. */
private val Fragment.importScreen: LayerImportActivity
    get() = requireActivity() as LayerImportActivity

/**
 * Basic tab: the layer's name and the charset of its attributes. A stored layer (display mode)
 * shows its basics page (o.LayerBasicsFragment, id basics_fragment_container).
 */
class BasicTabFragment : Fragment() {
    private lateinit var nameEdit: EditText
    private val settings = MutableLiveData<LayerSettings?>(null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val screen = importScreen
        if (screen.viewModel.mode() == LayerImportActivity.ImportMode.DISPLAY && screen.viewModel.layer().layerDb != null) {
            return FrameLayout(inflater.context).apply { id = R.id.basics_fragment_container }
        }
        return inflater.inflate(R.layout.layer_import_basic_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (view.id == R.id.basics_fragment_container) {
            if (childFragmentManager.findFragmentById(R.id.basics_fragment_container) == null) {
                childFragmentManager.beginTransaction()
                        .replace(R.id.basics_fragment_container, o.LayerBasicsFragment())
                        .commit()
            }
            return
        }
        nameEdit = view.findViewById(R.id.edit_text_name)
        val screen = importScreen
        val scheme = screen.viewModel.layer().shapeData()
        nameEdit.setText(scheme?.name() ?: "")
        nameEdit.isEnabled = screen.viewModel.mode() != LayerImportActivity.ImportMode.DISPLAY
        screen.setupCharsetSpinner(view.findViewById<Spinner>(R.id.spinner_charset_encoding), screen.charset)
        settings.value = scheme?.let { LayerSettings(it.getCrsId()) }
    }

    /** Name typed for the layer, null (and a notice with [showError]) if it is empty. */
    fun readLayerName(showError: Boolean): String? {
        val name = nameEdit.text.toString().trim()
        if (name.isEmpty()) {
            if (showError) {
                ErrorLogger.showError(R.string.layer_name_is_empty)
            }
            return null
        }
        return name
    }

    /** Settings chosen for the layer. */
    fun settings(): LiveData<LayerSettings?> = settings

    /** Takes the typed name into the layer's scheme. */
    fun commitInput() {
        KeyboardHelper.hide(nameEdit)
        importScreen.viewModel.layer().shapeData()?.setName(nameEdit.text.toString().trim())
    }

    /** Takes the chosen settings into the layer's scheme. */
    fun commitSelection() {
        importScreen.viewModel.layer().shapeData()?.applySettings(settings.value)
    }

    /** Back to the values read from the file. */
    fun resetValues() {
        val scheme = importScreen.viewModel.layer().shapeData()
        nameEdit.setText(scheme?.fileName()?.substringAfterLast('/')?.substringBeforeLast('.') ?: "")
        settings.value = scheme?.let { LayerSettings(it.getCrsId()) }
    }
}

/** A page listing lines of text. */
abstract class TextListTabFragment : Fragment() {
    private var list: LinearLayout? = null

    abstract fun lines(): List<CharSequence>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        list = layout
        refresh()
        return layout
    }

    /** Shows the lines again. */
    fun refresh() {
        val layout = list ?: return
        layout.removeAllViews()
        lines().forEach { line -> layout.addView(TextView(layout.context).apply { text = line }) }
    }
}

/**
 * Attributes tab: the attributes of the layer and their types. A stored layer (display mode) shows
 * its attribute list with its editor (com.dradenia.locus.gis.gui.layerDb.AttributesFragment, id
 * attributes_fragment_container), on the layer of the screen's LayerViewModel.
 */
class AttributesTabFragment : TextListTabFragment() {
    override fun lines(): List<CharSequence> = importScreenScheme()?.items(false)
            ?.map { "${it.getName()} (${it.getType()})" } ?: emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val screen = importScreen
        val layer = screen.viewModel.layer().layerDb
        if (screen.viewModel.mode() != LayerImportActivity.ImportMode.DISPLAY || layer == null) {
            return super.onCreateView(inflater, container, savedInstanceState)
        }
        androidx.lifecycle.ViewModelProvider(screen)[LayerViewModel::class.java]
                .setLayer(screen.viewModel.database(), layer, true)
        return FrameLayout(inflater.context).apply { id = R.id.attributes_fragment_container }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (view.id == R.id.attributes_fragment_container
                && childFragmentManager.findFragmentById(R.id.attributes_fragment_container) == null) {
            childFragmentManager.beginTransaction()
                    .replace(R.id.attributes_fragment_container,
                            com.dradenia.locus.gis.gui.layerDb.AttributesFragment())
                    .commit()
        }
    }
}

/**
 * Labels tab: the attributes that may label the layer's features. A stored layer (display mode)
 * shows its labels editor (com.dradenia.locus.gis.gui.layerDb.LabelsFragment, id
 * labels_fragment_container), on the layer of the screen's LayerViewModel.
 */
class LabelsTabFragment : TextListTabFragment() {
    override fun lines(): List<CharSequence> = importScreenScheme()?.items(false)?.map { it.getName() } ?: emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val screen = importScreen
        val layer = screen.viewModel.layer().layerDb
        if (screen.viewModel.mode() != LayerImportActivity.ImportMode.DISPLAY || layer == null) {
            return super.onCreateView(inflater, container, savedInstanceState)
        }
        androidx.lifecycle.ViewModelProvider(screen)[LayerViewModel::class.java]
                .setLayer(screen.viewModel.database(), layer, true)
        return FrameLayout(inflater.context).apply { id = R.id.labels_fragment_container }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (view.id == R.id.labels_fragment_container
                && childFragmentManager.findFragmentById(R.id.labels_fragment_container) == null) {
            childFragmentManager.beginTransaction()
                    .replace(R.id.labels_fragment_container,
                            com.dradenia.locus.gis.gui.layerDb.LabelsFragment())
                    .commit()
        }
    }
}

/**
 * Style tab: the style container of the layer screen (id style_fragment_container), which puts the
 * style editor in when it is first shown and again when marked ([setRefreshPending]).
 */
class StyleTabFragment : com.dradenia.locus.gis.gui.layerDb.StyleContainerFragment() {
    init {
        needsStyleUpdate = true
    }

    fun setRefreshPending(pending: Boolean) {
        needsStyleUpdate = pending
    }
}

/** The style rules of the layer shown, null while the screen has no stored layer yet. */
val LayerImportActivity.currentStyle: o.RuleSet?
    get() = viewModel.layer().layerDb?.getStyleMode()

/** Shows [style] in the style tab's editor: the layer takes it (if it is another) and the editor is set again. */
fun LayerImportActivity.applyStyle(style: o.RuleSet?) {
    val layer = viewModel.layer().layerDb
    if (style != null && layer != null && layer.getStyleMode() !== style) {
        layer.setStyleMode(style)
    }
    refreshStyle()
}

private fun Fragment.importScreenScheme() = (activity as? LayerImportActivity)?.viewModel?.layer()?.shapeData()
