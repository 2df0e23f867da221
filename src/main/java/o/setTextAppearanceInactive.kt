package o

import androidx.lifecycle.ViewModelStoreOwner

/**
 * The view model store owner, named so by the files that take a fragment as owner.
 */
typealias setTextAppearanceInactive = ViewModelStoreOwner
