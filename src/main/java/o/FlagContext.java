/*
 * Abstract accessors that supply an Android Context and a FlagStore to subclasses.
 */
package o;

abstract class FlagContext {
    /* Android context. */
    abstract android.content.Context getContext();

    abstract FlagStore getFlagStore();
}
