/*
 * Shows settings for a single map layer: an opacity slider, a blend-mode spinner and an optional
 * theme entry. createArguments stores the layer ID, and onAttach reads it back to resolve
 * mapLayer, so that lookup happens before onCreateContent runs. onCreateContent then inflates the
 * layout and binds each control to write changes back to the layer. If no layer was found, it
 * shows a problem message instead and binds nothing.
 */
package o

import android.content.Context
import android.os.Bundle
import android.widget.Spinner
import com.dradenia.locus.core.gis.R

class LayerSettingsFragment : BaseSettingsFragment() {

    override val layoutResId: Int
        get() = R.drawable.ic_visibility

    override val removeMode
        get() = SettingsPanel.RemoveMode.INLINE

    override val title: CharSequence
        get() = ResourceHelper.getString(R.string.settings)

    private var mapLayer: MapLayer? = null
    private lateinit var slider: Slider



    override fun onAttach(context: Context) {
        super.onAttach(context)
        val args = arguments ?: throw IllegalArgumentException("Missing arguments")
        // resolve the layer by the ID passed in the arguments
        mapLayer = (AppContext3.instance.mapManager().getLayers()
            ?.findLayer(args.getString("KEY_S_MAP_LAYER_ID") ?: "") as? LayerSource)
            ?.getMapLayer()
    }

    override fun onCreateContent(inflater: ScreenContent.Inflater, savedInstanceState: Bundle?): InflatedContent {
        inflater.setHasOptionsMenu(true)


        val root = inflater.inflate(R.layout.layer_map_basic_fragment)


        val layer = mapLayer
        // Returning early leaves the lateinit slider unassigned, so nothing after this point may
        // run without a layer.
        if (layer == null) {
            root.root!!.show(
                R.drawable.ic_map,
                ProblemText.Res(R.string.problem_with_map),
                ProblemText.Res(R.string.problem_with_map_settings_desc),
            )
            return root
        }

        val paintHolder = layer.paintHolder

        slider = root.findViewById(R.id.slider_opacity)
        val spinnerBlend = root.findViewById<Spinner>(R.id.spinner_blend_mode)
        val subheaderMapTheme = root.findViewById<ThemeSubheader>(R.id.subheader_map_theme)
        val listThemeInfo = root.findViewById<ThemeList>(R.id.liv_map_theme)


        // Moving the slider changes only the paint holder value, and the layer is updated when
        // tracking stops. The formatter truncates before formatting, so 37.6 is shown as
        // formatPercent(37).
        slider.bind(
            valueHolder = paintHolder.paintHolderValue, max = 100f, valueFormat = object : SliderFormatter {
                override fun formatValue(value: Float): String {
                    return Converter.formatPercent(value.toInt())
                }

                override fun onStopTracking(slider: Slider) {
                    // Applied when the drag ends. The slider runs from 0 to 100, and its value is
                    // passed on as an integer alpha.
                    mapLayer!!.setMapLayerAlpha(slider.value.toInt())
                }
            }
        )

        // Each spinner selection is applied to the layer straight away.
        spinnerBlend.bindBlendMode(paintHolder.blendModes) { mapLayer!!.setMapLayerBlendMode(it) }


        bindTheme(subheaderMapTheme, listThemeInfo)
        return root
    }


    private fun bindTheme(subheaderMapTheme: ThemeSubheader, listThemeInfo: ThemeList) {
        // When no STYLE theme is found, both the subheader and the list are hidden.
        val theme = LocalThemeManager.getStyle(mapLayer!!, LocalThemeManager.ThemeFilterType.STYLE)

        if (theme != null) {
            listThemeInfo.setupFromItem(theme)
            listThemeInfo.setMenuItem(R.drawable.ic_arrow_simple_right) {
                // The cast requires the top activity to be a HostActivity.
                LocalThemeManager.showDialog(ActivityHelper.getTopActivity() as HostActivity, layer = mapLayer!!)
            }

        } else {
            subheaderMapTheme.hide()
            listThemeInfo.hide()
        }
    }

    companion object {
        const val SPAN_COUNT = 8

        /**
         * This key must match the one read in onAttach.
         */
        fun createArguments(layerSource: LayerSource): Bundle {
            val bundle = Bundle()
            bundle.putString("KEY_S_MAP_LAYER_ID", layerSource.id)
            return bundle
        }
    }
}
