package o

/**
 * Shared holder with a `null` default value.
 */
private val factory: ValueLocal<ScopedValue?> = ValueLocals.of { null }

/**
 * Every call returns the same holder, so all callers share one value.
 */
fun instance(): ValueLocal<ScopedValue?> {
    return factory
}

/**
 * Create new result item within assigned arguments
 */
fun create(morn: ScopeOwner,
           event: ScopeEvent): ValueScope {
    return ScopedValue(morn, event)
}
