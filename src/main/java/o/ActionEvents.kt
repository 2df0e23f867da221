package o

import android.content.pm.PermissionInfo
import app.DefaultCompositeHolder
import com.dradenia.android.library.store.domain.model.profile.UserProfileStore

/**
 * Nested classes here are not inner, so they hold no reference to an ActionEvents instance. Only
 * the data classes compare by value.
 */
internal open class ActionEvents : CompositeInlineList() {
    internal class StoredValue {
        var value: Long = 0
            private set
    }
    internal class Flagged(private val permission: PermissionInfo, private val flag: Boolean)
    internal class ErrorHolder(val error: Failure)
    internal class RequestCode(val code: Long)
    internal class Stub
    internal class Empty
    internal class Idle
    internal class Spare
    internal class Blank
    internal class Marker
    /** A map is drawn by the default renderer because its own renderer [rendererId] is not supported. */
    internal class RendererWarning(val rendererId: Int)
    /** Air pressure (hPa) read from the pressure sensor. */
    internal class PressureLoaded(pressure: Double) : MapEventBuilder.PressureEvent(pressure)
    /**
     * Equality covers both action and source, so two events with the same pair are equal.
     */
    internal data class OnActionExecuted(private val action: ActionInfo, private val source: ButtonType)
    internal class SourceId(private val source: Long)
    internal class LocationListenerHolder(private val listener: GnssLocationListener)
    internal class TrackHolder(val track: Track)
    internal class TrackId(val trackId: Long)
    internal class FolderId(val folderId: Long)
    internal class ParamsHolder(private val params: CapabilityParams)
    internal class CapabilityHolder(private val params: CapabilityParams)
    internal class PointFlag(val point: TrackPoint, val flag: Boolean)
    internal class Placeholder(private val permission: PermissionInfo)
    internal class ProfilePermission(val permission: PermissionInfo, val profile: UserProfileStore?)
    internal class ItemId(private val id: Long)
    internal class ServiceId(private val id: Int)
    internal class TrimServiceId(private val id: Int)
    /**
     * The default holder is created anew for each Referred built without one, so instances never
     * share it.
     */
    internal class Referred(
            val referrer: Referrer,
            val holder: DefaultCompositeHolder = DefaultCompositeHolder.create()
    )

    internal class TypedFolder(val type: Int, val folderId: Long)
    internal class IndexedCreator(val creator: MapCreator, val index: Int)
    internal class IndentHolder(val indent: Indent)
    internal class PressureAverage(val average: Double)
    internal class LayerHolder(private val layer: MapLayer)
    internal data class OnFolderVisibilityChanged(val db: Instance<*>, val folderId: Long)
    internal class CachedValue {
        var value: Long = 0
            private set
    }
    /**
     * Both ids start at 0. As var properties of a data class they change hashCode when reassigned.
     */
    internal data class OnRoutePlanSaved(var oldTrackId: Long = 0, var newTrackId: Long = 0)
    internal data class OnSearchResult(val requestCode: Int, val point: Track?)

    /** The stored track with [trackId] changed; [track] is its new content. */
    class TrackUpdated(val trackId: Long, val track: TrackRecord)

    /** The map item (a track's overview) with [id] changed. */
    class MapItemUpdated(val id: Long)

    /** The location source changed to [source]. */
    class SourceChanged(val source: GnssLocationListener)

    /** The stored track with [trackId] was deleted. */
    class TrackDeleted(val trackId: Long)

    /**
     * A value of the map selection was measured for the main screen: its [data] holds the
     * distance (metres) the selection info shows.
     */
    class Selected(val data: Measure) {

        /** Measured distance in metres. */
        class Measure(val distance: Double)
    }

    /** The list of actions changed (order or set). */
    class ListChanged

    /** An action of the list changed. */
    class ItemChanged

    /** A stored point was changed (its map popup shows it again). */
    class PointUpdated(val point: RecordBase)
}
