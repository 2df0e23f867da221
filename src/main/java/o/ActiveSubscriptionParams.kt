/*
 * Declares an empty sealed base class; its subclasses must sit in this package and module.
 */
package o

sealed class ActiveSubscriptionParams
