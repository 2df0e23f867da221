package o

/** What the app knows of an offline data file: its [id] (a region's code, such as "CZ"). */
class OfflineFileInfo(val id: String)
