/*
 * Composable body that builds a node set up with a RetryingTransformer over its own fields, emits
 * its content, then makes the selection-related calls. The Composer and change flags arrive as
 * Any? through write(o1, o2). After the skip check the calls run in a fixed order: the node is set
 * up before content runs, and the two setVerboseLoggingEnabled calls come last.
 */
package o

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

internal class ComposableLambdaContent(
   internal val manager: Function,
   internal val state: getStrokeColor,
   internal val enabled: Boolean,
   internal val readOnly: Boolean,
   internal val onResultChanged: aYE<in TemplateErrorException, Unit>,
   internal val value: AntCommandFailedException,
   internal val mapping: TeamNamespacesListErrorException,
   internal val converter: setZoomTransitionDuration,
   internal val maxLines: Int
) : aZr(2), aYM<Any?, Any?, Any?> {

   /**
    * Casts the untyped arguments; the change flags may arrive as any boxed Number and are narrowed
    * to Int.
    */
   override fun write(o1: Any?, o2: Any?): Any? {
      write(o1 as Composer, (o2 as Number).toInt())
      return Unit
   }

   fun write(code: Composer, changed: Int) {
      // Nothing to do when the inputs are unchanged and the composer may skip.
      if ((changed and 0xb) == 2 && code.skipping) {
         code.skipToGroupEnd()
         return
      }
      // Built anew on each run from the same fields, then stored into the node below.
      val measurePolicy: ServiceEntity = RetryingTransformer(state, onResultChanged, value, mapping, converter, maxLines)
      code.RemoteActionCompatParcelizer(-1323940314)
      val modifier: Modifier = Modifier
      var showHandles = false
      val key = component6.read(code, 0)
      val locals = code.`PlaybackStateCompat$CustomAction`()
      val factory: aYG<FileEntity> = FileEntity.write_4.write()
      val content = getTags.`MediaBrowserCompat$CustomActionResultReceiver`(modifier)
      if (code.`MediaSessionCompat$ResultReceiverWrapper`() !is component2) {
         component6.IconCompatParcelizer()
      }
      code.addOnPictureInPictureModeChangedListener()
      if (code.PlaybackStateCompat()) {
         code.RemoteActionCompatParcelizer(factory)
      } else {
         code.addOnMultiWindowModeChangedListener()
      }
      val node = setMenuItemBgColor.RemoteActionCompatParcelizer(code)
      setMenuItemBgColor.RemoteActionCompatParcelizer(node, measurePolicy,
            FileEntity.write_4.RemoteActionCompatParcelizer())
      setMenuItemBgColor.RemoteActionCompatParcelizer(node, locals, FileEntity.write_4.`MediaBrowserCompat$MediaItem`())
      val keySetter = FileEntity.write_4.read()
      // The key and its setter are applied only for a fresh node or when the stored value fails
      // the aZn check against key, so repeat runs with the same key skip both writes.
      if (node.PlaybackStateCompat() || !aZn.RemoteActionCompatParcelizer(node.initViewTreeOwners(), key)) {
         node.write(key)
         node.IconCompatParcelizer(key, keySetter)
      }
      content.RemoteActionCompatParcelizer(setDrawerContent.`MediaBrowserCompat$CustomActionResultReceiver`(setDrawerContent.IconCompatParcelizer(code)),
            code, 0)
      code.RemoteActionCompatParcelizer(2058660585)
      code.MediaDescriptionCompat()
      code.`MediaBrowserCompat$SearchResultReceiver`()
      code.MediaDescriptionCompat()
      val selectionManager = manager
      // Example: a Selection state with non-null coordinates whose check is true, plus enabled,
      // gives showHandles true; with enabled false it stays false.
      if (state.`MediaBrowserCompat$CustomActionResultReceiver`() == setChildDrawingOrderCallback.Selection
            && state.read() != null) {
         val coordinates = state.read()!!
         if (coordinates.MediaDescriptionCompat() && enabled) {
            showHandles = true
         }
      }
      setVerboseLoggingEnabled.`MediaBrowserCompat$CustomActionResultReceiver`(selectionManager, showHandles, code, 8)
      // The second call needs an editable field: readOnly true skips it even when enabled is true.
      if (!readOnly && enabled) {
         setVerboseLoggingEnabled.read(manager, code, 8)
      }
   }
}
