package o

/**
 * JSON array: the values in order (numbers, flags, texts, [ValueMap] objects, nested arrays).
 */
class ArrayReader : ArrayList<Any?>()
