/*
 * Supplier that reads state.IconCompatParcelizer() on every call and may return null.
 */
package o

internal class ComposableLambdaWrapperRead(
   internal val state: getStrokeColor
) : aZr(0), aYG<getTrimPathStart?> {

   override fun read(): getTrimPathStart? {
      return get()
   }

   fun get(): getTrimPathStart? {
      return state.IconCompatParcelizer()
   }
}
