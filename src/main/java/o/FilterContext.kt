package o

/**
 * Context of filtration that a [FilterRule] builds its clause in.
 */
interface FilterContext
