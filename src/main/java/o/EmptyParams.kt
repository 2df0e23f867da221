/*
 * Single shared instance of ActiveSubscriptionParams that adds no state.
 */
package o

object EmptyParams : ActiveSubscriptionParams()
