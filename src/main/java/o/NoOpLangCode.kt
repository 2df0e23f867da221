package o

/**
 * A getLangCode whose only member has no effect, for use where a callback is required.
 */
class NoOpLangCode : getLangCode {

   // Intentionally does nothing.
   override fun RemoteActionCompatParcelizer() {
   }
}
