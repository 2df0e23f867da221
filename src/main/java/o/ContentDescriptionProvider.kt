/*
 * Single-method interface mapping an index to its ContentDescription; can be written as a lambda.
 */
package o

public fun interface ContentDescriptionProvider {
    public fun getContentDescription(index: Int): ContentDescription
}
