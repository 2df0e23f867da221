package app

/**
 * Save instance state of the component.
 */
fun StatefulComponent.saveState() {
    ComponentPaths.asPath(this).onSaveInstanceState()
}

/**
 * Check whether this exception is caused by an error of the current cause type.
 * @return true if such cause was found
 */
fun DataReadException.hasError(): Boolean {
    // Returns true only when findCause yields a cause for CauseType.current().
    if (this.findCause(CauseType.current()) != null) {
        return true
    }
    return false
}

/**
 * Get result for the host, or empty result if access is not granted.
 */
fun FeatureScreen.Host.resolveResult(
        newTask: Boolean
): ActionResult {
    when {
        // Access is checked first, so without it the result is empty whatever newTask is.
        !access().isGranted() -> return ActionResult.empty()

        // Both branches resolve type id 8 and differ only in how the result is wrapped.
        !newTask -> return ResultFactory.create(ComponentPaths.resolve(this,
                TypeRegistry.byId(8)))

        else -> return ComponentPaths.resolve(this,
                TypeRegistry.byId(8)).toResult()
    }
}
