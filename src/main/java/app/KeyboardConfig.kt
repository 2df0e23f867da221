package app

import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.ImeOptions
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PlatformImeOptions

/**
 * Software keyboard options of a text field.
 *
 * @param capitalization the kind of capitalization required by the field
 * @param autoCorrect true to enable auto correction. Default at true
 * @param keyboardType the keyboard type to be used in this text field
 * @param imeAction the IME action
 * @param platformImeOptions platform specific IME options
 */
class KeyboardConfig(
    private val capitalization: KeyboardCapitalization = KeyboardCapitalization.None,
    private val autoCorrect: Boolean = true,
    private val keyboardType: KeyboardType = KeyboardType.Text,
    private val imeAction: ImeAction = ImeAction.Default,
    private val platformImeOptions: PlatformImeOptions? = null
) {

    /**
     * Shared instance with every option left at its default.
     */
    companion object {

        /**
         * The default options.
         */
        val Default = KeyboardConfig()
    }

    /**
     * Creates a [ImeOptions] based on current options with
     * the desired modification.
     */
    fun toImeOptions(
        singleLine: Boolean
    ): ImeOptions {
        // Only singleLine varies per call, and every other option comes from this config.
        return ImeOptions(
            singleLine = singleLine,
            capitalization = capitalization,
            autoCorrect = autoCorrect,
            keyboardType = keyboardType,
            imeAction = imeAction,
            platformImeOptions = platformImeOptions
        )
    }

    /**
     * Value equality over all five options, so KeyboardConfig() equals Default.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KeyboardConfig) return false

        if (capitalization != other.capitalization) return false
        if (autoCorrect != other.autoCorrect) return false
        if (keyboardType != other.keyboardType) return false
        if (imeAction != other.imeAction) return false
        if (platformImeOptions != other.platformImeOptions) return false

        return true
    }

    /**
     * Mixes fields with multiplier 31 in the same order as equals. A null platformImeOptions
     * contributes 0, keeping the hash consistent with equals.
     */
    override fun hashCode(): Int {
        var result = capitalization.hashCode()
        result = 31 * result + autoCorrect.hashCode()
        result = 31 * result + keyboardType.hashCode()
        result = 31 * result + imeAction.hashCode()
        result = 31 * result + (platformImeOptions?.hashCode() ?: 0)
        return result
    }

    /**
     * The label reads KeyboardOptions rather than the class name.
     */
    override fun toString(): String {
        return "KeyboardOptions(" +
            "capitalization=$capitalization, " +
            "autoCorrect=$autoCorrect, " +
                "keyboardType=$keyboardType, " +
            "imeAction=$imeAction, " +
            "platformImeOptions=$platformImeOptions" +
            ")"
    }
}
