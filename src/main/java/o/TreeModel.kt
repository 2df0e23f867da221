/*
 * Routes heart rate measurements through textLabel into its contract filter. OrderList parses a
 * Bluetooth LE advertising payload made of length–type–value records. It collects 16-bit and
 * 128-bit service UUIDs into uuids and keeps manufacturer-specific bytes in data.
 */
package o

import android.bluetooth.BluetoothGattCharacteristic
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Arrays
import java.util.UUID

open class TreeModel(entry: TemplateContext) : TemplateEngine(entry) {
	private val contract: Contract
	private val textLabel: TextLabel

	init {
		contract = Contract()
		textLabel = TextLabel(contract)
	}

	public override fun requiredCharacteristics(): Array<BleUuids.Characteristic> {
		return arrayOf(BleUuids.Characteristic.HEART_RATE_MEASUREMENT)
	}

	public override fun handleCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean {
		if (characteristic.uuid == BleUuids.Characteristic.HEART_RATE_MEASUREMENT.uuid) {
			textLabel.handle(characteristic)
			return true
		}
		return false
	}

	override fun filters(): Array<Filter<*>> {
		return arrayOf(contract)
	}

	/**
	 * Parsing runs once in init; a null or empty buffer leaves data and uuids null.
	 */
	open class OrderList(buffer: ByteArray?) {
		@JvmField
		var data: ByteArray? = null
		@JvmField
		var uuids: List<UUID>? = null
		fun hasData(): Boolean {
			return data != null && data!!.size > 0
		}

		private fun parse(buffer: ByteArray) {
			val copy = Arrays.copyOf(buffer, buffer.size)
			var length: Int
			var type: Int
			var offset = 0
			var reader = ArrayList<UUID>()
			// Each record starts with a length byte that counts the type byte plus the payload.
			while (offset < copy.size - 2) {
				length = copy[offset++].toInt()
				// The length byte is signed, so values of 0x80 and above read as negative and end
				// parsing, as does zero or a record running past the buffer.
				if (length <= 0 || offset + length > copy.size) break
				type = copy[offset++].toInt() and 0xFF
				when (type) {
					// Records of type 0x02 or 0x03 hold 16-bit UUIDs, low byte first. Bytes 0x34
					// 0x12 become "00001234-0000-1000-8000-00805f9b34fb". A length of 3 gives one
					// UUID.
					0x02, 0x03 -> {
						while (length > 2) {
							val tmpUuid16 = copy[offset++].toInt() and 0xFF
							val tmpUuid = copy[offset++].toInt() and 0xFF
							var
									uuid16 = String.format("%02x%02x%02x%02x-0000-1000-8000-00805f9b34fb", 0, 0, tmpUuid, tmpUuid16)
							reader.add(UUID.fromString(uuid16))
							length -= 2
						}
						// Skips a leftover odd byte. For example, length 4 reads one UUID, leaves
						// length 2 and advances one more byte.
						offset += length - 1
					}

					// Records of type 0x06 or 0x07 hold 128-bit UUIDs. The first little-endian
					// long read is passed as the low half and the second as the high half.
					0x06, 0x07 -> {
						while (length > 16) {
							try {
								val bb =
									ByteBuffer.wrap(copy, offset, 16).order(ByteOrder.LITTLE_ENDIAN)
								val most = bb.getLong()
								val least = bb.getLong()
								reader.add(UUID(least, most))
							} catch (e: IndexOutOfBoundsException) {
								MethodScanner.PartMap.write("ScanResultData.parseUUID", e.toString())
							} finally {
								// Runs in finally so that a failed read still advances past the 16
								// bytes.
								length -= 16
								offset += 16
							}
						}
						offset += length - 1
					}

					// Type 0xFF stores the payload bytes in data, copying at most 32. The offset
					// moves through the whole record, so no skip follows.
					0xFF -> {
						data = ByteArray(length)
						var limit = 32
						var index = 0
						while (length > 1) {
							if (index < limit) data!![index++] = copy[offset]
							offset++
							--length
						}
					}

					else -> offset += length - 1
				}
			}
			// Set even when no UUID records were found, giving an empty list.
			uuids = reader
		}

		init {
			if (buffer != null && buffer.size > 0) {
				parse(buffer)
			}
		}
	}
}
