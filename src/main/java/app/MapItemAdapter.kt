/*
 * Turns a list of MapItem entries into RecyclerView rows of three kinds: subheaders, generic cards
 * and map rows. getItemViewType picks the kind from the item, onCreateViewHolder builds the
 * matching holder, and bindItem fills it. bindItem dispatches on the holder class and, for map
 * rows, on the item's content type. Map rows load a logo, fill the type and file icon strips, and
 * wire a menu to MapItemListener. Action button taps come back through onClick, which reads the
 * MapItem stored in the button's tag.
 */
package app

import o.hide
import o.show
import o.ThemeColors

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException
import com.dradenia.locus.core.R

/**
 * Adapter showing [MapItem] entries as subheaders, cards or map items.
 */
class MapItemAdapter(
    private val ctx: Context,
    val listener: MapItemListener,
    items: List<MapItem>,
) : ItemAdapterBase<MapItem>(ctx, items), View.OnClickListener {

    // Item type constants
    private val typeMap = 10
    private val typeSubheader = 11
    private val typeCard = 12

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        item: Any,
        position: Int,
    ) {
        // The base passes items untyped, so the cast requires every item in this adapter to be a
        // MapItem.
        bindItem(holder, item as MapItem, position)
    }

    override fun getItemViewType(position: Int): Int {
        // Only base type 1 is refined. Any other base type is returned unchanged, and
        // onCreateViewHolder throws for it unless it equals one of the three constants.
        return when (val type = super.getItemViewType(position)) {
            // only the base item type is split into own types
            1 -> when (val item = getItem(position, true)) {
                // A missing item falls back to a map row.
                null -> typeMap
                else -> when {
                    // Subheader is checked before content. A subheader item holding a
                    // MapSourceInfo still gets typeSubheader, and an item whose content is none of
                    // the three map classes gets typeCard.
                    item.isSubheader -> typeSubheader
                    !isMapItem(item) -> typeCard
                    else -> typeMap
                }
            }
            else -> type
        }
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        group: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        // Each holder class created here is matched again in bindItem. An unknown view type throws
        // InvalidParameterException.
        when (viewType) {
            typeSubheader -> {
                val view = inflater.inflate(R.layout.styled_subheader_primary, group, false)
                return StyledList.SubheaderHolder(view as SubheaderView)
            }
            typeCard -> {
                val holder = CardHolder.create(inflater, group, StyledList.Kind.CARDS)
                // Card taps reach onClick, which acts only when the clicked view's tag is a
                // MapItem.
                holder.card.setOnClickListener(this)
                return holder
            }
            typeMap -> return MapItemHolder.create(inflater, group)
            else -> throw InvalidParameterException("Unsupported type: $viewType")
        }
    }

    /**
     * Chooses what to fill by holder class, so it only fills holders made by onCreateViewHolder;
     * any other holder is left untouched.
     */
    fun bindItem(
        holder: RecyclerView.ViewHolder,
        item: MapItem,
        position: Int,
    ) {
        when (holder) {
            is StyledList.SubheaderHolder -> {
                holder.view.setDrawLine(false)
                holder.view.setText(item.title)
            }
            is CardHolder -> {
                holder.card.setupFromItem(item)
            }
            is MapItemHolder -> {
                // visibility & state
                UiUtils.setVisible(holder.typeIconsLayout, false)
                // Holders are reused, so both icon strips are hidden first. Only online providers
                // and source infos show them again, through bindTypeAndFiles; simple providers
                // keep them hidden.
                UiUtils.setVisible(holder.iconFilesLayout, false)
                holder.card.setupFromItem(item)
                // The item rides on the button's tag so that onClick can pass it to
                // listener.onItemClick.
                holder.actionButton.tag = item
                holder.actionButton.setOnClickListener(this)

                // item itself
                when (val content = item.content) {
                    is OnlineMapProvider -> bindOnlineProvider(holder, content, item)
                    is MapSourceInfo -> bindSourceInfo(holder, content, item)
                    is ProviderSimple -> bindSimpleProvider(holder, content, item)
                }
            }
        }
    }

    /**
     * True only for the three content classes that bindItem binds into map rows; getItemViewType
     * uses it to choose between card and map row.
     */
    private fun isMapItem(item: MapItem): Boolean {
        return when (item.content) {
            is OnlineMapProvider, is MapSourceInfo, is ProviderSimple -> true
            else -> false
        }
    }

    // region: Provider binding

    private fun bindOnlineProvider(
        holder: MapItemHolder,
        provider: OnlineMapProvider,
        item: MapItem,
    ) {
        loadIcon("", provider, holder.iconView)
        bindTypeAndFiles(provider, holder.typeIconsLayout, holder.iconFilesLayout)
        // The menu gives the listener the anchor view, the provider and a callback that runs
        // performItemAction for this item.
        holder.card.setMenuItem(R.drawable.ic_more_ver) { view ->
            listener.onOnlineProviderAction(view, provider) {
                performItemAction(item)
            }
        }
    }

    private fun bindSourceInfo(
        holder: MapItemHolder,
        info: MapSourceInfo,
        item: MapItem,
    ) {
        // The !! throws NullPointerException if the registry returns null for the source's
        // providerId.
        val provider = MapProviderRegistry.get(info.providerId)!!
        loadIcon("", provider, holder.iconView)
        bindTypeAndFiles(provider, holder.typeIconsLayout, holder.iconFilesLayout)
        holder.card.setMenuItem(R.drawable.ic_more_ver) { view ->
            listener.onSourceInfoAction(view, info) {
                performItemAction(item)
            }
        }
    }

    private fun bindSimpleProvider(
        holder: MapItemHolder,
        provider: ProviderSimple,
        item: MapItem,
    ) {
        // With no provider, the logo falls back to the default logo URL unless the id has text.
        loadIcon("", null, holder.iconView)
        holder.card.setMenuItem(R.drawable.ic_more_ver) { view ->
            listener.onSimpleProviderAction(view, provider) {
                performItemAction(item)
            }
        }
    }

    // endregion

    // region: Icon handling

    private fun loadIcon(
        id: String,
        provider: OnlineMapProvider?,
        view: ImageView,
    ) {
        // An id with text is loaded directly. Otherwise the provider logo is used, or the default
        // logo from MapDefaults when provider is null.
        if (hasText(id)) {
            ImageLoader.newRequest().load(id, view, scaleType = ImageLoader.ScaleType.FIT_CROP)
        } else {
            val url = provider?.logoUrl ?: MapDefaults.config.defaultLogoUrl
            ImageLoader.newRequest().load(url, view, scaleType = ImageLoader.ScaleType.FIT_CROP)
        }
    }

    // endregion

    // region: Type & file icons

    private fun bindTypeAndFiles(
        provider: OnlineMapProvider,
        typeIcons: LinearLayout,
        iconFiles: LinearLayout,
    ) {
        // Clearing first stops icons from piling up when a recycled row is bound again.
        typeIcons.removeAllViews()
        iconFiles.removeAllViews()
        addTypeIcons(provider.typeIds, typeIcons)
        addBitmapIcons(provider.iconNames, iconFiles)
        // Both strips are shown or hidden together. One type icon and no bitmaps still shows both
        // strips; nothing in either hides both.
        if (typeIcons.childCount == 0 && iconFiles.childCount == 0) {
            typeIcons.hide()
            iconFiles.hide()
        } else {
            typeIcons.show()
            iconFiles.show()
        }
    }

    private fun addTypeIcons(typeIds: IntArray, layout: LinearLayout) {
        for (typeId in typeIds) {
            val iconRes = MapTypes.getIconRes(typeId)
            // A type whose icon resource is 0 adds nothing.
            if (iconRes != 0) {
                val drawable = DrawableLoader.get(iconRes)
                    .tint(ThemeColors.primaryText)
                    .build()
                UiUtils.addIcon(layout, MapTypes.getName(typeId), drawable, ThemeColors.secondaryText)
            }
        }
    }

    private fun addBitmapIcons(names: Array<String>, layout: LinearLayout) {
        for (name in names) {
            val bitmap = loadMapIcon(name)
            // Names whose bitmap cannot be loaded are skipped.
            if (bitmap != null) {
                val drawable = bitmap.toDrawable()
                UiUtils.addIcon(layout, name, drawable)
            }
        }
    }

    // endregion

    // region: Click handling

    override fun onClick(v: View) {
        val tag = v.tag
        if (tag is MapItem) {
            listener.onItemClick(tag)
        }
    }

    // endregion
}
