/*
 * Renders a ProfileRecord as label text, with a LabelProvider set up using R.string.point and
 * 300000 ms (five minutes).
 */
package o

import com.dradenia.android.sensors.R
import java.util.concurrent.TimeUnit

class ProfileRecordLabel(
    required: Boolean = true
) : LabelProvider<ProfileRecord>(
    R.string.point,
    null,
    TimeUnit.MINUTES.toMillis(5L),
    required
) {

    override fun write(value: ProfileRecord): CharSequence {
        // Requires value to be a ProfileRecordData; the text is the token of record(value).
        return record(value as ProfileRecordData).token()
    }
}
