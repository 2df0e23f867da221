package app

/**
 * A dialog that can be shown; [DialogHolder] keeps one.
 */
interface ShowDialog
