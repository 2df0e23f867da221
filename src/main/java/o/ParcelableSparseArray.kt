/*
 * Keeps the restored saved state for a registry and its model, and writes it back when state is
 * saved. restoreIfNeeded copies the registry's bundle, stored under the SavedStateHandlesProvider
 * key, into restored once, and isLoaded records that this has happened. consumeRestoredState hands
 * out and removes one key at a time. IconCompatParcelizer merges whatever was not consumed with a
 * fresh save from every model entry, then resets isLoaded so the registry is read again on the
 * next restore.
 */
package o

import androidx.lifecycle.ViewModelStoreOwner
import android.os.Bundle

class ParcelableSparseArray(
  private val registry: setPasswordVisibilityToggleDrawable,
  inactive: ViewModelStoreOwner
) : setPasswordVisibilityToggleDrawable.RemoteActionCompatParcelizer {
  private var restored: Bundle? = null
  private val lazyModel: Lazy<setItemBackground> =
    lazy { setActiveIndicatorDrawable.RemoteActionCompatParcelizer(inactive) }
  /**
   * Created lazily from the ViewModelStoreOwner on first access, through save or restoreIfNeeded.
   */
  private val model: setItemBackground by lazyModel

  // Whether the state stored in the registry has already been taken over into restored
  private var isLoaded: Boolean = false
  override fun IconCompatParcelizer(): Bundle {
    val savedState =
      Bundle().apply {
        restored?.let { savedStateNotNull -> this.putAll(savedStateNotNull) }
        // Model entries are written after the restored leftovers, so an entry's new state replaces
        // a leftover with the same key; entries whose state is Bundle.EMPTY are left out.
        model.write().forEach { (key, value) ->
          val savedState = value.IconCompatParcelizer().IconCompatParcelizer()
          if (savedState != Bundle.EMPTY) this.putBundle(key, savedState)
        }
      }
    isLoaded = false
    return savedState
  }

  fun restoreIfNeeded() {
    if (!isLoaded) {
      val consumedStatePrefs = registry.write("androidx.lifecycle.internal.SavedStateHandlesProvider")
      val consumedState =
        Bundle().apply {
          restored?.let { savedStateNotNull -> this.putAll(savedStateNotNull) }
          // The registry bundle is merged on top of any existing leftovers, so its values win when
          // keys clash. If both are absent, restored becomes an empty, non-null bundle.
          consumedStatePrefs?.let { this.putAll(it) }
        }
      restored = consumedState
      isLoaded = true
      // Accessing the delegate forces the lazy model to initialize during restore.
      model // init model
    }
  }

  /**
   * Each key can be consumed once. For example, with restored holding a and b, consume("a")
   * returns a's bundle and leaves b; a later consume("b") returns b's bundle and sets restored to
   * null. An unknown key returns null.
   */
  fun consumeRestoredState(key: String): Bundle? {
    restoreIfNeeded()
    val consumedState = restored?.getBundle(key)
    restored?.remove(key)
    if (restored?.isEmpty == true) {
      restored = null
    }
    return consumedState
  }
}
