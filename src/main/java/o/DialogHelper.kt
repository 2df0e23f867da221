/*
 * Lets the user pick an icon: choosing a group row in an AdapterView replaces the RecyclerView's
 * adapter with a grid for that group, plus a matching click listener and cell binder. The row's
 * tag decides the source: a Kind value picks a built-in set, a row with id 101 carries a list of
 * SourceIcon, and any other row carries a File that is opened as an IconArchive. Clicking a cell
 * wraps its tag in a SourceIcon and passes it to the dialog's setSource. The setter objects fill a
 * Row's title and tag, the comparator orders archives by name, and ActionHandler runs one of two
 * actions by index.
 */
package o

import app.DialogBuilder

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import java.io.File
import java.util.zip.ZipEntry
import kotlin.jvm.internal.Lambda

/**
 * The context and SelectCallback go straight to BaseDialogFragment; the callback adds
 * onIconSelected to PointManagerCallback.
 */
@Suppress("MemberVisibilityCanBePrivate")
public open class DialogHelper(
    public val context: Context,
    callback: SelectCallback
) : BaseDialogFragment<DialogItemIconSelectBinding, DialogHelper.SelectCallback>(context, callback) {

    /**
     * Each selection installs a fresh adapter on the shared recycler, so the grid only ever shows
     * the group picked last.
     */
    private class SelectionListener(
        private val button: ImageButton,
        private val dialog: DialogHelper,
        private val list: List<Row>,
        private val recycler: RecyclerView
    ) : AdapterView.OnItemSelectedListener {

        override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id_: Long) {
            // The info button is hidden on every selection and only showIcon shows it again, so it
            // never stays up from an earlier archive.
            button.hide()
            // Keeps the dialog's current list in step with the chosen position before the grid is
            // rebuilt.
            dialog.currentList?.select(position)
            val tag_group = list[position].tag
            // A Kind tag is checked before the id. Kinds other than these three leave the grid
            // unchanged but still return, so their tag is never cast to File.
            if (tag_group is DialogHelper.Kind) {
                when (tag_group) {
                    DialogHelper.Kind.CORE_POINTS -> showCorePoints()
                    DialogHelper.Kind.CORE_TRACKS -> showCoreTracks()
                    DialogHelper.Kind.GARMIN -> showGarmin()
                    else -> {}
                }
                return
            }
            // rows with id 101 hold a list of icons instead of an archive file
            if (list[position].id == 101L) {
                // The tag must be non-null here or `!!` throws.
                setChildrenList(list[position].tag!! as List<SourceIcon>)
                return
            }
            // Every other row must carry a non-null File tag, or `!!` throws.
            val iconArchive = IconArchive(list[position].tag!! as File)
            showIcon(iconArchive)
            iconArchive.load()
        }

        /**
         * Each show method follows one pattern: build an adapter from IconRegistry, attach it,
         * then set a listener that turns a clicked cell into a SourceIcon and a binder that draws
         * each cell's bitmap.
         */
        private fun showCorePoints() {
            val adapter = IconRegistry.createCorePointsAdapter(dialog.requireContext())
            recycler.setAdapter(adapter)
            adapter.setOnItemClickListener(CorePointsListener(dialog))
            adapter.setItemViewBinder(ImageRenderer())
        }

        private fun showCoreTracks() {
            val adapter = IconRegistry.createCoreTracksAdapter(dialog.requireContext())
            recycler.setAdapter(adapter)
            adapter.setOnItemClickListener(CoreTracksListener(dialog))
            adapter.setItemViewBinder(TypedIconRenderer())
        }

        private fun showGarmin() {
            val adapter = IconRegistry.createGarminAdapter(dialog.requireContext())
            recycler.setAdapter(adapter)
            adapter.setOnItemClickListener(GarminListener(dialog))
            adapter.setItemViewBinder(NamedImageRenderer())
        }

        /**
         * The list comes from the selected row's tag, not from the outer row list.
         */
        private fun setChildrenList(list: List<SourceIcon>) {
            val adapter = IconRegistry.createListAdapter(dialog.requireContext(), list)
            recycler.setAdapter(adapter)
            adapter.setOnItemClickListener(ListItemListener(dialog))
            adapter.setItemViewBinder(ListItemIconProvider())
        }

        private fun showIcon(iconArchive: IconArchive?) {
            if (iconArchive == null) {
                ToastMessages.show(R.string.problem_with_obtaining_selected_file, ToastMessages.Duration.LONG)
                return
            }
            val adapter = IconRegistry.createArchiveAdapter(dialog.requireContext(), iconArchive)
            recycler.setAdapter(adapter)
            adapter.setOnItemClickListener(SourceListener(iconArchive, dialog))
            adapter.setItemViewBinder(SourceViewRenderer(iconArchive, dialog))

            // show info button
            val srcInfo = iconArchive.info()
            // The description is null when info() returns null; isNullOrBlank covers that and
            // whitespace, so "  " keeps the button hidden.
            val infoText = srcInfo?.description()
            if (!infoText.isNullOrBlank()) {
                button.show()
                IconBuilder.fromResource(R.drawable.ic_info)
                    .withColor(ThemeColors.iconColor())
                    .applyTo(button)
                // The click lambda captures this archive's text, so it always shows the info of
                // the archive that set it.
                button.setOnClickListener { showSourceInfo(infoText) }
            }
        }

        private fun showSourceInfo(info: String?) {
            // The info dialog is shown on BridgeDrawable's current activity, not on this dialog's
            // context.
            DialogBuilder(BridgeDrawable.currentActivity(), DialogBuilder.DialogType.INFO)
                .setMessage(info)
                .show()
        }

        override fun onNothingSelected(arg0: AdapterView<*>?) {}
    }

    private class ListItemListener(private val dialog: DialogHelper) : IconGridAdapter.OnItemClickListener {
        override fun onItemClick(adapter: IconGridAdapter, e: Row, i: Int) {
            // The SourceIcon stored in the row is passed on unchanged.
            val icon = e.tag!! as SourceIcon
            dialog.setSource(icon)
        }
    }

    public interface SelectCallback : PointManagerCallback {
        fun onIconSelected(icon: String?)
    }

    private class ListItemIconProvider : IconGridAdapter.ItemViewBinder {
        override fun bindView(adapter: IconGridAdapter, e: Row, i: Int, view: View): Boolean {
            val icon = e.tag!! as SourceIcon
            // When the bitmap fails to load (null), the cell is left as it was. true is returned
            // either way.
            val bmp = AttributeUtil.loadBitmap(icon.path)
            if (bmp != null) {
                IconCellRenderer.bind(view, bmp, FileUtils2.formatIconName(icon.path))
            }
            return true
        }
    }

    private class SourceListener(private val iconArchive: IconArchive, private val dialog: DialogHelper) : IconGridAdapter.OnItemClickListener {
        override fun onItemClick(adapter: IconGridAdapter, e: Row, i: Int) {
            val entry = e.tag!! as ZipEntry
            // Only the archive's file name is used, not its full path. For example, icons.zip with
            // entry pins/red.png gives "file:icons.zip:pins/red.png", stored as a CUSTOM source.
            val iconPath: String = "file:" + iconArchive.archiveFile().name + ":" + entry.name
            dialog.setSource(SourceIcon(Kind.CUSTOM, iconPath))
        }
    }

    private class SourceViewRenderer(private val iconArchive: IconArchive, private val dialog: DialogHelper) : IconGridAdapter.ItemViewBinder {
        override fun bindView(adapter: IconGridAdapter, e: Row, i: Int, view: View): Boolean {
            val entry = e.tag!! as ZipEntry
            // Builds the same string as SourceListener, so the drawn bitmap and the chosen source
            // point at the same entry. The label comes from the dialog's getEntryLabel.
            val iconPath: String = "file:" + iconArchive.archiveFile().name + ":" + entry.name
            val bmp = AttributeUtil.loadBitmap(iconPath)
            if (bmp != null) {
                IconCellRenderer.bind(view, bmp, dialog.getEntryLabel(iconArchive, entry))
            }
            return true
        }
    }

    /**
     * Titles a row as recently used and stores the list as its tag, the form that the list branch
     * in onItemSelected casts to.
     */
    private class ListHeaderSetter(private val childrenList: List<SourceIcon>) : Lambda<Unit>(1), (Row) -> Unit {
        override operator fun invoke(e: Row) {
            read(e)
        }

        fun read(e: Row) {
            e.title = ResourceUtils.get(R.string.recently_used)
            e.tag = childrenList
        }
    }

    /**
     * Each Kind setter writes the Kind's title and the Kind itself as the tag, so onItemSelected
     * routes that row to the matching built-in grid.
     */
    private object GarminSetter : Lambda<Unit>(1), (Row) -> Unit {
        override operator fun invoke(e: Row) {
            setGarmin(e)
        }

        fun setGarmin(e: Row) {
            e.title = Kind.GARMIN.title
            e.tag = Kind.GARMIN
        }
    }

    private object CoreTracksSetter : Lambda<Unit>(1), (Row) -> Unit {
        override operator fun invoke(e: Row) {
            setCoreTracks(e)
        }

        fun setCoreTracks(e: Row) {
            e.title = Kind.CORE_TRACKS.title
            e.tag = Kind.CORE_TRACKS
        }
    }

    private object IconArchiveComparator : Lambda<Int>(2), (IconArchive, IconArchive) -> Int {
        override operator fun invoke(p1: IconArchive, p2: IconArchive): Int {
            return compare(p1, p2)
        }

        fun compare(a1: IconArchive, a2: IconArchive): Int {
            // Ignores case: "alpha" and "Alpha" compare as 0, and "beta" sorts after "Alpha".
            return a1.name().compareTo(a2.name(), true)
        }
    }

    private class NamedImageRenderer : IconGridAdapter.ItemViewBinder {
        override fun bindView(adapter: IconGridAdapter, e: Row, i: Int, view: View): Boolean {
            val iconFile = e.tag!! as String
            val bmp = AttributeUtil.loadBitmap(iconFile)
            if (bmp != null) {
                IconCellRenderer.bind(view, bmp, FileUtils2.formatIconName(iconFile))
            }
            return true
        }
    }

    private class GarminListener(private val dialog: DialogHelper) : IconGridAdapter.OnItemClickListener {
        override fun onItemClick(adapter: IconGridAdapter, e: Row, i: Int) {
            // A Garmin cell's tag is a string that becomes the icon value of a GARMIN source.
            val type = e.tag!! as String
            dialog.setSource(SourceIcon(Kind.GARMIN, type))
        }
    }

    private class TypedIconRenderer : IconGridAdapter.ItemViewBinder {
        override fun bindView(adapter: IconGridAdapter, e: Row, i: Int, cv: View): Boolean {
            val iconType = e.tag!! as String
            // Only the label is stripped; the bitmap still loads from the raw tag. For example,
            // "ic_type_car|0.0" becomes "car" before formatting.
            var text = iconType.replace("ic_type_", "")
            text = text.replace("|0.0", "")
            val bmp = AttributeUtil.loadBitmap(iconType)
            if (bmp != null) {
                IconCellRenderer.bind(cv, bmp, FileUtils2.formatIconName(text))
            }
            return true
        }
    }

    private class ImageRenderer : IconGridAdapter.ItemViewBinder {
        override fun bindView(adapter: IconGridAdapter, e: Row, i: Int, cv: View): Boolean {
            val iconPath = e.tag!! as String
            val bmp = AttributeUtil.loadBitmap(iconPath)
            if (bmp != null) {
                IconCellRenderer.bind(cv, bmp, FileUtils2.formatIconName(iconPath))
            }
            return true
        }
    }

    private class CoreTracksListener(private val dialog: DialogHelper) : IconGridAdapter.OnItemClickListener {
        override fun onItemClick(adapter: IconGridAdapter, e: Row, i: Int) {
            // The cell's string tag is wrapped with CORE_TRACKS as its kind.
            var source: SourceIcon = SourceIcon(Kind.CORE_TRACKS, e.tag!! as String)
            dialog.setSource(source)
        }
    }

    private class CorePointsListener(private val dialog: DialogHelper) : IconGridAdapter.OnItemClickListener {
        override fun onItemClick(adapter: IconGridAdapter, e: Row, i: Int) {
            // The cell's string tag is wrapped with CORE_POINTS as its kind.
            var source: SourceIcon = SourceIcon(Kind.CORE_POINTS, e.tag!! as String)
            dialog.setSource(source)
        }
    }

    private object CorePointsSetter : Lambda<Unit>(1), (Row) -> Unit {
        override operator fun invoke(e: Row) {
            write(e)
        }

        fun write(e: Row) {
            e.title = Kind.CORE_POINTS.title
            e.tag = Kind.CORE_POINTS
        }
    }

    /**
     * Keeps the context and the holder given at construction; handle uses these, not the holder
     * argument it receives.
     */
    private class ActionHandler(
        private val context: Context,
        private val attr: AttributeHolder
    ) : Lambda<Unit>(2), (AttributeHolder, Int) -> Unit {
        override operator fun invoke(p1: AttributeHolder, which: Int) {
            handle(p1, which)
        }

        fun handle(attr: AttributeHolder, which: Int) {
            // For index 0, opens action 103 through the app's actions and then enables the stored
            // holder. Index 1 starts an intent on the current activity. Any other index does
            // nothing.
            when (which) {
                0 -> {
                    AppContext3.getInstance().getActions().open(context, 103)
                    this.attr.setEnabled(true)
                }

                1 -> {
                    IntentData.start(BridgeDrawable.currentActivity() as Activity, UuidCompanion.forType(6))
                }
            }
        }
    }
}
