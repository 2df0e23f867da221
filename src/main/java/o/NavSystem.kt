/*
 * Declares NavSystem as a ValidTillDefined.Reader with no members of its own.
 */
package o

interface NavSystem : ValidTillDefined.Reader
