package o

import android.app.Activity
import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.text.SpannableStringBuilder
import android.view.Window
import android.view.WindowManager
import com.dradenia.android.library.core.R
import com.dradenia.android.library.core.utils.exceptions.InvalidFormatException
import java.io.File
import java.util.regex.Pattern
import app.Logger4
import app.NetworkUtils
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import org.greenrobot.eventbus.EventBus
import app.registerAction
import app.unregisterAction

/**
 * Receiver that listens for connectivity changes and posts each new online/Wi-Fi state to the
 * event bus. Identical consecutive states are posted only once.
 */
class ExtractorFactory : BroadcastReceiver() {

    /**
     * Local item from last receive event of this instance. This value is
     * used for quick validation, if firing full event through event bus is
     * necessary.
     */
    private var lastItem: CompositeInlineList.OnNetworkChanged? = null

    /**
     * Every constructed instance registers itself at once, so instances should come from obtain(),
     * which builds at most one until release() is called.
     */
    init {
        // register for connectivity changes
        registerAction(this, ConnectivityManager.CONNECTIVITY_ACTION)
    }

    /**
     * Unregister this broadcast receiver from events.
     */
    private fun unregister() {
        unregisterAction(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // validate action
        val action = intent.action
        if (!Texts.isValid(action)) {
            return
        }

        if (action == ConnectivityManager.CONNECTIVITY_ACTION) {

            // create new network item to validate, if there is a change
            val item = CompositeInlineList.OnNetworkChanged(
                NetworkUtils.isOnline(),
                NetworkUtils.isConnectedWifi()
            )
            // Duplicate states are dropped by comparing with the last posted item through
            // OnNetworkChanged equality. The first event is always posted because lastItem starts as
            // null.
            if (lastItem == item) {
                return
            }

            // log change
            val logger = LogCategory.default
            // The level check avoids building the log message when debug output would be
            // discarded.
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null,
                    LogFormatter.format(logger, null),
                    "onReceive($context, $intent), network change: $item"
                )
            }

            // notify via event bus
            EventBus.getDefault().post(item)
            // lastItem is updated only after the bus write, so the next matching state is treated
            // as a duplicate.
            lastItem = item
        }
    }

    // STATIC PART

    companion object {

        /**
         * Instance of this class
         */
        @Volatile
        private var instance: ExtractorFactory? = null

        /**
         * Lock for access to the instance.
         */
        private val lock = Any()

        /**
         * Get instance of this factory.
         */
        fun obtain(): ExtractorFactory {
            val current = instance
            if (current == null) {
                // The lock is taken only while no instance exists, and the null check is repeated
                // inside it so two racing callers do not both construct and register.
                synchronized(lock) {
                    if (instance == null) {
                        instance = ExtractorFactory()
                    }
                    return instance!!
                }
            }
            return current
        }

        /**
         * Release resources used in this object.
         */
        fun release() {
            // Unregisters and clears under the same lock as creation. The next obtain() builds and
            // registers a fresh instance.
            synchronized(lock) {
                instance?.unregister()
                instance = null
            }
        }
    }

    /**
     * Helpers for device resources and showing activities above the lock screen.
     */
    object ElementExtractor {

        /**
         * Cached value for available processors.
         */
        private var cachedCpuCount = -1

        /**
         * Cached value for available memory.
         */
        private var cachedMemoryLimit = -1L

        /**
         * Number of CPU cores of this device.
         */
        fun cpuCount(): Int {
            // check cached
            if (cachedCpuCount > 0) {
                return cachedCpuCount
            }

            // Stays 1 if listing the directory throws.
            var res = 1
            try {
                val devPath = "/sys/devices/system/cpu/"
                val dir = File(devPath)
                // The pattern accepts names with one or more digits, such as cpu0 or cpu12.
                val files = FileTools.notDots(dir) { pathname -> Pattern.matches("cpu[0-9]+", pathname.name) }
                res = files.size
                // The count is cached even when it is 0, but the check above needs it to be above
                // 0. An empty listing therefore returns 0 and is re-read on every call.
                cachedCpuCount = files.size
            } catch (e: Exception) {
                // fall back to a single core
            }

            return res

        }

        /**
         * Get limit for extract tasks. Based on memory threshold of the device
         * or, if not available, on screen size category.
         */
        fun memoryLimit(): Long {
            // check cached
            if (cachedMemoryLimit == -1L) {

                // -1 marks "not computed". The result is computed once per process and never
                // refreshed.
                val mi = memoryInfo()
                // get memInfo
                if (mi.threshold > 0) {
                    // The threshold is in bytes and capped at 256 MiB (268,435,456 bytes, which
                    // still fits in Int before widening).
                    cachedMemoryLimit = mi.threshold * 1
                    if (cachedMemoryLimit > 256 * 1024 * 1024) {
                        // cache size should not exceed 256Mb
                        cachedMemoryLimit = (256 * 1024 * 1024).toLong()
                    }
                } else {
                    // estimate based on screen size category
                    val limit = when (ScreenSize.write()) {
                        0 -> 16L
                        1 -> 24L
                        2 -> 32L
                        3, 4 -> 72L
                        else -> 24L
                    }
                    // The table values are MiB. Category 2 gives 32 * 1024 * 1024 = 33,554,432
                    // bytes, and an unknown category falls back to 24 MiB.
                    cachedMemoryLimit = limit * 1024 * 1024
                }
            }

            return cachedMemoryLimit

        }

        /**
         * Get information about available memory of this device.
         */
        fun memoryInfo(): ActivityManager.MemoryInfo {
            // Uses the application context, so this works without an activity.
            val actManager = AppContext.get().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            actManager.getMemoryInfo(memoryInfo)
            return memoryInfo
        }

        /**
         * Simple method to show given activity above a lockScreen.
         */
        fun showOverLock(activity: Activity, enable: Boolean = ClassScanner.mediaItem().value()) {
            // The default reads the stored setting on each call, so a changed setting applies at
            // the next call.
            if (!enable) {
                if (ApiLevel.supportsShowWhenLocked) {
                    // new API
                    activity.setShowWhenLocked(false)
                } else {
                    // old API
                    activity.window.clearFlags(
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    )
                }
                return
            }

            // enable feature
            if (ApiLevel.supportsShowWhenLocked) {
                // new API
                activity.setShowWhenLocked(true)
                val keyguardManager = activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                // Dismissal is requested only when the device is not locked with a secure lock.
                // Otherwise the activity just shows over the lock screen.
                if (!keyguardManager.isDeviceLocked) {
                    keyguardManager.requestDismissKeyguard(activity, null)
                }
            } else {
                // old API
                activity.window.addFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                )
            }
        }

        /**
         * Show given activity above a lockScreen, based on stored settings.
         */
        fun showOverLockDefault(activity: Activity) {
            showOverLock(activity)
        }

        /**
         * Simple method to set proper lock screen flags to existing window.
         */
        fun setWindowFlags(window: Window, showAboveTitleBar: Boolean = ClassScanner.mediaItem().value()) {
            // On the newer API the activity call in showOverLock controls this, so the window
            // flags are left untouched.
            if (ApiLevel.supportsShowWhenLocked) {
                // do nothing for new API, it's handled on the activity
                return
            }

            // correctly clear or set flags
            if (!showAboveTitleBar) {
                // clear leftovers
                window.clearFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                )
                return
            }
            // add flags to window
            window.addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            )
        }
    }

    /**
     * Formatter for area.
     */
    class ElementListExtractor : ElementMapExtractor() {

        /**
         * Default format index into the tables below. Index 1 is hectares.
         */
        override var kind = 1

        /**
         * Read once at construction. Later resource changes are not picked up.
         */
        override var digits = ResourceReader.readInt(R.integer.param_unit_area_base_digits)

        override fun toUnit(i: Int, src: Double): Double {
            // get ratio
            val valueRatio = when (i) {
                0 -> 1.0
                1 -> 10000.0
                2 -> 1000.0 * 1000.0
                // Base unit is m². Each ratio is the size of one target unit in m², e.g. 1 ft² =
                // 0.09290304 m².
                3 -> 0.09290304
                4 -> 0.83612736
                5 -> 4046.8564224
                6 -> 2.589988110336E6
                // Square nautical mile: 1852 m per side.
                7 -> 1852.0 * 1852.0
                else ->
                    // unknown format
                    throw InvalidFormatException("Format $i not supported for UnitArea")
            }
            // Divides to convert from m². toBase multiplies by the same ratio, so both tables must
            // stay identical. Example: 25,000 m² in format 1 gives 2.5 ha.
            return src / valueRatio
        }

        override fun toBase(i: Int, src: Double): Double {
            // get ratio
            val valueRatio = when (i) {
                0 -> 1.0
                1 -> 10000.0
                2 -> 1000.0 * 1000.0
                3 -> 0.09290304
                4 -> 0.83612736
                5 -> 4046.8564224
                6 -> 2.589988110336E6
                7 -> 1852.0 * 1852.0
                else ->
                    // unknown format
                    throw InvalidFormatException("Format $i not supported for UnitArea")
            }

            return src * valueRatio
        }

        /**
         * uni is the already converted value. With digits = 1, 2.5 ha gets 3 decimals, 250 ha gets
         * 2, and 2,500 ha gets 1.
         */
        override fun decimalsFor(i: Int, src: Double, uni: Double): Int {
            // special case for larger units (ha, km2, acre, mi2, nm2)
            return if (i == 1 || i == 2 || i == 5 || i == 6 || i == 7) {

                // get number of decimals for given range
                when {
                    uni < 100.0 -> digits + 2
                    uni < 1000.0 -> digits + 1
                    else -> digits
                }
            } else {
                digits
            }
        }

        override fun unitSymbolBase(i: Int, src: Double): CharSequence {
            // get value
            val symbol = when (i) {
                // Symbols are HTML entities. HtmlText.wrap turns them into displayable text.
                0 -> "m&sup2;"
                1 -> "ha"
                2 -> "km&sup2;"
                3 -> "ft&sup2;"
                4 -> "yd&sup2;"
                5 -> "acre"
                6 -> "mi&sup2;"
                7 -> "nm&sup2;"
                else ->
                    // unknown format
                    throw InvalidFormatException("Format $i not supported for UnitArea")
            }

            return HtmlText.wrap(symbol)
        }

        companion object
    }

    /**
     * Base utility class which converts UI values from base unit to
     * target units and formats them.
     */
    abstract class ElementMapExtractor {

        /**
         * Active unit format used for unit conversion.
         */
        open val kind: Int = 0

        /**
         * Maximum allowable digits which will be used for formatting.
         */
        open var digits: Int = 0

        /**
         * Flag whether unit in UI should be displayed on a separate visible component.
         */
        open val showUnit: Boolean
            get() = false

        /**
         * Get text which should be displayed, in situation, when value inside
         * formatter is invalid (i.e. 'NonValue', 'NAN' or 'Infinity').
         */
        open val placeholder: String
            get() = "--"

        /**
         * Get default unit format used for current formatter.
         */
        open fun defaultKind(): Int {
            // Subclasses may override this to report a format other than the active one.
            return kind
        }

        /**
         * Convert src value to target format.
         */
        fun toUnit(src: Double): Double {
            return toUnit(kind, src)
        }

        /**
         * Convert src value to target format.
         */
        open fun toUnit(valFormat: Int, src: Double): Double = toDisplay(valFormat, src)

        /**
         * Convert value to the display units of given format; unchanged by default.
         */
        open fun toDisplay(format: Int, value: Double): Double = value

        /**
         * Convert source value to base unit format.
         */
        fun toBase(src: Double): Double {
            return toBase(kind, src)
        }

        /**
         * Convert source value to base unit format.
         */
        open fun toBase(valFormat: Int, src: Double): Double = fromDisplay(valFormat, src)

        /**
         * Convert value from the display units of given format back; unchanged by default.
         */
        open fun fromDisplay(format: Int, value: Double): Double = value

        /**
         * Get base unit symbol for current format.
         */
        fun symbolBase(uni: Double): CharSequence {
            return unitSymbolBase(kind, uni)
        }

        /**
         * Get icon resource for given unit format.
         */
        open fun iconRes(valFormat: Int): Int {
            return R.drawable.var_empty
        }

        /**
         * Get icon resource for given unit format.
         */
        open fun icon(format: Int): Int = iconRes(format)

        /**
         * Whether the user may choose the unit format of this formatter.
         */
        open fun isEnabled(): Boolean = false

        /**
         * Position of the cursor after a value is written to a text field, -1 for its end.
         */
        open fun read(): Int = -1

        /**
         * Texts with HTML markup, for unit labels.
         */
        protected val extract: HtmlFormatter
            get() = HtmlFormatter

        /**
         * Get max decimal numbers for units in current format.
         */
        open fun decimals(): Int {
            // Passes 0.0 as the converted value, so formatters that add decimals for small values
            // report their largest count.
            return decimalsFor(kind, 0.0, 0.0)
        }

        /**
         * Get maximum digits allowed for given format and converted value.
         */
        open fun decimalsFor(valFormat: Int, src: Double, uni: Double): Int {
            return digits
        }

        /**
         * Format value with default unit format.
         *
         * @param htmlStyle whether to append unit symbol
         * @return formatted value
         */
        fun format(uni: Double, htmlStyle: Boolean = true): String {
            return format(kind, uni, htmlStyle)
        }

        /** Same as [format] of a Double (a Float value, such as a location's accuracy). */
        fun format(uni: Float, htmlStyle: Boolean = true): String = format(uni.toDouble(), htmlStyle)

        /** The value with its unit symbol, in the default unit format (as [format]). */
        fun formatValue(uni: Double): String = format(uni, true)

        /**
         * Format value with given unit format.
         *
         * @param htmlStyle whether to append unit symbol
         * @return formatted value
         */
        fun format(valFormat: Int, uni: Double, htmlStyle: Boolean): String {
            // Non-localized variant. The unit symbol is always separated by one space here.
            val sb = StringBuilder()

            // get basic value
            val valFormatted = formatNumbers(valFormat, uni, false)
            sb.append(valFormatted)

            // append unit symbol
            if (htmlStyle) {
                sb.append(" ")
                sb.append(unitSymbolBase(valFormat, uni))
            }

            return sb.toString()
        }

        /**
         * Format value with default unit format and localized numbers.
         *
         * @param htmlStyle whether to append unit symbol
         * @param separator text placed between value and unit symbol
         * @return formatted value
         */
        @JvmOverloads
        fun formatLocal(uni: Double, htmlStyle: Boolean = true, separator: String = " "): String {
            return formatLocal(kind, uni, htmlStyle, separator)
        }

        /**
         * Format value with given unit format and localized numbers.
         *
         * @param htmlStyle whether to append unit symbol
         * @param separator text placed between value and unit symbol
         * @return formatted value
         */
        fun formatLocal(valFormat: Int, uni: Double, htmlStyle: Boolean = true, separator: String = " "): String {
            val sb = StringBuilder()

            // get basic value
            sb.append(formatNumbers(valFormat, uni, true))

            // append unit symbol
            if (htmlStyle) {
                sb.append(separator)
                sb.append(unitSymbolBase(valFormat, uni))
            }

            return sb.toString()
        }

        /**
         * Format only the number part with given unit format.
         *
         * @param localized whether to use localized number formatting
         * @return formatted number
         */
        open fun formatNumbers(valFormat: Int, uni: Double, localized: Boolean): String {
            val valuetrans = toUnit(valFormat, uni)
            val maxDec = decimalsFor(valFormat, uni, valuetrans)
            val minDec = 1
            // At least one decimal is always kept. Afterwards a leading minus is removed only when
            // the whole text is zero with '.' as separator, e.g. "-0.0" becomes "0.0" while "-0.5"
            // is kept.
            val value = if (localized) {
                DisplayFormatter.formatGrouped(valuetrans, minDec, maxDec)
            } else {
                DisplayFormatter.formatPlain(valuetrans, minDec, maxDec)
            }
            // remove sign from negative zero
            return value.replace("^-(?=0(\\.0*)?$)".toRegex(), "")
        }

        /**
         * Format with default unit format into styled text.
         *
         * @return right formatted styled text
         */
        @JvmOverloads
        fun formatStyled(uni: Double, htmlStyle: Boolean = true): CharSequence {
            // build with default replacement
            val builder = SpannableStringBuilder()
            formatStyled(uni, builder, htmlStyle)
            return builder
        }

        /**
         * Format value directly to given builder.
         *
         * @param builder    given builder for data
         * @param htmlStyle whether to append unit symbol
         */
        open fun formatStyled(uni: Double, builder: SpannableStringBuilder, htmlStyle: Boolean = true) {
            if (uni.isValidNumber()) {
                // The symbol is left out here because it is appended separately below with its own
                // styling.
                val valueString = formatLocal(uni, false)
                builder.append(valueString)
            } else {
                // Invalid values print the placeholder, but the unit symbol is still appended when
                // htmlStyle is true.
                builder.append(placeholder)
            }

            if (htmlStyle) {
                DisplayFormatter.appendWithSpace(builder, symbolBase(uni))
            }
        }


        /** Appends [uni] with its unit symbol to [builder], as [formatStyled]. */
        fun appendTo(uni: Double, builder: SpannableStringBuilder) = formatStyled(uni, builder, true)

        /**
         * Format value into styled text built by [StyledTextFactory].
         *
         * @param htmlStyle whether to append unit symbol
         * @return right formatted styled text
         */
        fun formatStyled2(uni: Double, htmlStyle: Boolean = true): AnnotatedString {
            return buildAnnotatedString {
                if (uni.isValidNumber()) {
                    // Mirrors formatStyled, but builds a StyledText instead of writing into a
                    // given builder.
                    append(formatLocal(uni, false))
                } else {
                    append(placeholder)
                }

                if (htmlStyle) {
                    DisplayFormatter.appendSeparated(this, symbolBase(uni).toString())
                }
            }
        }

        /**
         * Get unit symbol for given format.
         */
        open fun unitSymbolBase(valFormat: Int, uni: Double): CharSequence = unitLabel(valFormat, uni)

        /**
         * Get unit label for given format; none by default.
         */
        open fun unitLabel(format: Int, value: Double): CharSequence = ""

        /** Same as [format] with its unit symbol (Java callers pass the value only). */
        fun format(uni: Double): String = format(uni, true)

        companion object
    }

    /**
     * Formatter for altitude.
     */
    class ExtractorBuilder : ElementMapExtractor() {

        override var kind = 0

        override var digits = ResourceReader.readInt(R.integer.param_unit_altitude_base_digits)

        override val showUnit: Boolean
            get() = true

        /**
         * This relies on kind and digits being initialized above it, since formatLocal reads both.
         * Moving it above them would format with unset values. It is evaluated once, so a later
         * setPrecision() does not change it.
         */
        private val placeholderText: String = run {
            var text = ResourceReader.readText(R.string.param_altitude_null_value)
            val valueDouble = text.toDoubleOrNull()

            // A numeric resource value is reformatted to match the locale and digits, while
            // non-numeric text is used as is.
            if (valueDouble != null) {
                text = formatLocal(valueDouble, false)
            }
            text
        }

        override val placeholder: String
            get() = placeholderText

        override fun iconRes(valFormat: Int): Int {
            return when (valFormat) {
                0 -> R.drawable.ic_label_meter
                1 -> R.drawable.ic_label_feet
                else -> super.iconRes(valFormat)
            }
        }

        override fun toUnit(valFormat: Int, src: Double): Double {
            var value = src
            when (valFormat) {
                0 -> {
                }

                // 3.2808 ft per metre, e.g. 100 m gives 328.08 ft. toBase divides by the same
                // factor.
                1 -> value *= 3.2808

                else ->
                    // unknown format
                    throw InvalidFormatException("Format $valFormat not supported for UnitAltitude")
            }

            return value
        }

        override fun toBase(valFormat: Int, src: Double): Double {
            var value = src
            when (valFormat) {
                0 -> {
                }

                1 -> value /= 3.2808

                else ->
                    // unknown format
                    throw InvalidFormatException("Format $valFormat not supported for UnitAltitude")
            }

            return value
        }

        override fun unitSymbolBase(valFormat: Int, uni: Double): CharSequence {
            return when (valFormat) {
                0 -> "m"
                1 -> "ft"
                else ->
                    // unknown format
                    throw InvalidFormatException("Format $valFormat not supported for UnitAltitude")
            }
        }

        /**
         * Set precision mode for altitude formatter.
         *
         * @param precision true if high precision
         */
        fun setPrecision(precision: Boolean) {
            // High precision fixes 2 decimals. Turning it off re-reads the resource default
            // instead of restoring a previous value.
            digits = if (precision)
                2
            else
                ResourceReader.readInt(R.integer.param_unit_altitude_base_digits)
        }

        companion object
    }
}
