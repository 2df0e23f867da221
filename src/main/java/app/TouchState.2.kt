/*
 * Wraps an input event with its source and a mutable pressed flag. hasEntry returns the flag of
 * the first entry whose id matches, or false when none does.
 */
package app

import android.view.MotionEvent

class TouchState(val source: Source<SourceItem>, private val provider: InputEvent) {
  var pressed: Boolean = false

  fun motionEvent(): MotionEvent {
    return provider.motionEvent()
  }

  fun hasEntry(id: Long): Boolean {
    return provider.entries().firstOrNull { EntryMatcher.matches(it.id(), id) }?.flag() ?: false
  }
}
