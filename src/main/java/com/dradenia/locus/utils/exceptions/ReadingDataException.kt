/*
 * Plain Exception subclass that only passes its message string to Exception.
 */
package com.dradenia.locus.utils.exceptions

class ReadingDataException(property: String) : Exception(property)
