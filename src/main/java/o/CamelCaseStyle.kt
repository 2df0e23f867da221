package o

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException
import com.dradenia.android.sensors.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class CamelCaseStyle(state: SavedStateHandle) : BaseViewModel() {

    // sensor to edit
    val sensor: Reflector

    // name of sensor
    val nameState: MutableStateFlow<String>

    val idState: MutableStateFlow<String>

    // validation error of the id value
    val unitState: MutableStateFlow<String?>

    val descState: MutableStateFlow<String>

    // validation error of the description value
    val extraState: MutableStateFlow<String?>

    val labelState: MutableStateFlow<String>

    // info about error related to sensor label
    val errorState: MutableStateFlow<String?>

    val rateState: MutableStateFlow<Int>

    val minState: MutableStateFlow<Int>
    val maxState: MutableStateFlow<Int>

    val limitState: MutableStateFlow<Int>

    init {
        val sManager = SensorsManager

        // load sensor data
        val sensorId = state.get<Long>("sensorId")
        // A missing "sensorId" falls back to 0L. If no sensor matches, construction throws, so
        // this model never exists without a sensor.
        sensor = sManager.findSensor(sensorId ?: 0L)
            ?: throw InvalidParameterException("Unable to find sensor ${state.get<Long>("sensorId")}")
        nameState = MutableStateFlow(sensor.name())
        idState = MutableStateFlow(sensor.type().toString())
        unitState = MutableStateFlow(null)
        descState = MutableStateFlow(sensor.description())
        extraState = MutableStateFlow(null)
        labelState = MutableStateFlow(sensor.label().toString())
        errorState = MutableStateFlow(null)
        rateState = MutableStateFlow(sensor.rate())
        minState = MutableStateFlow(sensor.minValue())
        maxState = MutableStateFlow(sensor.maxValue())
        limitState = MutableStateFlow(sensor.limit())

        // start listening to modification of values
        idState.onEach {
            // The id is valid only within 1000..3000 inclusive. For example, "999" sets an error
            // in unitState and "1000" clears it.
            val convertedId = NumberUtils.parseInt(it)
            if (convertedId !in 1000..3000) {
                unitState.value = ResourceUtils.getString(R.string.out_of_range)
            } else {
                unitState.value = null
            }
        }.launchIn(viewModelScope)
        descState.onEach {
            // Empty and whitespace-only descriptions are both rejected.
            if (it.isBlank()) {
                extraState.value = ResourceUtils.getString(R.string.invalid_value)
            } else {
                extraState.value = null
            }
        }.launchIn(viewModelScope)

        // label value is valid only in range 1..65535
        labelState.onEach {
            val status = NumberUtils.parseInt(it)
            // Both bounds are exclusive: 0 and 65536 fail, while 1 and 65535 pass.
            if (status <= 0 || status >= 65536) {
                errorState.value = ResourceUtils.getString(R.string.invalid_value)
            } else {
                errorState.value = null
            }
        }.launchIn(viewModelScope)
    }

    fun applySensorState() {
        // A name equal to the default name is stored as an empty string.
        if (sensor.defaultName() == nameState.value) {
            sensor.setName("")
        } else {
            sensor.setName(nameState.value)
        }
        // The id is written back only while the connection is active. Otherwise edits to idState
        // are dropped.
        if (sensor.connection.isActive()) {
            sensor.setSize(NumberUtils.parseInt(idState.value))
        }
        // Description and label are applied only for NETWORK connections. The numeric values below
        // are applied only for USB.
        if (sensor.connection.mode() == Qualifier.NETWORK) {
            sensor.setType(descState.value)
            sensor.setLabel(NumberUtils.parseInt(labelState.value))
        }
        if (sensor.connection.mode() == Qualifier.USB) {
            sensor.setMin(rateState.value)
            sensor.setMax(minState.value)
            sensor.setLimit(maxState.value)
            sensor.setRate(limitState.value)
        }
    }
}
