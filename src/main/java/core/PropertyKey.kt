/*
 * Names a property of type T, carries an importance flag that only the secondary constructors can
 * set, and merges two values with a combiner that by default keeps the first non-null one.
 */
package core

import kotlin.reflect.KProperty

class PropertyKey<T>(
        val name: String,
        private val combiner: (T, T) -> T = { v1, v2 -> if (v1 != null) v1 else v2 }) {

    private var importantFlag = false

    constructor(name: String, isImportantForAccessibility: Boolean) : this(name) {
        this.importantFlag = isImportantForAccessibility
    }

    constructor(name: String, importantFlag: Boolean, combiner: (T, T) -> T) : this(name, combiner) {
        this.importantFlag = importantFlag
    }

    val isImportant: Boolean
        get() = importantFlag

    fun combine(t1: T, t2: T): T {
        return combiner(t1, t2)
    }

    // Stores value under this key in receiver; the property argument is not used.
    fun handle(receiver: PropertyStore.Receiver, property: KProperty<*>, value: T) {
        receiver.set(this, value)
    }

    override fun toString(): String {
        return "AccessibilityKey: $name"
    }
}
