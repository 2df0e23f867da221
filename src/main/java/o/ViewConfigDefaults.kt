@file:JvmName("ViewConfigDefaults")

package o

/** Packed size of 48 x 48 dp. */
fun defaultLength(storage: ViewConfig) = PackedSize.pack(
    DpUnits.dpToPx(48.0f),
    DpUnits.dpToPx(48.0f)
)

/** No upper limit. */
fun maxCount(storage: ViewConfig): Int = Integer.MAX_VALUE
