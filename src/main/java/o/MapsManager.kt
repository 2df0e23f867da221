/*
 * Holds the state of a maps screen: the display style, which map kinds are shown, suggested online
 * maps, a status line and the current map provider. Each stored setting is mirrored by an
 * ObservableValue whose observer writes changes back. When the intent limits items to specific
 * types, the intent's list decides the values and nothing is saved. Adding a WMS, WMTS or WFS map
 * goes through addMap, which sets the status line to loading and runs an AddMapTask that later
 * reports back into statusLine.
 */
package o

import android.content.Intent
import com.dradenia.locus.core.R
import com.dradenia.locus.maps.services.Type
import java.util.ArrayList
import kotlinx.coroutines.launch
import app.Logger4

class MapsManager(
    private val intent: Intent
) : MapsManagerBase() {

    companion object

    /**
     * This is null when the intent has no such extra. hasSubItemFilter treats null and an empty
     * array alike as no filter.
     */
    private val pickSubItemTypes = intent.getLongArrayExtra(
        "EXTRA_L_PICK_SUB_ITEM_FROM_TYPES")
    private val _displayStyle = IntSetting(
        "KEY_I_MMA_DISPLAY_STYLE", 0)
    val displayStyleValue = ObservableValue(
        if (hasSubItemFilter()) 1 else _displayStyle.resolveValue()).apply {
        observe {
            if (!hasSubItemFilter()) {
                _displayStyle.setValue(it)
            }
        }
    }

    private val _onlineMapsType = BooleanSetting(
        "KEY_B_MMA_TYPE_ONLINE",
        ResourceUtils.getBool(R.bool.param_maps_support_online_maps))
    /**
     * isTypeEnabled reads the matching setting during construction, so each setting must be
     * declared before its ObservableValue. Otherwise it would still be null when read.
     */
    val onlineMapsEnabled = ObservableValue(
        isTypeEnabled(1L)).apply {
        observe {
            if (!hasSubItemFilter()) {
                _onlineMapsType.setValue(it)
            }
        }
    }

    private val _localMapsType = BooleanSetting(
        "KEY_B_MMA_TYPE_LOCAL", true)
    val localMapsEnabled = ObservableValue(
        isTypeEnabled(5L)).apply {
        observe {
            if (!hasSubItemFilter()) {
                _localMapsType.setValue(it)
            }
        }
    }

    private val _wsMapsType = BooleanSetting(
        "KEY_B_MMA_TYPE_WS", true)
    val wsMapsEnabled = ObservableValue(
        isTypeEnabled(4L)).apply {
        observe {
            if (!hasSubItemFilter()) {
                _wsMapsType.setValue(it)
            }
        }
    }

    val statusLine = ProgressState<String>()

    // suggestion maps
    val providers = ObservableValue(ArrayList<MapSuggestion>())

    init {
        // resolve suggestions maps
        scope.launch {
            val request = OnlineMapsRequest(OnlineMapsRequest.Kind.SUGGESTIONS)
            // At most 10 suggestions are requested.
            request.setLimit(10)
            OnlineMapsService.execute(request, object : RequestCallback<SuggestionsResult> {

                override fun onSuccess(res: SuggestionsResult) {
                    Logger4.d("onSuccess(), res: $res")
                    // The list is cleared and refilled in place, so notifyChanged is called
                    // explicitly to hand the same instance to observers. On failure the list keeps
                    // its previous contents, which is empty at first.
                    providers.value.clear()
                    providers.value.addAll(res.items())
                    providers.notifyChanged(providers.value)
                }

                override fun onFailed(res: ErrorResult) {
                    Logger4.d("onFailed(), res: $res")
                }
            })
        }

        // initialize state
        statusLine.setLoading(message = "T:Preparing maps")
        // Loading is immediately replaced by success with an empty message, so the line starts in
        // a success state.
        statusLine.setSuccess("")
    }

    private val lastPathKey = "KEY_S_MM_STRUCTURE_LAST_PATH"
    val mapProvider: MapProvider = run {
        // try to restore the last stored path
        PreferencesStore.instance().load(lastPathKey, "").let {
            // A stored path is used only when it is non-empty and no type filter is active. In any
            // other case the chain yields null and falls through to the default.
            if (it.isNotEmpty() && !hasSubItemFilter()) {
                return@let it
            } else {
                return@let null
            }
        }?.let {
            // If parsing yields null, an empty JsonMap is passed instead. If fromJson still
            // returns null, the default provider is used.
            return@run MapProvider.fromJson(JsonParser.parse(it) ?: JsonMap())
                ?: defaultMapProvider()
        }

        // fall back to the default provider
        return@run defaultMapProvider()
    }

    // currently displayed map provider, stored as the last path on every change
    val controllerState: ObservableValue<MapProvider> by lazy {
        // The state is created on first access, starting from mapProvider. Every later setValue
        // stores the provider as JSON under lastPathKey, except under a type filter.
        object : ObservableValue<MapProvider>(mapProvider) {
            override fun setValue(value: MapProvider) {
                super.setValue(value)
                if (!hasSubItemFilter()) {
                    PreferencesStore.instance().save(
                        lastPathKey, value.toJson().toJsonString())
                }
            }
        }
    }

    /**
     * Check if only items of specific types were requested by the intent.
     */
    fun hasSubItemFilter(): Boolean = pickSubItemTypes?.isNotEmpty() ?: false

    /**
     * Get type value indicating if specific type is enabled.
     */
    private fun isTypeEnabled(type: Long): Boolean {
        if (hasSubItemFilter()) {
            // Only the listed types are enabled. For example, an intent array of [5] gives local
            // true, online false and web services false.
            return pickSubItemTypes!!.contains(type)
        }
        // 1 = online, 5 = local, 4 = web services
        return when (type) {
            1L -> _onlineMapsType.resolveValue()
            5L -> _localMapsType.resolveValue()
            4L -> _wsMapsType.resolveValue()
            else -> true
        }
    }

    fun defaultMapProvider(): MapProvider {
        // A filter with exactly one type opens straight into that type's provider, so [4] gives
        // "ws". An unknown single type, several types or no filter gives "root".
        if (hasSubItemFilter() && pickSubItemTypes!!.size == 1) {
            when (pickSubItemTypes!![0]) {
                1L
                -> return MapProvider.create { setName("online"); setEnabled(true) }

                5L
                -> return MapProvider.create { setName("local"); setEnabled(true) }

                4L
                -> return MapProvider.create { setName("ws"); setEnabled(true) }
            }
        }
        return MapProvider.create { setName("root"); setEnabled(true) }
    }

    fun addWms(
        url: String,
        layers: String,
        style: String
    ) {
        addMap(Type.WMS, url, layers, style)
    }

    fun addWmts(
        url: String,
        layers: String,
        style: String
    ) {
        addMap(Type.WMTS, url, layers, style)
    }

    fun addWfs(
        url: String,
        layers: String,
        style: String
    ) {
        addMap(Type.WFS, url, layers, style)
    }

    private fun addMap(
        type: Type,
        url: String,
        layers: String,
        style: String,
        cached: Boolean = false,
        showName: Boolean = true
    ) {
        // Maps added this way are never cached, and their name is shown on success.
        val task = AddMapTask(type, url, layers, style, cached, showName, this)
        statusLine.setLoading(message = "T:Adding map")
        TaskExecutor(task, null).execute()
    }
}
