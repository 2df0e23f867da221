/*
 * Declares one method that returns a value of any type, possibly null.
 */
package o

interface ValueProvider {
  fun provide(): Any?
}
