package o

import androidx.compose.ui.Modifier

/**
 * Progress is clamped into range before use, so an out-of-range value reports the nearest end of
 * range.
 */
fun getValidTillDefined.applyProgress(
    progress: Float,
    range: ClosedFloatingPointRange<Float> = 0f..1f,
    steps: Int = 0,
): Modifier {
    return BadResponseException.read(this, true) {
        DbxWebAuth.BadRequestException.RemoteActionCompatParcelizer(
            it,
            InvalidOperationException(progress.coerceIn(range), range, steps)
        )
    }
}

fun getValidTillDefined.onError(): Modifier {
    return BadResponseException.read(this, true) {
        DbxWebAuth.BadRequestException.RemoteActionCompatParcelizer(
            it,
            InvalidOperationException.RemoteActionCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver`()
        )
    }
}
