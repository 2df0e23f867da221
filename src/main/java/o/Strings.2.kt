/*
 * Inline value class that gives a string resource id its own type.
 */
package o

import androidx.annotation.StringRes

@JvmInline
value class Strings internal constructor(@StringRes val value: Int) {
  companion object
}
