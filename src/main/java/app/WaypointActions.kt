package app

import com.dradenia.locus.core.MainApplication

/**
 * Component of the application: while attached, it hands the application's events to it and
 * holds the running initialization process.
 */
open class WaypointActions {

    // application receiving events
    private var app: MainApplication? = null

    // attached initialization
    var process: InitProcess? = null
        private set

    /**
     * Set the application as receiver of events.
     */
    open fun attach(app: MainApplication) {
        this.app = app
    }

    /**
     * Remove the application as receiver of events.
     */
    open fun detach(app: MainApplication) {
        if (this.app === app) {
            this.app = null
        }
    }

    /**
     * Attach the initialization process.
     */
    fun attachProcess(process: InitProcess) {
        this.process = process
    }

    /**
     * Post an event to the attached application.
     */
    fun post(event: AppEvent) {
        app?.onEvent(event)
    }

    /** When the licence (trial) runs out. */
    fun licenseExpiration(): java.util.Calendar =
        java.util.Calendar.getInstance().apply { timeInMillis = LicenseManager.trialExpiry.getValue() }
}
