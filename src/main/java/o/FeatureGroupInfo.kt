package o

import org.greenrobot.eventbus.EventBus
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Registry of the capabilities ([CapabilityParams]) of the app: which are registered, and news
 * of their changes (a [Changed] event on the event bus).
 */
internal object FeatureGroupInfo {

    /** A registered capability changed (its progress or its registration). */
    class Changed

    private val registered = CopyOnWriteArrayList<CapabilityParams>()

    /** `true` when [params] is registered. */
    fun check(params: CapabilityParams): Boolean = registered.contains(params)

    /** Registers [params] (once) and tells of the change. */
    fun apply(params: CapabilityParams) {
        registered.addIfAbsent(params)
        notifyChanged()
    }

    /** Tells the listeners that a capability changed. */
    fun notifyChanged() {
        EventBus.getDefault().post(Changed())
    }
}
