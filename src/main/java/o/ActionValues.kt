package o

/**
 * Keys bound to the action [name] of the hardware buttons: key codes, each pressed alone or with
 * shift (a modifier). Stored as text ([key]): the items separated by ',', an item with shift
 * starting with 'S', for example "81,24,S70".
 */
class ActionValues(val name: String) {

    /** One bound key. */
    data class Item(val keyCode: Int, val shift: Boolean)

    private val items = ArrayList<Item>()

    /** Bind [keyCode] pressed alone. */
    fun addKeyCode(keyCode: Int) {
        items.add(Item(keyCode, false))
    }

    /** Bind [keyCode] pressed with shift. */
    fun addModifier(keyCode: Int) {
        items.add(Item(keyCode, true))
    }

    /** Bind [keyCode] pressed alone (the form some settings use). */
    fun setCode(keyCode: Int) = addKeyCode(keyCode)

    /** First key bound; setting it binds one more key pressed alone (the form some settings use). */
    var iconResource: Int
        get() = items.firstOrNull()?.keyCode ?: 0
        set(value) = addKeyCode(value)

    /** The bound keys as stored text. */
    fun key(): String = items.joinToString(",") { if (it.shift) "S${it.keyCode}" else it.keyCode.toString() }

    /** Replace the bound keys by those of the stored [value]; items that are no number are skipped. */
    fun setValue(value: String?) {
        items.clear()
        value?.split(',')?.forEach { part ->
            val text = part.trim()
            val shift = text.startsWith("S")
            val code = (if (shift) text.substring(1) else text).toIntOrNull()
            if (code != null) {
                items.add(Item(code, shift))
            }
        }
    }

    /** The bound keys. */
    fun parse(): List<Item> = ArrayList(items)
}
