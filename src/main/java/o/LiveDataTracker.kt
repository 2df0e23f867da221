/*
 * Keeps a database reference and a set of LiveData objects that compares its entries by identity
 * instead of equals().
 */
package o

import androidx.lifecycle.LiveData
import java.util.Collections
import java.util.IdentityHashMap
import androidx.room.RoomDatabase as Database

class LiveDataTracker(
    private val listener: Database
) {

    private val liveData: Set<LiveData<*>> = Collections.newSetFromMap(IdentityHashMap<LiveData<*>, Boolean>())
}
