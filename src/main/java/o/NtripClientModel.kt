package o

import android.text.SpannableStringBuilder
import kotlinx.coroutines.flow.map
import androidx.lifecycle.viewModelScope
import com.dradenia.android.library.ntrip.service.model.NtripCasterParams
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import org.greenrobot.eventbus.ThreadMode
import app.Logger4
import app.ActivityTracker
import org.greenrobot.eventbus.Subscribe

class NtripClientModel : BaseViewModel() {

    /**
     * Caster parameters as state flow.
     */
    val casterParams: StateFlow<NtripCasterParams> = CasterListFlow(NtripSettings.casterParamsFlow()).stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(),
        NtripCasterParams()
    )

/**
 * Object represents a flow that maps list of stored caster parameters
 * to its first item.
 */
private class CasterListFlow(private val source: Flow<List<NtripCasterParams>>) : Flow<NtripCasterParams> {

    override suspend fun collect(collector: FlowCollector<NtripCasterParams>) {
        // Every stored list is reduced to its first item, so each change of the stored list
        // re-emits that item.
        source.collect(ListFlowMapper(collector))
    }
}

        // ====== [STATIC-DATA] ======

        /**
     * List of all Ntrip casters.
     */
    val casterList = MutableStateFlow(CasterRepository.loadAll())

    /**
     * Current user selected caster.
     */
    val selected = MutableStateFlow<NtripCaster?>(
        casterList.value.firstOrNull {
            // If the stored id matches no caster, the first caster is used. first() throws when
            // the repository returns no casters.
            it.getId() == NtripSettings.selectedCasterId().getValue()
        } ?: casterList.value.first()
    )
 
    /**
     * Select new [NtripCaster] as current caster.
     * @param item new caster
     */
    fun select(item: NtripCaster?) {
        // A null selection is stored as -1L. On the next start, the first caster is picked unless
        // one has that id.
        NtripSettings.selectedCasterId().setValue(item?.getId() ?: -1L)
        selected.value = item
    }

    // ====== [DYNAMIC-DATA] ======

    /**
     * Active status that we can modify.
     */
    val active = NtripConnection.activeState()

    /**
     * Status text that we can modify.
     */
    val statusText = NtripConnection.statusText()

    /**
     * Summary of all received packages as pretty string.
     */
    val summary = NtripConnection.messageStats().map(MessageFormatter)

    /**
     * Object represents message formatter, that transforms HashMap with statistics
     * to final user visible string.
     */
    private object MessageFormatter : (HashMap<Int, Int>) -> String {

        override fun invoke(p1: HashMap<Int, Int>): String {
            return SpannableStringBuilder().apply {
                // insert all statistics
                val keys = p1.keys
                // Keys are sorted so lines keep a stable order. For example, {7=3, 2=1} gives the
                // type 2 line before the type 7 line.
                for (type in keys.sorted()) {
                    val count = p1.getValue(type)
                    append("${ResourceUtils.get(com.dradenia.android.library.ntrip.R.string.ntr_message_type)} $type: ${count}x", "\n")
                }
            }.toString()
        }
    }

    // ====== [ACTION-BUTTONS] ======

    /**
     * Toggle connection. If NTRIP session is running, do stop. If session
     * is not running, do start.
     */
    fun toggleConnection() {
        // log action
        val logger = LogCategory.default
        // The check skips building the log string when debug output is off.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "toggleConnection(), active: $active")
        }

        if (active.value) {
            NtripConnection.disconnect()
        } else {
            // With no selection, or a config that is not a CasterConfig, null is passed as config.
            NtripConnection.connect(NtripModule.get(), selected.value?.getConfig() as? CasterConfig) { result ->
                // switch to proper screen
                showScreen(ClientScreen.Session(result))
            }
        }
    }

    /**
     * Open screen identified by the module name.
     */
    fun openModuleScreen() {
        // replace current fragment
        FragmentLauncher.show(ActivityTracker.getCurrent()!!, NtripModule.get().name)
    }

    /**
     * Open content item with a fixed ID.
     */
    fun openContentItem() {
        ContentLauncher.open(10706L, ActivityTracker.getCurrent()!!, source = LaunchSource.NTR_CLIENT)
    }
        // ====== [EVENT_BUS] ======

    /**
     * Modify [casterList] list when caster is modified from outside.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEvent(e: CasterEvents.Changed) {
        // log action
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onEvent($e)")
        }
        // With POSTING, this runs on the thread that posted the event.
        casterList.value = CasterRepository.loadAll()

        // A changed caster is auto-selected only when nothing is selected. The check relies on the
        // converted caster equalling the reloaded list item.
        if (selected.value == null && casterList.value.contains(CasterConverter.toCaster(e.getParams()))) {
            select(CasterConverter.toCaster(e.getParams()))
        }
    }

    /**
     * Modify [casterList] list when caster has been removed from outside.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEvent(e: CasterEvents.Removed) {
        // log action
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onEvent($e)")
        }
        casterList.value = CasterRepository.loadAll()
        selected.value?.let { selItem ->
            if (selItem.getId() == e.getParams().getId()) {
                // If the selected caster was removed, the first remaining caster is selected. This
                // throws if none remain.
                select(casterList.value.first())
            }
        }
    }
}
