/*
 * Shows a dialog where the user picks an icon from one of several packs: built-in point icons,
 * built-in track icons, Garmin icons, or icons stored in external zip archives. A caller goes
 * through the companion launcher, which creates the fragment and passes it the allowed sources, a
 * settings key and a listener through configure before showing it. createDialog2 reads those
 * fields, so configure must run first. A spinner lists the packs, and its selection listener swaps
 * the RecyclerView adapter and wires click and long-click handlers: a click reports a SelectedIcon
 * to the listener and dismisses the dialog, and a long click previews the bitmap. The zip archive
 * currently on screen is kept in openZip and closed when another archive is chosen or the fragment
 * is destroyed.
 */
package com.dradenia.locus.utils.graphics.icons

import o.FabHelper

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.R
import java.io.File
import java.util.zip.ZipEntry
import kotlin.math.min
import o.BaseActivity as ActivityHost
import o.SimpleDialog as AlertDialogBuilder
import o.AppContext
import o.ThemeColors as ColorPalette
import o.FilePicker
import o.GridSetup
import o.IconAdapter
import o.IconAdapterFactory
import o.IconLoader
import o.IconPackSpinnerAdapter
import o.IconPickListener
import o.IconArchive as IconZipFile
import o.InfoDialog
import o.ListItem
import o.AppSettings
import o.ResourceUtils
import o.Permissions
import o.ScreenSize
import o.SeekBarHelper
import o.StringUtils
import o.TextViewFactory
import o.FloatingActionMenu as ToolbarMenu
import app.CustomSnackbar.Notify as Toaster
import o.FileUtils2 as Utils

class ChooseIconDialog : DialogFragmentEx() {

    /**
     * Packs the spinner may offer. CUSTOM stands for every zip archive returned by
     * IconZipFile.listArchives, not for a single pack.
     */
    enum class IconSource {
        CORE_POINTS,
        CORE_TRACKS,
        GARMIN,
        CUSTOM
    }

    /**
     * Result handed to IconPickListener. The source stays private, so outside code reads only
     * iconName, whose form depends on the pack: a plain name for built-in packs, or a "file:" path
     * for zip archives.
     */
    class SelectedIcon(
        private val iconSource: IconSource,
        val iconName: String
    )

    companion object Launcher {

        const val FRAGMENT_TAG = "DIALOG_TAG_CHOOSE_ICON"

        /**
         * Offers the built-in point icons plus Garmin and custom packs. Its key stores the last
         * spinner position separately from the tracks dialog.
         */
        fun showPointsDialog(act: ActivityHost, callback: IconPickListener?) {
            showDialog(act,
                arrayOf(IconSource.CORE_POINTS, IconSource.GARMIN, IconSource.CUSTOM),
                "KEY_I_LAST_ICONS_POI",
                callback)
        }

        fun showTracksDialog(act: ActivityHost, callback: IconPickListener?) {
            showDialog(act,
                arrayOf(IconSource.CORE_TRACKS, IconSource.GARMIN, IconSource.CUSTOM),
                "KEY_I_LAST_ICONS_TRACK",
                callback)
        }

        /**
         * Null sources or a null callback make createDialog2 return no dialog. iconKey must not be
         * null either, since the selection code reads it with !!.
         */
        fun showDialog(
            act: ActivityHost,
            iconSources: Array<IconSource>?,
            iconKey: String?,
            callback: IconPickListener?
        ) {
            val data = ChooseIconDialog()
            data.configure(iconSources, iconKey, callback)
            act.showDialogFragment(data, FRAGMENT_TAG)
        }
    }

    /**
     * These fields live only in memory and are filled by configure; nothing here writes them to a
     * Bundle.
     */
    private var iconSources: Array<IconSource>? = null
    private var iconKey: String? = null
    private var callback: IconPickListener? = null
    /**
     * Archive whose icons are on screen. It is held open while the zip adapter shows it, and it is
     * replaced or closed on the next selection and in onDestroy.
     */
    private var openZip: IconZipFile? = null

    override fun createDialog2(savedInstanceState: Bundle?): Dialog? {
        val loIconSources = iconSources
        val loCallback = callback
        // Without sources or a listener there is nothing to list and no one to report to, so no
        // dialog is built.
        if (loIconSources == null || loCallback == null) {
            return null
        }

        // prepare dialog view
        val dialogView = LayoutInflater.from(context).inflate(R.layout.choose_icon_dialog, null)

        // find and prepare views
        val sPackSelect = dialogView.findViewById<Spinner>(R.id.spinner_choose_icon_pack)
        val ibInfo = dialogView.findViewById<ImageButton>(R.id.image_button_info)
        val rvIcons = dialogView.findViewById<RecyclerView>(R.id.recycler_view_icons)
        // Fits as many touch-target-sized cells as the usable width allows. For example, with
        // integer pixel values of 1080 for the screen width, 1200 for the maximum, 48 for padding
        // and 144 for the touch target, (1080 - 96) / 144 gives 6 columns, and the remainder is
        // dropped.
        val columnCount = (min(
            ScreenSize.width, SeekBarHelper.maxWidth) - 2 * ResourceUtils.getDimensionPx(R.dimen.component_padding)
                ) / ResourceUtils.getDimensionPx(R.dimen.layout_touch_target)
        GridSetup.setup(rvIcons, columnCount)

        val mFam = dialogView.findViewById<ToolbarMenu>(R.id.fam)
        setupToolbar(requireContext(), mFam)

        // prepare dialog
        val alertDialog = AlertDialogBuilder.Builder(requireContext(), true).apply {
            setTitle(R.string.choose_icon, R.drawable.ic_select_all)
            setView(dialogView, true)
        }.build()

        // fill available icon packs into select
        val iconPacksItems = ArrayList<ListItem>()
        // Items follow the order of iconSources, so the spinner lists packs in the order the
        // launcher passed them. The positions saved under iconKey index into this list.
        loIconSources.forEach {
            // core
            if (it == IconSource.CORE_POINTS) {
                iconPacksItems.add(ListItem(0L) {
                    title = "Locus (${ResourceUtils.getString(R.string.points)})"
                    tag = IconSource.CORE_POINTS
                })
            }
            if (it == IconSource.CORE_TRACKS) {
                iconPacksItems.add(ListItem(0L) {
                    title = "Locus (${ResourceUtils.getString(R.string.tracks)})"
                    tag = IconSource.CORE_TRACKS
                })
            }

            // garmin
            if (it == IconSource.GARMIN) {
                iconPacksItems.add(ListItem(0L) {
                    title = "Garmin"
                    tag = IconSource.GARMIN
                })
            }

            // external
            if (it == IconSource.CUSTOM) {
                // When no archives are listed, CUSTOM adds neither a header nor any items.
                val iconZips = IconZipFile.listArchives(0).toMutableList()
                if (iconZips.size > 0) {
                    // header
                    iconPacksItems.add(ListItem.header(R.string.icons_external))

                    // Sorting by name ignores case, so "alpha.zip" comes before "Beta.zip".
                    iconZips.sortWith { o1, o2 -> o1.name.compareTo(o2.name, ignoreCase = true) }
                    for (i in iconZips.indices) {
                        val icon = iconZips[i]
                        val info = icon.info
                        // The tag keeps only the File, and the archive is opened again when the
                        // user selects it.
                        iconPacksItems.add(ListItem(i).also { item ->
                            item.title = info.icon.name
                            if (StringUtils.isNotEmpty(info.description)) {
                                item.subtitle = info.description
                            }
                            item.tag = icon.file
                        })
                        // Each listed archive is closed right after its info is read, so building
                        // the list leaves no archive open.
                        icon.close()
                    }
                }
            }
        }
        sPackSelect.apply {
            adapter = IconPackSpinnerAdapter(requireContext(), iconPacksItems)
        }


        // define handling for spinner change
        val spinnerItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            // Runs on each user selection and once directly from createDialog2. Each run hides the
            // info button, remembers the position, then installs the adapter for the chosen pack.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // hide previous info button
                FabHelper.hide(ibInfo)

                // save last selected spinner position
                AppSettings.get().putValue(iconKey!!, position)

                // take item
                when (val selectedTag = iconPacksItems[position].tag) {
                    is IconSource -> when (selectedTag) {
                        IconSource.CORE_POINTS -> showPointsIcons()
                        IconSource.CORE_TRACKS -> showTracksIcons()
                        IconSource.GARMIN -> showGarminIcons()
                        else -> {}
                    }
                    else -> {
                        // A tag that is not an IconSource is a File from the CUSTOM branch. The
                        // new archive is opened and shown before the old one is closed, so after
                        // this step openZip refers to the archive behind the current adapter.
                        val iconZip = IconZipFile(selectedTag as File)
                        showZipIcons(iconZip)
                        openZip?.close()
                        openZip = iconZip
                    }
                }
            }

            private fun showPointsIcons() {
                // Each show method installs a fresh adapter, which replaces the previous pack's
                // adapter and listeners.
                val iAdapter = IconAdapterFactory.createPoints(context!!)
                rvIcons.adapter = iAdapter

                // setup listeners
                iAdapter.itemClickListener = object : IconAdapter.OnItemClickListener {

                    override fun onItemClick(adapter: IconAdapter, data: ListItem, position: Int) {
                        val iconName = data.tag as String
                        // The tag of a built-in item is its icon name string. The listener
                        // receives it together with the pack source, and then the dialog closes.
                        callback!!.onIconPicked(
                            SelectedIcon(IconSource.CORE_POINTS, iconName)
                        )
                        alertDialog.dismiss()
                    }
                }
                iAdapter.itemLongClickListener = object : IconAdapter.OnItemLongClickListener {

                    override fun onItemLongClick(adapter: IconAdapter, data: ListItem, position: Int, view: View): Boolean {
                        val iconName = data.tag as String

                        // try to load icon
                        IconLoader.loadBitmap(iconName)?.also {
                            // A preview appears only when the bitmap loads, and returning true
                            // consumes the long click either way.
                            TextViewFactory.showPreview(view, it, Utils.generateName(iconName))
                        }
                        return true
                    }
                }
            }

            private fun showTracksIcons() {
                val iAdapter = IconAdapterFactory.createTracks(context!!)
                rvIcons.adapter = iAdapter

                // setup listeners
                iAdapter.itemClickListener = object : IconAdapter.OnItemClickListener {

                    override fun onItemClick(adapter: IconAdapter, data: ListItem, position: Int) {
                        val iconName = data.tag as String
                        callback!!.onIconPicked(
                            SelectedIcon(IconSource.CORE_TRACKS, iconName)
                        )
                        alertDialog.dismiss()
                    }
                }
                iAdapter.itemLongClickListener = object : IconAdapter.OnItemLongClickListener {

                    override fun onItemLongClick(adapter: IconAdapter, data: ListItem, position: Int, view: View): Boolean {
                        val iconName = data.tag as String

                        // try to load icon
                        IconLoader.loadBitmap(iconName)?.also {
                            // Strips the prefix and suffix before the name becomes a label, so
                            // "ic_type_bike|0.0" becomes "bike".
                            val label = iconName.replace("ic_type_", "").replace("|0.0", "")
                            TextViewFactory.showPreview(view, it, Utils.generateName(label))
                        }
                        return true
                    }
                }
            }

            private fun showGarminIcons() {
                val iAdapter = IconAdapterFactory.createGarmin(context!!)
                rvIcons.adapter = iAdapter

                // setup listeners
                iAdapter.itemClickListener = object : IconAdapter.OnItemClickListener {
                    override fun onItemClick(adapter: IconAdapter, data: ListItem, position: Int) {
                        val iconName = data.tag as String
                        callback!!.onIconPicked(
                            SelectedIcon(IconSource.GARMIN, iconName)
                        )
                        alertDialog.dismiss()
                    }
                }
                iAdapter.itemLongClickListener = object : IconAdapter.OnItemLongClickListener {

                    override fun onItemLongClick(adapter: IconAdapter, data: ListItem, position: Int, view: View): Boolean {
                        val iconName = data.tag as String

                        // try to load icon
                        IconLoader.loadBitmap(iconName)?.also {
                            TextViewFactory.showPreview(view, it, Utils.generateName(iconName))
                        }
                        return true
                    }
                }
            }

            private fun showZipIcons(iZip: IconZipFile?) {
                // For a missing archive, a notice is shown and the grid keeps its previous
                // adapter.
                if (iZip == null) {
                    Toaster.showInfoRes(R.string.problem_with_obtaining_selected_file, Toaster.Duration.LONG)
                    return
                }

                val iAdapter = IconAdapterFactory.createZip(context!!, iZip)
                rvIcons.adapter = iAdapter

                // setup listeners
                iAdapter.itemClickListener = object : IconAdapter.OnItemClickListener {

                    override fun onItemClick(adapter: IconAdapter, data: ListItem, position: Int) {
                        val entry = data.tag as ZipEntry
                        // Zip icons are addressed by archive file name and entry name. For
                        // example, archive "pack.zip" and entry "icons/a.png" give
                        // "file:pack.zip:icons/a.png".
                        val iconName = "file:" + iZip.file.name + ":" + entry.name
                        callback!!.onIconPicked(
                            SelectedIcon(IconSource.CUSTOM, iconName)
                        )
                        alertDialog.dismiss()
                    }
                }
                iAdapter.itemLongClickListener = object : IconAdapter.OnItemLongClickListener {

                    override fun onItemLongClick(adapter: IconAdapter, data: ListItem, position: Int, view: View): Boolean {
                        val entry = data.tag as ZipEntry
                        val iconName = "file:" + iZip.file.name + ":" + entry.name

                        // try to load icon
                        IconLoader.loadBitmap(iconName)?.also {
                            TextViewFactory.showPreview(view, it,
                                resolveEntryName(iZip, entry))
                        }
                        return true
                    }
                }

                // check info button
                val infoText = iZip.info.description
                // The info button is hidden at the start of each selection. It comes back only for
                // an archive with a non-empty description, and a click on it shows that
                // description in an info dialog.
                if (StringUtils.isNotEmpty(infoText)) {
                    FabHelper.show(ibInfo)
                    IconLoader.load(R.drawable.ic_info)
                        .tint(ColorPalette.iconColor())
                        .into(ibInfo)
                    ibInfo.setOnClickListener {
                        val ctx = AppContext.currentActivity()
                        InfoDialog(ctx, InfoDialog.Type.INFO).setMessage(infoText).show()
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // method is useless in our case
            }
        }
        sPackSelect.onItemSelectedListener = spinnerItemSelectedListener

        // select last selected spinner position
        AppSettings.get().getValue(iconKey!!, 0).also {
            // check last value against count of spinner items
            val position = if (it >= iconPacksItems.size
                || iconPacksItems[it].isHeader()
            ) 0 else it
            sPackSelect.setSelection(position)
            // Called directly so the grid fills while the dialog is built, instead of waiting for
            // the spinner's own callback.
            spinnerItemSelectedListener.onItemSelected(sPackSelect, null, position, 0)
        }

        // show select only in case of more then 1 icon pack
        FabHelper.setVisible(sPackSelect, iconPacksItems.size > 1)

        // return prepared dialog
        return alertDialog
    }

    /**
     * Shows the floating menu with two entries keyed by index. Entry 0 requests read access to
     * external storage when the context is an Activity and then collapses the menu. Entry 1 opens
     * the file picker on the current activity.
     */
    private fun setupToolbar(context: Context, fam: ToolbarMenu) {
        FabHelper.show(fam)
        fam.clearItems()
        fam.addItem(0, ResourceUtils.getString(R.string.custom_icons), R.drawable.ic_add)
        fam.addItem(1, ResourceUtils.getString(R.string.locus_shop), R.drawable.ic_store)
        fam.setOnClickListener { itemView, itemIndex ->
            when (itemIndex) {
                0 -> {
                    (context as? android.app.Activity)?.let {
                        Permissions.request(it,
                            arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), 103)
                    }
                    fam.collapse(true)
                }

                1 -> {
                    val ctx = AppContext.currentActivity()
                    FilePicker.pickFile(ctx, 6)
                }
            }
        }
    }

    private fun resolveEntryName(iconFile: IconZipFile, entry: ZipEntry): CharSequence {
        // the build's icon packs hold no names of single icons: the name comes from the file
        return Utils.generateName(entry.name)
    }

    /**
     * Closes the archive opened by the last zip selection so it does not stay open after the
     * fragment is destroyed.
     */
    override fun onDestroy() {
        openZip?.close()
        openZip = null
        super.onDestroy()
    }

    /**
     * Configure dialog to show all required info.
     */
    fun configure(iconSources: Array<IconSource>?, iconKey: String?, callback: IconPickListener?) {
        // Only stores the values, which take effect when createDialog2 runs, so this must be
        // called before the dialog is shown.
        this.iconSources = iconSources
        this.iconKey = iconKey
        this.callback = callback
    }
}
