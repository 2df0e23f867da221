/*
 * Power value item, initially -1, with a three-second delay; it displays values through the
 * current value formatter.
 */
package o

import com.dradenia.android.sensors.R
import java.util.concurrent.TimeUnit

class PowerItem(
  required: Boolean = true
) : ValueItem(
  titleResId = R.string.power,
  value = -1,
  required = required
) {

  init {
    delay = TimeUnit.SECONDS.toMillis(3)
  }

  override fun convertToRead(value: Any?): CharSequence? {
    // A null or non-Number value throws here, and toInt truncates any fraction.
    value as Number
    return format(value.toInt())
  }

  override fun validate(): Boolean {
    return super.validate() && PowerValidator.validator.validate(value() as Int)
  }

  fun format(value: Int): CharSequence {
    return (DisplayFormatter.current.valueFormatter() as ValueFormatter)
      .format(value)
  }
}
