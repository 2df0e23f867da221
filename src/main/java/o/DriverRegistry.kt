/*
 * Keeps one PortDriver per PortKey, creating it on first request and letting callers drop drivers
 * by key or by name. Every map access runs under the same lock, so lookup-or-create and removal
 * are atomic across threads. The LinkedHashMap keeps insertion order, so removeDriversNamed
 * returns its matches in the order they were created.
 */
package o

import java.util.LinkedHashMap

class DriverRegistry {
    private val lock = Any()
    private val drivers: MutableMap<PortKey, PortDriver> = LinkedHashMap()
    fun driverFor(key: PortKey): PortDriver {
        synchronized(lock) {
            // getOrPut runs inside the lock, so two threads asking for the same key receive the
            // same driver instance.
            return drivers.getOrPut(key) { PortDriver(key) }
        }
    }
    fun removeDriver(key: PortKey): PortDriver? {
        synchronized(lock) {
            return drivers.remove(key)
        }
    }
    fun removeDriversNamed(name: String): List<PortDriver> {
        synchronized(lock) {
            drivers.filterKeys { it.name() == name }.let { matches ->
                matches.keys.forEach {
                    drivers.remove(it)
                }
                return matches.values.toList()
            }
        }
    }
    fun hasDriver(key: PortKey): Boolean {
        synchronized(lock) {
            return drivers.containsKey(key)
        }
    }
    fun driverFor(id: DeviceId): PortDriver {
        return driverFor(PortKeyFactory.keyFor(id))
    }
}
