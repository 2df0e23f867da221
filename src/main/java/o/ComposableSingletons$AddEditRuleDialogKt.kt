/*
 * Holds prebuilt composable lambdas for the rule editing dialog, each created once with
 * composableLambdaInstance using a fixed integer key and false for its tracked flag, then kept in
 * a public val so callers get the same instance on every recomposition. The first three take a
 * Token plus row and layout values and forward a subset of them to Token.EditableContent,
 * Token.Content or Token.Label. The rest take only a Composer and a changed mask: some draw a
 * drawable icon through loc_DrawableIcon, some draw a string through loc_Text, and some emit
 * nothing. Every zero-argument lambda runs the same skip test before drawing. Any invocation needs
 * the Composer of an active composition.
 */
package o

import androidx.compose.ui.Modifier

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.fragment.app.FragmentManager
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.gui.layerDb.style.AddEditRuleDialog.Token

/**
 * Shared composable lambda instances used by the rule editing dialog.
 */
public object `ComposableSingletons$AddEditRuleDialogKt` {
  /**
   * Forwards token, modifier, rowScope and fm to Token.EditableContent; rowAlignment and
   * componentShape are accepted only to match the shared eight-parameter shape and are not read.
   * The cast narrows the object returned by composableLambdaInstance to this property's function
   * type.
   */
  public val `lambda-1`: Function8<Token, setOnConstraintsChanged, setHeight, setInputExtras, AudioAttributesCompatParcelizer, FragmentManager, Composer, Int, Unit> =
      composableLambdaInstance(
      321316905,
      false,
      {
          // The flags passed below are rebuilt from changed: bits shifted down by 3 and masked
          // with 0xE, the constant 0x240, and bits shifted up by 9 and masked with 0x1C00. For
          // changed = 0x12 this gives 2, 0x240 and 0x400, so the call receives 0x642.
          token: Token,
          modifier: setOnConstraintsChanged,
          rowScope: setHeight,
          rowAlignment: setInputExtras,
          componentShape: AudioAttributesCompatParcelizer,
          fm: FragmentManager,
          composer: Composer,
          changed: Int
      ->

      Token.EditableContent(token, modifier, rowScope, fm, composer,
          ((changed shr 3) and 0xE) or 0x240 or ((changed shl 9) and 0x1C00))
      }) as Function8<Token, setOnConstraintsChanged, setHeight, setInputExtras, AudioAttributesCompatParcelizer, FragmentManager, Composer, Int, Unit>
  /**
   * Forwards token, modifier and rowAlignment to Token.Content; rowScope, componentShape and fm
   * are ignored, so this is the only row lambda that passes rowAlignment on.
   */
  public val `lambda-2`: Function8<Token, setOnConstraintsChanged, setHeight, setInputExtras, AudioAttributesCompatParcelizer, FragmentManager, Composer, Int, Unit> =
      composableLambdaInstance(
      -1414904257,
      false,
      {
          // The flags below keep (changed shr 3) and 14 plus (changed shl 6) and 896. For changed
          // = 0x12 that is 2 plus 128, so Token.Content receives 130.
          token: Token,
          modifier: setOnConstraintsChanged,
          rowScope: setHeight,
          rowAlignment: setInputExtras,
          componentShape: AudioAttributesCompatParcelizer,
          fm: FragmentManager,
          composer: Composer,
          changed: Int
      ->

      Token.Content(token, modifier, rowAlignment, composer, ((changed shr 3) and
          14) or ((changed shl 6) and 896))
      }) as Function8<Token, setOnConstraintsChanged, setHeight, setInputExtras, AudioAttributesCompatParcelizer, FragmentManager, Composer, Int, Unit>
  /**
   * Passes only token and rowScope to Token.Label. Unlike the other two row lambdas, it checks the
   * composer first and can skip the call entirely.
   */
  public val `lambda-3`:
      Function8<Token, setOnConstraintsChanged, setHeight, setInputExtras, AudioAttributesCompatParcelizer, FragmentManager, Composer, Int, Unit> =
      composableLambdaInstance(
      1373441501,
      false,
      {
          token: Token,
          modifier: setOnConstraintsChanged,
          rowScope: setHeight,
          rowAlignment: setInputExtras,
          componentShape: AudioAttributesCompatParcelizer,
          fm: FragmentManager,
          composer: Composer,
          changed: Int
      ->

      // mark whether the token differs from the previous composition
      var dirty = changed
      // The token's three-bit slot (mask 0xE) is only filled in when the caller left it at zero; a
      // value the caller already set is kept as is. Here 4 is recorded when
      // composer.changed(token) reports a difference and 2 when it does not.
      if ((0xE and changed) == 0)
        dirty = dirty or if (composer.changed(token)) 4 else 2
      // Skipping needs dirty masked with 0x28B to equal exactly 130 and the composer to be
      // skipping. For example, changed = 0x80 with an unchanged token gives dirty = 0x82, so it
      // skips when allowed. If the token changed, dirty is 0x84, the masked value is 0x80, and
      // Label is called with ((0x84 shl 3) and 112) or 8 = 40.
      if ((0x28B and dirty) != 130 || !composer.skipping) Token.Label(token, rowScope,
          composer, ((dirty shl 3) and 112) or 8) else composer.skipToGroupEnd()
      }) as Function8<Token, setOnConstraintsChanged, setHeight, setInputExtras, AudioAttributesCompatParcelizer, FragmentManager, Composer, Int, Unit>
  /**
   * Runs only the shared skip test and draws nothing in either branch. skipToGroupEnd is called
   * only when changed and 0xB equals 2 and composer.skipping is true. For example, changed = 2
   * while skipping leads to the skip, while changed = 3 masks to 3 and falls through.
   */
  public val `lambda-4`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      -94596917,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      }) as Function2<Composer, Int, Unit>
  /**
   * Same empty body as lambda-4; only the key differs, so each instance keeps its own group.
   */
  public val `lambda-5`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      1345896714,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      }) as Function2<Composer, Int, Unit>
  /**
   * Draws R.drawable.ic_to. It passes null for the three slots after the icon value,
   * Resource.STABLE_FLAGS as the change flags, and 14 as the last argument. Every plain icon
   * lambda below repeats this exact pair.
   */
  public val `lambda-6`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      1202622828,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        // The negated condition means this branch runs only when the masked bits equal 2 and the
        // composer is skipping; in every other case the icon below is drawn.
        composer.skipToGroupEnd()
      else
        loc_DrawableIcon(loc_IconValue.Resource(R.drawable.ic_to), null, null, null, composer,
          loc_IconValue.Resource.STABLE_FLAGS, 14)
      }) as Function2<Composer, Int, Unit>
  /**
   * Same call as lambda-6 but with R.drawable.ic_from; the from and to icons alternate across
   * lambdas 6 to 18, each under its own key.
   */
  public val `lambda-7`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      1457012235,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      else
        loc_DrawableIcon(loc_IconValue.Resource(R.drawable.ic_from), null, null, null, composer,
          loc_IconValue.Resource.STABLE_FLAGS, 14)
      }) as Function2<Composer, Int, Unit>
  public val `lambda-8`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      1711401642,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      else
        loc_DrawableIcon(loc_IconValue.Resource(R.drawable.ic_from), null, null, null, composer,
          loc_IconValue.Resource.STABLE_FLAGS, 14)
      }) as Function2<Composer, Int, Unit>
  public val `lambda-9`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      1965791049,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      else
        loc_DrawableIcon(loc_IconValue.Resource(R.drawable.ic_to), null, null, null, composer,
          loc_IconValue.Resource.STABLE_FLAGS, 14)
      }) as Function2<Composer, Int, Unit>
  public val `lambda-10`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      1125261893,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      else
        loc_DrawableIcon(loc_IconValue.Resource(R.drawable.ic_to), null, null, null, composer,
          loc_IconValue.Resource.STABLE_FLAGS, 14)
      }) as Function2<Composer, Int, Unit>
  public val `lambda-11`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      163636678,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      else
        loc_DrawableIcon(loc_IconValue.Resource(R.drawable.ic_from), null, null, null, composer,
          loc_IconValue.Resource.STABLE_FLAGS, 14)
      }) as Function2<Composer, Int, Unit>
  public val `lambda-12`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      -797988537,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      else
        loc_DrawableIcon(loc_IconValue.Resource(R.drawable.ic_from), null, null, null, composer,
          loc_IconValue.Resource.STABLE_FLAGS, 14)
      }) as Function2<Composer, Int, Unit>
  public val `lambda-13`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      -1759613752,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      else
        loc_DrawableIcon(loc_IconValue.Resource(R.drawable.ic_to), null, null, null, composer,
          loc_IconValue.Resource.STABLE_FLAGS, 14)
      }) as Function2<Composer, Int, Unit>
  /**
   * Runs the skip test and emits nothing otherwise, like lambda-4.
   */
  public val `lambda-14`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      -1327470432,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      }) as Function2<Composer, Int, Unit>
  public val `lambda-15`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      1310477911,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      else
        loc_DrawableIcon(loc_IconValue.Resource(R.drawable.ic_to), null, null, null, composer,
          loc_IconValue.Resource.STABLE_FLAGS, 14)
      }) as Function2<Composer, Int, Unit>
  public val `lambda-16`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      902454296,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      else
        loc_DrawableIcon(loc_IconValue.Resource(R.drawable.ic_from), null, null, null, composer,
          loc_IconValue.Resource.STABLE_FLAGS, 14)
      }) as Function2<Composer, Int, Unit>
  public val `lambda-17`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      494430681,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      else
        loc_DrawableIcon(loc_IconValue.Resource(R.drawable.ic_from), null, null, null, composer,
          loc_IconValue.Resource.STABLE_FLAGS, 14)
      }) as Function2<Composer, Int, Unit>
  public val `lambda-18`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      86407066,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      else
        loc_DrawableIcon(loc_IconValue.Resource(R.drawable.ic_to), null, null, null, composer,
          loc_IconValue.Resource.STABLE_FLAGS, 14)
      }) as Function2<Composer, Int, Unit>
  public val `lambda-19`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      37200395,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      }) as Function2<Composer, Int, Unit>
  public val `lambda-20`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      -1758364466,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      }) as Function2<Composer, Int, Unit>
  /**
   * Draws R.drawable.ic_calendar with the same null slots and flags as the other plain icons.
   */
  public val `lambda-21`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      1739076712,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      else
        loc_DrawableIcon(loc_IconValue.Resource(R.drawable.ic_calendar), null, null, null, composer,
          loc_IconValue.Resource.STABLE_FLAGS, 14)
      }) as Function2<Composer, Int, Unit>
  /**
   * Shows R.string.equals through loc_Text. Every argument after the text value is passed as 0, 0L
   * or null, with Resource.STABLE_FLAGS, 0 and 4094 as the trailing ints, the same as the other
   * text lambdas.
   */
  public val `lambda-22`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      229795853,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      else
        loc_Text(loc_TextValue.Resource(R.string.equals), 0L, 0L, null, null, 0L, null, 0L, 0, 0,
            null, null, composer, loc_TextValue.Resource.STABLE_FLAGS, 0, 4094)
      }) as Function2<Composer, Int, Unit>
  /**
   * The mask is written here as 11, which equals 0xB, so the skip test behaves exactly like the
   * other zero-argument lambdas; nothing is drawn.
   */
  public val `lambda-23`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      -1494812469,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((changed and 11) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      }) as Function2<Composer, Int, Unit>
  public val `lambda-24`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      -246329147,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      }) as Function2<Composer, Int, Unit>
  public val `lambda-25`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      -447875982,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      }) as Function2<Composer, Int, Unit>
  /**
   * Draws R.drawable.ic_size with the plain icon arguments.
   */
  public val `lambda-26`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      -1009101314,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      else
        loc_DrawableIcon(loc_IconValue.Resource(R.drawable.ic_size), null, null, null, composer,
          loc_IconValue.Resource.STABLE_FLAGS, 14)
      }) as Function2<Composer, Int, Unit>
  /**
   * Draws R.drawable.ic_stroke_width without the fourth argument, unlike lambda-28 and lambda-29,
   * which pass a value built from Modifier and 90.0f.
   */
  public val `lambda-27`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      -1050808843,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      else
        loc_DrawableIcon(loc_IconValue.Resource(R.drawable.ic_stroke_width), null, null, null, composer,
          loc_IconValue.Resource.STABLE_FLAGS, 14)
      }) as Function2<Composer, Int, Unit>
  /**
   * Unlike the plain icon lambdas, the fourth argument is supplied here. It is built from
   * Modifier and 90.0f. The last argument therefore drops from
   * 14 to 6, clearing bit 3 (8). 0xC00 sets bits 10 and 11 in that argument's flag slot.
   */
  public val `lambda-28`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      639489624,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      else
        loc_DrawableIcon(loc_IconValue.Resource(R.drawable.ic_stroke_width), null, null,
            getProtocol.`MediaBrowserCompat$CustomActionResultReceiver`(Modifier,
            90.0f), composer, loc_IconValue.Resource.STABLE_FLAGS or 0xC00, 6)
      }) as Function2<Composer, Int, Unit>
  /**
   * Identical body to lambda-28: stroke width icon, fourth argument from Modifier and 90.0f, flags
   * STABLE_FLAGS or 0xC00, and last argument 6. Only its key differs.
   */
  public val `lambda-29`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      2006836912,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      else
        loc_DrawableIcon(loc_IconValue.Resource(R.drawable.ic_stroke_width), null, null,
            getProtocol.`MediaBrowserCompat$CustomActionResultReceiver`(Modifier,
            90.0f), composer, loc_IconValue.Resource.STABLE_FLAGS or 0xC00, 6)
      }) as Function2<Composer, Int, Unit>
  /**
   * Same plain stroke width icon as lambda-27, with no fourth argument and the usual 14.
   */
  public val `lambda-30`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      -1386105986,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      else
        loc_DrawableIcon(loc_IconValue.Resource(R.drawable.ic_stroke_width), null, null, null, composer,
          loc_IconValue.Resource.STABLE_FLAGS, 14)
      }) as Function2<Composer, Int, Unit>
  /**
   * Shows R.string.stroke with the same fixed text arguments as lambda-22.
   */
  public val `lambda-31`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      1920198031,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      else
        loc_Text(loc_TextValue.Resource(R.string.stroke), 0L, 0L, null, null, 0L, null, 0L, 0, 0,
            null, null, composer, loc_TextValue.Resource.STABLE_FLAGS, 0, 4094)
      }) as Function2<Composer, Int, Unit>
  /**
   * Uses the decimal mask 11 like lambda-23 and draws nothing after the skip test.
   */
  public val `lambda-32`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      512472081,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((changed and 11) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      }) as Function2<Composer, Int, Unit>
  /**
   * Draws R.drawable.ic_symbol_az with the plain icon arguments.
   */
  public val `lambda-33`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      -1909082703,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      else
        loc_DrawableIcon(loc_IconValue.Resource(R.drawable.ic_symbol_az), null, null, null, composer,
          loc_IconValue.Resource.STABLE_FLAGS, 14)
      }) as Function2<Composer, Int, Unit>
  /**
   * Shows R.string.enabled with the same fixed text arguments as lambda-22 and lambda-31.
   */
  public val `lambda-34`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      -45431547,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      else
        loc_Text(loc_TextValue.Resource(R.string.enabled), 0L, 0L, null, null, 0L, null, 0L, 0, 0,
            null, null, composer, loc_TextValue.Resource.STABLE_FLAGS, 0, 4094)
      }) as Function2<Composer, Int, Unit>
  /**
   * The last instance, with the same empty body as lambda-4: a skip test and no output.
   */
  public val `lambda-35`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(
      621950343,
      false,
      {
          composer: Composer, changed: Int ->

      if(!((0xB and changed) != 2 || ! composer.skipping))
        composer.skipToGroupEnd()
      }) as Function2<Composer, Int, Unit>
}
