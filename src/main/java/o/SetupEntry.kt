/*
 * Holds its own Setup plus a nullable name and value, which are assigned only through the setters.
 */
package o

class SetupEntry {
    val setup: Setup = Setup()

    fun setName(name: String?) {
        this.name = name
    }

    private var name: String? = null
    private var value: Any? = null

    fun setValue(value: Any?) {
        this.value = value
    }
}
