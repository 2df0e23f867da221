package o

/**
 * A new network sensor asked for in the sensors list ([SensorListFragment]): the [id] given to it
 * and the ID of its [SensorType] ([sensorTypeId]). Posted on the EventBus; network sensors have no
 * connection in this build, so nothing takes it.
 */
class NetworkSensorEvent(val id: String, val sensorTypeId: Long)
