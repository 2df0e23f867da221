/*
 * Builds a details view for one online map and shows it either as a custom dialog or inline in a
 * host screen. The companion factories put a map id and an action or display style into the
 * fragment arguments. onAttach resolves the map from MapProviderRegistry before any view is built.
 * The details view comes from an anonymous TableInfoBuilder subclass whose overrides fill an
 * overview, a basic-info table, an online section, an offline section and a description. Every
 * section reads the shared onlineMap and action fields. In the popup style, action values 1 and 2
 * add confirm and cancel buttons, and confirming posts a MapEventBuilder event on the default
 * EventBus.
 */
package com.dradenia.locus.features.mapManager.details

import common.CustomDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TableLayout
import androidx.annotation.StringRes
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.R
import java.io.File
import o.ActivityBase
import common.BooleanFormatter
import o.ClassLookup as ClassLoaderHelper
import app.ColoredHintView
import app.DisplayUtils
import o.FabHelper
import o.FragmentUtils
import o.MapProviderRegistry
import o.IconFactory as IconLoader
import o.SubheaderView as InfoTextView
import common.ListFormatter
import o.MapEventBuilder
import o.ItemFormatter
import o.BigImagePanel as MapImageView
import o.MapCreator
import o.MapPrefs
import o.OnlineMapProvider as OnlineMap
import o.ResourceUtils
import o.StoreScreen as ShopNavigator
import o.LabelFormatter as SizeFormatter
import o.FeatureState as SubscriptionStatus
import o.DetailScreen as TableInfoBuilder
import o.TextViewFactory
import o.OnlineMapValidity
import common.setFormattedText
import app.Logger4
import org.greenrobot.eventbus.EventBus

class OnlineMapDetailsDialog : DialogFragmentEx() {

    /**
     * Reference to current online map.
     */
    private lateinit var onlineMap: OnlineMap

    /**
     * Action that is possible with this map. If action equals "0" than just
     * details are selected.
     */
    private var action: Int = 0

    /**
     * Runs before createDialog2 and onCreateView, so onlineMap is set before any view code reads
     * it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // get online map to show
        arguments?.apply {
            onlineMap = MapProviderRegistry.getProvider(getInt("mapId", -1))!!
            action = getInt("action", action)
        }
        // Without arguments the apply block is skipped and onlineMap stays unset, so the fragment
        // dismisses itself instead of building views.
        if (!this::onlineMap.isInitialized) {
            Logger4.d("onAttach($context), map not initialized")
            dismiss()
        }
    }

    /**
     * In the popup style the details view is placed inside a CustomDialog; in the inline style it
     * is returned by onCreateView instead.
     */
    override fun createDialog2(savedInstanceState: Bundle?): Dialog {
        // basic check on display style
        if (displayStyle == DisplayStyle.INLINE) {
            // Inline mode needs only a plain Dialog here because its content comes from
            // onCreateView.
            return Dialog(requireContext())
        }

        // set base parts of dialog
        val settings = CustomDialog.Builder(requireContext(), true)
        settings.setTitle(ResourceUtils.getString(R.string.online_maps))
        // The full details table is built here as the dialog content.
        settings.setView(getLogTag())

        // add buttons if necessary
        when (action) {
            // Only actions 1 and 2 get buttons; action 0 and any other value leave the dialog
            // without buttons.
            1, 2 -> {
                settings.setPositiveButton(R.string.confirm,
                        object : CustomDialog.OnButtonClick {

                    // Confirming marks the map as confirmed and then posts an event carrying the
                    // map and the current action, so listeners can update the map list.
                    override fun onClick(dialog: CustomDialog?, button: View?, which: Int): Boolean {
                        // activate map
                        onlineMap.setConfirmed(true)

                        // update map list
                        EventBus.getDefault().post(MapEventBuilder.Event(onlineMap, action))
                        // Both handlers return true; the cancel handler does nothing else.
                        return true
                    }
                })
                settings.setNegativeButton(R.string.cancel, object : CustomDialog.OnButtonClick {
                    override fun onClick(dialog: CustomDialog?, button: View?, which: Int): Boolean {
                        // only close dialog and do nothing
                        return true
                    }
                })
            }
        }

        // create dialog from initialized settings
        return settings.create(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returning null in the popup style leaves the content to the dialog built in
        // createDialog2.
        return if (displayStyle == DisplayStyle.INLINE) getLogTag() else null
    }

    /**
     * Create view with details of the current map.
     */
    private fun getLogTag(): View {
        // Each override fills one part of the builder's layout, and inflate assembles them with
        // the current context.
        return object : TableInfoBuilder() {

            override fun bindOverview(shOverview: InfoTextView, mImage: MapImageView) {
                // The overview subheader is hidden, so the header shows only the map image and the
                // formatted bottom text.
                FabHelper.hide(shOverview)
                // The safe cast passes null when the map is not a MapCreator.
                mImage.setMap(onlineMap as? MapCreator)
                mImage.setBottomText(ItemFormatter.DEFAULT.format(onlineMap, true))
            }

            /**
             * The limitation warning appears only when the dialog was opened with a non-zero
             * action.
             */
            override fun getExtra1View(): View? {
                // no action is nessesary
                if (action == 0) {
                    return null
                }

                // create limitation hint
                val mLayout = LinearLayout(activity)
                // The hint gets an empty primary text, and the limitation message is set as its
                // secondary text with a warning icon.
                ColoredHintView.addInfo(mLayout, "") {
                    setTextSec(ResourceUtils.getString(R.string.online_map_limitations))
                    setIcon(R.drawable.ic_warning)
                }
                return mLayout
            }

            override fun bindSection1(lhTitle: InfoTextView, table: TableLayout) {
                lhTitle.text = ResourceUtils.getString(R.string.basic_info)

                // resolve state object reflectively, add map id if it is active
                val holder = (ClassLoaderHelper.loadClass('\u0000', 4, 4) as Class<*>)
                        .getField("\u0269").get(null)
                // A class is loaded through ClassLoaderHelper, a static field is read from it, and
                // a no-argument method is invoked on that value to get a SubscriptionStatus. When
                // the call throws, the exception's cause is rethrown if there is one, so the
                // wrapped exception surfaces instead of the reflection wrapper.
                val si = try {
                    (ClassLoaderHelper.loadClass('\u0000', 4, 4) as Class<*>)
                            .getMethod("\u0399").invoke(holder) as SubscriptionStatus
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The internal map id row is shown only when that status reports enabled.
                if (si.isEnabled()) {
                    addChannel(requireContext(), table, "Map ID", onlineMap.id.toString())
                }

                // add zoom level range
                val zooms = "${onlineMap.minZoom - 8} - " +
                        """${onlineMap.maxZoom - 8}"""
                // Stored zoom levels are shown shifted down by 8, so a stored range of 10 to 25
                // displays as "2 - 17".
                addChannel(requireContext(), table, ResourceUtils.getString(R.string.zooms), zooms)

                // add supported countries
                var sb = ListFormatter.format(onlineMap.countries, true)
                // Countries are formatted with the extra true flag, while usage types below use
                // ListFormatter's default form.
                addChannel(requireContext(), table, ResourceUtils.getString(R.string.countries), sb)

                // add usage info
                sb = ListFormatter.format(onlineMap.types)
                addChannel(requireContext(), table, ResourceUtils.getString(R.string.usage), sb)
            }

            /**
             * The online section reports whether tiles may be loaded online, whether they may be
             * cached, and the current cache state.
             */
            override fun bindSection2(shTitle: InfoTextView, table: TableLayout) {
                shTitle.text = ResourceUtils.getString(R.string.online)
                shTitle.drawLine = true

                // cache timeout max and standard
                val cm1 = onlineMap.onlineParams.cacheValidity
                // cm1 is used as the maximum timeout and cm2 as the standard timeout.
                val cm2 = onlineMap.onlineParams.cacheValidity

                // online allowed?
                var hasRules = false
                // Subscription takes precedence over the remote value, and a remote value of 0
                // means online use is not allowed. hasRules records whether online use is
                // possible, since caching rules only matter then.
                if (onlineMap.onlineParams.isSubscribed) {
                    addChannel(requireContext(), table, ResourceUtils.getString(R.string.online_usage),
                            BooleanFormatter.format(ResourceUtils.getString(R.string.subscription),
                                    true))
                    hasRules = true
                } else if (onlineMap.onlineParams.remote == 0) {
                    addChannel(requireContext(), table, ResourceUtils.getString(R.string.online_usage),
                            BooleanFormatter.format(ResourceUtils.getString(R.string.no), false))
                } else {
                    addChannel(requireContext(), table, ResourceUtils.getString(R.string.online_usage),
                            BooleanFormatter.format(ResourceUtils.getString(R.string.yes), true))
                    hasRules = true
                }

                // extra rules only if something is accessible
                if (hasRules) {
                    // The same isWritable flag also controls the cache block further down.
                    if (onlineMap.isWritable) {
                        addChannel(requireContext(), table, ResourceUtils.getString(R.string.can_be_cached),
                                ResourceUtils.getString(R.string.yes))
                    } else {
                        addChannel(requireContext(), table, ResourceUtils.getString(R.string.can_be_cached),
                                ResourceUtils.getString(R.string.no))
                    }
                }

                // add cache info
                if (onlineMap.isWritable) {
                    // The divider separates the access rules from the cache details.
                    addDivider(requireContext(), table)

                    // add info about current cache size
                    var cacheFileSize = File(MapPrefs.onlineMapsFolder().getDir().getPath(), "${onlineMap.id}.sqlitedb").length()
                    // File.length() returns 0 for a missing file; negative values are clamped to 0
                    // as well.
                    cacheFileSize = if (cacheFileSize < 0) 0 else cacheFileSize
                    // The cache file is named by map id with a ".sqlitedb" suffix in the online
                    // maps folder. Bytes are divided by 1024 twice, so 5,242,880 bytes gives 5.0,
                    // which is passed to formatDecimal with 1, and then " MB" is appended.
                    var cacheSize = SizeFormatter.formatDecimal(
                            cacheFileSize.toDouble() / 1024 / 1024, 1) + " MB"

                    // check if there is max cache size
                    if (onlineMap.tileLimit > 0) {
                        // A positive tile limit is appended in parentheses, while 0 or a negative
                        // limit adds nothing.
                        cacheSize += " (" + ResourceUtils.getFormatted(R.string.cache_max_X_tiles,
                                onlineMap.tileLimit) + ")"
                    }
                    addChannel(requireContext(), table, ResourceUtils.getString(R.string.cache), cacheSize)

                    // cache timeouts
                    fun addCacheTimeout(value: Int, key: CharSequence) {
                        // Timeouts are handled as hours and formatted by OnlineMapValidity.
                        addChannel(requireContext(), table, key, OnlineMapValidity.formatHours(value))
                    }
                    addCacheTimeout(cm2, ResourceUtils.getString(R.string.cache_timeout))
                    // The maximum timeout gets its own row only when it differs from the standard
                    // one.
                    if (cm2 != cm1) {
                        addCacheTimeout(cm1, ResourceUtils.getString(R.string.cache_timeout_max))
                    }
                }
            }

            /**
             * This override fills the offline section, which covers tile download permissions and
             * limits.
             */
            override fun hideSection(shTitle: InfoTextView, table: TableLayout) {
                shTitle.text = ResourceUtils.getString(R.string.offline)
                shTitle.drawLine = true
                // A daily limit of 0 means tiles cannot be downloaded directly, and
                // Integer.MAX_VALUE means unlimited.
                val limitDownload = onlineMap.offlineParams.dailyLimit

                // if map is not downloadable
                if (limitDownload == 0) {
                    // Among the non-downloadable cases, a store entry takes priority, then
                    // subscription, then payment by coins, and otherwise the row reads "no".
                    if (onlineMap.storeId != null) {
                        addShopButton(table, R.string.download)
                    } else if (onlineMap.offlineParams.isSubscribed) {
                        addChannel(requireContext(), table,
                                ResourceUtils.getString(R.string.downloadable),
                                BooleanFormatter.format(ResourceUtils.getString(R.string.subscription), true))
                    } else if (onlineMap.offlineParams.isPayByCoins) {
                        addChannel(requireContext(), table,
                                ResourceUtils.getString(R.string.downloadable),
                                BooleanFormatter.format(ResourceUtils.getString(R.string.paid), true))
                    } else {
                        addChannel(requireContext(), table,
                                ResourceUtils.getString(R.string.downloadable),
                                BooleanFormatter.format(ResourceUtils.getString(R.string.no), false))
                    }
                    // The early return keeps the limit, speed and zoom rows out of the
                    // non-downloadable case.
                    return
                }

                // map is downloadable
                if (onlineMap.storeId != null) {
                    // A store entry adds the shop button even when direct download is allowed.
                    addShopButton(table, R.string.map_also_downloadable_over_store)
                }
                addChannel(requireContext(), table,
                    ResourceUtils.getString(R.string.downloadable),
                    BooleanFormatter.format(ResourceUtils.getString(R.string.yes), true))
                addDivider(requireContext(), table)

                // unlimited download
                if (limitDownload == Integer.MAX_VALUE) {
                    // The unlimited case shows no count of tiles downloaded today, because there
                    // is no quota to compare against.
                    addChannel(requireContext(), table,
                        ResourceUtils.getString(R.string.download_limit),
                        ResourceUtils.getString(R.string.unlimited))
                } else {
                    // The limit is passed to getFormatted as a string, and today's downloaded tile
                    // count is read from the map with the current context.
                    addChannel(requireContext(), table,
                            ResourceUtils.getString(R.string.download_limit),
                            ResourceUtils.getFormatted(R.string.x_tiles_per_day, limitDownload.toString()))

                    // add info about used tiles
                    addChannel(requireContext(), table,
                        ResourceUtils.getString(R.string.downloaded),
                        this@OnlineMapDetailsDialog.onlineMap.getDownloadedToday(requireContext()).toString() +
                            " " + ResourceUtils.getString(R.string.tiles))
                }

                // maximal concurrent downloads
                addChannel(requireContext(), table,
                    ResourceUtils.getString(R.string.speed_limit),
                    ResourceUtils.getFormatted(R.string.x_tiles_at_once, onlineMap.offlineParams.parallelDownloads.toString()))

                // add which zooms not downloaded
                var sb = ""
                ((onlineMap.minZoom)..(onlineMap.maxZoom)).forEach { zl ->
                    if (!onlineMap.hasZoom(zl)) {
                        // Each stored zoom in the map's range for which hasZoom returns false is
                        // collected, shifted by 8 and joined with ", ". For example, a range of 8
                        // to 10 with 9 missing yields "1".
                        sb += if (sb.isEmpty()) {
                            (zl - 8).toString()
                        } else {
                            ", " + (zl - 8)
                        }
                    }
                }
                // The row is added only when at least one zoom is missing.
                if (sb.isNotEmpty()) {
                    addChannel(requireContext(), table,
                        ResourceUtils.getString(R.string.no_downloadable), sb)
                }
            }

            /**
             * Add map shop button that takes users to shop entry point for current map.
             */
            private fun addShopButton(layout: TableLayout, @StringRes textId: Int) {
                // create button instance
                val button = View.inflate(requireContext(), R.layout.view_button_outlined, null) as Button
                // The button width is capped at 192 dp, converted to pixels for the current
                // display.
                button.maxWidth = DisplayUtils.dpToPx(192f).toInt()
                button.text = ResourceUtils.getString(R.string.locus_shop)
                // A store icon sits at the start of the button; its text is always the shop name,
                // and the textId argument becomes the row label.
                button.setCompoundDrawables(IconLoader.load(R.drawable.ic_store).toDrawable(), null, null, null)

                // add callback on button
                button.setOnClickListener {
                    // Both callers add the button only when storeId is not null, which the
                    // non-null assertion relies on.
                    ShopNavigator.open(activity!!, onlineMap.storeId!!)
                }

                // add button to layout
                addLabeledView(requireContext(), layout, ResourceUtils.getString(textId), button)
            }

            /**
             * The description view is placed under its own title, with the title's line drawn.
             */
            override fun getDescriptionView(lhTitle: InfoTextView): View {
                val sb = SpannableStringBuilder()

                // add description if exists
                val description = onlineMap.description
                if (description.isNotEmpty()) {
                    // The description and attribution are built as one markup string, and the two
                    // <br /> tags leave a blank line between them when setFormattedText renders
                    // it.
                    sb.append(description).append("<br /><br />")
                }

                // add user description and online maps info
                sb.append(onlineMap.attribution)
                lhTitle.drawLine = true

                // return prepared view
                return TextViewFactory.INSTANCE.create(activity!!).apply {
                        setFormattedText(sb.toString()) }
            }
        }.inflate(requireContext())
    }

    /**
     * Two factories cover the two display styles, and both pass the map id under the "mapId" key
     * that onAttach reads.
     */
    companion object {

        /**
         * Show online map details dialog.
         *
         * @param act host activity
         * @param mapId map identifier
         * @param actionType type of action
         */
        fun show(act: ActivityBase, mapId: Int, actionType: Int) {
            val dialog = OnlineMapDetailsDialog()
            // The action type stored here decides both the dialog buttons and the limitation hint.
            dialog.arguments = Bundle().apply {
                putInt("mapId", mapId)
                putInt("action", actionType)
            }
            // The fixed tag identifies this dialog within the host activity's fragments.
            FragmentUtils.show(dialog, act, "DIALOG_TAG_ONLINE_MAP_DETAIL")
        }

        /**
         * Create new instance displayed inline.
         */
        fun newInstance(mapId: Int): OnlineMapDetailsDialog {
            val dialog = OnlineMapDetailsDialog()
            dialog.arguments = Bundle().apply {
                // No action is stored, so action stays 0 and the inline view shows neither buttons
                // nor the limitation hint.
                putString("KEY_DISPLAY_STYLE", DialogFragmentEx.DisplayStyle.INLINE.name)
                putInt("mapId", mapId)
            }
            return dialog
        }
    }
}
