package o

// Compares two values and combines three values into one.
interface ValuePolicy<T> {
    fun areEqual(first: T, second: T): Boolean

    fun combine(first: T, second: T, third: T): T
}
