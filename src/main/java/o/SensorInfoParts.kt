package o

import app.SensorInfo

/** Type of the sensor. */
val SensorInfo.type: SensorType
    get() = sensorType

/** Name the sensor shows when the user gave it none: its own name, else its type's name. */
fun SensorInfo.defaultName(): String =
    originalName.ifBlank { ResourceUtils.getString(sensorType.nameRes) }

/** Title of the sensor type. */
val SensorType.titleRes: Int
    get() = nameRes

/** Icon of the sensor type. */
val SensorType.icon: Int
    get() = iconRes

/** The sensor type measures by a wheel, whose circumference it needs. */
val SensorType.hasCircumference: Boolean
    get() = isSpeed

/** Connection of the sensor type. */
val SensorType.connection: ConnectionType
    get() = connectionType
