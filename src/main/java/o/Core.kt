package o

import android.graphics.Typeface

/**
 * The single factory method takes weight and style as plain ints.
 */
interface Core : GroupsGetInfoErrorException {

    /**
     * Creates a [Typeface] for the given source.
     */
    fun createTypeface(fontFamily: AddSecondaryEmailsErrorException, fontWeight: Int, fontStyle: Int): Typeface
}
