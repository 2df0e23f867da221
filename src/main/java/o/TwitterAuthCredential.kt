/*
 * Declares one method that returns optional rectangle bounds.
 */
package o

import android.graphics.Rect

interface TwitterAuthCredential {
	fun bounds(): Rect?
}
