package o

/** Events of the labels shown over the map, posted on the application's event bus. */
object LabelEvents {

    /** The labels over the map have to update their content (MapLabel subclasses listen). */
    class Update
}
