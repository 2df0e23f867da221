package o

/** Source of the delays of the layout's updates (none of its own: the defaults of [DelayBase]). */
interface DelayProvider

/** A [DelayProvider] that keeps every default. */
interface DelayBase : DelayProvider
