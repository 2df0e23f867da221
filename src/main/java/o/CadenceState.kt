package o

import app.SensorProperty

/**
 * Cadence of a bicycle's crank, in revolutions per minute.
 *
 * @param required whether the sensor must give the cadence
 */
class CadenceState(visible: Boolean, val required: Boolean) : SensorProperty<Int>("cadence", visible)
