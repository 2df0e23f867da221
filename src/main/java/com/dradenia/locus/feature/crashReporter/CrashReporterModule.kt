package com.dradenia.locus.feature.crashReporter

import com.dradenia.locus.core.MainApplication
import o.CrashReporter
import app.WaypointActions as CrashReporterBase
import o.CrashReporterImpl

/**
 * Crash reporter module that forwards all reporting to the delegate.
 */
class CrashReporterModule private constructor(
    private val delegate: CrashReporter,
) : CrashReporterBase(), CrashReporter by delegate {

    /**
     * Basic constructor with injected [CrashReporterImpl].
     */
    constructor() : this(CrashReporterImpl())

    /**
     * The base attach runs first, then the delegate is initialized with the same app. Detach keeps
     * the same order before releasing.
     */
    override fun attach(app: MainApplication) {
        super.attach(app)
        delegate.initialize(app)
    }

    override fun detach(app: MainApplication) {
        super.detach(app)
        delegate.release(app)
    }
}
