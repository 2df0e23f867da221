/*
 * Composable body that builds one Modifier chain from state, the scroller, the line limits and the
 * stroke settings. It passes that chain, with decoration and a tracked lambda of
 * ComposableLambdaContent, to ViewPager2$SavedState.RemoteActionCompatParcelizer. Many fields are
 * handed unchanged to ComposableLambdaContent, so both read the same state, value, mapping and
 * flags.
 */
package o

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.Modifier

internal class ComposableLambdaWrapper(
   internal val state: getStrokeColor,
   internal val scroller: DeleteFileRequestErrorException,
   internal val minLines: Int,
   internal val maxLines: Int,
   internal val strokeAlpha: getStrokeAlpha,
   internal val value: AntCommandFailedException,
   internal val claims: AuthenticationTokenClaims,
   internal val firstInnerModifier: Modifier,
   internal val secondInnerModifier: Modifier,
   internal val firstOuterModifier: Modifier,
   internal val secondOuterModifier: Modifier,
   internal val decoration: AudioAttributesImplBaseParcelizer,
   internal val manager: Function,
   internal val enabled: Boolean,
   internal val readOnly: Boolean,
   internal val onResultChanged: aYE<in TemplateErrorException, Unit>,
   internal val mapping: TeamNamespacesListErrorException,
   internal val converter: setZoomTransitionDuration
) : aZr(2), aYM<Any?, Any?, Any?> {

   /**
    * Unpacks the Composer and narrows the boxed change flags to Int before composing.
    */
   override fun write(o1: Any?, o2: Any?): Any? {
      content(o1 as Composer, (o2 as Number).toInt())
      return Unit
   }

   fun content(code: Composer, changed: Int) {
      // Nothing to do when the inputs are unchanged and the composer may skip.
      if ((changed and 0xb) == 2 && code.skipping) {
         code.skipToGroupEnd()
         return
      }
      // The chain is built inside out. The inner modifier pair follows the
      // SlidingPaneLayout$SavedState.write step, and the outer pair follows getFillColor, so
      // moving them changes which helpers they sit inside. ComposableLambdaWrapperRead lets that
      // step read state on demand rather than use a value captured now. composableLambda keeps the
      // content under a fixed key, so it is tracked across recompositions.
      `ViewPager2$SavedState`.RemoteActionCompatParcelizer(
            DropDownPreference.RemoteActionCompatParcelizer(
                  getFillColor.RemoteActionCompatParcelizer(
                        `SlidingPaneLayout$SavedState`.write(
                              setLayoutFrozen.RemoteActionCompatParcelizer(
                                    isVisible.`MediaBrowserCompat$CustomActionResultReceiver`(Modifier,
                                          state.`MediaBrowserCompat$MediaItem`(), 0.0f, 2, null),
                                    scroller, minLines, maxLines),
                              strokeAlpha, value, claims, ComposableLambdaWrapperRead(state))
                              .IconCompatParcelizer(firstInnerModifier).IconCompatParcelizer(secondInnerModifier),
                        scroller)
                        .IconCompatParcelizer(firstOuterModifier).IconCompatParcelizer(secondOuterModifier),
                  decoration),
            composableLambda(code, -363167407, true,
                  ComposableLambdaContent(manager, state, enabled, readOnly, onResultChanged, value, mapping,
                        converter, maxLines)),
            code, 48, 0)
   }
}
