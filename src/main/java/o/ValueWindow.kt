package o

/**
 * The last [capacity] values added; [average] is their mean, [sum] how many are held.
 */
class ValueWindow(private val capacity: Int) {

    private val values = FloatArray(capacity)
    private var count = 0
    private var next = 0

    fun add(value: Float) {
        values[next] = value
        next = (next + 1) % capacity
        if (count < capacity) count++
    }

    fun isFull(): Boolean = count == capacity

    /** Number of values held (0 to [capacity]). */
    fun sum(): Int = count

    fun capacity(): Int = capacity

    /** Mean of the values held, 0 while none. */
    fun average(): Float {
        if (count == 0) return 0f
        var total = 0.0
        for (i in 0 until count) total += values[i]
        return (total / count).toFloat()
    }
}
