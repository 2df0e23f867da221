/*
 * Declares one getter that returns a StateHolder of Boolean.
 */
package app

import common.StateHolder

internal interface StateProvider {
    fun getState(): StateHolder<Boolean>
}
