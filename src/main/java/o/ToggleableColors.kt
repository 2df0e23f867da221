/*
 * Holds twelve colors as Long values and maps a ToggleState, plus an enabled flag, to a Compose
 * State<Color>. selectedColor animates between colorA and colorB. stateColor and altStateColor
 * each choose among five colors from their own palette, and On and Indeterminate share one enabled
 * color. Enabled colors animate with a duration argument of 100 when the target state is Off and
 * 50 otherwise, while disabled colors are remembered without animation. Every method wraps its
 * work in composer groups, and equals and hashCode both use all twelve colors.
 */
package o

/**
 * Colors of a toggleable control for each [ToggleState], for the enabled and the disabled look.
 */
class ToggleableColors(
    private val colorA: Long,
    private val colorB: Long,
    private val colorC: Long,
    private val colorD: Long,
    private val colorE: Long,
    private val colorF: Long,
    private val colorG: Long,
    private val colorH: Long,
    private val colorI: Long,
    private val colorJ: Long,
    private val colorK: Long,
    private val colorL: Long
) {
    fun selectedColor(state: ToggleState, composer: Composer, changed: Int): State<Color> {
        composer.startGroup(-507585681)
        // Off targets colorB, and On and Indeterminate target colorA; the duration argument is 100
        // for Off and 50 otherwise.
        val keyline: State<Color> = ColorAnimation.animate(
            if (state == ToggleState.Off) this.colorB else this.colorA,
            AnimationSpecs.durationSpec(if (state == ToggleState.Off) 100 else 50, 0, null, 6, null),
            null, null, composer, 0, 12
        )
        composer.endGroup()
        return keyline
    }

    fun stateColor(enabled: Boolean, state: ToggleState, composer: Composer, changed: Int): State<Color> {
        composer.startGroup(360729865)
        val color: Long
        // When enabled, On and Indeterminate both use colorC and Off uses colorD. When disabled,
        // On, Indeterminate and Off use colorE, colorG and colorF.
        if (enabled) {
            color = when (state) {
                ToggleState.On -> this.colorC
                ToggleState.Indeterminate -> this.colorC
                ToggleState.Off -> this.colorD
            }
        } else {
            color = when (state) {
                ToggleState.On -> this.colorE
                ToggleState.Indeterminate -> this.colorG
                ToggleState.Off -> this.colorF
            }
        }
        val keyline: State<Color>
        // Each branch has its own group key, so the composer can tell the two paths apart when
        // enabled changes.
        if (enabled) {
            composer.startGroup(1143719529)
            keyline = ColorAnimation.animate(
                color,
                AnimationSpecs.durationSpec(if (state == ToggleState.Off) 100 else 50, 0, null, 6, null),
                null, null, composer, 0, 12
            )
            composer.endGroup()
        } else {
            // A disabled color is only remembered as state, so it switches at once with no
            // animation.
            composer.startGroup(1143719715)
            keyline = UpdatedState.remember(Color.box(color), composer, 0)
            composer.endGroup()
        }
        // The outer group is closed last, after whichever inner group ran; start and end calls
        // must stay paired.
        composer.endGroup()
        return keyline
    }

    fun altStateColor(enabled: Boolean, state: ToggleState, composer: Composer, changed: Int): State<Color> {
        composer.startGroup(1009643462)
        val color: Long
        // Same mapping as stateColor, using the second palette: enabled uses colorH for On and
        // Indeterminate and colorI for Off, and disabled uses colorJ, colorL and colorK for On,
        // Indeterminate and Off.
        if (enabled) {
            color = when (state) {
                ToggleState.On -> this.colorH
                ToggleState.Indeterminate -> this.colorH
                ToggleState.Off -> this.colorI
            }
        } else {
            color = when (state) {
                ToggleState.On -> this.colorJ
                ToggleState.Indeterminate -> this.colorL
                ToggleState.Off -> this.colorK
            }
        }
        val keyline: State<Color>
        if (enabled) {
            composer.startGroup(1209370716)
            keyline = ColorAnimation.animate(
                color,
                AnimationSpecs.durationSpec(if (state == ToggleState.Off) 100 else 50, 0, null, 6, null),
                null, null, composer, 0, 12
            )
            composer.endGroup()
        } else {
            composer.startGroup(1209370902)
            keyline = UpdatedState.remember(Color.box(color), composer, 0)
            composer.endGroup()
        }
        composer.endGroup()
        return keyline
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ToggleableColors) {
            return false
        }
        // Colors are compared with Color.valuesEqual field by field, in constructor order; the
        // first mismatch returns false.
        if (!Color.valuesEqual(colorA, other.colorA)) {
            return false
        }
        if (!Color.valuesEqual(colorB, other.colorB)) {
            return false
        }
        if (!Color.valuesEqual(colorC, other.colorC)) {
            return false
        }
        if (!Color.valuesEqual(colorD, other.colorD)) {
            return false
        }
        if (!Color.valuesEqual(colorE, other.colorE)) {
            return false
        }
        if (!Color.valuesEqual(colorF, other.colorF)) {
            return false
        }
        if (!Color.valuesEqual(colorG, other.colorG)) {
            return false
        }
        if (!Color.valuesEqual(colorH, other.colorH)) {
            return false
        }
        if (!Color.valuesEqual(colorI, other.colorI)) {
            return false
        }
        if (!Color.valuesEqual(colorJ, other.colorJ)) {
            return false
        }
        if (!Color.valuesEqual(colorK, other.colorK)) {
            return false
        }
        if (!Color.valuesEqual(colorL, other.colorL)) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Folds all twelve color hashes with multiplier 31, so it matches equals, which also uses
        // every field; Int overflow simply wraps.
        var result = Color.hashValue(colorA)
        result = result * 31 + Color.hashValue(colorB)
        result = result * 31 + Color.hashValue(colorC)
        result = result * 31 + Color.hashValue(colorD)
        result = result * 31 + Color.hashValue(colorE)
        result = result * 31 + Color.hashValue(colorF)
        result = result * 31 + Color.hashValue(colorG)
        result = result * 31 + Color.hashValue(colorH)
        result = result * 31 + Color.hashValue(colorI)
        result = result * 31 + Color.hashValue(colorJ)
        result = result * 31 + Color.hashValue(colorK)
        result = result * 31 + Color.hashValue(colorL)
        return result
    }
}
