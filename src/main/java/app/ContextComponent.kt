/*
 * Holds an Android Context privately and implements Component without declaring any members of its
 * own.
 */
package app

import android.content.Context
import o.Component

class ContextComponent(
        private val lfContext: Context) : Component {
}
