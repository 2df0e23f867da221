package o

/** List rows are [SpinnerItem]s; Kotlin code names them ListItem too. */
typealias ListItem = SpinnerItem
