/*
 * Single-method contract: implementers answer isStyleable with a Boolean.
 */
package app

interface Styleable {
    fun isStyleable(): Boolean
}
