package o

/**
 * Row of the app's item lists ([ItemAdapter], [SelectableAdapter]): a [ListItem].
 */
typealias Item = ListItem
