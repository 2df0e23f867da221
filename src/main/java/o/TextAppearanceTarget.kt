package o

/**
 * A text target (a label with its text appearance) that an [IconTarget] binds an icon and a
 * label into.
 */
interface TextAppearanceTarget
