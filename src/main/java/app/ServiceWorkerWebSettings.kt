/*
 * isAllowed returns false unless an implementing class overrides it.
 */
package app

interface ServiceWorkerWebSettings {

    fun isAllowed(): Boolean {
        return false
    }
}
