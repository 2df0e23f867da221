package o

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dradenia.locus.core.R
import o.MenuItem.MenuType
import app.Logger4

class ImageBinder(val view: View,
                  private val menuType: MenuItem.MenuType,
                  aLayer: ImageLayer) {

    private val layer: ImageLayer

    init {
        layer = aLayer
    }

    enum class ImageLayer {
        PRIMARY,
        BACKGROUND,
        ABOVE_MEDIA
    }

    /**
     * Set enabled state of inner view.
     */
    fun setEnabledState(aEnabled: Boolean) {
        // do not disable main menu items
        if (menuType !== MenuType.MENU_MAIN) {
            // Main-menu items stay enabled whatever aEnabled is.
            view.setEnabled(aEnabled)
        }
    }

    fun bind(aItem: MenuItem) {
        // set image resource if available
        var imagesLoaded = false
        // A non-zero icon resource wins over the drawables and the intent icon; 0 means no
        // resource.
        if (aItem.iconRes != 0) {
            setImageLevel(aItem.iconRes, aItem.iconLevel)
            imagesLoaded = true
        } else {
            val drawNorm = aItem.drawable
            val drawChecked = aItem.checkedDrawable
            // Both drawables must be set, otherwise the intent icon is tried instead.
            if (drawNorm != null && drawChecked != null) {
                setImage(drawNorm, drawChecked)
                imagesLoaded = true
            } else {
                // try to get icon from intent
                aItem.intent?.let {
                    IntentDrawables.loadIcon(it)?.let {
                        // The intent gives one icon, so it is used for both states.
                        setImage(it, it)
                        imagesLoaded = true
                    }
                }
            }
        }

        // check if image was loaded
        if (!imagesLoaded) {
            // This is the fallback when no icon was found. It gets no placeholder, because
            // aResAsBg is false.
            setViewImage(R.drawable.var_empty, false)
        }

        // check if title must be added too
        if (view is TextView) {
            view.text = aItem.title
        } else if (view is ImageTitleView) {
            view.setTitle(aItem.title)
        }
    }

    /**
     * Set image resource and level to specific view.
     *
     * @param aImageRes image resource
     * @param aLevel    image level
     */
    fun setImageLevel(aImageRes: Int, aLevel: Int) {
        // if there is no level defined, go simple way
        if (aLevel == 0) {
            // Only level 0 goes through setViewImage, so only it gets the main-menu tint and the
            // layer placeholder.
            setViewImage(aImageRes, true)
            return
        }

        // load drawable and set image
        val d = ImageRequest.of(aImageRes)
                .withLevel(aLevel)
                .build()
        setImage(d, d)
    }

    private fun setViewImage(aImgRes: Int, aResAsBg: Boolean) {
        val ir = ImageRequest.of(aImgRes)
        // check if tint mode must be applied
        if (menuType === MenuType.MENU_MAIN) {
            ir.setTint(ImageTint.MAIN_MENU)
        }

        // check if we should use image as background resource
        if (aResAsBg) {
            // decide which background to match to image automatically
            when (layer) {
                ImageLayer.PRIMARY -> ir.placeholder(ImageDefaults.primaryDrawable)
                ImageLayer.BACKGROUND -> ir.placeholder(ImageDefaults.backgroundDrawable)
                ImageLayer.ABOVE_MEDIA -> ir.placeholder(ImageDefaults.aboveMediaDrawable)
            }
        }

        // apply image to view
        if (view is ImageView) {
            ir.into(view)

            // check if check view is used
            if ((view is CheckableImageView)) {
                if (layer == ImageLayer.ABOVE_MEDIA) {
                    // Only ABOVE_MEDIA checkable views get a checked color, which is the default
                    // color with alpha 200.
                    view.setCheckedColor(ColorUtils.withAlpha(ImageDefaults.defaultColor, 200))
                }
            }
        } else if (view is ImageTitleView) {
            ir.into(view.imageView)
        } else if (view is TextView) {
            view.setCompoundDrawables(null, ir.build(), null, null)
        } else {
            val logToSet = LogCategory.default
            // The warning is formatted and logged only when the current category allows WARN.
            if (logToSet.minPriority.priority <= LogLevel.WARN.priority) {
                val msg = LH.format(logToSet, null)
                Logger4.w(null, msg, "setViewImage($aImgRes, $aResAsBg), unsupported view type")
            }
        }
    }

    private fun setImage(dNorm: Drawable?, dChecked: Drawable?) {
        if (view is ImageView) {
            // MENU_MORE items show the checked drawable on image views; other menu types show the
            // normal one.
            if (menuType === MenuType.MENU_MORE) {
                view.setImageDrawable(dChecked)
            } else {
                view.setImageDrawable(dNorm)
            }
        } else if (view is ImageTitleView) {
            val iv = view.imageView
            if (menuType === MenuType.MENU_MORE) {
                iv.setImageDrawable(dChecked)
            } else {
                iv.setImageDrawable(dNorm)
            }
        } else if (view is TextView) {
            // set request to apply selected color to icon
            val bitmap = DrawableUtils.toBitmap(if (menuType === MenuType.MENU_MAIN) dChecked else dNorm, MenuItem.defaultTint)
            val draw = DrawableUtils.toDrawable(bitmap, MenuItem.defaultTint, false)
            view.setCompoundDrawables(null, draw, null, null)
        } else {
            val logToSet = LogCategory.default
            if (logToSet.minPriority.priority <= LogLevel.VERBOSE.priority) {
                val msg = LH.format(logToSet, null)
                Logger4.v(msg, "setImage($dNorm, $dChecked), view:$view - cannot set image")
            }
        }
    }
}
