package app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import lib.UiComposer
import o.UiText

/**
 * A [UiText] drawn as a Material text, called in the compiled form of the composable lambdas
 * (their composer and change flags passed along).
 */
object AppTexts {

    /**
     * Draws [text]. The values come as Compose passes them compiled: [color] a colour's bits,
     * [fontSize], [letterSpacing] and [lineHeight] a text unit's packed bits (unit in the upper
     * half: 1 sp, 2 em), [overflow] 1 clip, 2 ellipsis, 3 visible. Bit n of [defaults] set means
     * the n-th value (the text is 0) is not given and the text's default is used.
     */
    fun text(
        text: UiText,
        color: Long,
        fontSize: Long,
        fontStyle: FontStyle?,
        fontWeight: FontWeight?,
        letterSpacing: Long,
        textDecoration: TextDecoration?,
        lineHeight: Long,
        overflow: Int,
        maxLines: Int,
        onTextLayout: ((TextLayoutResult) -> Unit)?,
        style: TextStyle?,
        composer: Composer,
        changed: Int,
        changed1: Int,
        defaults: Int,
    ) {
        fun given(n: Int) = defaults and (1 shl n) == 0
        UiComposer(composer).call {
            Text(
                text = text.get(),
                color = if (given(1)) Color(color.toULong()) else Color.Unspecified,
                fontSize = if (given(2)) textUnit(fontSize) else TextUnit.Unspecified,
                fontStyle = if (given(3)) fontStyle else null,
                fontWeight = if (given(4)) fontWeight else null,
                letterSpacing = if (given(5)) textUnit(letterSpacing) else TextUnit.Unspecified,
                textDecoration = if (given(6)) textDecoration else null,
                lineHeight = if (given(7)) textUnit(lineHeight) else TextUnit.Unspecified,
                overflow = if (given(8)) textOverflow(overflow) else TextOverflow.Clip,
                maxLines = if (given(9) && maxLines > 0) maxLines else Int.MAX_VALUE,
                onTextLayout = if (given(10)) onTextLayout else null,
                style = (if (given(11)) style else null) ?: TextStyle.Default,
            )
        }
    }

    /** The text unit of packed [bits]: unspecified unless its unit is sp or em. */
    private fun textUnit(bits: Long): TextUnit = when (bits and 0xFF_0000_0000L) {
        0x1_0000_0000L -> TextUnit(Float.fromBits(bits.toInt()), TextUnitType.Sp)
        0x2_0000_0000L -> TextUnit(Float.fromBits(bits.toInt()), TextUnitType.Em)
        else -> TextUnit.Unspecified
    }

    private fun textOverflow(value: Int): TextOverflow = when (value) {
        2 -> TextOverflow.Ellipsis
        3 -> TextOverflow.Visible
        else -> TextOverflow.Clip
    }
}
