package o

import androidx.lifecycle.DefaultLifecycleObserver

/**
 * Observer of the host's lifecycle: a main screen component follows its activity's create, start,
 * stop and destroy.
 */
interface ComponentObserver : DefaultLifecycleObserver
