package o

import kotlin.jvm.internal.Lambda

object RestorePackedFloatPair : Lambda<PackedFloatPair>(1), Function1<Any?, PackedFloatPair> {
    override fun invoke(p1: Any?): PackedFloatPair = onApproximationsFinished(p1)

    @JvmName(name = "onApproximationsFinished")
    fun onApproximationsFinished(obj: Any?): PackedFloatPair {
        // False maps back to the empty pair, matching how SavePackedFloatPair stores it.
        if (obj == false) {
            return PackedFloatPair.write(PackedFloatPair.Companion.empty())
        }
        val list = obj as List<*>
        val first = list[0] as Float?
        val firstValue = first!!
        // Both items must be non-null Floats, or this throws.
        val second = list[1] as Float?
        return PackedFloatPair.write(FloatPairs.of(firstValue, second!!))
    }
}
