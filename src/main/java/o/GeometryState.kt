package o

import org.greenrobot.eventbus.EventBus

/**
 * Measures of the geometry drawn on the main map right now; each change is posted as a
 * [GeometryEvents.Event].
 */
object GeometryState {

    @Volatile
    private var tool: GeometryTool = GeometryTool.EMPTY

    /**
     * Measures of the current drawing.
     */
    @JvmStatic
    fun current(): GeometryTool = tool

    /**
     * Set the measures of the current drawing and tell the subscribers.
     */
    @JvmStatic
    fun update(newTool: GeometryTool) {
        tool = newTool
        EventBus.getDefault().post(GeometryEvents.Event(newTool))
    }
}
