package o

import androidx.lifecycle.LifecycleOwner

/**
 * Owner of a lifecycle that main screen components observe (the host activity).
 */
typealias LifecycleSource = LifecycleOwner
