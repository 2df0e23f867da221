/*
 * Declares a single action that is run against an Android Context.
 */
package app

interface ContextAction {
    fun run(context: android.content.Context)
}
