/*
 * Two constants naming which end of a bound is meant: minimum or maximum.
 */
package app

enum class Bound {

    Min,

    Max

}
