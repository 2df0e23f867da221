package app

/**
 * Prepares the case of a text, by the rules that [CaseSource] gives.
 */
interface CasePreparation {
    fun transform(s: String, o: CaseSource?): String
}
