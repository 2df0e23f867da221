/*
 * Combines several attached nodes into one element and passes each ZIndexState change on to them.
 * update acts only when the new state differs from the last one kept: it starts scope
 * initialization when enabled, registers with ObserverRegistry when shouldRegister allows, and
 * passes the enabled flag to four of the nodes. Entities are handed to the list node on arrival
 * and removed from the lookahead node on detach.
 */
package o

import kotlinx.coroutines.launch

class CompositeElement(
    duration: ZIndexDuration
) : BaseElement(), EntityHandler, StateHandler, RegistryObserver, EventHandler {

    private var state: ZIndexState? = null

    private val drawBehind = attach(DrawBehindNode())
    private val zIndexValue = attach(ZIndexValue(duration))
    private val observer = attach(ObserverNode())
    private val lookahead = attach(LookaheadNode())
    private val scope = Scopes.default()
    private val listNode = attach(ListNode(scope))

    fun setDuration(duration: ZIndexDuration) {
        zIndexValue.set(duration)
    }


    override fun onTick(ms: Long) {
    }

    override fun onEvent(e: ElementEvents.Event) {
        drawBehind.onEvent(e)
    }

    override fun update(trial: ZIndexState) {
        if (state != trial) {
            val zIndexEnabled = trial.enabled

            if (zIndexEnabled) { // initialize the scope in the background once enabled
                coroutineScope.launch {
                    scope.initialize()
                }
            }

            if (shouldRegister()) {
                ObserverRegistry.register(this)
            }
            zIndexValue.update(zIndexEnabled)
            lookahead.update(zIndexEnabled)
            observer.update(zIndexEnabled)
            drawBehind.update(zIndexEnabled)

            // Saved only after the nodes are updated, so an equal state next time skips all of the
            // work above.
            state = trial
        }
    }

    override fun onEntity(entity: Entity) {
        listNode.onEntity(entity)
    }

    override fun detachEntity(entity: Entity) {
        lookahead.remove(entity)
    }
}
