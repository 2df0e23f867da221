/*
 * Declares conversions between T values and float seconds, plus an expiry test.
 */
package o

interface ExpirationDuration<T> {
     fun secondsPerUnit(): Float
     fun secondsOf(value: T): Float
     fun valueOf(x: Float): T
     fun valueOf(x: Float, y: Boolean): T
     fun totalSeconds(): Float
     fun isExpired(value: T): Boolean
}
