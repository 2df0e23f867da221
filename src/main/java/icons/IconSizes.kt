package icons

import o.IconSize

/** Width in pixels of an icon of this size (icons are square). */
val IconSize.width: Int
    get() = pixels

/** Height in pixels of an icon of this size (icons are square). */
val IconSize.height: Int
    get() = pixels

/** Opacity, 0 to 1, of a picture made at this size: icons of every size are drawn opaque. */
fun IconSize.alpha(): Float = 1f

/** The largest icon still counted small: a bitmap no wider takes a [IconSize.SMALL] badge. */
val IconSize.Companion.SMALL_LIMIT: IconSize
    get() = IconSize.SMALL
