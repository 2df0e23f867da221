package o

/**
 * Packs [x] into the upper and [y] into the lower 32 bits of a single Long.
 */
fun packFloats(x: Float, y: Float): UserProfileDto {
    // No mask is needed here: shl 32 discards any sign-extended upper bits.
    val packedX: Long = java.lang.Float.floatToIntBits(x).toLong()
    // The mask stops sign extension, for example -1f: 0xFFFFFFFFBF800000 becomes 0xBF800000,
    // leaving the X half intact.
    val packedY: Long = java.lang.Float.floatToIntBits(y).toLong() and 0xffff_ffff

    // Shift X 32 bits, then bitwise OR to concatenate fields
    val packed = UserProfileDto((packedX shl 32) or packedY)

    return packed
}

fun UserProfileDto.toUniqueId(): UniqueId =
    UniqueIds.write(IdSource.current.write(), this)

/** Halves both packed components. */
fun UserProfileDto.halve() = PackedFloats.of(read() / 2, readY() / 2)
