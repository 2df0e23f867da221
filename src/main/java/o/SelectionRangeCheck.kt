/*
 * Applies a new selection from start and end offsets, mapping them through mapping unless original
 * is true. It returns true only when enabled, the range differs from value's current one and fits
 * the text. In that case manager is updated and state's callback gets value's text with the new
 * range.
 */
package o

internal class SelectionRangeCheck(
   internal val mapping: TeamNamespacesListErrorException,
   internal val enabled: Boolean,
   internal val value: AntCommandFailedException,
   internal val manager: Function,
   internal val state: getStrokeColor
) : aZr(3), aYS<Any?, Any?, Any?, Any?> {

   override fun RemoteActionCompatParcelizer(o1: Any?, o2: Any?, o3: Any?): Any? {
      return update((o1 as Number).toInt(), (o2 as Number).toInt(), o3 as Boolean)
   }

   fun update(start: Int, end: Int, original: Boolean): Boolean {
      var selectionStart = start
      var selectionEnd = end
      // Offsets that are not given in the original text are mapped first.
      if (!original) {
         selectionStart = mapping.write(selectionStart)
      }
      if (!original) {
         selectionEnd = mapping.write(selectionEnd)
      }
      val isEnabled = enabled
      var handled = true
      // Example: if both offsets equal the two values read from value's current range, nothing is
      // called and false is returned.
      if (isEnabled && (selectionStart
                  != CreateFileRequestErrorException.`MediaBrowserCompat$SearchResultReceiver`(value.`MediaBrowserCompat$CustomActionResultReceiver`())
                  || selectionEnd
                  != CreateFileRequestErrorException.read(value.`MediaBrowserCompat$CustomActionResultReceiver`()))) {
         // A range that fails either bound check still calls manager.read() before returning
         // false.
         if (bar.RemoteActionCompatParcelizer(selectionStart, selectionEnd) >= 0 && bar.read(selectionStart, selectionEnd)
               <= value.RemoteActionCompatParcelizer().length) {
            // Mapped ranges whose ends differ take Function.write; original or collapsed ones call
            // manager.read().
            if (!original && selectionStart != selectionEnd) {
               Function.write(manager, false, 1, null)
            } else {
               manager.read()
            }
            val onValueChange = state.MediaDescriptionCompat()
            val text = value.RemoteActionCompatParcelizer()
            val range = CountFileRequestsErrorException.IconCompatParcelizer(selectionStart, selectionEnd)
            onValueChange.invoke(AntCommandFailedException(text, range, null, 4, null))
         } else {
            manager.read()
            handled = false
         }
      } else {
         handled = false
      }
      return handled
   }
}
