package o

import android.content.Context
import android.content.res.Configuration
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color as ComposeColor
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.dradenia.locus.core.R
import common.AppHolder

/**
 * Colours of the app theme. The palette is read from the app's colour resources on first use
 * and kept; [resolve] reads the icon colour of a themed context (e.g. a toolbar's).
 */
object ThemeColors {

    /** Colour roles of the Material colour scheme. */
    enum class Role {
        Primary, OnPrimary, PrimaryContainer, OnPrimaryContainer,
        Secondary, OnSecondary, SecondaryContainer, OnSecondaryContainer,
        Tertiary, OnTertiary, TertiaryContainer, OnTertiaryContainer,
        Surface, OnSurface, SurfaceVariant, OnSurfaceVariant,
        Background, OnBackground, Error, OnError, Outline
    }

    /** A single colour with the helpers callers use on it. */
    class Tone(@ColorInt private val color: Int) {

        @ColorInt
        fun value(): Int = color

        @ColorInt
        fun color(): Int = color

        /** Black or white text, whichever reads better on [background]. */
        @ColorInt
        fun getTextColor(@ColorInt background: Int): Int {
            return if (ColorUtils.calculateLuminance(background) > 0.5) Color.BLACK else Color.WHITE
        }
    }

    /** The resolved colours of the theme. */
    class Palette internal constructor(context: Context) {
        /** Palette of the app's own context. */
        constructor() : this(AppHolder.application)

        @ColorInt val primary = color(context, R.color.theme_primary)
        @ColorInt val onPrimary = color(context, R.color.theme_on_primary)
        @ColorInt val secondary = color(context, R.color.theme_secondary)
        @ColorInt val accent = color(context, R.color.theme_accent)
        @ColorInt val textPrimary = color(context, R.color.theme_text_primary)
        @ColorInt val textSecondary = color(context, R.color.theme_text_secondary)
        @ColorInt val icon = color(context, R.color.theme_icon)
        @ColorInt val background = color(context, R.color.theme_background)
        @ColorInt val panel = color(context, R.color.theme_panel)
        @ColorInt val highlight = color(context, R.color.theme_highlight)
        @ColorInt val highlightBackground = color(context, R.color.theme_highlight_background)
        @ColorInt val selectedBackground = color(context, R.color.theme_selected_background)
        @ColorInt val activeBackground = highlightBackground
        @ColorInt val outline = color(context, R.color.theme_outline)
        @ColorInt val disabled = color(context, R.color.theme_disabled)
        @ColorInt val neutral = color(context, R.color.theme_neutral)
        @ColorInt val warning = color(context, R.color.theme_warning)
        @ColorInt val error = color(context, R.color.theme_error)
        @ColorInt val success = color(context, R.color.theme_success)

        fun getIconColor(): Int = icon
        fun getSelectionColor(): Int = selectedBackground
        fun getSecondaryColor(): Int = secondary
        fun getPrimaryTextColor(): Int = textPrimary
        fun getHighlightTextColor(): Int = highlight
        fun backgroundColor(): Int = background
        fun titleColor(): Int = textPrimary
        fun primaryColor(): Int = primary
        fun accentColor(): Int = accent

        /** Colour of text and icons drawn on the background. */
        fun contentColor(): Int = textPrimary

        /** Material colour scheme of the palette: light or dark after its background. */
        fun colorScheme(): ColorScheme {
            val base = if (ColorUtils.calculateLuminance(background) > 0.5) lightColorScheme() else darkColorScheme()
            return base.copy(primary = ComposeColor(primary), onPrimary = ComposeColor(onPrimary), secondary = ComposeColor(secondary),
                tertiary = ComposeColor(accent), background = ComposeColor(background), onBackground = ComposeColor(textPrimary),
                surface = ComposeColor(panel), onSurface = ComposeColor(textPrimary), error = ComposeColor(error), outline = ComposeColor(outline))
        }

        /** The main colours in a fixed order: primary, secondary, accent, highlight, warning, error, success, neutral. */
        fun colors(): IntArray = intArrayOf(primary, secondary, accent, highlight, warning, error, success, neutral)
    }

    /** The app theme's palettes read in day and in night mode. */
    class Palettes internal constructor(private val context: Context) {
        fun light(): Palette = Palette(inMode(Configuration.UI_MODE_NIGHT_NO))
        fun dark(): Palette = Palette(inMode(Configuration.UI_MODE_NIGHT_YES))

        private fun inMode(night: Int): Context {
            val config = Configuration(context.resources.configuration)
            config.uiMode = night or (config.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv())
            return context.createConfigurationContext(config)
        }
    }

    private fun color(context: Context, id: Int): Int = ContextCompat.getColor(context, id)

    private var cached: Palette? = null

    /** Palette of the app theme. */
    @JvmStatic
    val current: Palette
        get() = cached ?: Palette(AppHolder.application).also { cached = it }

    @JvmStatic
    val palette: Palette
        get() = current

    @JvmField
    val instance: ThemeColors = this

    @JvmField
    val DEFAULT = Tone(Color.BLACK)

    @JvmField
    val DISABLED = Tone(Color.argb(97, 0, 0, 0))

    val fileNameStyle: Tone
        get() = Tone(current.highlight)

    /** Icon colour of a themed context: its colorControlNormal, else the palette's icon colour. */
    @JvmStatic
    @ColorInt
    fun resolve(context: Context): Int {
        val tv = TypedValue()
        return if (context.theme.resolveAttribute(androidx.appcompat.R.attr.colorControlNormal, tv, true)) {
            if (tv.resourceId != 0) ContextCompat.getColor(context, tv.resourceId) else tv.data
        } else {
            current.icon
        }
    }

    // primary
    val primary: Int get() = current.primary
    fun primary(): Int = current.primary
    fun primaryColor(): Int = current.primary
    fun colorPrimary(): Int = current.primary
    fun primaryTint(): Int = current.primary
    fun getPrimaryColor(context: Context): Int = themeColor(context, androidx.appcompat.R.attr.colorPrimary, current.primary)
    fun getOnPrimaryColor(context: Context): Int = resolve(context)
    fun getPrimaryColor(): Int = current.primary

    // secondary
    val secondary: Int get() = current.secondary
    fun secondary(): Int = current.secondary
    fun colorSecondary(): Int = current.secondary
    fun getSecondaryColor(): Int = current.secondary

    // accent
    @get:JvmName("accentValue")
    val accent: Int get() = current.accent
    fun accent(): Int = current.accent
    fun getAccent(): Int = current.accent
    @get:JvmName("accentColorValue")
    val accentColor: Int get() = current.accent
    fun accentColor(): Int = current.accent
    fun getAccentColor(): Int = current.accent
    fun colorAccent(): Int = current.accent
    fun accentTint(): Int = current.accent
    val defaultAccent: Int get() = current.accent
    fun getActionColor(): Int = current.accent

    // texts
    val textPrimary: Int get() = current.textPrimary
    fun getTextPrimaryColor(): Int = current.textPrimary
    val primaryText: Int get() = current.textPrimary
    fun textColor(): Int = current.textPrimary
    fun getTextColor(): Int = current.textPrimary
    fun text(): Int = current.textPrimary
    fun getTitle(): Int = current.textPrimary
    fun getForegroundColor(): Int = current.textPrimary
    @get:JvmName("textSecondaryValue")
    val textSecondary: Int get() = current.textSecondary
    fun textSecondary(): Int = current.textSecondary
    fun getTextSecondary(): Int = current.textSecondary
    fun getTextSecondaryColor(): Int = current.textSecondary
    val secondaryText: Int get() = current.textSecondary
    fun getLabelColor(): Int = current.textSecondary
    fun getMuted(): Int = current.textSecondary

    // icons
    @get:JvmName("iconColorValue")
    val iconColor: Int get() = current.icon
    fun iconColor(): Int = current.icon
    fun getIconColor(): Int = current.icon
    fun getIconColor(context: Context): Int = resolve(context)
    @get:JvmName("iconTintValue")
    val iconTint: Int get() = current.icon
    fun iconTint(): Int = current.icon
    fun getTintColor(): Int = current.icon
    fun checkboxColor(): Int = current.accent
    fun badgeColor(): Int = current.error

    // surfaces
    fun backgroundColor(): Int = current.background
    fun getBackgroundColor(): Int = current.background
    fun getPanelColor(): Int = current.panel
    fun popupBackground(): Int = current.panel
    fun getOutlineColor(): Int = current.outline
    fun getSelectedBackground(): Int = current.selectedBackground
    fun getGrid(): Int = current.neutral
    fun getAxis(): Int = current.textSecondary
    val lineColor: Int get() = current.neutral

    // highlight and states
    fun highlight(): Int = current.highlight
    fun getHighlight(): Int = current.highlight
    fun highlightColor(): Int = current.highlight
    fun getHighlightColor(): Int = current.highlight
    fun colorHighlight(): Int = current.highlight
    fun getFavoriteColor(): Int = current.accent
    fun getActive(): Int = current.highlight
    fun activeColor(): Int = current.highlight
    fun getActiveForeground(): Int = current.highlight
    fun getActiveBackground(): Int = current.activeBackground
    fun getInactive(): Int = current.disabled
    fun inactiveColor(): Int = current.disabled
    fun getInactiveForeground(): Int = current.disabled
    fun getInactiveBackground(): Int = current.background
    fun enabled(): Int = current.textPrimary
    fun colorEnabled(): Int = current.textPrimary
    fun disabled(): Int = current.disabled
    fun colorDisabled(): Int = current.disabled
    fun getNeutral(): Int = current.neutral
    fun defaultColor(): Int = current.neutral
    fun getDefaultColor(): Int = current.neutral
    fun unknownColor(): Int = current.neutral
    fun originalColor(): Int = current.neutral
    fun oppositeColor(): Int = current.panel

    // meaning
    fun success(): Int = current.success
    fun yes(): Int = current.success
    fun no(): Int = current.error
    fun error(): Int = current.error
    fun getErrorColor(): Int = current.error
    val colorWarning: Int get() = current.warning
    fun colorWarning(): Int = current.warning
    fun getWarningColor(): Int = current.warning
    fun colorInfo(): Int = current.highlight
    // colours of a low, medium and high accuracy (of a sensor)
    fun lowColor(): Int = current.error
    fun mediumColor(): Int = current.warning
    fun highColor(): Int = current.success

    // plain hues
    val red: Int get() = current.error
    fun red(): Int = current.error
    val orange: Int get() = current.warning
    fun orange(): Int = current.warning
    val green: Int get() = current.success
    fun green(): Int = current.success

    // directions of merged tracks
    fun colorOriginalDirection(): Int = current.success
    fun colorOppositeDirection(): Int = current.warning
    val gray: Int get() = current.neutral

    // media kinds
    fun colorAudio(): Int = current.accent
    fun colorVideo(): Int = current.highlight
    fun colorFormat(): Int = current.secondary

    /** Colour of a level: 0 low (success), 1 medium (warning), 2 and above high (error). */
    fun colorForLevel(level: Int): Int = when {
        level <= 0 -> success()
        level == 1 -> mediumColor()
        else -> error()
    }

    /** Theme resource the app's screens use. */
    fun getThemeResId(): Int = androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar

    fun applyIconTint(view: ImageView, @ColorInt color: Int) {
        view.setColorFilter(color)
    }

    fun applyBackground(view: View, @ColorInt color: Int) {
        view.setBackgroundColor(color)
    }

    private fun themeColor(context: Context, attr: Int, fallback: Int): Int {
        val tv = TypedValue()
        if (!context.theme.resolveAttribute(attr, tv, true)) {
            return fallback
        }
        return if (tv.resourceId != 0) ContextCompat.getColor(context, tv.resourceId) else tv.data
    }
}

/** The app theme's day and night palettes, read from this context's resources. */
fun Context.themeColors(): ThemeColors.Palettes = ThemeColors.Palettes(this)
