package o

/**
 * Header row of a dialog (icon, primary/secondary text, menu button): the list row view
 * [ListItemView].
 */
typealias TopHeaderView = ListItemView
