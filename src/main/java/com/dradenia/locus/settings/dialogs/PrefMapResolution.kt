/*
 * Holds a shared map-scale preference as an on/off flag plus a step value in AppSettings, turning
 * them into a scale factor of 1 + value × 0.25 that getScale, the summary label and the preview
 * all use. The nested dialog renders a preview bitmap of the current map on a background thread,
 * then binds a switch and a slider to that flag and value. The slider moves over indices into a
 * fixed step list, and each change writes the chosen step straight back into the preference
 * fields. createContent must run before onStart, because onStart reads the lateinit views it sets.
 */
package com.dradenia.locus.settings.dialogs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import o.ActivityBase
import o.AppContext
import o.AppSettings
import o.BasePreference
import o.ContentBuilder
import common.CustomDialog as CoreDialog
import o.KeyboardHelper
import o.LayerType
import o.LoadingSwitcher
import o.MapHolder
import o.NumberParser
import o.PaintStyles
import com.google.android.material.slider.Slider
import o.SliderListener
import common.SwitchWrapper
import o.ViewStyler
import o.setup
import o.title
import app.Logger4

/**
 * Preference which offers user possibility to specify scale of maps.
 * Scale is shared over all maps.
 */
class PrefMapResolution : BasePreference(
    R.string.pref_map_magnify_all_maps,
    R.string.pref_map_magnify_all_maps_desc,
    "KEY_DIA_MAP_RESOLUTION"
) {

    /**
     * When false, getScale, formatLabel and the preview ignore scaledValue and use a scale of 1.0,
     * or "100 %".
     */
    private var scaledEnabled: Boolean = false
    /**
     * Holds a step value taken from the dialog's scaled list, not a slider index; each unit adds
     * 0.25 to the scale, so the default of 4 gives 2.0.
     */
    private var scaledValue: Int = 4

    init {
        initSettings(AppSettings.getInstance())
    }

    /*
     * Data manipulation
     */

    fun getScale(): Float {
        // For example, enabled with value 6 gives 1 + 6 × 0.25 = 2.5; when disabled the result
        // stays 1.0 whatever the value.
        var scale = 1.0f
        if (scaledEnabled) {
            scale = 1.0f + scaledValue * 0.25f
        }
        return scale
    }

    override fun loadSettings(settingsEx: AppSettings) {
        // The current field values serve as defaults, so missing keys leave false and 4 in place.
        scaledEnabled = settingsEx["KEY_B_MAP_ADVANCED_SCALED_V2", scaledEnabled]
        scaledValue = settingsEx["KEY_I_MAP_ADVANCED_SCALED_VALUE", scaledValue]
    }

    /**
     * Writes the same two keys that loadSettings reads, so the key strings in both methods must
     * stay identical.
     */
    override fun saveSettings(settingsEx: AppSettings) {
        settingsEx.put("KEY_B_MAP_ADVANCED_SCALED_V2", scaledEnabled)
        settingsEx.put("KEY_I_MAP_ADVANCED_SCALED_VALUE", scaledValue)
    }

    override fun applyChanges() {
        // reset map manager
        MapHolder.getInstance().reset()
    }

    override fun createDialog(act: ActivityBase): PrefDialogUi<*>? {
        return PrefDialog()
    }

    override fun getSummary(): CharSequence? {
        return formatLabel(scaledEnabled, scaledValue)
    }

    /**
     * The dialog edits the preference's fields directly through factory, with no local copy of the
     * flag or value.
     */
    class PrefDialog : PrefDialogUi<PrefMapResolution>() {
        private lateinit var mContainer: LinearLayout
        private lateinit var mTvExtra: TextView
        private lateinit var mSlider: Slider
        private lateinit var mDvImage: ScaledImageView

        private lateinit var loadingSwitcher: LoadingSwitcher
        /**
         * Stays null until the background render finishes; ScaledImageView draws nothing while it
         * is null.
         */
        private var bitmap: Bitmap? = null

        /**
         * List of available steps for scaling maps
         */
        private val scaled: IntArray = intArrayOf(1, 2, 3, 4, 6, 8, 10, 12, 16, 20, 24, 28)

        override fun createContent(savedState: Bundle?, factory: PrefMapResolution): CoreDialog {
            val context = requireContext()
            val builder = ContentBuilder(context) {
                setFullWidth(true)
            }.layout(R.layout.pref_magnify_all_maps_inner)

            loadingSwitcher = builder.loadingSwitcher!!
            mContainer = builder.rootView as LinearLayout
            mTvExtra = builder.findViewById(R.id.text_view_scale_value)
            val mapFrameLayout = builder.findViewById<FrameLayout>(R.id.frame_layout_map)
            // The preview view is built in code and added to the layout's map frame below, with
            // height imageViewSize.
            mDvImage = ScaledImageView(requireContext())

            // height of the map preview
            var imageViewSize = (try {
                // A static method is called by reflection with 128.0f, and its Float result, cut
                // to an Int, becomes the preview height.
                Class.forName("o.\u028b\u01c3").getMethod("\u01c3", Float::class.javaPrimitiveType)
                    .invoke(null, 128.0f) as Float
            } catch (e: Throwable) {
                // Throws the wrapped cause of the reflective call's exception when there is one,
                // so the underlying error reaches the caller.
                throw e.cause ?: e
            }).toInt()
            // On tablets, when one static int field of the same class is larger than another, the
            // height is worked out again from 64.0f.
            if (NumberParser.isTablet() && Class.forName("o.\u028b\u01c3").getField("\u01c3").getInt(null)
                > Class.forName("o.\u028b\u01c3").getField("\u0131").getInt(null)) {
                imageViewSize = (try {
                    Class.forName("o.\u028b\u01c3").getMethod("\u01c3", Float::class.javaPrimitiveType)
                        .invoke(null, 64.0f) as Float
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }).toInt()
            }
            mapFrameLayout.addView(
                mDvImage,
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, imageViewSize)
            )
            mSlider = builder.findViewById(R.id.slider_scale)
            mSlider.let {
                // The slider covers indices 0 to 11 of scaled; index 4, for example, maps to step
                // 6 and the label 250 %.
                it.setup(valueFrom = 0, valueTo = scaled.size - 1, listener = object : SliderListener {
                    override fun onValueChanged(slider: Slider, value: Float, fromUser: Boolean) {
                        onScaleChanged(value.toInt())
                    }
                })
                // Value 2 is the Material Slider's LABEL_GONE, so no floating label appears; the
                // percentage is shown in mTvExtra instead.
                it.labelBehavior = 2
            }
            return CoreDialog.Builder(requireActivity(), true)
                .setPosition(CoreDialog.Position.MIDDLE)
                .setTitle(factory.title)
                .setView(builder.getView(), true)
                .create()
        }

        override fun onStart() {
            super.onStart()

            refreshViewDescription()
        }

        /**
         * Refresh description of whole view according to loaded configuration.
         */
        private fun refreshViewDescription() {
            // On the first pass this shows loading and starts the render; the callback calls this
            // method again, which then takes the else branch.
            if (bitmap == null) {
                loadingSwitcher.showLoading()
                loadBitmapAsync()
            } else {
                bindControlsFor()
            }
        }

        private fun loadBitmapAsync() {
            // The render runs on a plain thread. The bitmap field is set on the UI thread even
            // after the dialog closes, but controls are bound only while it is active.
            Thread(Runnable {
                val bitmap = renderMapBitmap()
                KeyboardHelper.runOnUiThread {
                    this@PrefDialog.bitmap = bitmap
                    if (isDialogActive) {
                        refreshViewDescription()
                    }
                }
            }).start()
        }

        private fun bindControlsFor() {
            SwitchWrapper(mContainer).apply {
                bindViews()
                // The slider is placed at the index of the stored step within scaled.
                mSlider.setValue(scaled.indexOf(factory.scaledValue).toFloat())
                setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton, checked: Boolean) {
                        factory.scaledEnabled = isChecked
                        logState()
                        applyEnabledState()
                    }
                })
                setChecked(factory.scaledEnabled)
            }
            loadingSwitcher.hideLoading()
            // Besides toggling the controls, this refreshes the label and preview through
            // onScaleChanged.
            applyEnabledState()
        }

        /**
         * Runs on the background thread. It configures the shared renderer for a map-only
         * screenshot, then draws up to 10 times, sleeping 200 ms after each draw that still
         * reports pending items, so waiting is capped at about 2 s.
         */
        private fun renderMapBitmap(): Bitmap {
            val mapHolder = MapHolder.getInstance()
            val renderer = mapHolder.renderer
            renderer.setItemManager(AppContext.getMapItemManager())
            renderer.layerSettings.setEnabled(false)
            renderer.viewport.setScale(
                renderer.zoom.value.toDouble() * 1.0
            )
            // The same reflective call, this time with 256.0f, gives the side length of the square
            // bitmap.
            val sizeF = try {
                Class.forName("o.\u028b\u01c3").getMethod("\u01c3", Float::class.javaPrimitiveType)
                    .invoke(null, 256.0f) as Float
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val bitmap = Bitmap.createBitmap(sizeF.toInt(), sizeF.toInt(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            for (i in 0..9) {
                try {
                    renderer.draw(canvas, MapHolder.Mode.SCREENSHOT, 1.0f, LayerType.Filter.ONLY_MAP)

                    val mapLayer = renderer.getLayer()
                    if (mapLayer!!.pendingCount == 0) {
                        break
                    }
                    Thread.sleep(200L)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    break
                }
            }
            // The renderer is released only after the last draw, whether the loop broke early or
            // ran all 10 times.
            renderer.release()
            return bitmap
        }

        /**
         * When disabled, the slider is locked and the preview is drawn at half opacity; in both
         * cases the label is redrawn from the slider's current index.
         */
        private fun applyEnabledState() {
            if (factory.scaledEnabled) {
                mSlider.setEnabled(true)
                mDvImage.alpha = 1.0f
            } else {
                mSlider.setEnabled(false)
                mDvImage.alpha = 0.5f
            }
            onScaleChanged(mSlider.value.toInt())
        }

        private fun onScaleChanged(scaleValue: Int) {
            val pref = factory
            // The slider's range of 0 to scaled.size - 1 keeps this index inside the array.
            pref.scaledValue = scaled.get(scaleValue)
            val scaleStr = formatLabel(pref.scaledEnabled, pref.scaledValue)
            logState()
            mTvExtra.setText(scaleStr)
            mDvImage.invalidate()
        }

        /**
         * An inner class, so it reads the dialog's bitmap and factory directly whenever it is
         * invalidated.
         */
        private inner class ScaledImageView(context: Context) : View(context) {
            init {
                ViewStyler.style(this)
            }

            public override fun onDraw(canvas: Canvas) {
                val bitmap = bitmap
                if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
                    Logger4.i("PrefMapResolution", "onDraw($canvas), image:$bitmap, not valid")
                    return
                }
                var scale = 1.0f
                if (factory.scaledEnabled) {
                    // For example, value 4 gives 1 + 0.25 * 4 = 2.0.
                    scale = 1.0f + 0.25f * factory.scaledValue
                }
                canvas.save()
                // Scales around the view's centre before the bitmap is centred, so the zoom keeps
                // the map's middle fixed; for example, a 300 px wide view with a 256 px bitmap
                // gives x = 22.
                canvas.scale(scale, scale, (width / 2).toFloat(), (height / 2).toFloat())
                val x = (width - bitmap.getWidth()) / 2
                val y = (height - bitmap.getHeight()) / 2
                canvas.drawBitmap(bitmap, x.toFloat(), y.toFloat(), PaintStyles.bitmapPaint())
                canvas.restore()
            }
        }
    }

    companion object {

        /**
         * Uses the same formula as getScale; for example, value 10 gives 1 + 2.5 = 3.5, shown as
         * "350 %".
         */
        private fun formatLabel(enabled: Boolean, value: Int): String {
            if (!enabled) {
                return "100 %"
            }
            val scale = 1.0 + value * 0.25
            return "${(scale * 100.0).toInt()} %"
        }
    }
}
