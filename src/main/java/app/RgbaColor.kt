package app

/**
 * Color given by its red, green, blue and alpha components, each from 0 to 1.
 */
data class RgbaColor(val red: Float, val green: Float, val blue: Float, val alpha: Float)
