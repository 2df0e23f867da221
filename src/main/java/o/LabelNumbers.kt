package o

import java.text.NumberFormat

/**
 * Formatter of whole numbers (counts such as strides) in the language of the device, with its
 * grouping of thousands.
 */
fun LabelFormatter.numberFormatter(): NumberFormat = NumberFormat.getIntegerInstance()
