@file:JvmName("NtripEditParamsViewModel_HiltModules\$KeyModule")

package o

/**
 * Returns [defined] unchanged when [f] is 1, otherwise wraps it in a layer using [f].
 */
fun withValue(defined: ViewModifier, f: Float): ViewModifier {
    // An alpha of exactly 1 returns the same modifier, with no extra clipped layer.
    return if (f != 1f) {
        PendingPurchasesResponse.applyLayer(defined, alpha = f, clip = true)
    } else defined
}
