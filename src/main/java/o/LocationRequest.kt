/*
 * Builds a Bundle from key-value pairs, picking the typed put method from each value's runtime
 * class and throwing IllegalArgumentException for any type it cannot store. The checks run top to
 * bottom and the first matching branch wins, so their order decides how a value is stored.
 */
@file:JvmName("LocationRequest")

package o

import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Size
import android.util.SizeF
import java.io.Serializable
import kotlin.Pair as ColumnPair

fun createBundle(vararg pairs: ColumnPair<String, out Any?>): Bundle {
    // Capacity is preset to the number of pairs.
    return Bundle(pairs.size).apply {
        for ((k, v) in pairs) {
            when (v) {
                // A null value is stored as a null String, which keeps the key present in the
                // bundle.
                null -> putString(k, null) // Any nullable type will suffice.

                // Scalars
                is Boolean -> putBoolean(k, v)
                is Byte -> putByte(k, v)
                is Char -> putChar(k, v)
                is Double -> putDouble(k, v)
                is Float -> putFloat(k, v)
                is Int -> putInt(k, v)
                is Long -> putLong(k, v)
                is Short -> putShort(k, v)

                // References
                is Bundle -> putBundle(k, v)
                is CharSequence -> putCharSequence(k, v)
                is Parcelable -> putParcelable(k, v)

                // Scalar arrays
                is BooleanArray -> putBooleanArray(k, v)
                is ByteArray -> putByteArray(k, v)
                is CharArray -> putCharArray(k, v)
                is DoubleArray -> putDoubleArray(k, v)
                is FloatArray -> putFloatArray(k, v)
                is IntArray -> putIntArray(k, v)
                is LongArray -> putLongArray(k, v)
                is ShortArray -> putShortArray(k, v)

                // Reference arrays
                is Array<*> -> {
                    // The element type is read by reflection because generics are erased; String
                    // is tested before CharSequence so String arrays use putStringArray, e.g.
                    // arrayOf("a") goes there while an array of StringBuilder goes to
                    // putCharSequenceArray.
                    val componentType = v::class.java.componentType
                    @Suppress("UNCHECKED_CAST") // Checked by reflection.
                    when {
                        Parcelable::class.java.isAssignableFrom(componentType) -> {
                            putParcelableArray(k, v as Array<Parcelable>)
                        }
                        String::class.java.isAssignableFrom(componentType) -> {
                            putStringArray(k, v as Array<String>)
                        }
                        CharSequence::class.java.isAssignableFrom(componentType) -> {
                            putCharSequenceArray(k, v as Array<CharSequence>)
                        }
                        Serializable::class.java.isAssignableFrom(componentType) -> {
                            // Arrays of any other Serializable element type are stored whole as
                            // one Serializable value.
                            putSerializable(k, v)
                        }
                        else -> {
                            val valueType = componentType.canonicalName
                            throw IllegalArgumentException(
                                "Illegal value array type $valueType for key \"$k\"",
                            )
                        }
                    }
                }

                // Last resort. Also we must check this after Array<*> as all arrays are serializable.
                is Serializable -> putSerializable(k, v)

                is IBinder -> LocationResult.putBinder(this, k, v)
                is Size -> BundleSizeHelper.putSize(this, k, v)
                is SizeF -> BundleSizeHelper.putSizeF(this, k, v)

                else -> {
                    // Reached for values that match none of the branches above; the message names
                    // both the class and the key.
                    val valueType = v.javaClass.canonicalName
                    throw IllegalArgumentException("Illegal value type $valueType for key \"$k\"")
                }
            }
        }
    }
}
