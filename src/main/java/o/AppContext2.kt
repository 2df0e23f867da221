package o

/** The running app's location state: the tracker that holds the last point. */
object AppContext2 {
    fun getCurrent(): LocationTracker = LocationTracker.instance
}
