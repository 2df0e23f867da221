package o

import app.SensorProperty

/**
 * Speed of a bicycle's wheel, in m/s.
 */
class SpeedState(visible: Boolean) : SensorProperty<Float>("speed", visible)
