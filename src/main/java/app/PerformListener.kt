package app

/**
 * Interface describing structure of current listener.
 *
 */
public interface PerformListener {

    /**
     * Perform the action of listener.
     */
    fun perform()
}
