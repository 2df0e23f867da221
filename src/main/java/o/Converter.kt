package o

/**
 * Interface used to map field Object to int value used for storage.
 */
interface Converter {

	companion object {
		@JvmField
		val NONE: NoneConverter = NoneConverter
	}

	fun toInt(value: Any?): Int

	fun fromInt(value: Int): Any?

	object NoneConverter : Converter {
		// Placeholder converter: every value stores as -1 and reads back as null.
		override fun toInt(value: Any?): Int {
			return -1
		}

		override fun fromInt(value: Int): Void? {
			return null
		}
	}
}
