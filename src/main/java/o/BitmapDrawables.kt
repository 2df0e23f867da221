package o

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/** This bitmap as a drawable of the app's resources (its density). */
fun Bitmap.toDrawable(): Drawable = BitmapDrawable(ResourceUtils.resources, this)
