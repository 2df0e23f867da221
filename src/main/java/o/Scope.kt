/*
 * Declares start, stop and destroy callbacks for a lifecycle-bound scope.
 */
package o

interface Scope {
	fun onStart()

	fun onStop()

	fun onDestroy()
}
