/*
 * Top-level factory functions that turn one or two InsetsSpec values, a type mask, a DisplayInfo,
 * four ints or four Dimen values into an InsetsSpec or ResolvedInsets, each through a single
 * constructor call.
 */
package o

/** Factory functions for creating insets. */

fun wrapPair(insets1: InsetsSpec, insets2: InsetsSpec): InsetsSpec = PairedInsets(insets1, insets2)
/**
 * Takes the same two specs as wrapPair but builds CombinedInsets instead of PairedInsets.
 */
fun wrapBars(insets1: InsetsSpec, insets2: InsetsSpec): InsetsSpec = CombinedInsets(insets1, insets2)
fun wrapWithId(insets: InsetsSpec, typeMask: Int): InsetsSpec = MaskedInsets(insets, typeMask)
fun wrapSaved(insets: InsetsSpec, display: DisplayInfo): ResolvedInsets = DisplayResolvedInsets(insets, display)
fun wrapRange(left: Int, top: Int, right: Int, bottom: Int): InsetsSpec = FixedInsets(left, top, right, bottom)
/**
 * Each side defaults to Dimen(0f), so sides left out are zero.
 */
fun floatInsets(
    left: Dimen = Dimen(0f),
    top: Dimen = Dimen(0f),
    right: Dimen = Dimen(0f),
    bottom: Dimen = Dimen(0f),
): InsetsSpec = DimenInsets(left, top, right, bottom)
