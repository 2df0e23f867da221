/*
 * Names a choice between a minimum and a maximum.
 */
package app

enum class MinMax {
    Min,

    Max
}
