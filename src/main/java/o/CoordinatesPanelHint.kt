package o

/**
 * The coordinates panel's hint below the coordinates: a list item row (the hint card
 * app.ColoredHintView, which wraps one, is still left out).
 */
typealias ColoredHintView = ListItemView
