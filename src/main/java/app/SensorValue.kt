/*
 * Holds one sensor reading of type T and the time it was last set, and treats it as fresh for
 * validForMs after each update. value(v) stores the reading, stamps the time, logs at debug level
 * and, while fresh, adds it with its timestamp to a short history. Readers go through doIfValid,
 * which appendTo uses to add a labeled, formatted line to a text builder. reset restores the empty
 * value and zeroes the time, so hasData turns false.
 */
package app

import android.text.SpannableStringBuilder
import java.util.concurrent.TimeUnit
import o.LogCategory
import o.LogFormatter
import o.LogLevel

@Suppress("UndocumentedPublicFunction")
abstract class SensorValue<T>(
    private val label: Int,
    private val defaultEmpty: T,
    private val validForMs: Long = DEFAULT_VALID_FOR,
    val isRequired: Boolean = true,
    private val forwardIfValid: Boolean = true
) {

    companion object {
        val DEFAULT_VALID_FOR = TimeUnit.SECONDS.toMillis(5)
        const val DEFAULT_SIZE = 8
    }

    private var v = defaultEmpty
    private var lastUpdated: Long = 0
    private var extraTime: Long = 0

    // Values seen while valid, paired with their update time
    private val pending = ArrayList<Pair<Long, T>>()

    abstract fun format(v: T): CharSequence

    @Suppress("MemberVisibilityCanBePrivate")
    open fun hasData(): Boolean {
        // With the default window, a reading set 4000 ms ago is fresh and one set 6000 ms ago is
        // not; a zero timestamp is never fresh.
        return (System.currentTimeMillis() - lastUpdated) < validForMs
    }

    /** True while the value is fresh ([hasData]); a value may add its own checks. */
    open fun isValid(): Boolean = hasData()

    @Suppress("unused")
    fun remainingValidMs(): Long {
        val diff = System.currentTimeMillis() - lastUpdated
        // Clamps at zero once the window has passed; 3000 ms after an update, 2000 ms remain.
        return if (diff > validForMs) {
            0
        } else {
            validForMs - diff
        }
    }

    fun reset() {
        if (this.v != defaultEmpty) {
            value(defaultEmpty)
            // Zeroed after the call, because value() stamps the current time.
            lastUpdated = 0L
        }
    }

    fun doIfValid(maxAge: Long = 0, cb: (T) -> Unit) {
        val v = this.v
        // maxAge is compared with the update time itself, so the callback runs only for readings
        // set after that moment; the default 0 accepts any update.
        if (v != null && hasData() && lastUpdated > maxAge) {
            cb(v)
        }
    }

    fun appendTo(builder: SpannableStringBuilder) {
        this.doIfValid { v ->
            if (builder.isNotEmpty()) {
                builder.append("\n")
            }
            builder
                .append(SensorLabels.nameOf(label))
                .append(": ")
                .append(format(v))
        }
    }

    fun value(): T = v

    fun value(v: T) {
        this.v = v
        this.lastUpdated = System.currentTimeMillis()
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null,
                LogFormatter.format(logger, null),
                "SensorValue '${SensorLabels.nameOf(label)}, new value: $v"
            )
        }
        doIfValid { validValue ->
            enqueue(lastUpdated, validValue)
        }
    }

    private fun enqueue(lastUpdated: Long, newValue: T) {
        synchronized(pending) {
            // Drops the oldest entry, so the ninth reading pushes out the first.
            if (pending.size >= DEFAULT_SIZE) {
                pending.removeAt(0)
            }
            pending.add(lastUpdated to newValue)
        }
    }

    override fun toString(): String {
        return "SensorValue [label: ${SensorLabels.nameOf(label)}, value: ${value()}, hasData: ${this.hasData()}]"
    }

    fun setExtraTime(time: Long) {
        extraTime = time
    }
}
