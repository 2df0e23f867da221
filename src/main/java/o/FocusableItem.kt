package o

/**
 * Item that can take the focus (held by FocusTypes' holders).
 */
interface FocusableItem
