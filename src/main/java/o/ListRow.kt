package o

/** A row of a folder list (title, subtitle, icon, header rows): the spinner item. */
typealias ListRow = SpinnerItem
