/*
 * Marks an object as checkable; without an override, isValid reports true.
 */
package o

interface Validatable {
    fun isValid(): Boolean {
        return true
    }
}
