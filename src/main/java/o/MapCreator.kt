package o

/**
 * Online map definitions are built on [OnlineMapProvider]; some maps name it so.
 */
typealias MapCreator = OnlineMapProvider
