package app

/**
 * An animation; [ScaleAnimation] describes one by its scale factors and duration.
 */
interface BaseAnimation
