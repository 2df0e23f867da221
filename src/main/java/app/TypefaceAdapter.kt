/*
 * Turns a typeface request into a loaded result by branching on the request's font family. Default
 * or missing families and named families go through one resolver created per adapter. Loaded
 * families build their typeface from the typeface they hold, and any other family yields null.
 */
package app

/**
 * Resolves the platform typeface for a typeface request.
 */
class TypefaceAdapter {

    private val resolver: TypefaceResolver = createTypefaceResolver()

    @Suppress("ReturnCount")
    fun resolve(
        chainInfo: TypefaceRequest,
        animatedPropsController: FontLoader,
        onError: (TypefaceResult.Loaded) -> Unit,
        onResolved: (TypefaceRequest) -> Any
    ): TypefaceResult? {
        return when (chainInfo.fontFamily()) {
            // A request without a font family is resolved the same way as the default family,
            // using only its weight and style.
            null, is DefaultFontFamily -> TypefaceResult.Loaded(
                    resolver.resolveDefault(chainInfo.weight(), style = chainInfo.style()))
            is NamedFontFamily -> TypefaceResult.Loaded(
                    resolver.resolveNamed(
                            chainInfo.fontFamily() as NamedFontFamily, chainInfo.weight(), chainInfo.style()))
            is LoadedFontFamily -> {
                // The !! throws NullPointerException when the family holds no typeface, and the
                // cast throws ClassCastException when the typeface is not a Core.
                val typeface = (chainInfo.fontFamily() as LoadedFontFamily).groupInfo!!
                TypefaceResult.Loaded((typeface as Core).createTypeface(
                        chainInfo.weight(), chainInfo.style(), chainInfo.options()))
            }
            else -> null
        }
    }
}
