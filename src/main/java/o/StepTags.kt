/*
 * Holds one tag key created by TagKeys for Step values.
 */
package o

val stepTag = TagKeys.create<Step>()
