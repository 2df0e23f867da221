/*
 * Wraps an ActionSource to give its label text and its icon, either as a drawable built from the
 * source's composite or as one converted from that composite's bitmap.
 */
package o

import android.graphics.drawable.Drawable

class ActionEntry(private val source: ActionSource) {

    /**
     * Starts as UNDEFINED until a caller sets it.
     */
    var interaction: ActionState =
        ActionState.UNDEFINED

    fun read(): CharSequence {
        return StringResources.getString(source.labelRes())
    }

    fun drawable(): Drawable {
        return CompositeUnion.of(source.write()).read(
            CompositeList.defaultValue()
        ).write()
    }

    fun bitmapDrawable(): Drawable {
        val bmp = CompositeUnion.of(source.write()).read(CompositeList.defaultValue()).bitmap()
        return BitmapTools.write(bmp, 0).toDrawable()
    }
}
