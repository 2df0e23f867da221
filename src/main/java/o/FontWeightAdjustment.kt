package o

/**
 * The font weight adjustment the user set in the system (Configuration.fontWeightAdjustment, 0
 * when none or before API 31), which is added to the weight a font request asks for.
 */
data class FontWeightAdjustment(val adjustment: Int)
