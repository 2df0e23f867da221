/*
 * Renders store catalog items (regions, labels, entries and products) into one RecyclerView row
 * made of a title, a subtitle, an icon, a price, and an optional extra-symbol image and labels
 * container. Every bind method first calls clearTexts to reset the subtitle, price and labels,
 * then sets the title and icon. bindProvider also works out the price text and a status icon from
 * the license, download and status checks. Icon loading is skipped when the icon view's tag
 * already holds the same item. Label icons load inside launchAsync, and a counter drops results
 * from a bind that has since been replaced.
 */
package app

import o.ResourceUtils

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import app.DownloadInfo.DownloadState
import app.LicenseHelper.LicenseState
import com.dradenia.locus.core.R
import kotlin.math.roundToInt

class StoreItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Only bindEntry and bindProvider read this. BOX_BIG centers an entry's title, and BOX_SMALL
     * replaces a product's subtitle with a single space.
     */
    enum class Layout {
        LIST, BOX_BIG, BOX_SMALL
    }

    /**
     * This is the only view whose absence throws. The other required views are looked up inside
     * it.
     */
    private val groupView: ViewGroup =
            view.findViewById(R.id.view_group_store_grid_list_item) ?: throw IllegalArgumentException("Main view missing")
    private val titleView: TextView =
            groupView.findViewById(R.id.text_view_title)
    private val subtitleView: TextView =
            groupView.findViewById(R.id.text_view_sub_title)
    private val iconView: ImageView =
            groupView.findViewById(R.id.image_view_icon)
    private val priceView: TextView =
            groupView.findViewById(R.id.text_view_price)

    /**
     * This view and the labels container may be absent from a layout, so every use of them is
     * null-checked.
     */
    private val extraSymbolView: ImageView? =
            view.findViewById(R.id.image_view_extra_symbol)
    private val labelsContainer: ViewGroup? =
            view.findViewById(R.id.container_labels)
    /**
     * This generation counter goes up on each updateLabels call. Async callbacks compare the value
     * they captured against it and do nothing once it has moved on.
     */
    private var labelsBinding = 0

    val group: ViewGroup
        get() = groupView

    fun clearTexts() {
        setSubtitle("")
        setPrice("")
        updateLabels(null)
    }

    /**
     * The row is clickable only while a listener is set, so passing null also turns clicking off.
     */
    fun setClickListener(listener: View.OnClickListener?) {
        groupView.setOnClickListener(listener)
        groupView.isClickable = listener != null
    }

    fun bind(item: StoreItemRegion, layout: Layout) {
        clearTexts()
        setTitleText(item.name, Gravity.CENTER_VERTICAL or Gravity.LEFT)
        bindImage(item, ColorCatalog.defaultTint())
    }

    fun bind(item: StoreLabel, layout: Layout) {
        clearTexts()
        setTitleText(item.name, Gravity.CENTER_VERTICAL or Gravity.LEFT)
        bindImage(item)
    }

    fun bindEntry(item: StoreEntry, layout: Layout) {
        clearTexts()
        when (layout) {
            Layout.BOX_BIG -> setTitleText(item.name, Gravity.CENTER)
            else -> setTitleText(item.name, Gravity.CENTER_VERTICAL or Gravity.LEFT)
        }
        // Kinds 2 and 3 pass tint 0, which makes bindImage clear the icon's tint list. All other
        // kinds get the default tint.
        val tint = when (item.kind) {
            2, 3 -> 0
            else -> ColorCatalog.defaultTint()
        }
        bindImage(item, tint)
    }

    fun bindProvider(
            provider: StoreProduct,
            layout: Layout,
            showLabels: Boolean = true) {
        clearTexts()
        // The transition name comes from keyOf, so two products with the same name get the same
        // name here.
        ViewTransitions.setName(groupView, keyOf(provider))
        // Every underscore in the name becomes a space, so "a_b_c" is shown as "a b c".
        setTitleText(SpannableStringBuilder(Regex("_").replace(provider.name, " ")), Gravity.CENTER_VERTICAL or Gravity.LEFT)
        bindImage(provider)

        when (layout) {
            Layout.BOX_SMALL -> {
                setSubtitle(" ")
            }
            else -> {
                setSubtitle(provider.subtitle)
            }
        }

        val licenseState = LicenseHelper.licenseOf(provider)
        val downloadState = LicenseHelper.downloadOf(provider)
        var priceText = LicenseHelper.priceOf(provider)

        // A value of 0 means no status icon. It stays 0 unless a branch below sets it, and it
        // later decides what the extra-symbol view shows.
        var iconRes = 0
        val successIconRes = R.drawable.var_button_ready
        val downloadIconRes = R.drawable.var_button_download
        val updateIconRes = R.drawable.var_button_update
        val subTypeTitle = R.string.subscription

        // The checks run in order and only the first matching status applies: subscription, then
        // downloadable, then purchase, then free. A status that matches none of them clears the
        // price.
        when {
            LicenseHelper.isSubscribed(provider.status) -> {
                when (licenseState) {
                    LicenseState.SUBSCRIPTION_ACTIVE -> {
                        iconRes = successIconRes
                        priceText = ""
                    }
                    LicenseState.SUBSCRIPTION_NOT_ACTIVE_OR_OLD -> {
                        // For a product group with at least one item, the price is the
                        // store_price_from_X string formatted with an empty argument, followed by
                        // the price of the first item.
                        priceText = if (provider is StoreProductGroup && provider.items.size > 0) {
                            val sb = SpannableStringBuilder(ResourceUtils.get(R.string.store_price_from_X, ""))
                                    .append("")
                            sb.append(LicenseHelper.priceOf(provider.items[0]))
                        } else {
                            ResourceUtils.get(subTypeTitle)
                        }
                    }
                    else -> {
                        // A subscribed status with any license state other than the two above
                        // throws, which ends the bind.
                        throw IllegalArgumentException("unknown 'subs' type $licenseState, should not happen")
                    }
                }
            }

            LicenseHelper.isDownloadable(provider.status) -> {
                when (downloadState) {
                    DownloadState.DOWNLOADED -> {
                        iconRes = successIconRes
                    }
                    DownloadState.DOWNLOADED_OLDER,
                    DownloadState.NOT_DOWNLOADED -> {
                        when (licenseState) {
                            LicenseState.PURCHASE_ACTIVE_PAID -> {
                                iconRes = downloadIconRes
                                priceText = ""
                            }
                            LicenseState.PURCHASE_OLDER -> {
                                iconRes = updateIconRes
                            }
                            else -> {
                            }
                        }
                    }
                    DownloadState.NOT_DOWNLOADABLE -> { }
                }

                // Downloaded and not-downloadable products never show a price, whatever license
                // branch ran above.
                if (downloadState == DownloadState.DOWNLOADED ||
                        downloadState == DownloadState.NOT_DOWNLOADABLE) {
                    priceText = ""
                }
            }

            LicenseHelper.isPurchase(provider.status) -> {
                when (licenseState) {
                    LicenseState.PURCHASE_ACTIVE_PAID -> {
                        iconRes = successIconRes
                        priceText = ""
                    }
                    LicenseState.PURCHASE_OLDER -> {
                        iconRes = R.drawable.var_button_update
                    }
                    else -> {
                    }
                }
            }

            // A free status keeps the text from priceOf unchanged and shows no status icon.
            LicenseHelper.isFree(provider.status) -> {}
            else -> {
                priceText = ""
            }
        }

        setPrice(priceText)
        val discount = LicenseHelper.discountOf(provider)
        // The discount symbol wins only when a price is shown, a discount applies, and the status
        // icon is not the update icon. Otherwise an iconRes of 0 hides the symbol and any other
        // value shows that drawable.
        if (priceText.length > 0 &&
                LicenseHelper.hasDiscount(provider.discountInfo.value, discount) &&
                iconRes != updateIconRes) {
            setExtraSymbol {
                // A discount value of exactly 0 shows the download button bitmap instead of a
                // percentage badge.
                if (LicenseHelper.discountOf(provider) == 0f) {
                    ResourceBitmaps.load(R.drawable.var_button_download)
                } else {
                    createDiscountBadge(provider)
                }
            }
        } else if (iconRes == 0) {
            setExtraSymbol(null)
        } else {
            setExtraSymbol {
                ResourceBitmaps.load(iconRes)
            }
        }

        if (showLabels) {
            // Only children of type 1 or 2 become labels. Passing an empty list when labels are
            // off hides the container.
            updateLabels(provider.children.filter {
                it.type == 1 ||
                        it.type == 2
            })
        } else {
            updateLabels(ArrayList())
        }
    }

    fun setTitle(title: CharSequence) {
        setTitleText(title, Gravity.CENTER_VERTICAL or Gravity.LEFT)
    }

    private fun setTitleText(title: CharSequence, gravity: Int) {
        if (titleView.text.toString() != title) {
            titleView.text = title
        }
        // Gravity is applied on every call, even when the text is not reassigned.
        titleView.gravity = gravity
    }

    fun setSubtitle(subtitle: CharSequence) {
        if (TextCheck.hasText(subtitle)) {
            subtitleView.text = subtitle
            ViewVisibility.show(subtitleView)
        } else {
            ViewVisibility.hide(subtitleView)
        }
    }

    private fun bindImage(
            item: StoreItem,
            color: Int = 0) {
        // quick check if we need loading at all
        if (iconView.tag == item) {
            return
        }
        // The tag is set before the transition-name check, so a later bind with an equal item
        // returns early even if no icon was loaded.
        iconView.tag = item

        // set correct color
        if (color != 0) {
            ImageTint.set(iconView, ColorStateList.valueOf(color))
        } else {
            iconView.imageTintList = null
        }

        // check transition name - if view is used in animation, and with loaded
        // transition name, we must not change icon at all
        if (TextCheck.hasText(ViewTransitions.getName(iconView))) {
            return
        }

        // get placeholder to use
        val placeholder: Drawable = if (item is StoreProduct) {
            Placeholders.get(R.drawable.var_empty).fit(ImageStyles.FOLDER_STYLE).load()
        } else {
            Placeholders.get(R.drawable.ic_folder).fit(ImageStyles.FOLDER_STYLE).load()
        }

        // image
        val icon = item.icon
        // A valid icon id goes through ImageLoader. Without one, only a StoreEntry tries to decode
        // its own iconData, and every other case shows the placeholder.
        if (NumberCheck.isValid(icon)) {
            ImageLoader.create().load(
                    item.icon,
                    iconView,
                    placeholder,
                    scaleType = ImageLoader.ScaleType.FIT_INSIDE)
        } else if (item is StoreEntry) {
            val bmp = IconLoader.load(item.iconData)
            if (bmp != null) {
                // The scale type is set only on this decoded-bitmap path.
                iconView.scaleType = ImageView.ScaleType.FIT_CENTER
                iconView.setImageBitmap(bmp)
            } else {
                iconView.setImageDrawable(placeholder)
            }
        } else {
            iconView.setImageDrawable(placeholder)
        }
    }

    fun setPrice(price: CharSequence) {
        priceView.text = price
    }

    fun setIcon(@DrawableRes resource: Int) {
        // Passing var_empty hides the icon view instead of showing that drawable.
        if (resource == R.drawable.var_empty) {
            ViewVisibility.hide(iconView)
        } else {
            iconView.setImageResource(resource)
            ViewVisibility.show(iconView)
        }
    }

    fun decoratePrice() {
        val sb = SpannableStringBuilder()
        // This rebuilds the current price as a space followed by the text, in bold price color.
        // Each call adds another leading space.
        TextStyler.apply(sb, " " + priceView.text, color = ColorCatalog.priceColor(), bold = true)
        setPrice(sb)
    }

    /**
     * Taking a lambda means the bitmap is built only when the view exists. Null hides the view.
     */
    private fun setExtraSymbol(extraSymbol: (() -> Bitmap?)?) {
        extraSymbolView?.let {
            if (extraSymbol == null) {
                ViewVisibility.hide(it)
            } else {
                it.setImageBitmap(extraSymbol())
                ViewVisibility.show(it)
            }
        }
    }

    private fun createDiscountBadge(provider: StoreProduct): Bitmap {
        val size = dp(48f).toInt()
        val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)

        // The path runs from (0,0) to (size,0) to (size,size) and back, filling the top-right half
        // of the square.
        val p = Path()
        p.lineTo(size.toFloat(), 0f)
        p.lineTo(size.toFloat(), size.toFloat())
        p.lineTo(0f, 0f)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL
        paint.color = ColorCatalog.badgeColor()
        canvas.drawPath(p, paint)

        // draw text
        val discount = LicenseHelper.discountOf(provider)
        // For example, a value of 20 with a discount of 15 gives (20 - 15) / 20 * 100 = 25, which
        // is drawn as "-25%".
        val discountPercentage = (provider.discountInfo.value - discount) / provider.discountInfo.value * 100f
        val symbol = "-" + discountPercentage.roundToInt() + "%"
        canvas.save()
        // The canvas is moved to the center and turned 45 degrees, so text drawn 6dp above that
        // point sits along the filled triangle's diagonal. The restore undoes both steps.
        canvas.translate(size / 2f, size / 2f)
        canvas.rotate(45f)
        val textP = Paint(Paint.ANTI_ALIAS_FLAG)
        textP.color = ColorCatalog.textColor()
        textP.textSize = dp(12f)
        textP.textAlign = Paint.Align.CENTER
        canvas.drawText(symbol, 0f, -dp(6f), textP)
        canvas.restore()

        return bmp
    }

    private fun updateLabels(labels: List<StoreLabel>?) {
        // The counter goes up before the branch, so even a call that clears the labels makes
        // pending loads from an earlier bind stale.
        val binding = ++labelsBinding
        if (labelsContainer != null && !labels.isNullOrEmpty()) {
            // The container is reset before any new label arrives, so labels from the previous
            // bind don't mix with new ones.
            ViewBinder.reset(labelsContainer, false)
            launchAsync {
                for (label in labels) {
                    val icon = ThumbnailCache.load(label.icon)
                            ?.let {
                                DrawableUtils.fromBitmap(it)
                            }
                            ?.let {
                                DrawableUtils.tint(it, ColorCatalog.defaultTint())
                            }
                    onUiThread {
                        // Each label is added only if no newer updateLabels call has happened
                        // since its load began.
                        if (binding == labelsBinding) {
                            ViewBinder.setLabel(labelsContainer, label.name, icon)
                        }
                    }
                }

                // The container is shown after all labels are queued, and only if this bind is
                // still the current one.
                Scheduler.schedule {
                    if (binding == labelsBinding) {
                        ViewVisibility.show(labelsContainer)
                    }
                }
            }
        } else {
            // A null or empty list hides the container when it exists.
            labelsContainer?.let {
                ViewVisibility.hide(it)
            }
        }
    }

    companion object {

        fun keyOf(item: StoreItem): String {
            // The key uses the name's hash code plus "_item", so items whose names hash the same
            // share a key.
            return "${item.name.hashCode()}_item"
        }
    }
}
