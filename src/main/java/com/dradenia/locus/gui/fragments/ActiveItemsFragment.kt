package com.dradenia.locus.gui.fragments

import o.FabHelper

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.dradenia.android.library.core.gui.FragmentEx
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.R
import com.google.android.material.slider.Slider
import o.ActivityProvider
import o.AnimationUtils
import o.AppContext
import o.AppSettings
import common.CenterMapAction
import o.ContentBuilder
import o.SafeViewFlipper as ContentFlipper
import o.ContentHolder
import o.ContentToolbar
import o.CoreActivity
import o.CustomActivity
import common.FileLinkInfo
import common.Instance
import common.ItemCenterInfo
import common.KmlContentHandler
import common.KmlContentHandler.FolderFeature
import common.KmlContentHandler.GroundOverlayFeature
import common.KmlContentHandler.KmlFeature
import common.KmlContentHandler.PlacemarkFeature
import o.LoadingSwitcher

import common.MapAction
import common.MapController
import o.MenuAdapter
import o.MenuListBuilder
import o.Notifier
import common.OpacityFormat
import o.IntentHelper
import o.SliderFormatter as SliderListener
import o.SpinnerItem
import common.SpinnerItemsAdapter
import o.StringUtils
import o.ResourceUtils
import o.setupSlider
import java.security.InvalidParameterException
import app.Logger4

/**
 * This fragment displays list of active KML data sources. User may browse features of every
 * source, change their visibility and adjust settings of single features.
 */
class ActiveItemsFragment : FragmentEx() {
    private lateinit var toolbar: ContentToolbar
    private lateinit var loadingSwitcher: LoadingSwitcher
    private lateinit var viewFlipper: ContentFlipper
    private lateinit var content: ContentHolder

    private var items = mutableListOf<FileLinkInfo>()
    /**
     * Resolved again on every read from the saved path, so it always follows the last
     * setCurrentContainer() call.
     */
    private val currentContainer: KmlContentHandler?
        get() = KmlContentHandler.getFromMapItem(findLastVisibleContainer())

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        // init content
        content = ContentBuilder(requireActivity()) {
            setContainerType(ContentBuilder.ContainerType.BASE)
            isScrollable = true
            setScrollType(ContentBuilder.ScrollType.FRAME_LAYOUT)
        }.inflate(R.layout.view_kml_data_handler)

        // setup header
        toolbar = content.getToolbar()!!
        toolbar.showBack()
        toolbar.setTitle(R.string.active_items)

        // init data view
        loadingSwitcher = content.loadingSwitcher!!
        viewFlipper = content.findView(R.id.view_flipper_main) as ContentFlipper

        // init data
        items = AppContext.getItemsManager().getKmlItems()

        // remove all invalid items first
        var i = items.size
        // Walk backwards so that removeAt() never shifts an entry that is still to be checked. The
        // sort and the later lookups rely on every remaining item resolving to a non-null handler.
        while (--i >= 0) {
            if (KmlContentHandler.getFromMapItem(items[i]) == null) {
                Logger4.d("onViewCreated(), invalid KmlData, no data")
                items.removeAt(i)
            }
        }

        // sort by name
        items.sortWith(NameComparator)

        return content.view
    }

    override fun onResume() {
        super.onResume()

        showCurrentContent()
    }

    override fun onPause() {
        super.onPause()

        // clear document
        currentContainer?.release()
    }

    fun onBackPressed(): Boolean {
        // ignore while content is loading
        if (loadingSwitcher.getIsLoading()) {
            // While loading, back is not consumed and navigation state stays untouched.
            return false
        }

        // check if we're able to move back to parent feature
        val feature = findLastVisibleFeature()
        if (feature != null) {
            // Moves one level up. If the parent is null or has an empty id, the saved id is
            // cleared and the container list is shown next.
            saveLastVisibleFeature(feature.parent)
        } else {
            // check if we're not in main view
            if (viewFlipper.getDisplayedChild() == 0) {
                // Only the container list (child 0) with no open feature lets back fall through to
                // the default handling.
                return false
            }

            // return to list of containers
            setCurrentContainer(null)
        }
        showCurrentContent()
        return true
    }

    /**
     * Show current visible content
     */
    private fun showCurrentContent() {
        // wait for ready fragment
        if (!isResumedOrPaused() || activity == null) {
            return
        }

        val container = currentContainer
        val feature = findLastVisibleFeature()

        // A missing container or feature shows the list. A feature that is neither a ground
        // overlay nor a folder leaves the current view as it is.
        if (container == null || feature == null) {
            showContainerList()
        } else if (feature is GroundOverlayFeature) {
            showFeatureDetail(feature)
        } else if (feature is FolderFeature) {
            showFeatureList(feature)
        }
    }

    /**
     * Switch between one of view flipper items.
     * @param index index of view item
     * @param subtitle subtitle for specific view
     * @param animate <code>boolean</code> flag if switch transition should be animated or not
     */
    private fun switchView(
            index: Int,
            subtitle: CharSequence,
            animate: Boolean) {
        // setup animation
        if (animate) {
            AnimationUtils.fadeIn(viewFlipper)
        } else {
            viewFlipper.setInAnimation(null)
            viewFlipper.setOutAnimation(null)
        }

        // prepare view header
        toolbar.setSubtitle(subtitle)
        toolbar.clearMenu()

        // switch view
        viewFlipper.setDisplayedChild(index)
        // The loading flag is cleared once the view is shown.
        loadingSwitcher.setLoading(false)
    }

    /**
     * Simply list of all active data sources.
     */
    private fun showContainerList() {
        // check if list is empty
        if (items.isEmpty()) {
            val msg1 = ResourceUtils.getS(R.string.active_items_no_visible)
            val msg2 = ResourceUtils.getS(R.string.active_items_no_visible_no_desc)
            loadingSwitcher.show(R.drawable.var_panel_info_empty_01, msg1, msg2, null, null, true)
            return
        }

        // prepare list for displaying
        val itemsName = ArrayList<SpinnerItem>()
        for (mi in items) {
            val container = KmlContentHandler.getFromMapItem(mi)
            itemsName.add(container.listTitle)
        }

        MenuListBuilder(requireActivity()) {
            setItems(itemsName)
            setHeader()
            setFooter()
            setItemClickListener(object : MenuAdapter.ItemClickListener {
                override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
                    // Relies on listTitle carrying its handler as the item value.
                    val container = item.value as KmlContentHandler
                    // Stores the source path and the root feature id, which showCurrentContent()
                    // then reads back to pick the view.
                    this@ActiveItemsFragment.setCurrentContainer(container)
                    this@ActiveItemsFragment.showCurrentContent()
                }
            })
        }.attach(viewFlipper, R.id.recycler_view_main_list)

        // switch view
        switchView(0, ResourceUtils.getS(R.string.loaded), true)
    }

    /**
     * Show features list from passed %container. Depending on feature type, single item
     * can be either just a feature or some other feature container, that can be further opened.
     * @param container feature that is container of displayed features
     */
    private fun showFeatureList(container: FolderFeature) {
        // no data in feature container
        if (container.features.isEmpty()) {
            val text = ResourceUtils.getS(R.string.no_data_in_list)
            loadingSwitcher.setText(text)
            // With an empty folder, the retry action simply steps back to the parent.
            loadingSwitcher.setRetry(Notifier.Duration.SHORT) { onBackPressed() }
            return
        }

        MenuListBuilder(requireActivity()) {
            setAdapter(object : SpinnerItemsAdapter<KmlFeature>(
                    requireActivity(),
                    container.features,
                    { SpinnerItem(0L) {
                        setTitle(it.name)
                        setDescription(it.description ?: description)
                        setEnabled(it.enabled)
                    }}
            ) {
                override fun setChecked(item: KmlFeature, checked: Boolean): Boolean {
                    item.setChecked(checked)
                    // The map is redrawn so the new visibility shows at once.
                    MapController.getInstance().invalidate()
                    return true
                }

                override fun isChecked(item: KmlFeature): Boolean {
                    return item.isChecked
                }
            })

            setHeader()
            setFooter()
            setSelectable(true)
            setItemClickListener(object : MenuAdapter.ItemClickListener {
                override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
                    // The click position is used directly as an index into container.features.
                    val feature = container.features[position]
                    if (feature is PlacemarkFeature) {
                        if (feature.point != null) {
                            AppContext.getWaypointActions().openPoint(
                                    ActivityProvider.get() as CustomActivity,
                                    feature.point)
                        } else if (feature.track != null) {
                            AppContext.getWaypointActions().openTrack(
                                    Instance.getCurrentActivity(),
                                    feature.track
                            )
                        } else {
                            // Shown for a placemark that holds neither a point nor a track.
                            Notifier.show("T:Invalid item", Notifier.Duration.SHORT)
                        }
                    } else {
                        this@ActiveItemsFragment.saveLastVisibleFeature(feature)
                        this@ActiveItemsFragment.showCurrentContent()
                    }
                }
            })
            setItemCheckListener(object : MenuAdapter.OnItemCheckListener {
                override fun onItemCheckChanged(item: SpinnerItem, view: View) {
                    MapController.getInstance().invalidate()
                }

                override fun isCheckable(item: SpinnerItem): Boolean {
                    return true
                }
            })
        }.attach(viewFlipper, R.id.recycler_view_data_container)

        // setup title
        var title: CharSequence = container.name
        // An unnamed folder takes the name of its source container as the subtitle.
        if (!StringUtils.isNotEmpty(title)) {
            val view = currentContainer!!
            title = view.name
        }

        // switch view
        switchView(1, title, true)

        // setup header button
        toolbar.clearMenu()
        toolbar.setMenu(0, R.string._no_text, R.drawable.ic_more_ver, View.OnClickListener {
            PopupMenuEx(requireActivity(), it).apply {
                // add description item
                addItem(
                        0L, R.string.description,
                        R.drawable.ic_info
                ).apply {
                    // The check mark only shows whether a description exists. The item can be
                    // tapped either way.
                    setChecked(StringUtils.isNotEmpty(container.description))
                }

                // add center item
                val center = container.itemCenter
                addItem(
                        1L, R.string.center_item,
                        R.drawable.ic_center_to
                ).apply {
                    // Marked only when the item has a center and the map is not already centered
                    // on it.
                    setChecked(center != null && !center.isCentered())
                }

                // The ids match those passed to addItem(): 0 shares the description, 1 centers the
                // map.
                setFilter { (id) ->
                    when (id.toInt()) {
                        0 -> {
                            IntentHelper.openAction(
                                    requireActivity(),
                                    container.name.toString(), container.description.toString()
                            )
                        }
                        1 -> {
                            // Checked again because the item can be tapped even when it is not
                            // marked.
                            if (center != null && !center.isCentered()) {
                                val action = CenterMapAction(ItemCenterInfo.create(center))
                                action.setPriority(MapAction.Priority.MEDIUM)
                                AppContext.getMapController().execute(action)
                                (this@ActiveItemsFragment.activity as CoreActivity).closeMenu()
                            }
                        }
                    }
                    // The click is always reported as handled.
                    true
                }
            }.show()

        })
    }

    /**
     * Show configuration for a single feature that doesn't have any list, but offers some
     * settings instead.
     * @param item feature related to this settings fragment
     */
    private fun showFeatureDetail(item: KmlFeature) {
        // hide settings container
        val container = viewFlipper.findViewById<LinearLayout>(R.id.linear_layout_item_settings)
        // The settings container is hidden before the new settings view is added.
        FabHelper.setVisible(container, false)
        container.removeAllViews()

        // setup settings container
        val v = when (item) {
            is GroundOverlayFeature -> {
                createOpacityView(item)
            }
            else -> {
                null
            }
        }

        // check if there is some view
        if (v == null) {
            // Only ground overlays produce a settings view. Any other feature type ends here with
            // an exception.
            throw InvalidParameterException("View not generated")
        }

        // set settings view
        container.addView(v, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        FabHelper.setVisible(container, true)

        // switch container
        switchView(2, item.name, true)
    }

    /**
     * Create settings view for GroundOverlay item.
     */
    private fun createOpacityView(overlay: GroundOverlayFeature): View {
        // init view
        val view = View.inflate(activity,
                R.layout.view_kml_data_handler_ground_overlay, null)

        // load opacity slider
        view.findViewById<Slider>(R.id.slider_opacity).setupSlider(
                overlay.opacity * 100f,
                valueTo = 100f,
                formatter = object : SliderListener {
                    override fun format(value: Float): String {
                        return OpacityFormat.format(value.toInt())
                    }

                    override fun onStopTracking(slider: Slider) {
                        // Converts back, so 40 becomes 0.4. It is applied only when the touch is
                        // released, not while dragging.
                        val percents = slider.value / 100f
                        overlay.setOpacity(percents)
                        MapController.getInstance().invalidate()
                    }
                }
        )

        return view
    }

    /**
     * Set container as a current one.
     * @param container handler to be set
     */
    private fun setCurrentContainer(container: KmlContentHandler?) {
        // release old one
        currentContainer?.release()

        // save new one
        if (container == null) {
            // An empty path means no container. findLastVisibleContainer() treats it as none.
            AppSettings.get().putString("KEY_S_KML_DATA_HANDLER_LAST_VISIBLE", "")
            saveLastVisibleFeature(null)
        } else {
            // save new item
            AppSettings.get().putString(
                    "KEY_S_KML_DATA_HANDLER_LAST_VISIBLE", container.sourceFile.absolutePath)

            // create new position info
            saveLastVisibleFeature(container.rootFeature)
        }
    }

    /**
     * Tries to find object that was last selected/searched.
     * @return found source item or <code>null</code>
     */
    private fun findLastVisibleContainer(): FileLinkInfo? {
        // check scope
        val scopeId = AppSettings.get().getString("KEY_S_KML_DATA_HANDLER_LAST_VISIBLE", "")
        if (!StringUtils.isNotEmpty(scopeId)) {
            return null
        }

        // try to find item with same scope
        for (item in items) {
            val trip = KmlContentHandler.getFromMapItem(item)
            // Containers are matched by the absolute path of their source file, and the first
            // match wins.
            if (trip.sourceFile.absolutePath == scopeId) {
                return item
            }
        }

        return null
    }

    /**
     * Tries to find feature that was last selected.
     * @return found feature or <code>null</code> reference
     */
    private fun findLastVisibleFeature(): KmlFeature? {
        // check scope
        val propId = AppSettings.get().getString("KEY_S_KML_DATA_HANDLER_LAST_VISIBLE_FEATURE", "")
        if (!StringUtils.isNotEmpty(propId)) {
            return null
        }

        // try to find feature with same id, otherwise use root feature
        val container = currentContainer
        if (container != null) {
            // An id that no longer exists in this container falls back to the root feature rather
            // than the list.
            return container.findFeature(propId) ?: container.rootFeature
        }
        return null
    }

    /**
     * Save last visible feature.
     */
    private fun saveLastVisibleFeature(feature: KmlFeature?) {
        // A null feature and a feature with an empty id both store an empty string, which reads
        // back as no feature.
        val propId = feature?.id ?: ""

        if (!StringUtils.isNotEmpty(propId)) {
            AppSettings.get().putString("KEY_S_KML_DATA_HANDLER_LAST_VISIBLE_FEATURE", "")
        } else {
            AppSettings.get().putString("KEY_S_KML_DATA_HANDLER_LAST_VISIBLE_FEATURE", propId)
        }
    }

    /**
     * Wrapping comparator for [FileLinkInfo] list and name of container.
     */
    private object NameComparator : Comparator<FileLinkInfo> {
        override fun compare(lhs: FileLinkInfo, rhs: FileLinkInfo): Int {
            val l = KmlContentHandler.getFromMapItem(lhs).name.toString()
            val r = KmlContentHandler.getFromMapItem(rhs).name.toString()
            // String.compareTo is case-sensitive and compares UTF-16 code units, so "b" sorts
            // after "Z".
            return l.compareTo(r)
        }
    }

    companion object
}
