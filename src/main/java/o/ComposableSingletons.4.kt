/*
 * Holds eighteen prebuilt composable lambdas for the attribute dialog. Each is built once, when
 * the object initializes, by wrapping a stateless lambda object in composableLambdaInstance under
 * a fixed integer key and casting the result to a plain function type. Three take a token, a token
 * change, token items, an Int, the composer and a changed mask, rearrange the mask bits and
 * forward to Token.tokenItems, Token.tokenChanged or Token.tokenContent. The other fifteen take
 * only the composer and a mask: three draw a drawable icon, four draw a string resource as text
 * and eight draw nothing. Each of those fifteen first tests whether it may skip, and calls
 * skipToGroupEnd instead of emitting.
 */
package o

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.gui.layerDb.AddEditAttributeDialog.Token
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function6
import kotlin.jvm.internal.Lambda

// Shared composable lambdas of the attribute editing dialog, created once per key.
object ComposableSingletons {
  /**
   * The key stays fixed so the runtime can match this lambda across recompositions, and the cast
   * exposes the wrapped lambda as the six-argument function type that callers invoke.
   */
  val tokenItemsContent: Function6<Token, TokenChange, TokenItems, Int, Composer, Int, Unit> = composableLambdaInstance(-1933904769, false, TokenItemsContent) as Function6<Token, TokenChange, TokenItems, Int, Composer, Int, Unit>

  /**
   * Same shape as tokenItemsContent, but its lambda passes on the TokenChange argument instead of
   * the Int one.
   */
  val tokenChangedContent: Function6<Token, TokenChange, TokenItems, Int, Composer, Int, Unit> = composableLambdaInstance(-265275666, false, TokenChangedContent) as Function6<Token, TokenChange, TokenItems, Int, Composer, Int, Unit>

  /**
   * Matches tokenChangedContent argument for argument and ends in Token.tokenContent instead.
   */
  val tokenWriteContent: Function6<Token, TokenChange, TokenItems, Int, Composer, Int, Unit> = composableLambdaInstance(446818398, false, TokenWriteContent) as Function6<Token, TokenChange, TokenItems, Int, Composer, Int, Unit>

  /**
   * From here on each lambda takes only a Composer and a changed mask.
   */
  val symbolAzIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(-61997585, false, SymbolAzIcon) as Function2<Composer, Int, Unit>

  val visibilityIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(1959876270, false, VisibilityIcon) as Function2<Composer, Int, Unit>

  val noopContentRating: Function2<Composer, Int, Unit> = composableLambdaInstance(-540747239, false, NoopContentRating) as Function2<Composer, Int, Unit>

  val noopContentPlayback: Function2<Composer, Int, Unit> = composableLambdaInstance(-947151343, false, NoopContentPlayback) as Function2<Composer, Int, Unit>

  val coordinatesIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(-822813441, false, CoordinatesIcon) as Function2<Composer, Int, Unit>

  val noopContentVolume: Function2<Composer, Int, Unit> = composableLambdaInstance(1553087469, false, NoopContentVolume) as Function2<Composer, Int, Unit>

  val defaultValueText: Function2<Composer, Int, Unit> = composableLambdaInstance(-1906063115, false, DefaultValueText) as Function2<Composer, Int, Unit>

  val noopContentIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(-1433723469, false, NoopContentIcon) as Function2<Composer, Int, Unit>

  val noopContentWrite: Function2<Composer, Int, Unit> = composableLambdaInstance(200464265, false, NoopContentWrite) as Function2<Composer, Int, Unit>

  val requiredFieldText: Function2<Composer, Int, Unit> = composableLambdaInstance(127731296, false, RequiredFieldText) as Function2<Composer, Int, Unit>

  val noopContentMediaItem: Function2<Composer, Int, Unit> = composableLambdaInstance(217791586, false, NoopContentMediaItem) as Function2<Composer, Int, Unit>

  val autoUpdateText: Function2<Composer, Int, Unit> = composableLambdaInstance(-1312250951, false, AutoUpdateText) as Function2<Composer, Int, Unit>

  val noopContentMetadata: Function2<Composer, Int, Unit> = composableLambdaInstance(-1292709829, false, NoopContentMetadata) as Function2<Composer, Int, Unit>

  val autoUpdateDescriptionText: Function2<Composer, Int, Unit> = composableLambdaInstance(-1860847251, false, AutoUpdateDescriptionText) as Function2<Composer, Int, Unit>

  val noopContentSearch: Function2<Composer, Int, Unit> = composableLambdaInstance(1618072815, false, NoopContentSearch) as Function2<Composer, Int, Unit>

  /**
   * Ignores the TokenChange argument. Only bits 1 to 3 of insecure survive, moved up six places
   * into the 896 field, and 8 is always set. For insecure = 6, 6 shl 6 = 384, 384 and 896 = 384,
   * or 8 gives 392; for insecure = 1 the shifted 64 is masked away, leaving 8.
   */
  internal object TokenItemsContent : Lambda<Unit>(6), Function6<Token, TokenChange, TokenItems, Int, Composer, Int, Unit> {
    // The caller's change flags are shifted into the callee's parameter slots.
    override fun invoke(token: Token, it: TokenChange, color: TokenItems, paint: Int, outlineWidth: Composer, insecure: Int): Unit = Token.tokenItems(token, color, paint, outlineWidth, (insecure shl 6 and 896) or 8)
  }

  internal object TokenChangedContent : Lambda<Unit>(6), Function6<Token, TokenChange, TokenItems, Int, Composer, Int, Unit> {
    /**
     * Ignores the Int argument. Two fields of insecure swap places and 64 is set: bits 4 to 6 move
     * down to bits 1 to 3 through shr 3 and 14, and bits 1 to 3 move up to bits 7 to 9 through shl
     * 6 and 896. For insecure = 126, 126 shr 3 = 15 and 14 gives 14, 126 shl 6 = 8064 and 896
     * gives 896, so the callee receives 14 or 64 or 896 = 974.
     */
    override fun invoke(token: Token, it: TokenChange, color: TokenItems, paint: Int, outlineWidth: Composer, insecure: Int): Unit = Token.tokenChanged(token, it, color, outlineWidth, (insecure shr 3 and 14) or 64 or (insecure shl 6 and 896))
  }

  internal object TokenWriteContent : Lambda<Unit>(6), Function6<Token, TokenChange, TokenItems, Int, Composer, Int, Unit> {
    /**
     * Same mask arithmetic as TokenChangedContent, so 126 again becomes 974; only the target,
     * Token.tokenContent, differs.
     */
    override fun invoke(token: Token, it: TokenChange, color: TokenItems, paint: Int, outlineWidth: Composer, insecure: Int): Unit = Token.tokenContent(token, it, color, outlineWidth, (insecure shr 3 and 14) or 64 or (insecure shl 6 and 896))
  }

  internal object SymbolAzIcon : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    /**
     * The infix and binds tighter than ==, so the test is (bRotation and 11) == 2. For bRotation =
     * 2 or 6 it holds, and if the composer also reports skipping, skipToGroupEnd replaces drawing;
     * bRotation = 3 gives 3 and the icon is emitted. The != false comparison leaves the Boolean
     * unchanged.
     */
    override fun invoke(aRotation: Composer, bRotation: Int): Unit = if ((bRotation and 11 == 2 && aRotation.skipping) != false) aRotation.skipToGroupEnd() else Icon(IconSource.Resource(R.drawable.ic_symbol_az), null, null, null, aRotation, IconSource.Resource.stability, 14)
  }

  internal object VisibilityIcon : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    /**
     * Same skip test as SymbolAzIcon; only the drawable resource differs.
     */
    override fun invoke(aRotation: Composer, bRotation: Int): Unit = if ((bRotation and 11 == 2 && aRotation.skipping) != false) aRotation.skipToGroupEnd() else Icon(IconSource.Resource(R.drawable.ic_visibility), null, null, null, aRotation, IconSource.Resource.stability, 14)
  }

  internal object NoopContentRating : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(aRotation: Composer, bRotation: Int): Unit {
      // With no else branch this lambda emits nothing either way; the check only lets the runtime
      // skip its group when the mask and composer allow it.
      if ((bRotation and 11 == 2 && aRotation.skipping) != false) {
        aRotation.skipToGroupEnd()
      }
    }
  }

  internal object NoopContentPlayback : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(aRotation: Composer, bRotation: Int): Unit {
      // Empty content like NoopContentRating: a skip when allowed, otherwise no output.
      if ((bRotation and 11 == 2 && aRotation.skipping) != false) {
        aRotation.skipToGroupEnd()
      }
    }
  }

  internal object CoordinatesIcon : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    /**
     * Same pattern as the other icon lambdas, drawing the coordinates drawable.
     */
    override fun invoke(aRotation: Composer, bRotation: Int): Unit = if ((bRotation and 11 == 2 && aRotation.skipping) != false) aRotation.skipToGroupEnd() else Icon(IconSource.Resource(R.drawable.ic_coordinates), null, null, null, aRotation, IconSource.Resource.stability, 14)
  }

  internal object NoopContentVolume : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(aRotation: Composer, bRotation: Int): Unit {
      // No else branch, so nothing is drawn whether or not the group is skipped.
      if ((bRotation and 11 == 2 && aRotation.skipping) != false) {
        aRotation.skipToGroupEnd()
      }
    }
  }

  internal object DefaultValueText : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    /**
     * Text gets the default-value string resource, defaulted styling arguments, the composer and
     * UiText.Resource.stability; the trailing 0 and 4094 are passed through as given.
     */
    override fun invoke(aRotation: Composer, bRotation: Int): Unit = if ((bRotation and 11 == 2 && aRotation.skipping) != false) aRotation.skipToGroupEnd() else Text(UiText.Resource(R.string.default_value), 0L, 0L, null, null, 0L, null, 0L, 0, 0, null, null, aRotation, UiText.Resource.stability, 0, 4094)
  }

  internal object NoopContentIcon : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(aRotation: Composer, bRotation: Int): Unit {
      // Same empty body as the other no-op lambdas.
      if ((bRotation and 11 == 2 && aRotation.skipping) != false) {
        aRotation.skipToGroupEnd()
      }
    }
  }

  internal object NoopContentWrite : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(aRotation: Composer, bRotation: Int): Unit {
      // Emits nothing; only the skip path does any work.
      if ((bRotation and 11 == 2 && aRotation.skipping) != false) {
        aRotation.skipToGroupEnd()
      }
    }
  }

  internal object RequiredFieldText : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    /**
     * Same Text call as DefaultValueText with the required-field string resource.
     */
    override fun invoke(aRotation: Composer, bRotation: Int): Unit = if ((bRotation and 11 == 2 && aRotation.skipping) != false) aRotation.skipToGroupEnd() else Text(UiText.Resource(R.string.required_field), 0L, 0L, null, null, 0L, null, 0L, 0, 0, null, null, aRotation, UiText.Resource.stability, 0, 4094)
  }

  internal object NoopContentMediaItem : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(aRotation: Composer, bRotation: Int): Unit {
      // Empty content; skipping is its only effect.
      if ((bRotation and 11 == 2 && aRotation.skipping) != false) {
        aRotation.skipToGroupEnd()
      }
    }
  }

  internal object AutoUpdateText : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    /**
     * Draws the auto-update string resource through the same Text call pattern.
     */
    override fun invoke(aRotation: Composer, bRotation: Int): Unit = if ((bRotation and 11 == 2 && aRotation.skipping) != false) aRotation.skipToGroupEnd() else Text(UiText.Resource(R.string.auto_update_when_edited), 0L, 0L, null, null, 0L, null, 0L, 0, 0, null, null, aRotation, UiText.Resource.stability, 0, 4094)
  }

  internal object NoopContentMetadata : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(aRotation: Composer, bRotation: Int): Unit {
      // No output on either path; only the skip test runs.
      if ((bRotation and 11 == 2 && aRotation.skipping) != false) {
        aRotation.skipToGroupEnd()
      }
    }
  }

  internal object AutoUpdateDescriptionText : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    /**
     * Passes the same string resource as AutoUpdateText, so both lambdas render identical text.
     */
    override fun invoke(aRotation: Composer, bRotation: Int): Unit = if ((bRotation and 11 == 2 && aRotation.skipping) != false) aRotation.skipToGroupEnd() else Text(UiText.Resource(R.string.auto_update_when_edited), 0L, 0L, null, null, 0L, null, 0L, 0, 0, null, null, aRotation, UiText.Resource.stability, 0, 4094)
  }

  internal object NoopContentSearch : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(aRotation: Composer, bRotation: Int): Unit {
      // Last of the eight empty lambdas; like the others it only skips when allowed.
      if ((bRotation and 11 == 2 && aRotation.skipping) != false) {
        aRotation.skipToGroupEnd()
      }
    }
  }
}
