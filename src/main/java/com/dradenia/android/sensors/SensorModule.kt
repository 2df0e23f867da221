package com.dradenia.android.sensors

import o.Module2
import app.ModuleContext
import app.SensorCommand
import app.SensorConfig
import app.SensorController
import app.SensorEvents
import app.SensorService
import app.SensorsState

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Module for handling app sensors.
 */
class SensorModule : Module2() {

    // initialize service
    override fun onAppStart(transform: ModuleContext) {
        super.onAppStart(transform)

        // The service starts only after the base module's own start handling has run.
        SensorService.start()
    }

    override fun onAppStop(transform: ModuleContext) {
        super.onAppStop(transform)

        // The service stops after the base module's stop handling.
        SensorService.stop()
    }

    /**
     * Runs on the main thread, so controller calls and event posts here happen there too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(instance: SensorCommand) {
        // check if this is right receiver
        if (instance.code == 31501) {
            // check if request is for start or stop
            if (instance.isStart) {

                // get SensorController instance, use it to check sensor availability, if success than post event
                // if not do nothing
                val sensorController = SensorController
                // A start command is dropped silently when the requested config is unavailable; no
                // state change is posted.
                if (sensorController.isAvailable(SensorConfig.requested)) {
                    EventBus.getDefault().post(SensorsState.Changed())
                }

            } else {
                // Stop commands reach the controller directly, with no availability check.
                SensorController.handle(instance)
            }
        }
    }

    /**
     * Only a result with code 31500 and status -1 posts a state change; others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(result: SensorEvents.SensorResult) {
        // check result code and status
        if (result.code == 31500 && result.status == -1) {
            // send state change
            EventBus.getDefault().post(SensorsState.Changed())
        }
    }
}
