/*
 * Holds a set of thirteen named color slots plus a nested ColorsState of sixteen status colors,
 * with every slot defaulting to ColorValue.Default when not passed. Both classes are plain
 * classes, not data classes, so they define field-by-field equality, hashing and text output
 * themselves. ColorScheme's checks pass into the nested state through its own equals and hashCode.
 * toColorSchemeCopy maps the scheme into a wider ColorSchemeCopy layout: it fills unmatched slots
 * with ColorValue.Empty, places background and onBackground twice, and takes only the four error
 * colors from state.
 */
package o

/**
 * Every property is a read-only val, so an instance never changes after construction and its hash
 * stays stable while it is used as a map key or set member.
 */
class ColorScheme(val primary: ColorValue = ColorValue.Default,
                  val onPrimary: ColorValue = ColorValue.Default,
                  val primaryContainer: ColorValue = ColorValue.Default,
                  val onPrimaryContainer: ColorValue = ColorValue.Default,
                  val background: ColorValue = ColorValue.Default,
                  val backgroundVariant: ColorValue = ColorValue.Default,
                  val onBackground: ColorValue = ColorValue.Default,
                  val backgroundView: ColorValue = ColorValue.Default,
                  val onBackgroundView: ColorValue = ColorValue.Default,
                  val outline: ColorValue = ColorValue.Default,
                  val outlineVariant: ColorValue = ColorValue.Default,
                  val viewAboveMedia: ColorValue = ColorValue.Default,
                  val onViewAboveMedia: ColorValue = ColorValue.Default,
                  val state: ColorsState = ColorsState()) {
    // Slots that have no counterpart in this scheme are filled with ColorValue.Empty.
    fun toColorSchemeCopy(): ColorSchemeCopy = ColorSchemeCopy(
            primary,
            onPrimary,
            primaryContainer,
            onPrimaryContainer,
            ColorValue.Empty,
            ColorValue.Empty,
            ColorValue.Empty,
            ColorValue.Empty,
            ColorValue.Empty,
            ColorValue.Empty,
            ColorValue.Empty,
            ColorValue.Empty,
            ColorValue.Empty,
            background,
            onBackground,
            background,
            onBackground,
            backgroundView,
            onBackgroundView,
            backgroundVariant,
            ColorValue.Empty,
            ColorValue.Empty,
            state.error,
            state.onError,
            state.errorContainer,
            state.onErrorContainer,
            outline,
            outlineVariant,
            ColorValue.Empty
    )


    /**
     * Groups four color families (error, idea, info, warning), each with a base, on-base,
     * container and on-container role. It is compared and hashed by value, so two separately built
     * default instances are equal.
     */
    class ColorsState(val error: ColorValue = ColorValue.Default,
                      val onError: ColorValue = ColorValue.Default,
                      val errorContainer: ColorValue = ColorValue.Default,
                      val onErrorContainer: ColorValue = ColorValue.Default,
                      val idea: ColorValue = ColorValue.Default,
                      val onIdea: ColorValue = ColorValue.Default,
                      val ideaContainer: ColorValue = ColorValue.Default,
                      val onIdeaContainer: ColorValue = ColorValue.Default,
                      val info: ColorValue = ColorValue.Default,
                      val onInfo: ColorValue = ColorValue.Default,
                      val infoContainer: ColorValue = ColorValue.Default,
                      val onInfoContainer: ColorValue = ColorValue.Default,
                      val warning: ColorValue = ColorValue.Default,
                      val onWarning: ColorValue = ColorValue.Default,
                      val warningContainer: ColorValue = ColorValue.Default,
                      val onWarningContainer: ColorValue = ColorValue.Default) {
        // Equal only when every one of the sixteen colors is equal by ColorValue's own equals; the
        // checks return false at the first mismatch.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // A null or any non-ColorsState argument fails this type check and yields false, so
            // the field reads below never see a null.
            if (other !is ColorsState) return false

            if (error != other.error) return false
            if (onError != other.onError) return false
            if (errorContainer != other.errorContainer) return false
            if (onErrorContainer != other.onErrorContainer) return false
            if (idea != other.idea) return false
            if (onIdea != other.onIdea) return false
            if (ideaContainer != other.ideaContainer) return false
            if (onIdeaContainer != other.onIdeaContainer) return false
            if (info != other.info) return false
            if (onInfo != other.onInfo) return false
            if (infoContainer != other.infoContainer) return false
            if (onInfoContainer != other.onInfoContainer) return false
            if (warning != other.warning) return false
            if (onWarning != other.onWarning) return false
            if (warningContainer != other.warningContainer) return false
            if (onWarningContainer != other.onWarningContainer) return false

            return true
        }

        // Uses exactly the sixteen fields that equals compares, so equal instances always produce
        // equal hashes. Each step multiplies the running value by 31 and adds the next field's
        // hash; Int overflow wraps silently.
        override fun hashCode(): Int {
            var result = error.hashCode()
            // Worked number: if error hashes to 1 and onError hashes to 2, result here is 31 * 1 +
            // 2 = 33.
            result = 31 * result + onError.hashCode()
            result = 31 * result + errorContainer.hashCode()
            result = 31 * result + onErrorContainer.hashCode()
            result = 31 * result + idea.hashCode()
            result = 31 * result + onIdea.hashCode()
            result = 31 * result + ideaContainer.hashCode()
            result = 31 * result + onIdeaContainer.hashCode()
            result = 31 * result + info.hashCode()
            result = 31 * result + onInfo.hashCode()
            result = 31 * result + infoContainer.hashCode()
            result = 31 * result + onInfoContainer.hashCode()
            result = 31 * result + warning.hashCode()
            result = 31 * result + onWarning.hashCode()
            result = 31 * result + warningContainer.hashCode()
            result = 31 * result + onWarningContainer.hashCode()
            return result
        }

        // Lists all sixteen fields by name in declaration order, using each ColorValue's own
        // toString.
        override fun toString(): String {
            return "ColorsState(" +
                    "error=${error}, " +
                    "onError=${onError}, " +
                    "errorContainer=${errorContainer}, " +
                    "onErrorContainer=${onErrorContainer}, " +
                    "idea=${idea}, " +
                    "onIdea=${onIdea}, " +
                    "ideaContainer=${ideaContainer}, " +
                    "onIdeaContainer=${onIdeaContainer}, " +
                    "info=${info}, " +
                    "onInfo=${onInfo}, " +
                    "infoContainer=${infoContainer}, " +
                    "onInfoContainer=${onInfoContainer}, " +
                    "warning=${warning}, " +
                    "onWarning=${onWarning}, " +
                    "warningContainer=${warningContainer}, " +
                    "onWarningContainer=${onWarningContainer})"
        }


    }

    /**
     * Compares the thirteen direct slots in declaration order, then the nested state. Any mismatch
     * returns false at once.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // ColorScheme is final, so this check accepts only ColorScheme instances; null and other
        // types give false.
        if (other !is ColorScheme) return false

        if (primary != other.primary) return false
        if (onPrimary != other.onPrimary) return false
        if (primaryContainer != other.primaryContainer) return false
        if (onPrimaryContainer != other.onPrimaryContainer) return false
        if (background != other.background) return false
        if (backgroundVariant != other.backgroundVariant) return false
        if (onBackground != other.onBackground) return false
        if (backgroundView != other.backgroundView) return false
        if (onBackgroundView != other.onBackgroundView) return false
        if (outline != other.outline) return false
        if (outlineVariant != other.outlineVariant) return false
        // viewAboveMedia and onViewAboveMedia take part in equality even though toColorSchemeCopy
        // never copies them, so two schemes can differ here yet produce the same copy.
        if (viewAboveMedia != other.viewAboveMedia) return false
        if (onViewAboveMedia != other.onViewAboveMedia) return false
        // Delegates to ColorsState.equals, so all sixteen nested colors are compared, not the
        // state reference.
        if (state != other.state) return false

        return true
    }

    /**
     * Folds the same fourteen values that equals checks, in the same order, keeping hash and
     * equality consistent. Reordering these lines changes hash values but not correctness.
     */
    override fun hashCode(): Int {
        var result = primary.hashCode()
        result = 31 * result + onPrimary.hashCode()
        result = 31 * result + primaryContainer.hashCode()
        result = 31 * result + onPrimaryContainer.hashCode()
        result = 31 * result + background.hashCode()
        result = 31 * result + backgroundVariant.hashCode()
        result = 31 * result + onBackground.hashCode()
        result = 31 * result + backgroundView.hashCode()
        result = 31 * result + onBackgroundView.hashCode()
        result = 31 * result + outline.hashCode()
        result = 31 * result + outlineVariant.hashCode()
        result = 31 * result + viewAboveMedia.hashCode()
        result = 31 * result + onViewAboveMedia.hashCode()
        // The whole nested state enters as a single term, its own hash from ColorsState.hashCode,
        // and is added last.
        result = 31 * result + state.hashCode()
        return result
    }

    override fun toString(): String {
        // The printed prefix is "Colors(" rather than the class name. The nested state is rendered
        // through ColorsState.toString, so the output nests one parenthesized block inside the
        // other.
        return "Colors(" +
                "primary=${primary}, " +
                "onPrimary=${onPrimary}, " +
                "primaryContainer=${primaryContainer}, " +
                "onPrimaryContainer=${onPrimaryContainer}, " +
                "background=${background}, " +
                "backgroundVariant=${backgroundVariant}, " +
                "onBackground=${onBackground}, " +
                "backgroundView=${backgroundView}, " +
                "onBackgroundView=${onBackgroundView}, " +
                "outline=${outline}, " +
                "outlineVariant=${outlineVariant}, " +
                "viewAboveMedia=${viewAboveMedia}, " +
                "onViewAboveMedia=${onViewAboveMedia}, " +
                "state=$state" +
                ")"
    }


}
