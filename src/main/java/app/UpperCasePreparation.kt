package app

/**
 * Custom CasePreparation, always prepare everything into UpperCase.
 *
 */
class UpperCasePreparation : CasePreparation {
    override fun transform(s: String, o: CaseSource?): String {
        // o must be a non-null LocaleProvider. Null throws NullPointerException and other types
        // throw ClassCastException.
        val locale = (o!! as LocaleProvider).locale()
        return s.uppercase(locale)
    }
}
