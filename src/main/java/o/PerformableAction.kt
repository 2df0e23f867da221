/*
 * Extends ActionContract with a perform operation that takes no arguments.
 */
package o

interface PerformableAction : ActionContract {


    fun perform()
}
