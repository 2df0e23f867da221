/*
 * A record item that wraps a Runnable under a name; it writes and reads no data, and runAction
 * runs the wrapped action.
 */
package o

class RunnableItem(name: String, private val action: Runnable) : RecordBase() {
    var location: Location2? = null

    init {
        setName(name)
    }

    fun runAction() {
        action.run()
    }

    protected override fun readObject(objectVersion: Int, reader: ObjectReader) {}
    protected override fun writeObject(writer: ObjectWriter) {}

    override fun getVersion(): Int = 0

    /** The item's popup was clicked: its action runs. */
    fun onClicked() = runAction()
}
