/*
 * Polls a bike's request service over Bluetooth LE and routes incoming characteristic data to a
 * set of filters. read starts a coroutine that, once a second, writes command codes to the
 * request-write characteristic and reads the request-read characteristic. Incoming CSC
 * measurements go to textListLabel, which feeds systemFilter and nameFilter. Data and request-read
 * values go to compositeFilter, which groups the other four filters. release cancels the scope and
 * so stops the polling loop.
 */
package o

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class Traverser(entry: TemplateContext) : TemplateEngine(entry) {
	private val platformFilter: PlatformFilter
	private val stackFilter: StackFilter
	private val systemFilter: SystemFilter
	private val loader: Loader
	private val classLoaderFilter: ClassLoaderFilter
	private val nameFilter: Name
	private val compositeFilter: CompositeFilter
	private val textListLabel: TextListLabel

	private val scope: CoroutineScope

	init {
		platformFilter = PlatformFilter()
		stackFilter = StackFilter()
		systemFilter = SystemFilter(false)
		loader = Loader(false)
		classLoaderFilter = ClassLoaderFilter(false)
		nameFilter = Name(false)
		// compositeFilter fans data out to these four filters; systemFilter and nameFilter are
		// reached only through textListLabel.
		compositeFilter = CompositeFilter(
			platformFilter,
			stackFilter,
			loader,
			classLoaderFilter
		)
		// The column count comes from the template configuration and is handed to textListLabel.
		val columnCount = templateConfig().columnCount()
		textListLabel = TextListLabel(systemFilter, nameFilter, columnCount)
		scope = CoroutineScope(
			btE.IconCompatParcelizer()
		)
	}

	protected override fun release() {
		super.release()
		// Cancelling the scope ends the while (isActive) loop started by read.
		scope.cancel()
	}

	override fun read(gatt: BluetoothGatt) {
		scope.launch {
			var i = 0
			// Codes 261 and 256 go out every tick, 260 every 15 ticks and 12 every 60 ticks. Since
			// i starts at 0, the first tick sends all four; i = 15 sends 261, 256 and 260; i = 60
			// again sends all four.
			while (isActive) {
				sendCommand(gatt, 261)
				sendCommand(gatt, 256)
				if (i % 15 == 0) {
					sendCommand(gatt, 260)
				}
				if (i % 60 == 0) {
					sendCommand(gatt, 12)
				}
				i++
				delay(1000)
			}
		}
	}

	private fun sendCommand(gatt: BluetoothGatt, location: Int) {
		val service =
			gatt.getService(BleUuids.Service.SPECIALIZED_LEVO_REQUEST.uuid)
		// If the device lacks the request service, the tick sends nothing and no error is raised.
		if (service != null) {
			val writeCharacteristic = service.getCharacteristic(
				BleUuids.Characteristic.SPECIALIZED_LEVO_REQUEST_WRITE.uuid
			)
			val writer = ByteArrayWriter()
			// The command code is serialized by ByteArrayWriter and written, and then the reply
			// characteristic is read.
			writer.writeInt(location)
			val commandData = writer.toByteArray()
			writeCharacteristic(writeCharacteristic, commandData)
			val readCharacteristic = service.getCharacteristic(
				BleUuids.Characteristic.SPECIALIZED_LEVO_REQUEST_READ.uuid
			)
			readCharacteristic(readCharacteristic, 100)
		}
	}

	override fun requiredCharacteristics(): Array<BleUuids.Characteristic> {
		return arrayOf(BleUuids.Characteristic.CSC_MEASUREMENT)
	}

	/**
	 * Returns true when the UUID matched one of the routed characteristics and false otherwise.
	 */
	override fun handleCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean {
		LogCategory.default.let { logCategoryEntity ->
			if (logCategoryEntity.minPriority.priority <= LogLevel.DEBUG.priority) {
				TagLogger.DEFAULT
					.log(
						null,
						LogFormatter.format(logCategoryEntity, null),
						"handleCharacteristics(" + characteristic.uuid + "), data: " + ArrayUtils3.formatter.toHex(
							characteristic.value
						), *arrayOfNulls(0)
					)
			}
		}

		when (characteristic.uuid) {
			BleUuids.Characteristic.CSC_MEASUREMENT.uuid -> textListLabel.handle(characteristic)
			BleUuids.Characteristic.SPECIALIZED_LEVO_DATA.uuid,
			BleUuids.Characteristic.SPECIALIZED_LEVO_REQUEST_READ.uuid -> compositeFilter.handle(characteristic)
			else -> return false
		}
		return true
	}

	/**
	 * Lists the six leaf filters, not the compositeFilter or textListLabel that wrap them.
	 */
	override fun filters(): Array<Filter<*>> {
		return arrayOf(
			platformFilter,
			stackFilter,
			systemFilter,
			loader,
			classLoaderFilter,
			nameFilter
		)
	}

	companion object {
		const val SAMPLE_COUNT = 8
	}
}
