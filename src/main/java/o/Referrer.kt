package o

/**
 * Where the application was installed from: the install referrer text.
 */
class Referrer(val value: String)
