/*
 * A marker interface that adds no members to setPrecomputedText.
 */
package o

interface TextLayoutInfo : setPrecomputedText
