package o

/** Setting of a line style, under the name the preference registry uses. */
typealias PrefLineStyle = ByteDataPreference
