package app

/**
 * What a [CasePreparation] may take its rules from.
 */
interface CaseSource
