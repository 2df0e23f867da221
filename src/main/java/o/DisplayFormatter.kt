package o

import android.text.SpannableStringBuilder
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.widget.EditText
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Calendar
import java.util.Formatter
import java.util.Locale
import java.util.TimeZone
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.em

object DisplayFormatter {

	/** Dates of attribute values as display text. */
	@JvmField
	val DATE_FORMAT: DateTextFormat = DateTextFormat()

	/**
	 * Default area unit, loaded from resources.
	 */
	val areaUnitDefault = ResourceValues.getInteger(com.dradenia.android.library.core.R.integer.param_unit_area_default)

	/**
	 * Size unit flag, depends on country of current locale.
	 */
	var sizeFlagA: String
		private set

	/**
	 * Size unit flag, depends on country of current locale.
	 */
	var sizeFlagB: String
		private set

	/**
	 * Size unit flag, depends on country of current locale.
	 */
	val sizeFlagC: String

	/**
	 * Each helper below is created on first access and then shared; Kotlin's default lazy is
	 * synchronized.
	 */
	val primitive: PrimitiveFormatter by lazy {
		PrimitiveFormatter()
	}

	val extractorBuilder: ExtractorFactory.ExtractorBuilder by lazy {
		ExtractorFactory.ExtractorBuilder()
	}

	val factory: Factory by lazy {
		Factory()
	}

	val elementListExtractor: ExtractorFactory.ElementListExtractor by lazy {
		ExtractorFactory.ElementListExtractor()
	}

	val staticFormatter: StaticFormatter by lazy {
		StaticFormatter()
	}

	val fieldContact: FieldContact by lazy {
		FieldContact()
	}

	val compatibleFormatter: CompatibleFormatter by lazy {
		CompatibleFormatter()
	}

	val cacheFormatter: CacheFormatter by lazy {
		CacheFormatter()
	}

	val finalFormatter: FinalFormatter by lazy {
		FinalFormatter()
	}

	val fieldScanner: FieldScanner by lazy {
		FieldScanner()
	}

	val insertFormatter: InsertFormatter by lazy {
		InsertFormatter()
	}

	val fieldFormatter: FieldFormatter by lazy {
		FieldFormatter()
	}

	val extendFormatter: ExtendFormatter by lazy {
		ExtendFormatter()
	}

	val fieldDetail: FieldDetail by lazy {
		FieldDetail()
	}

	val methodFormatter: MethodFormatter by lazy {
		MethodFormatter()
	}

	val getPart: GetPart by lazy {
		GetPart()
	}

	val transientFormatter: TransientFormatter by lazy {
		TransientFormatter()
	}

	val fieldKey: FieldScanner.FieldKey by lazy {
		FieldScanner.FieldKey()
	}

	val processFormatter: ProcessFormatter by lazy {
		ProcessFormatter()
	}

	enum class Precision {
		LOW, MEDIUM, HIGH
		;
	}

	/**
	 * Only the _U variants add unit labels and the wider " : " separator.
	 */
	enum class TimeFormat(val showUnits: Boolean) {
		HH(false), HH_U(true),
		HH_MM(false), HH_MM_U(true),
		HH_MM_SS(false),
		MM_SS(false), MM_SS_U(true),
		DYNAMIC(false), DYNAMIC_U(true)
		;
	}

	// cached decimal formats, for English and for current locale
	private val formatCacheA: Array<Array<DecimalFormat?>> = Array(7) { arrayOfNulls(9) }
	/**
	 * Dimensions 7 and 9 match the clamped ranges in cachedFormat: integer digits 0..6, decimal
	 * digits 0..8.
	 */
	private val formatCacheB: Array<Array<DecimalFormat?>> = Array(7) { arrayOfNulls(9) }
	// locale of the formats now held in formatCacheB
	private var formatCacheBLocale: Locale? = null

	/**
	 * Same upper limit that cachedFormat clamps decimal digits to.
	 */
	const val MAX_DECIMAL_DIGITS = 8

	/**
	 * Runs once, when the object is first used; the flags keep the country of that moment even if
	 * the locale changes later.
	 */
	init {
		// init values
		val ins = LocaleSettings
		val cntFull = ins.countryOf(ins.locale())
		// Locale.ROOT keeps upper-casing independent of the current language, so the three-letter
		// codes compare reliably.
		val cntShort = cntFull.uppercase(Locale.ROOT)

		// first of all, correctly init size flags for countries
		if (cntShort == "LBR" ||
			cntShort == "MMR" ||
			cntShort == "USA") {
			sizeFlagA = "3"
			sizeFlagB = "1"
		} else {
			sizeFlagA = "1"
			sizeFlagB = "0"
		}

		// flag for another group of countries
		sizeFlagC = when (cntShort) {
			"ATG",
			"GBR",
			"PRI",
			"USA" -> "1"
			else -> "0"
		}
	}


	// LOGIC FOR TEXT FORMATTING ///////////////////////////////////////////

	/**
	 * Append space to builder
	 *
	 * @param currBuilder builder to append to
	 * @param text text to add
	 */
	fun appendWithSpace(currBuilder: SpannableStringBuilder, text: CharSequence) {
		// Empty text adds nothing, not even the space.
		if (text.isEmpty()) {
			return
		}

		// append spaces
		currBuilder.append(" ")

		// append remaining text
		currBuilder.appendScaled(text, 0.75f)
	}

	/**
	 * Append value separated by space to builder.
	 *
	 * @param currBuilder builder to append to
	 * @param value the value to append
	 */
	fun appendSeparated(currBuilder: AnnotatedString.Builder, value: String, unitType: Color = Color.Unspecified, type: FontWeight? = null) {
		// As in appendWithSpace, an empty value adds neither the space nor the value.
		if (value.isEmpty()) {
			return
		}

		// append spaces
		currBuilder.append(" ")

		// append remaining text
		currBuilder.withStyle(SpanStyle(color = unitType, fontSize = 0.75.em, fontWeight = type)) { append(value) }
	}

	/**
	 * Create new formatter with mode based on shared [compatibleFormatter].
	 */
	fun createCompatibleFormatter(): CompatibleFormatter {
		val formatter = CompatibleFormatter()
		// The new formatter takes its mode from the shared instance's state at the time of the
		// call.
		formatter.setMode(if (compatibleFormatter.isEnabled()) 0 else 2)
		return formatter
	}


	// LOGIC FOR NUMBER FORMATTING /////////////////////////////////////////

	/**
	 * Format value to desired count of decimal places (for [Locale.ENGLISH]).
	 *
	 * @param value the value to parse
	 * @param digits count of digits
	 * @return formatted value
	 */
	/** Same as [formatPlain]. */
	fun format(value: Double, digits: Int): String = formatPlain(value, digits)

	/** Same as [formatPlain], as the Wikipedia search writes a coordinate. */
	fun formatCoordinate(value: Double, digits: Int): String = formatPlain(value, digits)

	fun formatPlain(value: Double, digits: Int): String {
		return cachedFormat(1, digits, formatCacheA, Locale.ENGLISH).format(value)
	}

	/**
	 * Format value to desired count of decimal places (for [Locale.ENGLISH]).
	 */
	fun formatFixed(value: Double, intDigits: Int, fracDigits: Int): String {
		return cachedFormat(intDigits, fracDigits, formatCacheA, Locale.ENGLISH).format(value)
	}

	/** Same as [formatFixed]. */
	fun format(value: Double, intDigits: Int, fracDigits: Int): String = formatFixed(value, intDigits, fracDigits)

	/** Seconds of an angle: two integer digits and [fracDigits] decimal places (as [formatFixed]). */
	fun formatSeconds(value: Double, fracDigits: Int): String = formatFixed(value, 2, fracDigits)

	/**
	 * Format value with at least [intDigits] integer digits (padded with zeros) and [fracDigits]
	 * decimal places (for [Locale.ENGLISH]), e.g. 123.0 with 5 and 0 gives "00123".
	 */
	fun formatNumber(value: Double, intDigits: Int, fracDigits: Int): String {
		return formatFixed(value, intDigits, fracDigits)
	}

	/**
	 * Format value with [minDecimals] to [maxDecimals] decimal places (for [Locale.ENGLISH]),
	 * without grouping.
	 */
	fun formatPlain(value: Double, minDecimals: Int, maxDecimals: Int): String {
		return rangeFormat(minDecimals, maxDecimals, Locale.ENGLISH, false).format(value)
	}

	/**
	 * Format value with [minDecimals] to [maxDecimals] decimal places, in the current locale and
	 * with grouping of thousands.
	 */
	fun formatGrouped(value: Double, minDecimals: Int, maxDecimals: Int): String {
		return rangeFormat(minDecimals, maxDecimals, LocaleSettings.locale(), true).format(value)
	}

	/** Same as [formatPlain] with [minDecimals] to [maxDecimals] decimal places. */
	fun formatDecimal(value: Double, minDecimals: Int, maxDecimals: Int): String =
		formatPlain(value, minDecimals, maxDecimals)

	private fun rangeFormat(minDecimals: Int, maxDecimals: Int, locale: Locale, grouping: Boolean): NumberFormat {
		val f = NumberFormat.getInstance(locale)
		val max = maxDecimals.coerceIn(0, MAX_DECIMAL_DIGITS)
		f.maximumFractionDigits = max
		f.minimumFractionDigits = minDecimals.coerceIn(0, max)
		f.isGroupingUsed = grouping
		return f
	}

	/**
	 * Options of formatting that the settings change.
	 */
	class Settings {

		/**
		 * `true` when angles are shown in higher precision.
		 */
		var isAngleHighPrecision: Boolean = false
			private set

		fun setAngleHighPrecision(highPrecision: Boolean) {
			isAngleHighPrecision = highPrecision
		}

		private val energy = UnitSetting("KEY_S_UNITS_ENERGY", 0)
		private val temperature = UnitSetting("KEY_S_UNITS_TEMPERATURE", 0)
		private val weight = UnitSetting("KEY_S_UNITS_WEIGHT", 0)
		private val length = UnitSetting("KEY_S_UNITS_LENGTH", 0)
		private val lengthSecondary = UnitSetting("KEY_S_UNITS_LENGTH_SECONDARY", 0)

		/** Units of energy: 0 joule, 1 calories. */
		fun energyUnits(): UnitSetting = energy

		/** Units of temperature: 0 Celsius, 1 Fahrenheit. */
		fun temperatureUnits(): UnitSetting = temperature

		/** Units of mass: 0 kilogram, 1 pound. */
		fun weightUnits(): UnitSetting = weight

		/** Units of length (index of the length units preference's entries). */
		fun lengthUnits(): UnitSetting = length

		/** Units of heights (of the user): the units of length. */
		fun heightUnits(): UnitSetting = length

		/** Secondary units of length. */
		fun lengthUnitsSecondary(): UnitSetting = lengthSecondary

		private val speed = UnitSetting("KEY_S_UNITS_SPEED", 0)

		/** Units of speed: 0 km/h, 1 miles/h, 2 nautical miles/h, 3 knots. */
		fun speedUnits(): UnitSetting = speed

		/** Set units of speed [value] (see [speedUnits]). */
		fun setSpeed(value: Int) = speed.setValue(value)

		/** `true` when lengths are shown in metric units (length units 0 or 1). */
		fun isMetric(): Boolean = length.getValue().let { it == 0 || it == 1 }

		/** `true` when lengths are shown in imperial units (length units 2 to 5). */
		fun isImperial(): Boolean = length.getValue() in 2..5

		/** [metres] in the length units, with the unit symbol when [withUnit]. */
		fun formatDistance(metres: Double, withUnit: Boolean): String = distance().format(metres, withUnit)
	}

	/**
	 * Units of one kind of value: the index of the unit among its preference's entries, stored
	 * by that preference under [key]. Listeners hear of each change set here.
	 */
	class UnitSetting(val key: String, private val defaultValue: Int) {

		private val listeners = java.util.concurrent.CopyOnWriteArrayList<(Any?) -> Unit>()

		/** Current units. */
		fun getValue(): Int =
			AppSettings.get(key, defaultValue.toString()).trim().toIntOrNull() ?: defaultValue

		/** Set units [value] and tell the listeners. */
		fun setValue(value: Int) {
			AppSettings.put(key, value.toString())
			listeners.forEach { it(value) }
		}

		/** The same as [setValue]. */
		fun update(value: Int) = setValue(value)

		/** [listener] hears of the changes of the units. */
		fun addListener(listener: (Any?) -> Unit) {
			if (!listeners.contains(listener)) {
				listeners.add(listener)
			}
		}

		fun registerListener(listener: (Any?) -> Unit) = addListener(listener)

		fun observe(listener: (Any?) -> Unit) = addListener(listener)

		fun removeListener(listener: (Any?) -> Unit) {
			listeners.remove(listener)
		}
	}

	/**
	 * Units of durations entered in settings.
	 */
	object timeFormat {
		fun getUnit(): Units.Entry = Units.Seconds
	}

	/**
	 * Units of short distances entered in settings.
	 */
	object DISTANCE_SMALL {
		fun getUnitConverter(): Units.Converter = Units.Metres
	}

	/** Units of short distances entered in settings (see [DISTANCE_SMALL]). */
	fun distanceUnits(): Units.Converter = DISTANCE_SMALL.getUnitConverter()

	// current options of formatting
	private val formatSettings = Settings()

	/**
	 * Options of formatting that the settings change.
	 */
	fun settings(): Settings = formatSettings

	/**
	 * This formatter, for callers that reach it as an instance.
	 */
	@JvmField
	val instance: DisplayFormatter = this

	/**
	 * Units of the values shown (the options of formatting).
	 */
	fun getUnits(): Settings = formatSettings

	/**
	 * Options of formatting that the settings change, as a property.
	 */
	val settings: Settings
		get() = formatSettings

	private val angle = UnitSetting("KEY_S_UNITS_ANGLE", 0)
	private val altitude = UnitSetting("KEY_S_UNITS_ALTITUDE", 0)

	/** Units of angles: 0 degree, 1 mil, 2 Russian mil, 3 US artillery mil. */
	fun angleUnits(): UnitSetting = angle

	/** Units of altitude: 0 metres, 1 feet. */
	fun altitudeUnits(): UnitSetting = altitude

	private val area by lazy { UnitSetting("KEY_S_UNITS_AREA", areaUnitDefault) }

	/** Units of area (index of the area units preference's entries). */
	fun areaUnits(): UnitSetting = area

	// formatters of values shown on the map screen
	val distanceFormatter: UnitDistance by lazy {
		object : UnitDistance() {
			// the length units of the settings: 0 m, 1 m/km, 2 ft, 3 ft/mi, 4 yd, 5 yd/mi, 6 m/nmi
			override fun getUnitIndex(): Int =
				AppSettings.get("KEY_S_UNITS_LENGTH", "1").toIntOrNull()?.takeIf { it in 0..6 } ?: 1
		}
	}
	private val latitudeFormatter: DegreesFormatter by lazy {
		DegreesFormatter()
	}
	private val longitudeFormatter: DegreesFormatter by lazy {
		DegreesFormatter()
	}

	/**
	 * Formatter of distances (metres) in the length units of the settings.
	 */
	fun distance(): UnitDistance = distanceFormatter

	/**
	 * Formatter of distances for the map scale: it converts metres to the scale's unit and
	 * formats a scale step.
	 */
	fun niceStepper(): UnitDistance = distanceFormatter

	/** Formatter of distances (see [distance]). */
	fun distanceFormatter(): UnitDistance = distanceFormatter

	// angles (headings, bearings): whole degrees, a tenth with the high-precision setting
	private val angleFormatter = object : ExtractorFactory.ElementMapExtractor() {
		override var digits: Int
			get() = if (formatSettings.isAngleHighPrecision) 1 else 0
			set(@Suppress("UNUSED_PARAMETER") value) {}

		override fun unitSymbolBase(valFormat: Int, uni: Double): CharSequence = "°"
	}

	/** Formatter of angles in degrees, e.g. a heading of 245°. */
	fun angleFormatter(): ExtractorFactory.ElementMapExtractor = angleFormatter

	// altitudes (metres): in metres or feet as the altitude units say
	private val altitudeFormatter = object : ExtractorFactory.ElementMapExtractor() {
		override val kind: Int
			get() = altitude.getValue()

		override fun toUnit(valFormat: Int, src: Double): Double = if (valFormat == 1) src / 0.3048 else src

		override fun unitSymbolBase(valFormat: Int, uni: Double): CharSequence = if (valFormat == 1) "ft" else "m"
	}

	/** Formatter of altitudes (metres) in the altitude units of the settings. */
	fun altitudeFormatter(): ExtractorFactory.ElementMapExtractor = altitudeFormatter

	/** Same as [altitudeFormatter]. */
	val altitudeFormat: ExtractorFactory.ElementMapExtractor
		get() = altitudeFormatter

	// slopes (a ratio of rise to distance, 0.15 for 15 %): in percent
	private val slopeFormatter = object : ExtractorFactory.ElementMapExtractor() {
		override fun toUnit(valFormat: Int, src: Double): Double = src * 100.0

		override fun unitSymbolBase(valFormat: Int, uni: Double): CharSequence = "%"
	}

	/** Formatter of slopes (a ratio, 0.15 for 15 %) in percent. */
	val slopeFormat: ExtractorFactory.ElementMapExtractor
		get() = slopeFormatter

	/** [value] with up to [maxDecimals] decimal places in the current locale. */
	fun write(value: Float, maxDecimals: Int): String = formatGrouped(value.toDouble(), 0, maxDecimals)

	/** Formatter of location accuracies (metres), as distances ([distanceFormatter]). */
	fun accuracyFormatter(): UnitDistance = distanceFormatter

	// speeds (m/s): 0 km/h, 1 miles/h, 2 nautical miles/h, 3 knots
	private val speedFormatter = object : ExtractorFactory.ElementMapExtractor() {
		override val kind: Int
			get() = formatSettings.speedUnits().getValue()

		override var digits: Int
			get() = 1
			set(@Suppress("UNUSED_PARAMETER") value) {}

		override fun toUnit(valFormat: Int, src: Double): Double = when (valFormat) {
			1 -> src * 3.6 / 1.609344
			2, 3 -> src * 3.6 / 1.852
			else -> src * 3.6
		}

		override fun toBase(valFormat: Int, src: Double): Double = when (valFormat) {
			1 -> src * 1.609344 / 3.6
			2, 3 -> src * 1.852 / 3.6
			else -> src / 3.6
		}

		override fun unitSymbolBase(valFormat: Int, uni: Double): CharSequence = when (valFormat) {
			1 -> "mph"
			2 -> "nmi/h"
			3 -> "kn"
			else -> "km/h"
		}
	}

	/** Formatter of speeds (m/s) in the speed units of the settings. */
	fun speedFormatter(): ExtractorFactory.ElementMapExtractor = speedFormatter

	// temperatures (degrees Celsius): 0 Celsius, 1 Fahrenheit
	private val temperatureFormatter = object : ExtractorFactory.ElementMapExtractor() {
		override val kind: Int
			get() = formatSettings.temperatureUnits().getValue()

		override var digits: Int
			get() = 1
			set(@Suppress("UNUSED_PARAMETER") value) {}

		override fun toUnit(valFormat: Int, src: Double): Double = if (valFormat == 1) src * 9.0 / 5.0 + 32.0 else src

		override fun unitSymbolBase(valFormat: Int, uni: Double): CharSequence = if (valFormat == 1) "°F" else "°C"
	}

	/** Formatter of temperatures (degrees Celsius) in the temperature units of the settings. */
	fun temperatureFormatter(): ExtractorFactory.ElementMapExtractor = temperatureFormatter

	// values of sensors, shown as measured: heart rate (bpm), cadence (rpm), power (W)
	private val heartRateFormatter = object : ExtractorFactory.ElementMapExtractor() {
		override fun unitSymbolBase(valFormat: Int, uni: Double): CharSequence = "bpm"
	}
	private val cadenceFormatter = object : ExtractorFactory.ElementMapExtractor() {
		override fun unitSymbolBase(valFormat: Int, uni: Double): CharSequence = "rpm"
	}
	private val powerFormatter = object : ExtractorFactory.ElementMapExtractor() {
		override fun unitSymbolBase(valFormat: Int, uni: Double): CharSequence = "W"
	}

	/** Formatter of heart rates (beats per minute). */
	fun heartRateFormat(): ExtractorFactory.ElementMapExtractor = heartRateFormatter

	/** Formatter of cadences (revolutions per minute). */
	fun cadenceFormat(): ExtractorFactory.ElementMapExtractor = cadenceFormatter

	/** Formatter of powers (watts). */
	fun powerFormat(): ExtractorFactory.ElementMapExtractor = powerFormatter

	/**
	 * Formatter of latitudes in degrees.
	 */
	fun latitude(): DegreesFormatter = latitudeFormatter

	/**
	 * Formatter of longitudes in degrees.
	 */
	fun longitude(): DegreesFormatter = longitudeFormatter

	/**
	 * Format value to desired count of decimal places, depends on current formatting.
	 *
	 * @param value the value to parse
	 * @param digits count of digits
	 * @return formatted value
	 */
	@JvmOverloads
	fun formatLocale(value: Double, intDigits: Int = 1, digits: Int): String {
		// When the locale already uses '.' as decimal separator, the shared English cache is
		// reused, so such locales get English grouping and symbols.
		val locale = LocaleSettings.locale()
		return if (NumberSymbols.decimalSeparator(locale) != '.') {
			if (locale != formatCacheBLocale) {
				formatCacheB.forEach { it.fill(null) }
				formatCacheBLocale = locale
			}
			cachedFormat(intDigits, digits, formatCacheB, locale).format(value)
		} else {
			cachedFormat(intDigits, digits, formatCacheA, Locale.ENGLISH).format(value)
		}
	}


	/**
	 * Format value to desired count of decimal places, depends on current formatting.
	 *
	 * @param intDigits number of integer digits (0..6)
	 * @param decDigits number of decimal digits (0..8)
	 */
	private fun cachedFormat(intDigits0: Int, decDigits0: Int, cacheList: Array<Array<DecimalFormat?>>, locale: Locale): DecimalFormat {
		// Clamping keeps both indexes inside the cache arrays, which are 7 by 9; out-of-range
		// requests silently get the nearest supported format.
		var intDigits = intDigits0
		var decDigits = decDigits0

		// adjust input parameters
		if (intDigits < 0) {
			intDigits = 0
		} else if (intDigits > 6) {
			intDigits = 6
		}
		if (decDigits < 0) {
			decDigits = 0
		} else if (decDigits > 8) {
			decDigits = 8
		}

		// get format from cache
		var f = cacheList[intDigits][decDigits]
		if (f == null) {
			// build format string
			var format = "#"
			for (i in 0 until intDigits) {
				format += "0"
			}
			if (decDigits > 0) {
				format += "."
				for (i in 0 until decDigits) {
					format += "0"
				}
			}

			// initialize new format
			f = NumberFormat.getInstance(locale) as DecimalFormat
			f.applyPattern(format)

			// save format to cache
			cacheList[intDigits][decDigits] = f
		}

		// return finally created format
		return f
	}

	/**
	 * Normalize input angle in degrees to interval <min; max>.
	 *
	 * @param degrees current angle
	 * @param min minimum value to require
	 * @param max maximum value to require
	 * @return adjusted angle in degrees
	 */
	fun normalize(degrees: Float, min: Float = 0f, max: Float = 360f): Float {
		var deg = degrees
		// Both bounds are inclusive and each loop steps by a full turn: normalize(-190f, -180f,
		// 180f) gives 170, and normalize(540f) gives 180.
		while (deg < min) {
			deg += 360.0f
		}
		while (deg > max) {
			deg -= 360.0f
		}
		return deg
	}

	/**
	 * Calculate difference between two angles.
	 *
	 * @param a angle from which is SUBTRACTED
	 * @param b angle which is SUBTRACTED
	 * @return angle in degrees
	 */
	fun angleDiff(a: Float, b: Float): Float {
		// Each angle is wrapped but the difference is not, so the result spans -360..360:
		// angleDiff(170f, -170f) gives 340.
		return normalize(a, -180.0f, 180.0f) - normalize(b, -180.0f, 180.0f)
	}

	/**
	 * Negate angle in degrees. All returned angles are in interval <-180; 180>.
	 *
	 * @param degrees degrees to modify
	 * @return corresponding negative angle
	 */
	fun negateAngle(degrees: Float): Float {
		return -normalize(degrees, -180.0f, 180.0f)
	}

	/**
	 * Wrap angle into interval <-180; 180>.
	 * It's basic normalisation.
	 *
	 * @param degrees degrees to modify
	 * @return adjusted angle
	 */
	fun wrapAngle(degrees: Float): Float {
		return normalize(degrees, -180.0f, 180.0f)
	}

	/**
	 * Formats properly the size of the file.
	 * Input unit depends on [areaType]: 0 = bytes, 1 = kB, 2 = MB.
	 * Output is value with units, separated by space.
	 *
	 * @param size the size
	 * @param areaType type flag
	 * @param precision precision flag
	 * @return formatted value in string
	 */
	fun formatSize(size: Double, areaType: Int, precision: Precision?): String {
		// init precision
		val prec = when (precision) {
			// A null precision falls through to two decimal places, the same as HIGH.
			Precision.LOW -> 0
			Precision.MEDIUM -> 1
			else -> 2
		}

		when (areaType) {
			0 -> {
				if (size < 0) {
					// Negative sizes give a placeholder instead of a number.
					return "~ MB"
				}
				// in kB
				val sizeD = size / 1024.0
				// Byte input is never shown in bytes or GB; 2,097,152 bytes gives "2.00 MB" at
				// HIGH precision.
				return if (sizeD < 1024.0) {
					val t = formatPlain(sizeD, prec)
					"$t kB"
				} else {
					val t = formatPlain(sizeD / 1024.0, prec)
					"$t MB"
				}
			}

			1 -> {
				if (size < 0) {
					return "~ MB"
				}
				if (size < 1024.0) {
					val t = formatPlain(size, prec)
					return "$t kB"
				} else if (size < 1024.0 * 1000.0) {
					val t = formatPlain(size / 1024.0, prec)
					return "$t MB"
				} else {
					// The GB step divides by 1024 × 1000, so 1,024,000 kB formats as "1.00 GB".
					val t = formatPlain(size / (1024.0 * 1000.0), prec)
					return "$t GB"
				}
			}

			2 -> {
				if (size <= 0.0) {
					// Zero and negative sizes both give "0 MB".
					return "0 MB"
				}
				if (size < 1024.0) {
					val t = formatPlain(size, prec)
					return "$t MB"
				} else {
					val t = formatPlain(size / 1024.0, prec)
					return "$t GB"
				}
			}
		}
		// Any areaType other than 0, 1 or 2 gives an empty string.
		return ""
	}

	@JvmOverloads
	fun formatDateRange(
		startTimeInMillis: Long, style: DateStyle = DateStyle.MEDIUM,
		showYear: Boolean = true, timeZoneId: String? = null
	): String {
		// create date format flag
		val flag = when (style) {
			DateStyle.SHORT -> {
				DateUtils.FORMAT_SHOW_DATE or
						DateUtils.FORMAT_NUMERIC_DATE or
						DateUtils.FORMAT_ABBREV_ALL
			}
			DateStyle.MEDIUM -> {
				DateUtils.FORMAT_SHOW_DATE or
						DateUtils.FORMAT_ABBREV_MONTH
			}
			DateStyle.FULL -> {
				DateUtils.FORMAT_SHOW_DATE or
						DateUtils.FORMAT_SHOW_WEEKDAY
			}
		}

		// create year flag
		val yearFlag = if (showYear) {
			DateUtils.FORMAT_SHOW_YEAR
		} else {
			DateUtils.FORMAT_NO_YEAR
		}

		// Start and end are the same instant, so a single date is formatted. A fresh Formatter is
		// created on each call because DateUtils appends to the Formatter's builder.
		return DateUtils.formatDateRange(
			AppContext.context, Formatter(
				StringBuilder(50),
				LocaleSettings.locale()
			),
			startTimeInMillis, startTimeInMillis, flag or yearFlag,
			timeZoneId
		).toString()
	}

	fun formatDateTimeSpan(
		timeInMillis: Long, style: DateStyle = DateStyle.MEDIUM,
		showYear: Boolean = true, timeZoneId: String? = null,
		useSeconds: Boolean = false
	): CharSequence {
		val localeStr = formatDateRange(timeInMillis, style, showYear, timeZoneId)
		return formatWithZone(localeStr, timeZoneId, timeInMillis, useSeconds)
	}


	private fun formatWithZone(localeStr: CharSequence, timeZoneId: String?, timeInMillis: Long, useSeconds: Boolean): CharSequence {
		// create calendar with time and timezone
		val c = Calendar.getInstance()
		c.timeInMillis = timeInMillis
		if (timeZoneId != null) {
			// Without an id the calendar stays in the device's default zone; an id that Java does
			// not recognise falls back to GMT.
			c.timeZone = TimeZone.getTimeZone(timeZoneId)
		}

		// build final format
		return appendDate(localeStr, c, useSeconds)
	}

	/**
	 * Append date.
	 *
	 * @param initString base string
	 * @param c calendar with timeInMillis
	 * @param useSeconds if seconds should be added
	 */
	fun appendDate(initString: CharSequence, c: Calendar, useSeconds: Boolean): CharSequence {
		val format = clockPattern(useSeconds)
		val builder = SpannableStringBuilder()
		builder.append(initString)
		builder.append(", ")
		builder.append(DateFormat.format(format, c))
		return builder
	}

	/**
	 * Format duration to normalized way.
	 *
	 * @param timeInMillis time in ms to format
	 * @param format preferred format
	 * @return formatted span
	 */
	fun formatDuration(timeInMillis: Long, format: TimeFormat): CharSequence {
		val builder = SpannableStringBuilder()
		appendDuration(builder, format, timeInMillis)
		return builder
	}

	/**
	 * Append duration.
	 *
	 * @param initialBuilder initial builder to be appended to
	 * @param format time format
	 * @param timeInMillis time in msec
	 */
	fun appendDuration(initialBuilder: SpannableStringBuilder, format: TimeFormat, timeInMillis: Long) {
		// separate to units
		var hours = timeInMillis / (60 * 60 * 1000)
		// The remainders give minutes and fractional seconds, so 3,599,600 ms splits into 0 h, 59
		// m, 59.6 s.
		var minutes = (timeInMillis - hours * 60 * 60 * 1000) / (60 * 1000)
		var seconds = (timeInMillis - hours * 60 * 60 * 1000 - minutes * 60 * 1000) / 1000.0

		// flattening values
		if (seconds >= 59.5) {
			// Seconds of 59.5 and above would round to "60", so they carry into minutes; the example
			// above becomes 0 h 60 m 0 s.
			minutes++
			seconds = 0.0
		}
		// Minutes is a whole number, so this holds only at 60, after the seconds carry; the
		// example ends as 1 h 0 m 0 s.
		if (minutes > 59.5) {
			hours++
			minutes = 0
		}

		when (format) {
			TimeFormat.HH_MM_SS -> {
				appendHours(initialBuilder, hours, format.showUnits)
				appendSeparator(initialBuilder, format)
				appendMinutes(initialBuilder, minutes, format.showUnits)
				appendSeparator(initialBuilder, format)
				appendSeconds(initialBuilder, seconds, format.showUnits)
			}

			TimeFormat.HH_MM, TimeFormat.HH_MM_U -> {
				appendHours(initialBuilder, hours, format.showUnits)
				appendSeparator(initialBuilder, format)
				appendMinutes(initialBuilder, minutes, format.showUnits)
			}

			TimeFormat.HH, TimeFormat.HH_U -> appendHours(initialBuilder, hours, format.showUnits)
			TimeFormat.MM_SS, TimeFormat.MM_SS_U -> {
				// Hours fold into minutes here, so 1 h 5 m shows as "65".
				appendMinutes(initialBuilder, hours * 60 + minutes, format.showUnits)
				appendSeparator(initialBuilder, format)
				appendSeconds(initialBuilder, seconds, format.showUnits)
			}

			TimeFormat.DYNAMIC, TimeFormat.DYNAMIC_U -> {
				// Hours are left out when zero; the separator then comes from appendMinutes' side
				// only if the builder already holds text.
				if (hours > 0) {
					appendHours(initialBuilder, hours, format.showUnits)
				}
				if (hours > 0) {
					appendSeparator(initialBuilder, format)
				}
				appendMinutes(initialBuilder, minutes, format.showUnits)
				appendSeparator(initialBuilder, format)
				appendSeconds(initialBuilder, seconds, format.showUnits)
			}
		}
	}

	private fun appendSeparator(initialBuilder: SpannableStringBuilder, format: TimeFormat) {
		// Emptiness is checked on the whole builder, so text the caller put there before also gets
		// a separator after it.
		if (initialBuilder.length == 0) {
			return
		}
		if (format.showUnits) {
			initialBuilder.append(" : ")
		} else {
			initialBuilder.append(":")
		}
	}

	private fun appendHours(initialBuilder: SpannableStringBuilder, hours: Long, addUnits: Boolean) {
		// append hours
		initialBuilder.append(hours.toString())
		if (addUnits) {
			initialBuilder.appendScaled(" h", 0.7f)
		}
	}

	/**
	 * Minutes and seconds are padded to at least two digits through the "#00" pattern, while hours
	 * are written unpadded.
	 */
	private fun appendMinutes(initialBuilder: SpannableStringBuilder, minutes: Long, addUnits: Boolean) {
		// append minutes
		initialBuilder.append(formatFixed(minutes.toDouble(), 2, 0))
		if (addUnits) {
			initialBuilder.appendScaled(" m", 0.7f)
		}
	}

	private fun appendSeconds(initialBuilder: SpannableStringBuilder, seconds: Double, addUnits: Boolean) {
		// append seconds
		initialBuilder.append(formatFixed(seconds, 2, 0))
		if (addUnits) {
			initialBuilder.appendScaled(" s", 0.7f)
		}
	}

	/**
	 * Format default clock
	 *
	 * @param timeInMillis time to format
	 * @return default clock as String
	 */
	fun formatClockDefault(timeInMillis: Long): String {
		return formatClock(timeInMillis, false)
	}

	/** Time of day of [timeInMillis] as clock text, without seconds (see [formatClockDefault]). */
	fun formatTimeOfDay(timeInMillis: Long): String = formatClockDefault(timeInMillis)

	/** Clock text of the calendar [c] (see [formatCalendar]). */
	fun formatClock(c: Calendar): String = formatCalendar(c)

	/**
	 * Format calendar instance to proper string
	 *
	 * @param c calendar instance
	 * @return result in clock format with respect to 12/24 h
	 */
	fun formatCalendar(c: Calendar): String {
		return DateFormat.format(clockPattern(false), c).toString()
	}

	/**
	 * Format clock AS STRING
	 *
	 * @param timeInMillis current time in millis
	 * @param useSeconds use or not seconds format
	 * @param timeZoneId timezone id
	 * @return formated clock as string based on user preferences
	 */
	@JvmOverloads
	fun formatClock(timeInMillis: Long, useSeconds: Boolean, timeZoneId: String? = null): String {
		// initialize calendar
		val c = Calendar.getInstance()
		c.timeInMillis = timeInMillis
		if (timeZoneId != null) {
			c.timeZone = TimeZone.getTimeZone(timeZoneId)
		}

		// format time
		val format = clockPattern(useSeconds)
		return DateFormat.format(format, c).toString()
	}

	fun is24Hour() = DateFormat.is24HourFormat(AppContext.context)

	fun clockPattern(useSeconds: Boolean): String {
		return if (useSeconds) {
			// The 12/24-hour system setting is read on every call, so a change applies to the next
			// formatted time.
			if (is24Hour()) "kk:mm:ss" else "h:mm:ss aa"
		} else {
			if (is24Hour()) "kk:mm" else "h:mm aa"
		}
	}

	@JvmOverloads
	fun readValue(text: EditText, extractor: ExtractorFactory.ElementMapExtractor, validator: (Double) -> Boolean = { true }): Double {
		return EditTextValues.readValue(text, extractor, validator)
	}

	/**
	 * The default cursor position is read from the extractor on each call.
	 */
	@JvmOverloads
	fun setValue(text: EditText, value: Double, extractor: ExtractorFactory.ElementMapExtractor, decimalPlace: Int = 0, cursorPosition: Int = extractor.read()) {
		EditTextValues.writeValue(text, value, extractor, decimalPlace, cursorPosition)
	}

	/**
	 * @param timeInMillis time in ms to format
	 * @param style format flag
	 * @param showYear true if year is displayed
	 * @param timeZoneId timezone id
	 */
	fun formatDateSpan(timeInMillis: Long,
					   style: DateStyle = DateStyle.MEDIUM,
					   showYear: Boolean = true, timeZoneId: String? = null
	): CharSequence {
		return formatDateTimeSpan(timeInMillis, style, showYear, timeZoneId, false)
	}

	/**
	 * @param timeInMillis time in ms to format
	 * @return formatted time string
	 */
	fun formatTimeSpan(timeInMillis: Long): CharSequence {
		return formatDateTimeSpan(timeInMillis, DateStyle.MEDIUM, true, null, false)
	}

	/**
	 * Formats properly the size of the file with [Precision.HIGH].
	 * Input unit depends on [areaType]: 0 = bytes, 1 = kB, 2 = MB.
	 *
	 * @param size the size
	 * @param areaType type flag
	 * @return formatted value in string
	 */
	fun formatSizeCurrent(size: Double, areaType: Int): String {
		return formatSize(size, areaType, Precision.HIGH)
	}

	enum class DateStyle {
		SHORT, MEDIUM, FULL
	}

	// Helpers this formatter holds (created on first use). Nothing of the program calls a member
	// of them yet, so they have none.

	/** Helper held by [DisplayFormatter]; no members are used yet. */
	class PrimitiveFormatter

	/** Helper held by [DisplayFormatter]; no members are used yet. */
	class Factory

	/** Helper held by [DisplayFormatter]; no members are used yet. */
	class StaticFormatter

	/** Helper held by [DisplayFormatter]; no members are used yet. */
	class CacheFormatter

	/** Helper held by [DisplayFormatter]; no members are used yet. */
	class FinalFormatter

	/** Helper held by [DisplayFormatter]; no members are used yet. */
	class InsertFormatter

	/** Helper held by [DisplayFormatter]; no members are used yet. */
	class FieldFormatter

	/** Helper held by [DisplayFormatter]; no members are used yet. */
	class ExtendFormatter

	/** Helper held by [DisplayFormatter]; no members are used yet. */
	class MethodFormatter

	/** Helper held by [DisplayFormatter]; no members are used yet. */
	class GetPart

	/** Helper held by [DisplayFormatter]; no members are used yet. */
	class TransientFormatter

	/** Helper held by [DisplayFormatter]; no members are used yet. */
	class ProcessFormatter

	/**
	 * Mode of formatting held by [DisplayFormatter]: 0 is the normal mode, any other value turns it
	 * off.
	 */
	class CompatibleFormatter {

		// current mode
		private var mode = 0

		/** Set the mode: 0 for the normal mode. */
		fun setMode(mode: Int) {
			this.mode = mode
		}

		/** `true` in the normal mode. */
		fun isEnabled(): Boolean = mode == 0
	}

	/** Formatter of altitudes (see [altitudeFormatter]). */
	fun getAltitudeFormatter(): ExtractorFactory.ElementMapExtractor = altitudeFormatter

	/** Time of day of [timeInMillis] in the zone [timeZoneId] (the device's for none), as [formatClock]. */
	fun formatTime(timeInMillis: Long, useSeconds: Boolean, timeZoneId: String?): String =
		formatClock(timeInMillis, useSeconds, timeZoneId)

	/** A unit of length by its short name, the text written after a value. */
	class LengthUnit(private val shortName: String) {
		fun getShortName(): String = shortName
	}

	/** The metre. */
	@JvmField
	val METERS = LengthUnit("m")

	/** Time of day of [timeInMillis] in the device's zone, without seconds. */
	fun formatTime(timeInMillis: Long): String = formatTime(timeInMillis, false, null)

	/** Time of day of [calendar] in its own zone, without seconds. */
	fun formatTime(calendar: java.util.Calendar): String =
		formatTime(calendar.timeInMillis, false, calendar.timeZone.id)

	/** Date of [timeInMillis] in [style], with the weekday when [longFormat]. */
	fun formatDate(timeInMillis: Long, style: DateStyle, longFormat: Boolean): String =
		formatDateRange(timeInMillis, if (longFormat) DateStyle.FULL else style)

	/** Date and time of [timeInMillis], the time with seconds when [useSeconds]. */
	fun formatDateTime(timeInMillis: Long, useSeconds: Boolean): CharSequence =
		formatDateTimeSpan(timeInMillis, useSeconds = useSeconds)
}
