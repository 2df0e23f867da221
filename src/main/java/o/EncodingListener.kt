package o

import android.widget.Spinner
import java.nio.charset.Charset

/** Host of [EncodingFragment]: fills its charset spinner and loads the data in the charset picked. */
interface EncodingListener {

    /** Fills [spinner] with the charsets, [charset] selected. */
    fun setupSpinner(spinner: Spinner, charset: Charset)

    /** The charset the data was read in. */
    fun defaultCharset(): Charset

    /** The data is read again in [charset], invalid characters ignored. */
    fun onEncodingSelected(charset: Charset)
}
