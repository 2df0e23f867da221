package app

import o.BaseActivity
import o.MapContent
import o.MapLayer
import o.MapFileBase
import o.MapManager
import o.MapProviderRegistry
import o.OnlineMapProvider
import o.MapProviderManager
import o.MapSourceInfo
import o.ProviderSimple

import android.app.Activity
import android.content.Intent

object MapIntents {

    /** Whether the picker is opened as [MapPickerActivity]. */
    private val useNewScreen = false

    // region: Public methods

    /**
     * Open the map picker.
     *
     * @param caller activity that opens the picker
     * @param requestKey sub-item value for the picker, negative for none
     */
    fun startPicker(caller: Activity, requestKey: Long = -1L) {
        // With useNewScreen false, only the MapPickerLauncher branch runs.
        if (useNewScreen) {
            val intent = Intent(caller, MapPickerActivity::class.java)
            // A negative requestKey means no sub item, so the extra is left out.
            if (requestKey >= 0) {
                intent.putExtra(
                    "EXTRA_L_PICK_SUB_ITEM_FROM_TYPES",
                    longArrayOf(requestKey)
                )
            }
            caller.startActivity(intent)
        } else {
            MapPickerLauncher.launch(caller, requestKey)
        }
    }

    /**
     * Create [Intent] object for given [OnlineMapProvider]. This Intent
     * contains only one result value.
     *
     * @param from [OnlineMapProvider] to be contained in Intent
     * @return Intent which contains [OnlineMapProvider]
     */
    fun onlineProviderIntent(from: OnlineMapProvider): Intent {
        val intent = Intent()
        // The key must match the one readLayer checks. The value is later read back with
        // getIntExtra.
        intent.putExtra("mapOnline", from.id)
        return intent
    }

    /**
     * Create [Intent] object for given [MapSourceInfo]. This Intent
     * contains only one result value.
     *
     * @param from [MapSourceInfo] to be contained in Intent
     * @return Intent which contains [MapSourceInfo]
     */
    fun sourceInfoIntent(from: MapSourceInfo): Intent {
        val intent = Intent()
        // Local sources and files share the "mapLocal" path extra, so readLayer handles them the
        // same way.
        intent.putExtra("mapLocal", from.path)
        return intent
    }

    /**
     * Create [Intent] object for given [MapFileBase]. Result Intent
     * contains only one result value.
     *
     * @param from [MapFileBase] to be contained in Intent
     * @return Intent which contains [MapFileBase]
     */
    fun fileIntent(from: MapFileBase): Intent {
        val intent = Intent()
        intent.putExtra("mapLocal", from.file.absolutePath)
        return intent
    }

    /**
     * Create [Intent] object for given [ProviderSimple]. Result Intent
     * contains only one result value.
     *
     * @param from [ProviderSimple] to be contained in Intent
     * @return Intent which contains [ProviderSimple]
     */
    fun serviceIntent(from: ProviderSimple): Intent {
        val intent = Intent()
        intent.putSerializable("mapService", from)
        return intent
    }

    /**
     * Create map layer from pick result [data] in a background task and pass it to [receiver].
     */
    fun openLayerPicker(
        caller: BaseActivity,
        data: Intent,
        content: MapContent,
        receiver: LayerCallback,
    ) {
        // create correct layer
        val group = GroupCreator()
        group.setTask(object : GroupTask() {
            private var layer: MapLayer? = null

            // The layer is built in onExtract and handed over in onComplete. It stays null when
            // readLayer finds nothing.
            override fun onExtract(extractor: TaskContext) {
                layer = readLayer(data, content)
            }

            override fun onComplete() {
                receiver.onLayerPicked(layer)
            }
        })
        o.Dialogs.show(group, caller, "DIALOG_TAG_GET_LAYER_FROM_PICKER")
    }

    /**
     * Create map layer based on given [Intent]. Layer is created for
     * given map [content].
     */
    fun readLayer(data: Intent, content: MapContent): MapLayer? {
        // The checks run in order, so an Intent with several extras resolves by the first match.
        return when {
            data.hasExtra("mapOnline") -> {
                // This falls back to the registry's default id when the extra holds no Int.
                val id = data.getIntExtra("mapOnline", MapProviderRegistry.defaultId())
                content.createLayer(MapProviderRegistry.get(id), false)
            }

            data.hasExtra("mapLocal") -> {
                // hasExtra ensures the key exists. The !! still throws if the value is not a
                // String.
                val path = data.getStringExtra("mapLocal")!!
                val file = MapManager.findFile(path)
                if (file != null) {
                    content.createFileLayer(file)
                } else {
                    // A path that MapManager cannot find shows an error and yields no layer.
                    MapErrors.showMissingFile()
                    null
                }
            }

            data.hasExtra("mapService") -> readServiceLayer(data, content)

            else -> null
        }
    }

    // endregion

    // region: Private methods

    private fun readServiceLayer(data: Intent, content: MapContent): MapLayer? {
        // The extra must hold a ProviderSimple written by serviceIntent. Otherwise the !! throws.
        val service = data.getSerializable(
            "mapService", ProviderSimple::class.java
        )!!
        return MapProviderManager.createLayer(service.type, service.name, content)
    }

    // endregion

    // region: Inner Interface

    interface LayerCallback {
        fun onLayerPicked(layer: MapLayer?)
    }

    // endregion
}
