package o

/** Contract of the location sources. */
object SourceContract {

    /** A source known by its id. */
    interface Base {
        fun getId(): Long
    }
}
