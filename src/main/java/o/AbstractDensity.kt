/*
 * Base class for density nodes. Subclasses supply readiness, measurement, reset and links to
 * parent and child densities. roundToPx returns Int.MIN_VALUE when the node is not ready, and
 * otherwise adds a unit-dependent size taken from packedValue to measureUnit's result.
 */
package o

abstract class AbstractDensity : MeasureNodeBase(), Density {

    // Cancels the back handler when the host's parent reports different info, else the current session's callback.
    protected fun cancelHostWork(hostActivity: HostActivity) {
        val incoming = hostActivity.parentHost()?.rootInfo()
        if (incoming != hostActivity.rootInfo()) {
            hostActivity.lifecycle.backHandler().cancel()
            return
        }
        hostActivity.lifecycle.currentSession()?.callback()?.cancel()
    }

    abstract val snapshot: PageSnapshot

    var readFlag: Boolean = false
    var remoteActionFlag: Boolean = false

    abstract fun isReady(): Boolean

    abstract val packedSize: Long

    abstract fun measure(): MeasureResult

    abstract fun resetState()

    abstract fun childDensity(): AbstractDensity

    abstract fun parentDensity(): AbstractDensity

    /**
     * Every subclass reports unsupported unless it overrides this.
     */
    override val isSupported: Boolean
        get() = false

    final override fun roundToPx(unit: UnitType): Int =
        if (!isReady()) Int.MIN_VALUE
        else {
            val result = measureUnit(unit)
            // If measureUnit returns Int.MIN_VALUE, that value is passed through as is, so the
            // size term never offsets it.
            if (result == Int.MIN_VALUE) {
                Int.MIN_VALUE
            } else {
                // TextUnitType units add typeSize of packedValue, and all other units add dpSize.
                result + if (unit is TextUnitType) {
                    UnitSizes.typeSize(packedValue)
                } else {
                    UnitSizes.dpSize(packedValue)
                }
            }
        }

    abstract fun measureUnit(unit: UnitType): Int

    abstract override fun hostInfo(): HostInfo
}
