package app

import o.ListItem

import android.content.Context
import android.os.Bundle
import com.dradenia.locus.core.R

/**
 * Preference item for choosing the map control style (Locus or Google).
 */
class PrefMapControlStyle : PrefItem(
        // set internal title, summary and variable
        R.string.pref_map_control_style,
        R.string.pref_map_control_style_desc, "PREF_MAP_CONTROL_STYLE") {

    /**
     * Currently selected map style.
     */
    private var style: Int = 0

    init {

        // set default value
        setDefaultValue(PrefBuilder.defaultValue())
    }

    override fun loadValue(builder: PrefBuilder) {
        // load value
        val value = builder.getString(keyStyle, defaultStyle)
        // The value is stored as a string and read back as an Int. This matches saveValue, which
        // writes style.toString().
        style = NumberParser.parse(value)
    }

    override fun saveValue(builder: PrefBuilder) {
        // save value
        builder.putString(keyStyle, style.toString())
    }

    override fun summary(): CharSequence {
        // initialize style summary with basic value
        return if (isLocusStyle) {
            AppInfo.locus.appName()
        } else "Google"
    }

    protected override fun createDialog(host: ViewHost): ChoiceDialog<*> {
        return StyleDialog()
    }

    /**
     * Check if currently is selected Google map style.
     * @return `true` if currently is selected Google map style, otherwise `false`
     */
    val isGoogleStyle: Boolean
        get() =// check if currently is selected Google map style
            style == googleStyle

    /**
     * Check if currently is selected Locus map style.
     * @return `true` if currently is selected Locus map style, otherwise `false`
     */
    val isLocusStyle: Boolean
        get() =// check if currently is selected Locus map style
            !isGoogleStyle

    /**
     * Dialog which allows choosing between the map control styles.
     */
    class StyleDialog : ChoiceDialog<PrefMapControlStyle>() {

        override fun build(bundle: Bundle?, pref: PrefMapControlStyle): AppDialog {
            // create list of styles
            val list = ArrayList<ListItem>()
            list.add(ListItem(locusStyle).also { item ->
                item.title = AppInfo.locus.appName()
                item.iconDrawableId = R.drawable.ic_launcher_base
                val description = ResourceHelper.getString(R.string.pref_map_control_style_locus)
                // Resource text uses newlines, and these are converted to HTML line breaks for the
                // item description.
                item.description = description.replace("\n", "<br />")
                // Exactly one item is marked as selected only when the stored style matches one of
                // the two values. A stored value that matches neither leaves both items
                // unselected.
                item.setSelected(pref.style == locusStyle)
            })
            list.add(ListItem(googleStyle).also { item ->
                item.title = "Google"
                item.iconDrawableId = R.drawable.ic_logo_google_maps
                val description = ResourceHelper.getString(R.string.pref_map_control_style_google)
                item.description = description.replace("\n", "<br />")
                item.setSelected(pref.style == googleStyle)
            })

            // get current activity
            val context = ActivityHolder.current() as Context

            // initialize dialog's view
            val view = ItemListView(context, { listView ->
                // initialize view
                listView.setItems(list, clickable = true)
                listView.setOnItemSelectListener(object : ItemPort.OnItemSelectListener {

                    override fun onItemSelected(port: ItemPort, item: ListItem, index: Int) {
                        // save configuration
                        pref.style = list[index].value.toInt()

                        // refresh layout and close dialog
                        refreshLayout()
                        // The layout is refreshed before the dialog closes, so the summary shows
                        // the new style straight away.
                        dismiss()
                    }
                })

                listView.load()

                listView.finish()
            }).createView()

            val dialog = AppDialog.Builder(context, true)
                    .setTitle(R.string.pref_map_control_style)
                    .setView(view, true)
                    .create()
            WindowHelper.prepare(dialog.window)
            return dialog
        }
    }

    companion object {

        /**
         * Key for saving map control style.
         */
        private val keyStyle = ResourceHelper.getString(R.string.KEY_S_MAP_CONTROL_STYLE)

        /**
         * Default map control style.
         */
        private val defaultStyle = ResourceHelper.getString(R.string.DEFAULT_MAP_CONTROL_STYLE)

        /**
         * Values of the available map control styles.
         */
        val locusStyle = ResourceHelper.getInt(R.integer.VALUE_MAP_CONTROL_STYLE_LOCUS)

        /**
         * Stored preferences hold these raw integers. Changing the resource values would change
         * what already saved settings mean.
         */
        val googleStyle = ResourceHelper.getInt(R.integer.VALUE_MAP_CONTROL_STYLE_GOOGLE)

        const val STYLE_COUNT = 8
    }
}
