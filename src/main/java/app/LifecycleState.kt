/*
 * Ten lifecycle stages, declared in order from ON_EMPTY to ON_DETACH.
 */
package app

internal enum class LifecycleState {

    ON_EMPTY,

    ON_ATTACH,

    ON_CREATE,

    ON_START,

    ON_RESUME,

    ON_PAUSE,

    ON_STOP,

    ON_DESTROY_VIEW,

    ON_DESTROY,

    ON_DETACH
}
