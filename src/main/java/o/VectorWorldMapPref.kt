/*
 * Stores the vector world map basemap as one string, which holds either an online provider id or
 * the path of a personal map source, and is empty when disabled. loadFrom and saveTo persist that
 * string under a single key. selectedItem turns it back into a list item for the summary. Picker
 * builds the choice dialog from the same two sources, marks the entry matching the stored string
 * and writes the picked entry back in the same string form.
 */
package o

import android.os.Bundle
import com.dradenia.locus.core.R
import java.io.File

/**
 * Preference for selecting the basemap used by the vector world map.
 */
class VectorWorldMapPref : Pref(
    R.string.vector_world_map,
    R.string.vector_world_map_desc,
    "PREF_MAPS_VECTOR_WORLD_BASEMAP"
) {

    // currently set map
    private var basemapPath: String = ""

    init {
        val e = PrefsEditor.instance
        setDefault(e.defaultValue())
    }

    override fun loadFrom(editor: PrefsEditor) {
        // The current value is passed as the fallback for the stored key.
        basemapPath = editor.getString("KEY_S_MAPS_VECTOR_WORLD_BASEMAP", basemapPath)
    }

    override fun saveTo(editor: PrefsEditor) {
        editor.putString("KEY_S_MAPS_VECTOR_WORLD_BASEMAP", basemapPath)
    }

    override fun createFactory(c: PrefsContext): PrefFactory<VectorWorldMapPref> {
        return Picker()
    }

    /**
     * Falls back to an empty summary when the stored value resolves to no item.
     */
    override fun getSummary(): CharSequence {
        val e = selectedItem()
        val result = e?.getSummary()
        return result ?: ""
    }

    override fun onClick() {
        // The main activity is refreshed only once the app context reports it is ready.
        if (AppContext.isReady()) {
            AppContext.mainActivity().refreshUi()
        }
    }

    fun selectedItem(): ListItem? {
        // A value that parses to a positive number is taken as an online provider id; for example,
        // "12" goes to itemFor(12). Anything else is looked up as a file among the map sources.
        val z = NumberParser.parseInt(basemapPath)
        if (z > 0) {
            return itemFor(z)
        }

        // attempt to load from provided path
        val temp = MapManager.instance.findSource(File(basemapPath))
        return if (temp != null) {
            MapDescriptionBuilder.build(temp)
        } else {
            null
        }
    }

    /**
     * Returns null when the registry has no provider for the id. Otherwise the item's id is the
     * provider id, and the provider is attached so the picker can match and store it later.
     */
    private fun itemFor(mapId: Int): ListItem? {
        val e = MapProviderRegistry.read(mapId)
        return if (e != null) {
            ListItem(e.id.toLong(), { it2 ->
                it2.value = LabelFormatter.format(mapId)

                // if the provider requires a subscription that is not valid, inform user
                val modeParams = e.getModeParams()
                // The warning summary is set only for providers that require a subscription the
                // user is not allowed to use.
                if (modeParams.getRequiresSubscription() && !MapModeParams.isAllowed(modeParams)) {
                    val text = ResourceUtils.get(R.string.valid_subscription_required)
                    it2.setSummary(SpannedFormatter.format(text, false))
                }

                it2.setIconRes(e.getIconRes())
                it2.provider = e
            })
        } else {
            null
        }
    }

    class Picker : PrefFactory<VectorWorldMapPref>() {

        /**
         * The list is built in order: the disabled entry, then personal map sources under a
         * header, then filtered online providers under a header.
         */
        override fun createDialog(bundle: Bundle?, c: VectorWorldMapPref): PrefDialogView {
            // build list of items
            val data = ArrayList<ListItem>()
            data.add(ListItem(0, {
                it.value = ResourceUtils.get(R.string.disabled)
            }))

            // add personal maps (mobile map sources)
            val mapSourcesRaw = MapManager.instance.sources()
            // The header is added only when there is at least one source to list under it.
            val mapSources = if (!mapSourcesRaw.isEmpty()) mapSourcesRaw else null
            if (mapSources != null) {
                data.add(ListItem.header(R.string.personal_maps))
                for (msi in mapSources) {
                    data.add(MapDescriptionBuilder.build(msi))
                }
            }

            // add online maps (online map sources); only visible and available maps with low maximum zoom
            val mapOnlineRaw = ArrayList<OnlineMapProvider>()
            MapProviderRegistry.read {
                // Only visible, available providers whose maximum zoom is at most 10 are offered;
                // a provider with maxZoom 12 is left out.
                if (it.visibility == OnlineMapProvider.Visibility.VISIBLE
                    && it.isAvailable()
                    && it.maxZoom <= 10
                ) {
                    mapOnlineRaw.add(it)
                }
            }
            // Providers are ordered by group, then by id. For example, (group 1, id 5) comes
            // before (group 2, id 1).
            mapOnlineRaw.sortWith(Comparator { lhs, rhs ->
                if (lhs.group != rhs.group) {
                    lhs.group - rhs.group
                } else {
                    lhs.id - rhs.id
                }
            })
            val mapOnline = if (!mapOnlineRaw.isEmpty()) mapOnlineRaw else null
            if (mapOnline != null) {
                data.add(ListItem.header(R.string.online_maps))
                for (item in mapOnline) {
                    // Reuses itemFor so dialog entries carry the same label, icon and subscription
                    // warning as the summary; ids that give no item are skipped.
                    val index = c.itemFor(item.id)
                    if (index != null) {
                        data.add(index)
                    }
                }
            }

            // mark currently selected item
            for (item in data) {
                val value = item.provider
                if (value is OnlineMapProvider) {
                    // Matching uses the same string form that onItemSelected stores: the provider
                    // id as text, or the source path.
                    item.setSelected(c.basemapPath == value.id.toString())
                } else if (value is MapSourceInfo) {
                    item.setSelected(c.basemapPath == value.path)
                } else {
                    item.setSelected(c.basemapPath == "")
                }
            }
            val listView = ListDialogBuilder(context, { pass ->
                data.let { pass.setItems(it, 2) }
                pass.setOnItemSelectedListener(object : ListContainer.OnItemSelectedListener {
                    override fun onItemSelected(dialog: ListContainer, item: ListItem, index: Int) {
                        val value = item.provider

                        // set new base map
                        if (value is OnlineMapProvider) {
                            // The id is stored as text so that selectedItem parses it back as a
                            // positive number.
                            c.basemapPath = value.id.toString()
                        } else if (value is MapSourceInfo) {
                            c.basemapPath = value.path
                        } else {
                            c.basemapPath = ""
                        }
                        // The preference layout is refreshed after the new value is set, so the
                        // summary shows the choice before the dialog closes.
                        refreshLayout()
                        dismiss()
                    }
                })
                pass.makeCancelable()
                pass.show()
            })

            // build dialog itself
            return PrefDialogView.Builder(contentContainer, true)
                .setGravity(PrefDialogView.Gravity.MIDDLE)
                .setTitle(R.string.vector_world_map, R.drawable.ic_choose_profile)
                .setView(listView.getView(), true)
                .build()
        }
    }

    companion object {
        const val ID = 8
    }
}
