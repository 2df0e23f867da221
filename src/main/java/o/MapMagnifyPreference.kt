/*
 * Stores and edits a map magnification setting: an on/off flag plus a step value taken from a
 * fixed list, persisted under two settings keys. The outer preference loads and saves these two
 * fields and turns them into a percentage text and a scale factor. Its holder builds a card with a
 * switch, a slider and a live map preview. The preview is first rendered off the UI thread from a
 * copy of the map core, then posted back. Only after that are the switch and slider wired up.
 * Slider moves write back into the preference and repaint the preview at the matching zoom.
 */
package o

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.dradenia.locus.core.R
import app.Logger4

class MapMagnifyPreference : Collector(R.string.pref_map_magnify_all_maps, R.string.pref_map_magnify_all_maps_desc, "KEY_DIA_MAP_RESOLUTION") {

    /**
     * Allowed step values; the slider picks a position in this array, and the entry at that
     * position, not the position, is what gets stored.
     */
    private val scaleValues = intArrayOf(1, 2, 3, 4, 6, 8, 10, 12, 16, 20, 24, 28)

    /**
     * Holds one of the scaleValues entries even though it is named as an index; the default 4 is
     * in the list and gives a factor of 2.0.
     */
    private var scaleIndex = 4

    private var isScaled = false

    init {
        setStorage(AppSettings.getDefault())
    }

    override fun applyValue() {
        MapCore.getInstance().redraw()
    }

    override fun loadValue(pref: AppSettings) {
        // The flag is read first; the step goes through setScaleIndex, so a stored value outside
        // the list is rejected and the current value stays.
        this.isScaled = pref.get("KEY_B_MAP_ADVANCED_SCALED_V2", isScaled)
        setScaleIndex(pref.get("KEY_I_MAP_ADVANCED_SCALED_VALUE", scaleIndex))
    }

    override fun saveValue(pref: AppSettings) {
        pref.put("KEY_B_MAP_ADVANCED_SCALED_V2", isScaled)
        pref.put("KEY_I_MAP_ADVANCED_SCALED_VALUE", scaleIndex)
    }

    override fun getValueText(): CharSequence {
        return format(isScaled, scaleIndex)
    }

    override fun createHolder(activity: PrefsActivity): PrefViewHolder<*> {
        return MagnifyHolder()
    }

    /**
     * Rejects any value not present in scaleValues, logging a warning only when the default
     * category allows WARN, and leaves the field unchanged.
     */
    private fun setScaleIndex(scaleIndex: Int) {
        // only values from the list of allowed values are accepted
        if (scaleValues.indexOf(scaleIndex) < 0) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "scaleValue, attempt to set invalid value $scaleIndex")
            }
            return
        }
        this.scaleIndex = scaleIndex
    }

    /**
     * Each step adds 25 %, so a stored 8 gives 1 + 8 * 0.25 = 3.0; with scaling off the factor is
     * always 1.
     */
    val scaleFactor: Float
        get() = if (!isScaled) 1f else 1f + scaleIndex * 0.25f

    companion object {
        const val ID = 8

        private fun format(enabled: Boolean, index: Int): String {
            if (!enabled) {
                return "100 %"
            }
            // Same 25 % per step as scaleFactor, truncated to an integer: step 4 gives (1 + 1.0) *
            // 100 = "200 %".
            val value = ((1.0 + index * 0.25) * 100.0).toInt()
            return "$value %"
        }
    }

    class MagnifyHolder : PrefViewHolder<MapMagnifyPreference>() {

        private lateinit var loadingContainer: LoadingContainer

        /**
         * Rendered once per holder in the background; null means the preview and the controls are
         * not ready yet.
         */
        private var mapPreview: Bitmap? = null

        private lateinit var scaleView: ScaleView
        private lateinit var container: LinearLayout

        private lateinit var slider: SliderView

        private lateinit var tvScale: TextView

        override fun createView(bundle: Bundle?, pref: MapMagnifyPreference): PrefLayout {
            // get default view
            val layout = LayoutBuilder(getContext()) {
                setLoadingEnabled(true)
            }.inflate(R.layout.pref_magnify_all_maps_inner)
            // The layout is built with loading enabled, so both the loading container and the
            // content view are expected to be present.
            loadingContainer = layout.loadingContainer()!!
            container = layout.content()!! as LinearLayout
            tvScale = layout.findView(R.id.text_view_scale_value) as TextView
            val flMap = layout.findView(R.id.frame_layout_map) as FrameLayout

            // create scale view
            scaleView = ScaleView(getContext())

            // height of the preview, resolved through a lookup by name
            val previewSize = try {
                // A reflective failure is unwrapped to its cause, so the exception thrown by the
                // invoked method itself propagates.
                Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType)
                        .invoke(null, 128f) as Float
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            var previewHeight = previewSize.toInt()
            // On a non-tablet, when the first static int field exceeds the second, the preview
            // height is recomputed from 64 instead of 128.
            if (!Device.isTablet() && Class.forName("o.access\$300").getField("RemoteActionCompatParcelizer").getInt(null) >
                    Class.forName("o.access\$300").getField("IconCompatParcelizer").getInt(null)) {
                previewHeight = try {
                    Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType)
                            .invoke(null, 64f) as Float
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }.toInt()
            }
            // -2 is WRAP_CONTENT, so the width follows the view while the height is fixed.
            flMap.addView(scaleView, LinearLayout.LayoutParams(-2, previewHeight))

            // initialize slider view
            slider = layout.findView(R.id.slider_scale) as SliderView
            // Slider positions run from 0 to 11, one per scaleValues entry, and each change is
            // pushed straight into the preference.
            slider.setup(0f, max = (pref.scaleValues.size - 1).toFloat(), listener = object : SliderListener {
                override fun onValueChanged(slider: SliderView, value: Float, fromUser: Boolean) {
                    setScaleIndexFromSlider(value.toInt())
                }
            })
            slider.setLabelBehavior(2)

            val fl = PrefLayout.Builder(getActivity(), true)
                    .setPosition(PrefLayout.Position.MIDDLE)
                    .setTitle(pref.getTitle())
                    .setContent(layout.root(), true)
                    .build()

            return fl
        }

        override fun onResume() {
            super.onResume()
            initPreview()
        }

        private fun initPreview() {
            // preview not yet rendered, prepare it first
            if (mapPreview == null) {
                loadingContainer.showLoading()
                renderPreviewAsync()
                return
            }

            val switchRow = SwitchRow(container)
            switchRow.show()
            // Converts the stored step back to a slider position; this relies on setScaleIndex
            // having kept only listed values.
            slider.setValue(getPref().scaleValues.indexOf(getPref().scaleIndex).toFloat())
            switchRow.setOnCheckedChangeListener { _, _ ->
                getPref().isScaled = switchRow.isChecked()
                notifyChanged()
                updateSliderState()
            }
            switchRow.setChecked(getPref().isScaled)
            loadingContainer.showContent()
            updateSliderState()
        }

        private fun renderPreviewAsync() {
            // Rendering blocks, with sleeps between attempts, so it runs on a plain thread and
            // only the result is handed to the UI thread.
            Thread {
                val bitmap = renderMapPreview()
                UiThread.post {
                    mapPreview = bitmap
                    // The bitmap is kept even when the holder is detached, so a later onResume
                    // skips the render and goes straight to the controls.
                    if (isAttached()) {
                        initPreview()
                    }
                }
            }.start()
        }

        private fun renderMapPreview(): Bitmap {
            // A copy is drawn so the live map's parameters, layers and view stay untouched.
            val mc = MapCore.getInstance().createCopy()

            // center map at default point
            val mapParams = MapDefaults.getDefaultParams()
            mc.setMapParams(mapParams)
            mc.getLayers().setEnabled(false)
            mc.getMapView().setCenter(mc.getMapLocation().getCenter())

            // get map bitmap
            val bmpSize = try {
                Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType)
                        .invoke(null, 256f) as Float
            } catch (e: Throwable) {
                throw e.cause ?: e
            }.toInt()
            val map = Bitmap.createBitmap(bmpSize, bmpSize, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(map)

            // repeat drawing while some parts are still pending
            for (i in 0..9) {
                try {
                    mc.draw(canvas, MapCore.DrawMode.SCREENSHOT, 1f, MapRenderer.Content.ONLY_MAP)
                    val dd = mc.getDrawState()!!
                    if (dd.getPendingCount() == 0) {
                        break
                    }
                    Thread.sleep(200)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    break
                }

            }
            // The copy is destroyed on every path, including after an interrupt.
            mc.destroy()
            return map
        }

        private fun updateSliderState() {
            if (getPref().isScaled) {
                slider.isEnabled = true
                scaleView.alpha = 1.0f
            } else {
                slider.isEnabled = false
                scaleView.alpha = 0.5f
            }
            // Re-applies the slider's current position so the text and preview match the new
            // on/off state.
            setScaleIndexFromSlider(slider.currentValue().toInt())
        }

        private fun setScaleIndexFromSlider(index: Int) {
            // set new scale index
            getPref().setScaleIndex(getPref().scaleValues[index])

            // update text view with scale value
            val strScale = format(getPref().isScaled, getPref().scaleIndex)
            notifyChanged()
            tvScale.text = strScale

            scaleView.invalidate()
        }

        private inner class ScaleView(context: Context) : View(context) {

            init {
                ViewUtils.setup(this)
            }

            override fun onDraw(c: Canvas) {
                // Guards against drawing before the background render has delivered a bitmap.
                if (mapPreview == null || mapPreview!!.width == 0 || mapPreview!!.height == 0) {
                    logW("PrefMapResolution", "onDraw($c), image:$mapPreview, not valid")
                    return
                }
                c.save()

                val scale = if (getPref().isScaled) {
                    getPref().scaleIndex * 0.25f + 1.0f
                } else {
                    1.0f
                }
                // Scaling about the view centre, with the bitmap centred, makes the preview zoom
                // in place; the factor mirrors scaleFactor.
                c.scale(scale, scale, (width / 2).toFloat(), (height / 2).toFloat())
                c.drawBitmap(mapPreview!!, ((width - mapPreview!!.width) / 2).toFloat(), ((height - mapPreview!!.height) / 2).toFloat(), Paints.getBitmapPaint())
                c.restore()
            }
        }
    }
}
