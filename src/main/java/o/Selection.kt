package o

import androidx.compose.ui.text.style.ResolvedTextDirection as AnchorDirection

/**
 * None of these holders are data classes, so two holding equal values still compare unequal.
 *
 * A selection also holds its two ends (start and end anchors) and whether its handles crossed;
 * it carries the events of the map selection's changes.
 */
data class Selection(
        val start: AnchorInfo,
        val end: AnchorInfo,
        val handlesCrossed: Boolean
) {
    /** `true` while the selection spans something (its two ends differ). */
    val isActive: Boolean
        get() = start != end

    internal class SourceHolder(val source: MapSource)
    internal class ProviderHolder2(val provider: ProviderSimple)
    internal class FilterHolder(val filter: MapSelection.SelectionType)
    internal class CapabilitiesHolder2(private val doc: CapabilitiesDocument)
    internal class CapabilitiesHolder(private val doc: CapabilitiesDocument)
    internal class ProviderHolder(val provider: ProviderSimple)
    internal enum class Mode { POINTS, TRACKS }
    internal class Empty
    internal class ModeHolder(private val mode: Mode)

    /**
     * One end of a selection: a direction and an offset within the selectable named by
     * selectableId.
     */
    data class AnchorInfo(
        val direction: AnchorDirection,
        val offset: Int,
        val selectableId: Long
    )

    /**
     * Kind of map items whose selection or visibility changed.
     */
    enum class ItemType { POINTS, TRACKS }

    /**
     * The map selection's content changed ([change]), or the visibility of a kind of map items
     * ([type]); posted on the event bus.
     */
    class ChangeEvent private constructor(val change: MapSelection.ContentChange?, val type: ItemType?) {

        constructor(change: MapSelection.ContentChange) : this(change, null)

        constructor(type: ItemType) : this(null, type)
    }

    /**
     * A selection changed (posted on the event bus); [kind] tells which one.
     */
    class Changed(private val kind: Kind) {

        fun kind(): Kind = kind
    }

    /**
     * Which selection changed: the map selection of the type [kind].
     */
    class Kind(val kind: MapSelection.SelectionType)

    /**
     * The main map's selection started or its type changed (posted on the event bus by
     * [GuideSession]).
     */
    class SelectionChangedEvent(val type: MapSelection.SelectionType)

    /**
     * The main map's selection ended (posted on the event bus by [GuideSession]).
     */
    class SelectionClearEvent
}
