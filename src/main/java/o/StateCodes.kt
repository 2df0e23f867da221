package o

import android.os.Build
import android.text.Spannable
import android.text.SpannableString

/**
 * Maps the parcelizer state to its numeric code.
 */
private fun Gestures.Parcelizer?.parcelizerCode(): Int {
    // A null receiver or an unmatched state yields 0, the same code as id2.
    return when {
        this?.state == Gestures.Parcelizer.Ids.id2() -> 0

        this?.state == Gestures.Parcelizer.Ids.id1() -> 1

        else -> 0
    }
}

/**
 * Maps the library state to its numeric code, which depends on the Android version.
 */
private fun MissingLibrary?.missingLibraryCode(): Int {
    return when {
        this?.state == MissingLibrary.Ids.id5() -> {
            // S_V2 is API 32, so id5 maps to 2 up to API 32 and to 4 from API 33 on.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) 2 else 4
        }

        this?.state == MissingLibrary.Ids.id0() -> 0

        else -> 0
    }
}

/**
 * Attaches an [EmptySpan] at the last character of the text.
 */
private fun markEnd(sequence: CharSequence): CharSequence {
    // Empty text has no last character to mark, so it is returned unchanged.
    if (sequence.isEmpty()) return sequence
    // Plain text is wrapped in a new SpannableString, so callers must use the returned value.
    val spannable = when (sequence) {
        is Spannable -> sequence
        else -> SpannableString(sequence)
    }
    // The span is zero-width at the last index, e.g. 2..2 for "abc".
    spannable.write(EmptySpan(), spannable.length - 1, spannable.length - 1)
    return spannable
}

/**
 * Maps the reader state to its numeric code.
 */
private fun Gestures.Reader?.readerCode(): Int {
    return when {
        this?.state == Gestures.Reader.Ids.id0() -> 0

        this?.state == Gestures.Reader.Ids.id1() -> 1

        this?.state == Gestures.Reader.Ids.id2() -> 2

        this?.state == Gestures.Reader.Ids.id3() -> 3

        else -> 0
    }
}

/**
 * Maps the receiver state to its numeric code.
 */
private fun Gestures.Receiver?.receiverCode(): Int {
    return when {
        this?.state == Gestures.Receiver.Ids.id5() -> 0

        this?.state == Gestures.Receiver.Ids.id4() -> 1

        this?.state == Gestures.Receiver.Ids.id1() -> 2

        else -> 0
    }
}

/**
 * Maps the scale state to its numeric code.
 */
private fun Scale?.scaleCodeImpl(): Int {
    // Codes do not follow id order. Null or an unmatched state yields 0, the same code as id3.
    return when {
        this?.state == Scale.Ids.id0() -> 3

        this?.state == Scale.Ids.id1() -> 4

        this?.state == Scale.Ids.id2() -> 2

        this?.state == Scale.Ids.id3() -> 0

        this?.state == Scale.Ids.id4() -> 1

        else -> 0
    }
}

/**
 * Returns the index of the first entry whose value exceeds [ms], or the size if there is none.
 */
private fun RelocationError.relocationIndex(ms: Int): Int {
    // The comparison is strict. For entries [100, 200, 300], ms 200 gives 2 and ms 300 gives 3.
    for (i in 0 until size()) {
        if (at(i) > ms) {
            return i
        }
    }
    return size()
}

/**
 * Every condition must hold, so a null scale always yields false.
 */
private fun DeleteFileError.deleteFileAllowedImpl(canWellinit: Boolean): Boolean {
    return (
            canWellinit &&
                    extraBinder != Zoom(0) &&
                    extraBinder != Visibility.Ids.id0() &&
                    scale != null &&
                    scale?.state != Scale.Ids.id3() &&
                    scale?.state != Scale.Ids.id5()
            )
}
