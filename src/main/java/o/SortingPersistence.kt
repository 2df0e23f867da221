/*
 * Stores a list of names and one sort setting, an attribute id plus an ascending flag, through
 * SerializableBase's writer and reader. The secondary constructor copies names, so later changes
 * to the caller's list do not show here.
 */
package o

internal class SortingPersistence() :
    SerializableBase() {

    data class SortingPersistenceModel(
        val attrId: String,
        val isAsc: Boolean = true
    )

    var names: List<String> = emptyList()
        private set

    var model: SortingPersistenceModel = SortingPersistenceModel("")
        private set

    constructor(
        names: List<String>,
        model: SortingPersistenceModel
    ) : this() {
        this.names = ArrayList(names)
        this.model = model
    }

    override fun getVersion(): Int = 0

    override fun writeObject(v: ObjectWriter) {
        v.writeStringList(names)
        v.writeString(model.attrId)
        v.writeBoolean(model.isAsc)
    }

    /**
     * Reads must follow the order writeObject uses: names, then attrId, then isAsc. The version
     * argument is not checked.
     */
    override fun readObject(version: Int, w: ObjectReader) {
        names = w.readStringList()
        model = SortingPersistenceModel(w.readString(), w.readBoolean())
    }
}
