package o

/**
 * Type button of the selection point dialog: an image button with a checked state
 * ([CheckableImageView]).
 */
typealias TypeButton = CheckableImageView
