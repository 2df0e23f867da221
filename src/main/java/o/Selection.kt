package o

/**
 * None of these holders are data classes, so two holding equal values still compare unequal.
 */
internal class Selection {
    internal class SourceHolder(val source: MapSource)
    internal class ProviderHolder2(val provider: ProviderSimple)
    internal class FilterHolder(val filter: MapFilter.Kind)
    internal class CapabilitiesHolder2(private val doc: CapabilitiesDocument)
    internal class CapabilitiesHolder(private val doc: CapabilitiesDocument)
    internal class ProviderHolder(val provider: ProviderSimple)
    internal enum class Mode { POINTS, TRACKS }
    internal class Empty
    internal class ModeHolder(private val mode: Mode)
}
