package o

/**
 * Returns whether the activity has a lifecycle and either its host has none or its content state is done
 */
fun StabilizedGpsActivity.isLifecycleReady(): Boolean {
    if (lifecycle == null) return false
    // Without a host lifecycle, content state is never consulted.
    if (hostActivity()?.lifecycle == null) return true
    return contentState().isDone
}
