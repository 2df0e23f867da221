/*
 * Stores which icon pack and scale percentage are used for one of two cursor kinds, chosen by type
 * 1 or 2, and lets the user change them in a dialog. The outer class reads and writes iconName and
 * scale through AppSettings under keys picked by type. ItemsList builds that dialog, refills its
 * entry list from ZippedIcons in onShow, and writes selections straight into the owner's iconName.
 * Both selecting an entry and moving the size slider call IconCache.save.
 */
package o

import common.CustomDialog

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException
import com.dradenia.locus.core.R
import java.io.File

class MapIconSetting(val type: Int, name: Int, desc: Int, key: String) : Collector(name, desc, key) {

    /**
     * Either the literal "default" or the absolute path of an icon pack file, as stored by
     * handleSelection.
     */
    var iconName: String = "default"
        private set

    var scale: Int = ResourceUtils.getInt(R.integer.DEFAULT_MAP_ICONS_SCALE)
        private set

    init {
        creatorId = AppSettings.getDefaultId()
    }

    /**
     * Sets the new scale, calls IconCache.save, then calls notifyUpdate; the dialog's slider calls
     * this on every value change.
     */
    fun updateScale(scale: Int) {
        this.scale = scale
        IconCache.save()
        notifyUpdate(Unit, true, true)
    }

    /**
     * Keeps the current value when a key is absent, because each field passes itself as the read
     * default.
     */
    override fun onRead(creators: AppSettings) {
        iconName = creators.read(iconKey(), iconName)
        scale = creators.read(scaleKey(), scale)
    }

    override fun onWrite(creators: AppSettings) {
        creators.write(iconKey(), iconName)
        creators.write(scaleKey(), scale)
    }

    /**
     * Only types 1 and 2 map to a key; any other type throws, so onRead and onWrite fail for it as
     * well.
     */
    private fun iconKey(): String = when (type) {
        1 -> "KEY_S_MAP_CURSORS"
        2 -> "KEY_S_NAVIGATION_CURSORS"
        else -> throw InvalidParameterException("Unsupported type: $type")
    }

    private fun scaleKey(): String = when (type) {
        1 -> "KEY_I_MAP_CURSORS_SCALE"
        2 -> "KEY_I_NAVIGATION_CURSORS_SCALE"
        else -> throw InvalidParameterException("Unsupported type: $type")
    }

    /**
     * "default" is matched ignoring case; any other value is opened as a pack file only to read
     * its name, and the file is closed again right away.
     */
    override fun getDisplayName(): CharSequence = if (iconName.equals("default", true)) {
        ResourceUtils.getString(R.string.defaul)
    } else {
        val zipped = ZippedIcons(File(iconName))
        zipped.getName().also { zipped.close() }
    }

    override fun createAdapter(enabled: SetupState): ContentAdapter<*> = ItemsList()

    class ItemsList : ContentAdapter<Collector>() {

        private lateinit var recycler: RecyclerView

        // Menu entry ids: the built-in entry gets 1, and pack entry i gets customIdStart + i, so
        // the third pack (i = 2) gets id 5.
        private val defaultId = 1
        private val customIdStart = 3

        private val items = mutableListOf<MenuEntry>()

        override fun build(bundle: Bundle, owner: Collector): CustomDialog {
            return buildDialog(bundle, owner as MapIconSetting)
        }

        // Builds a recycler popup, adds a size slider and a floating add menu, then wraps the
        // popup's content view in a CustomDialog.
        protected fun buildDialog(bundle: Bundle, owner: MapIconSetting): CustomDialog {
            val builder = PopupBuilder(hostContext) { add(PopupBuilder.Field.RECYCLER_VIEW) }
            val dialog = builder.create()
            val menu = MenuBuilder(hostContext) {
                bind(items)
                build()
                setDismissable(true)
                setSelectionListener(object : ItemAdapter.Selected<MenuEntry> {
                    override fun onSelected(port: ItemAdapter<MenuEntry>, entry: MenuEntry, i: Int) {
                        handleSelection(entry)
                        // refresh runs after handleSelection, so the new check marks are already
                        // set when the list redraws.
                        refresh()
                    }
                })
                setDecorator(object : ItemAdapter.Decorator<MenuEntry> {
                    override fun isRemovable(entry: MenuEntry): Boolean {
                        // Only pack entries carry a value (their path), so the built-in entry
                        // cannot be removed.
                        return entry.value != null
                    }

                    override fun attachActions(entry: MenuEntry, view: View) {
                        Attribute(activityContext!!, view).run {
                            addItem(1L, R.string.delete, R.drawable.ic_delete) {
                                Elements(activityContext!!, Elements.Action.DELETE)
                                    .setTitle(entry.getTitle())
                                    .setOnConfirm { confirmDialog: CustomDialog, view: View, action: Int ->
                                        val file = File(entry.value!! as String)
                                        FileUtils.delete(file)
                                        val indexOf = items.indexOf(entry)
                                        if (entry.isSelected()) {
                                            // A selected entry is deleted, so the selection falls
                                            // back to items.first(), which is the built-in entry
                                            // because onShow adds it first.
                                            handleSelection(items.first())
                                        }
                                        items.remove(entry)
                                        recycler.adapter?.notifyItemRemoved(indexOf + 1)
                                        true
                                    }
                                    .show()
                                true
                            }
                            show()
                        }
                    }
                })
            }
            recycler = menu.attachTo(dialog.getView()!! as RecyclerView)
            Slider.create(hostContext, "", ResourceUtils.getString(R.string.icon_size))
                .run {
                    // Range 50 to 400 in steps of 10, shown as a percentage; d.toInt() truncates,
                    // so a value of 150.0 is stored as 150.
                    setRange(50.0, 400.0, 10.0, owner.scale, Slider.Mode.PERCENT)
                    setOnValueChangeListener(object : Slider.OnValueChangeListener {
                        override fun onValueChanged(slider: Slider, d: Double) {
                            owner.updateScale(d.toInt())
                        }
                    })
                    setAdapter(recycler.adapter!! as ItemAdapter<MenuEntry>)
                }
            // Floating menu
            val containerLayout = dialog.getContentView().findViewById<FrameLayout>(R.id.frame_layout_container)
            View.inflate(activityContext, R.layout.view_floating_menu_br, containerLayout)
            val fam = containerLayout.findViewById<View>(R.id.fam) as FloatingMenu
            setUpFloatingMenu(fam)
            return CustomDialog.Builder(activityContext, true).run {
                setTitle(owner.titleRes, R.drawable.ic_settings_map)
                setView(dialog.getContentView())
                setOnDismissListener { _: DialogInterface -> this@ItemsList.onDialogDismissed() }
                build()
            }
        }

        private fun setUpFloatingMenu(attribute: FloatingMenu) {
            val view = attribute as View
            FabHelper.show(view)
            attribute.setMainImage(R.drawable.ic_add)
            attribute.clear()
            var i = 0
            // The flag i records whether at least one menu item was added; if none was, the whole
            // floating button is hidden.
            if (AppContext.getInstance().getFeatures().isAvailable(103)) {
                var res = ResourceUtils.getString(R.string.custom_icons)
                attribute.addItem(0, res, R.drawable.ic_add)
                i = 1
            }
            if (FeatureFlags.shop.isEnabled()) {
                var res = ResourceUtils.getString(R.string.locus_shop)
                attribute.addItem(1, res, R.drawable.ic_store)
                i = 1
            }
            if (i != 0) {
                attribute.setOnClickListener { _, index ->
                    when (index) {
                        // Index 0 opens the purchase screen for the same feature checked above and
                        // keeps the menu expanded; index 1 opens a different target for type 1 and
                        // type 2.
                        0 -> {
                            AppContext.getInstance().getFeatures().showPurchase(hostContext, 103)
                            attribute.setExpanded(true)
                        }
                        1 -> {
                            if ((owner as MapIconSetting).type == 1) {
                                val cmp = Composite.current()
                                ServiceState.open(cmp as Activity, OpenItem.fromId(7))
                            } else if ((owner as MapIconSetting).type == 2) {
                                val cmp = Composite.current()
                                ServiceState.open(cmp as Activity, OpenItem.fromId(8))
                            }
                        }
                    }
                }
            } else {
                FabHelper.hide(view)
            }
        }

        override fun onShow() {
            super.onShow()
            // The list is rebuilt from scratch on every show, so packs added or deleted since the
            // last show are picked up.
            items.clear()
            val icons = ZippedIcons.listFor((owner as MapIconSetting).type)
            val defaultVal = MenuEntry(defaultId) {
                e: MenuEntry -> e.setLabel(ResourceUtils.getString(R.string.defaul))
                e.setBitmap(loadBitmap("default", ""))
            }
            items.add(defaultVal)
            for (i in icons.indices) {
                val zippedIcons = icons[i]
                val info = zippedIcons.getItemInfo()
                val absolutePath = zippedIcons.getFile().absolutePath
                items.add(MenuEntry(customIdStart + i) {
                    e: MenuEntry -> e.setLabel(zippedIcons.getName())
                    val s: String = info?.getFileName() ?: ""
                    e.setBitmap(loadBitmap(absolutePath, s))
                    e.setDescription(info?.getCaption() ?: "")
                    e.setValue(absolutePath)
                })
            }
            // The packs are closed only after every entry has been built from their name, info and
            // file path.
            for (icon in icons) {
                icon.close()
            }
            refreshLabels()
        }

        private fun handleSelection(entry: MenuEntry) {
            // An id of 2 or any other id below customIdStart matches neither branch and leaves
            // iconName unchanged, but check marks and saving still run.
            if (entry.getId() == defaultId) {
                (owner as MapIconSetting).iconName = "default"
            } else if (entry.getId() >= customIdStart) {
                (owner as MapIconSetting).iconName = entry.value.toString()
            }
            refreshLabels()
            IconCache.save()
        }

        // The built-in entry is checked only when iconName equals exactly "default", and each pack
        // entry only when its path equals iconName.
        private fun refreshLabels() {
            for (e in items) {
                if (e.value == null) {
                    e.setChecked((owner as MapIconSetting).iconName == "default")
                } else {
                    e.setChecked((owner as MapIconSetting).iconName == e.value)
                }
            }
        }

        // s is either "default" or a pack path, and s1 is a file name from the pack's info, or
        // empty.
        private fun loadBitmap(s: String, s1: String): Bitmap? {
            var bitmap: Bitmap? = null
            // Uses the built-in drawable for type 1 or 2; other types leave the bitmap null.
            if (s.equals("default", true)) {
                if ((owner as MapIconSetting).type == 1) {
                    bitmap = BitmapUtils.load(R.drawable.ic_location_cross)
                } else if ((owner as MapIconSetting).type == 2) {
                    bitmap = BitmapUtils.load(R.drawable.ic_location_navig)
                }
            } else {
                // Tries s1 first, then fixed file names in order, and keeps the first one
                // IconCache can load.
                val names = arrayOf(
                    s1, "ic_location_cross.png", "ic_location_gps.png", "ic_location_network.png",
                    "ic_location_move.png", "ic_navig_car.png", "ic_navig_cycle.png", "ic_navig_foot.png"
                )
                for (name in names) {
                    bitmap = IconCache.load(File(s), name)
                    if (bitmap != null) {
                        break
                    }
                }
            }
            // Only loaded bitmaps are scaled; a null result is returned as it is.
            if (bitmap != null) {
                // target size comes from o.access$300.read(32f), called reflectively
                val size = try {
                    Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType)
                        .invoke(null, 32.0f) as Float
                } catch (e: Throwable) {
                    // Rethrows the exception the invoked method threw instead of the reflection
                    // wrapper around it.
                    throw e.cause ?: e
                }
                bitmap = BitmapUtils.scale(bitmap, size.toInt())
            }
            return bitmap
        }

    }

}
