/*
 * Creates a LoPointsHandler over the app's map content once a StateChanged event reports
 * INITIALIZED_SECONDARY, and stops and drops it on app stop. Before that event and after stop, the
 * handler is null, so isEnabled reports false and setEnabled and refreshContent do nothing.
 */
package com.dradenia.locus.feature.loPoints

import o.AppContext
import o.AppStopData
import o.LoPointsHandler
import o.LoPointsModule
import o.Location2
import o.Module2
import o.ModuleEvents
import o.ModuleStates
import o.ProfileRecord
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Module which creates [LoPointsHandler] after secondary initialization of the app.
 */
class LopInit : Module2(), LoPointsModule {

    private var handler: LoPointsHandler? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: ModuleEvents.StateChanged) {
        if (e.state == ModuleStates.INITIALIZED_SECONDARY) {
            handler = LoPointsHandler(AppContext.mapContent())
        }
    }

    override fun onAppStop(transform: AppStopData) {
        super.onAppStop(transform)
        // The handler is stopped before the field is cleared, and the null then keeps later calls
        // as no-ops until the next secondary initialization.
        handler?.stop()
        handler = null
    }

    val isEnabled: Boolean
        get() {
            // Gives false when there is no handler or the setting chain yields null.
            return handler?.getSetting()?.resolveValue() ?: false
        }

    fun setEnabled(enabled: Boolean) {
        handler?.getSetting()?.setValue(enabled)
    }

    override fun refreshContent(validateDbSources: Boolean) {
        if (validateDbSources) {
            handler?.reload()
        } else {
            handler?.update()
        }
    }

    fun getPoints(start: Location2, end: Location2, count: Int): List<ProfileRecord> {
        TODO()
    }
}
// CLASS END
