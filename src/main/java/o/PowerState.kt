package o

import app.SensorProperty

/**
 * Instantaneous power of a cycling power sensor, in W.
 */
class PowerState : SensorProperty<Int>("power")
