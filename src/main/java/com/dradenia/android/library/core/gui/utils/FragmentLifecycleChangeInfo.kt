/*
 * Reports every lifecycle callback of the constructor's fragment to
 * FragmentLifecycleTracker.onLifecycleChanged. All six callbacks make the identical call and pass
 * only the fragment, so no event type is sent.
 */
package com.dradenia.android.library.core.gui.utils

import androidx.fragment.app.Fragment
import o.FragmentLifecycleTracker
import androidx.lifecycle.DefaultLifecycleObserver as LifecycleStateObserver
import androidx.lifecycle.LifecycleOwner as LifecycleHolder

/**
 * Class which registers to all lifecycle changes of a fragment.
 */
class FragmentLifecycleChangeInfo(private val fragment: Fragment) : LifecycleStateObserver {

    /**
     * The owner argument is ignored, so the constructor's fragment is reported even if this
     * observer is attached to another lifecycle.
     */
    override fun onCreate(owner: LifecycleHolder) {
        FragmentLifecycleTracker.onLifecycleChanged(fragment)
    }

    override fun onStop(owner: LifecycleHolder) {
        FragmentLifecycleTracker.onLifecycleChanged(fragment)
    }

    override fun onStart(owner: LifecycleHolder) {
        FragmentLifecycleTracker.onLifecycleChanged(fragment)
    }

    override fun onResume(owner: LifecycleHolder) {
        FragmentLifecycleTracker.onLifecycleChanged(fragment)
    }

    override fun onPause(owner: LifecycleHolder) {
        FragmentLifecycleTracker.onLifecycleChanged(fragment)
    }

    override fun onDestroy(owner: LifecycleHolder) {
        FragmentLifecycleTracker.onLifecycleChanged(fragment)
    }
}
