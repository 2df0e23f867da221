/*
 * Groups start, middle and end specs, each defaulting to a newly created default.
 */
package o

internal class SpecTriple(
    val start: EdgeSpec = EdgeSpecs.createDefault(),
    val middle: MiddleSpec = MiddleSpecs.createDefault(),
    val end: EdgeSpec = EdgeSpecs.createDefault()
)
