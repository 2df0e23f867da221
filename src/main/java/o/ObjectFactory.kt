/*
 * Holds the NTRIP client module's settings as lazily created objects, with keys taken from string
 * resources except the hardware GNSS id, whose key is a literal. The caster parameters are kept as
 * one JSON string, and casterParams turns it into a list. The list property, the flow and
 * SelectedCasterId all read through casterParams. The selected caster is stored by its name, and
 * SelectedCasterId maps between that name and an id by searching the current caster list.
 */
package o

import com.dradenia.android.library.core.utils.data.UtilsJsonK
import com.dradenia.android.library.ntrip.R
import com.dradenia.android.library.ntrip.service.model.NtripCasterParams
import com.squareup.moshi.Types
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import app.Logger4

/**
 * Object where all settings for NTRIP Client module are defined.
 */
internal object ObjectFactory {

    /** SETTINGS. */

    // flag if client mode is supported
    fun isClientSupported(): Boolean {
        return clientSupport
    }
    /**
     * The resource is read once, on first access, and the cached value is returned after that.
     */
    private val clientSupport: Boolean by lazy {
        ResourceUtils.getBoolean(R.bool.ntr_client_support)
    }

    // setting for caster params
    fun casterParams(): List<NtripCasterParams> {
        // try to read as single item
        clientCasterParamsSetting.resolveValue().let { json ->
            val moshi = UtilsJsonK.getMoshi()
            // This first tries to parse a single object. Any exception is logged and gives null,
            // so the list parse runs next.
            try {
                moshi.adapter(NtripCasterParams::class.java).fromJson(json)
            } catch (e: Exception) {
                val logConfig = LogCategory.default
                // The warning is logged only when the default category's minimum priority is at or
                // below WARN.
                if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(e, LogFormatter.format(logConfig, null), "fromJson($json)")
                }
                null
            }
        }?.let {
            return listOf(it)
        }

        // try to read as list
        clientCasterParamsSetting.resolveValue().let { json ->
            try {
                // If this also fails or yields null, a list holding one default NtripCasterParams
                // is returned, so callers never get an empty result from unreadable data.
                UtilsJsonK.getMoshi()
                    .adapter<List<NtripCasterParams>>(Types.newParameterizedType(
                        List::class.java, NtripCasterParams::class.java))
                    .fromJson(json)
            } catch (e: Exception) {
                val logConfig = LogCategory.default
                if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(e, LogFormatter.format(logConfig, null), "fromJsonList($json)")
                }
                null
            }
        }?.let {
            return it
        }

        // use default setting
        return listOf(NtripCasterParams())
    }
    /**
     * The list is written as a JSON array, which casterParams reads back through its list branch.
     */
    fun saveCasterParams(values: List<NtripCasterParams>) {
        clientCasterParamsSetting.setValue(
            UtilsJsonK.getMoshi().adapter(List::class.java).toJson(values))
    }
    /**
     * Stored caster parameters, as the screens read and write them.
     */
    var listOfNtripClientParams: List<NtripCasterParams>
        get() = casterParams()
        set(value) = saveCasterParams(value)

    fun casterParamsFlow(): Flow<List<NtripCasterParams>>
            = clientCasterParamsSetting.valueFlow()
        .map<String, List<NtripCasterParams>> {
            // The emitted string is ignored. casterParams reads the setting again, so each
            // emission is the parsed list at that moment.
            casterParams()
        }
    /**
     * Gives access to the raw setting, whose value is the JSON string, not the parsed list.
     */
    fun clientCasterParams(): Comparer = clientCasterParamsSetting
    private val clientCasterParamsSetting: ClientCasterParamsSetting by lazy {
        ClientCasterParamsSetting(
            ResourceUtils.getString(R.string.ntr_client_caster_params_key))
    }

    // setting for selected caster
    fun selectedCasterName(): Comparer = selectedCasterSetting
    val selectedCasterName: Comparer get() = selectedCasterSetting
    private val selectedCasterSetting: SelectedCasterNameSetting by lazy {
        SelectedCasterNameSetting(
            ResourceUtils.getString(R.string.ntr_selected_caster_name_key),
            ResourceUtils.getString(R.string.ntr_client_name_default))
    }

    // id of the selected caster, kept as its name (see [getId])
    fun selectedCasterId(): SelectedCasterId = SelectedCasterId

    object SelectedCasterId {
        /**
         * The value is -1 when no caster in the list has the stored name.
         */
        fun getValue(): Long = selectedCasterName.resolveValue().let { n ->
            listOfNtripClientParams.firstOrNull { it.name == n }?.getId() ?: -1L }
        fun setValue(id: Long) {
            // If no caster has the given id, an empty name is stored, so getValue then returns -1.
            selectedCasterName.setValue(listOfNtripClientParams.firstOrNull { it.getId() == id }?.name ?: "")
        }
    }

    // auto-start setting
    fun autoStart(): BoolSetting = autoStartSetting
    private val autoStartSetting: AutoStartSetting by lazy {
        AutoStartSetting(
            ResourceUtils.getString(R.string.ntr_auto_start_key))
    }

    // setting for hardware GNSS ID
    fun hardwareGnssId(): HardwareGnssIdSetting = hardwareGnssIdSetting
    private val hardwareGnssIdSetting: HardwareGnssIdSetting by lazy {
        // The default -1 is used when no id has been stored.
        HardwareGnssIdSetting("KEY_L_NTRIP_CASTER_HARDWARE_GNSS_ID", -1L)
    }

}
