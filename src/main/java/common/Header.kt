package common

/** Top page of the settings as the settings list shows it: its ID, title and icon. */
class Header {
    var id: Int = 0
    var titleRes: Int = 0
    var icon: Int = 0
}
