package o

/**
 * An error met while an area is downloaded, told to an [AreaStateListener].
 */
class ErrorEvent
