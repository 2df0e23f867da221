/*
 * Turns an int of mode flags into a PorterDuff.Mode or a BlendMode. Each function tests flags one
 * by one in a fixed order, and the first flag that is set decides the result. An int with several
 * flags set therefore maps to the flag listed earliest. Ints that match none of the tested flags
 * fall back to SRC_OVER. The two orders are not the same, so one int with several flags can give
 * different modes from the two functions.
 */
package o

import android.graphics.BlendMode
import android.graphics.PorterDuff

/**
 * Only the eighteen flags that have a PorterDuff mode are tested. colorDodge, colorBurn,
 * hardLight, softLight, difference, exclusion, multiplyBlend, hue, saturation, color and
 * luminosity all fall through to SRC_OVER here.
 */
fun Int.toPorterDuffMode(): PorterDuff.Mode {
    return when {
        ModeFlags.hasFlag(this, ModeFlags.Values.clear) -> PorterDuff.Mode.CLEAR
        ModeFlags.hasFlag(this, ModeFlags.Values.src) -> PorterDuff.Mode.SRC
        ModeFlags.hasFlag(this, ModeFlags.Values.dst) -> PorterDuff.Mode.DST
        ModeFlags.hasFlag(this, ModeFlags.Values.srcOver) -> PorterDuff.Mode.SRC_OVER
        ModeFlags.hasFlag(this, ModeFlags.Values.dstOver) -> PorterDuff.Mode.DST_OVER
        ModeFlags.hasFlag(this, ModeFlags.Values.srcIn) -> PorterDuff.Mode.SRC_IN
        ModeFlags.hasFlag(this, ModeFlags.Values.dstIn) -> PorterDuff.Mode.DST_IN
        ModeFlags.hasFlag(this, ModeFlags.Values.srcOut) -> PorterDuff.Mode.SRC_OUT
        ModeFlags.hasFlag(this, ModeFlags.Values.dstOut) -> PorterDuff.Mode.DST_OUT
        ModeFlags.hasFlag(this, ModeFlags.Values.srcAtop) -> PorterDuff.Mode.SRC_ATOP
        ModeFlags.hasFlag(this, ModeFlags.Values.dstAtop) -> PorterDuff.Mode.DST_ATOP
        ModeFlags.hasFlag(this, ModeFlags.Values.xor) -> PorterDuff.Mode.XOR
        ModeFlags.hasFlag(this, ModeFlags.Values.add) -> PorterDuff.Mode.ADD
        ModeFlags.hasFlag(this, ModeFlags.Values.screen) -> PorterDuff.Mode.SCREEN
        ModeFlags.hasFlag(this, ModeFlags.Values.overlay) -> PorterDuff.Mode.OVERLAY
        ModeFlags.hasFlag(this, ModeFlags.Values.darken) -> PorterDuff.Mode.DARKEN
        ModeFlags.hasFlag(this, ModeFlags.Values.lighten) -> PorterDuff.Mode.LIGHTEN
        // multiply is tested last here. An int with both multiply and screen set gives SCREEN from
        // this function but MODULATE from toBlendMode.
        ModeFlags.hasFlag(this, ModeFlags.Values.multiply) -> PorterDuff.Mode.MULTIPLY
        else -> PorterDuff.Mode.SRC_OVER
    }
}

/**
 * android.graphics.BlendMode exists only from API level 29, so callers on older devices must use
 * toPorterDuffMode instead.
 */
fun Int.toBlendMode(): BlendMode {
    return when {
        ModeFlags.hasFlag(this, ModeFlags.Values.clear) -> BlendMode.CLEAR
        ModeFlags.hasFlag(this, ModeFlags.Values.src) -> BlendMode.SRC
        ModeFlags.hasFlag(this, ModeFlags.Values.dst) -> BlendMode.DST
        ModeFlags.hasFlag(this, ModeFlags.Values.srcOver) -> BlendMode.SRC_OVER
        ModeFlags.hasFlag(this, ModeFlags.Values.dstOver) -> BlendMode.DST_OVER
        ModeFlags.hasFlag(this, ModeFlags.Values.srcIn) -> BlendMode.SRC_IN
        ModeFlags.hasFlag(this, ModeFlags.Values.dstIn) -> BlendMode.DST_IN
        ModeFlags.hasFlag(this, ModeFlags.Values.srcOut) -> BlendMode.SRC_OUT
        ModeFlags.hasFlag(this, ModeFlags.Values.dstOut) -> BlendMode.DST_OUT
        ModeFlags.hasFlag(this, ModeFlags.Values.srcAtop) -> BlendMode.SRC_ATOP
        ModeFlags.hasFlag(this, ModeFlags.Values.dstAtop) -> BlendMode.DST_ATOP
        ModeFlags.hasFlag(this, ModeFlags.Values.xor) -> BlendMode.XOR
        // The add flag maps to PLUS, the BlendMode that matches PorterDuff ADD.
        ModeFlags.hasFlag(this, ModeFlags.Values.add) -> BlendMode.PLUS
        // The plain multiply flag maps to MODULATE, the BlendMode that matches PorterDuff
        // MULTIPLY. The true multiply blend needs the separate multiplyBlend flag, which is tested
        // further down.
        ModeFlags.hasFlag(this, ModeFlags.Values.multiply) -> BlendMode.MODULATE
        ModeFlags.hasFlag(this, ModeFlags.Values.screen) -> BlendMode.SCREEN
        ModeFlags.hasFlag(this, ModeFlags.Values.overlay) -> BlendMode.OVERLAY
        ModeFlags.hasFlag(this, ModeFlags.Values.darken) -> BlendMode.DARKEN
        ModeFlags.hasFlag(this, ModeFlags.Values.lighten) -> BlendMode.LIGHTEN
        // The separable and non-separable blends from here on exist only as BlendMode values. They
        // are reached only when none of the flags above is set.
        ModeFlags.hasFlag(this, ModeFlags.Values.colorDodge) -> BlendMode.COLOR_DODGE
        ModeFlags.hasFlag(this, ModeFlags.Values.colorBurn) -> BlendMode.COLOR_BURN
        ModeFlags.hasFlag(this, ModeFlags.Values.hardLight) -> BlendMode.HARD_LIGHT
        ModeFlags.hasFlag(this, ModeFlags.Values.softLight) -> BlendMode.SOFT_LIGHT
        ModeFlags.hasFlag(this, ModeFlags.Values.difference) -> BlendMode.DIFFERENCE
        ModeFlags.hasFlag(this, ModeFlags.Values.exclusion) -> BlendMode.EXCLUSION
        ModeFlags.hasFlag(this, ModeFlags.Values.multiplyBlend) -> BlendMode.MULTIPLY
        ModeFlags.hasFlag(this, ModeFlags.Values.hue) -> BlendMode.HUE
        ModeFlags.hasFlag(this, ModeFlags.Values.saturation) -> BlendMode.SATURATION
        ModeFlags.hasFlag(this, ModeFlags.Values.color) -> BlendMode.COLOR
        ModeFlags.hasFlag(this, ModeFlags.Values.luminosity) -> BlendMode.LUMINOSITY
        else -> BlendMode.SRC_OVER
    }
}
