package o

import androidx.lifecycle.ViewModel

/**
 * State of the sensors manager screen ([DocumentProvider]) kept while the screen is recreated; the
 * sensors themselves are kept by [SensorRepository].
 */
class SensorsViewModel : ViewModel()
