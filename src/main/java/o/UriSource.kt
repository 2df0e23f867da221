package o

import android.net.Uri

/**
 * Completion result holding a [Uri].
 */
class UriSource(private val uri: Uri) : Completion.Base()
