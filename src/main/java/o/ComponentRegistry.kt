package o

val lock: Any = Any()

private val typeCapture = object : TypeCapture<BoundComponent>() {}

fun pictureUrl(component: ComponentRef<*>,
               name: ComponentKey): ComponentHandle {
    return BoundComponent(name, component)
}

/**
 * Same object as pictureUrl, only returned under a different type.
 */
fun pictureOption(component: ComponentRef<*>,
                  name: ComponentKey): ComponentBinding {

    return BoundComponent(name, component)
}

/**
 * Adds [second] to the set stored under [first], creating the set when the key is missing.
 */
private fun <K : Any, V : Any> putInto(
        style: MultiValueMap<K, ValueSet<V>>,
        first: K,
        second: V) {

    // If the key maps to null, the safe call skips the add and no set is created.
    if (style.containsKey(first)) {
        style.get(first)?.add(second)
    } else {
        val values = ValueSet<V>()
        values.add(second)
        style.put(first, values)
    }
}
