package o

/**
 * [Tagged] value that updates the previous keyline in place when it can be updated;
 * otherwise a new keyline is created with [mode].
 */
public class MapValue<T>(
    private val mode: Mode<T>,
    init: () -> T,
) : Tagged<T>(init) {
    public override fun bind(value: T, previous: Keyline<T>?): Keyline<T> = when {
        // An updatable previous keyline is changed in place and returned. A null or other keyline
        // leads to a new one.
        previous != null && previous is UpdatableKeyline -> previous.apply { update(value) }
        else -> createKeyline(value, mode)
    }
}
