package o

public fun switchPadding(fraction: Float): NumberVector1 =
        NumberVector1(fraction)

public fun splitTrack(x: Float, y: Float): NumberVector2 =
        NumberVector2(x, y)

public fun switchMinWidth(
        a: Float,
        b: Float,
        c: Float
): NumberVector3 =
        NumberVector3(a, b, c)

public fun switchTypeface(
        p1x: Float,
        p1y: Float,
        p2x: Float,
        p2y: Float
): NumberVector4 =
        NumberVector4(p1x, p1y, p2x, p2y)

/**
 * New [NumberVector] with the same size than the one provided.
 */
@Suppress("UNCHECKED_CAST")
public fun <T : NumberVector> resolve(appearance: T): T {
    // This cast is unchecked; copy relies on the new vector having the same count.
    val appearance1 = appearance.newVector()
    return appearance1 as T
}

/**
 * New [NumberVector] with the same size and values than the one provided.
 */
public fun <T : NumberVector> copy(appearance: T): T {
    val appearance1 = resolve(appearance)
    val appearance2 = appearance
    var index = 0
    // The count of the new vector bounds the loop, so appearance must hold at least that many
    // values.
    val last = appearance1.count()
    while (index < last) {
        appearance1.set(index, appearance2.get(index))
        index++
    }
    return appearance1
}

/**
 * Copies the `appearance` values into the `this`.
 */
public fun <T : NumberVector> T.copyFrom(appearance: T) {
    val appearance1 = this
    val appearance2 = appearance
    var index = 0
    // The count of this vector bounds the copy, so appearance must hold at least as many values.
    val last = appearance1.count()
    while (index < last) {
        appearance1.set(index, appearance2.get(index))
        index++
    }
}
