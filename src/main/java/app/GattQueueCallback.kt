/*
 * Runs GATT operations one at a time: callers enqueue Task objects, and drain starts them in order
 * only while no other task is in progress. A task whose execute returns false stays current until
 * the matching read, write or descriptor-write callback clears it and drains again, while one
 * returning true lets the next task start at once. Connection callbacks start service discovery,
 * report discovered services to the BleDeviceManager, and reset it on error or disconnect.
 */
package app

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import o.LogCategory
import o.LogFormatter
import o.LogLevel

class GattQueueCallback(
	private val engine: BleDeviceManager
) : BluetoothGattCallback() {

	/**
	 * True means the operation finished inside execute; false means its completion arrives later
	 * through a callback.
	 */
	interface Task {
		fun execute(gatt: BluetoothGatt): Boolean
	}

	/**
	 * Guarded by its own lock; current is volatile because callbacks clear it outside that lock.
	 */
	private val queue: MutableList<Task> = ArrayList()
	@Volatile
	private var current: Task? = null

	fun enqueue(task: Task) {
		synchronized(queue) { queue.add(task) }
		// Needs an active GATT from the engine; the !! throws if there is none.
		drain(gatt = engine.currentGatt()!!)
	}

	fun drain(gatt: BluetoothGatt) {
		if (current != null) {
			val logger = LogCategory.default
			if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
				val act = current
				Logger4.d(null, LogFormatter.format(logger, null),
					"execute($gatt), add to queue, other action '$act' in progress")
			}
			return
		}
		// A task that returns false stays current until its GATT callback continues the queue
		while (true) {
			val t = synchronized(queue) {
				// Rechecked under the lock so two concurrent drains cannot both claim a task; this
				// return leaves drain itself.
				if (current != null) return
				queue.removeFirstOrNull()?.also { current = it }
			} ?: return
			val started = t.execute(gatt)
			// Example: with queue [A, B], A returns true so B starts next; B returns false, so
			// drain stops with B current.
			if (!started) return
			current = null
		}
	}

	override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
		val logger = LogCategory.default
		if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
			Logger4.d(null, LogFormatter.format(logger, null),
				"onConnectionStateChange($gatt, $status, $newState)")
		}
		when {
			// 133 is the generic GATT_ERROR status
			(status == 133) -> {
				engine.reset()
			}
			(newState == BluetoothProfile.STATE_CONNECTED) -> {
				// The discovery result comes back in onServicesDiscovered.
				CoroutineUtils.launch { gatt.discoverServices() }
			}
			(newState == BluetoothProfile.STATE_DISCONNECTED) -> {
				engine.reset()
				// Tasks not yet started are dropped.
				synchronized(queue) { queue.clear() }
			}
		}
	}

	override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
		val logger = LogCategory.default
		if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
			Logger4.d(null, LogFormatter.format(logger, null),
				"onServicesDiscovered(${gatt.device}, $status)")
		}
		if (status == BluetoothGatt.GATT_SUCCESS) {
			engine.onServicesReady()
			engine.connected(gatt.device.name, gatt.device.address)
		} else {
			// A failed discovery is only logged; the engine is not told.
			val warnLogger = LogCategory.default
			if (warnLogger.minPriority.priority <= LogLevel.WARN.priority) {
				Logger4.w(null, LogFormatter.format(warnLogger, null),
					"onServicesDiscovered received: $status")
			}
		}
	}

	override fun onCharacteristicRead(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
		val logger = LogCategory.default
		if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
			Logger4.d(null, LogFormatter.format(logger, null),
				"onCharacteristicRead($gatt, ${CharacteristicFormatter.describe(c)}, $status)")
		}
		if (status == BluetoothGatt.GATT_SUCCESS) {
			engine.handleCharacteristic(c)
		}
		// Cleared whatever the status, so a failed read still lets the queue move on.
		current = null
		drain(gatt)
	}

	override fun onCharacteristicWrite(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
		val logger = LogCategory.default
		if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
			Logger4.d(null, LogFormatter.format(logger, null),
				"onCharacteristicWrite($gatt, ${CharacteristicFormatter.describe(c)}, $status)")
		}
		super.onCharacteristicWrite(gatt, c, status)
		current = null
		drain(gatt)
	}

	override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {

		val logger = LogCategory.default
		if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
			Logger4.d(null, LogFormatter.format(logger, null),
				"onCharacteristicChanged($gatt, ${CharacteristicFormatter.describe(characteristic)})")
		}
		// Notifications reuse the read handler but leave the queue alone, since no task waits on
		// them.
		engine.handleCharacteristic(characteristic)
	}

	override fun onDescriptorWrite(gatt: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
		val logger = LogCategory.default
		if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
			Logger4.d(null, LogFormatter.format(logger, null),
				"onDescriptorWrite($gatt, ${d.uuid}, $status), for characteristics: ${CharacteristicFormatter.describe(d.characteristic)}")
		}
		super.onDescriptorWrite(gatt, d, status)
		current = null
		drain(gatt)
	}
}
