package com.dradenia.locus.utils.math

/**
 * Thrown by value filters asked for a result (an average, a deviation) they hold no valid data
 * for. The message becomes the exception's detail text unchanged.
 */
class InvalidInputDataException(message: String) : Exception(message)
