package com.dradenia.locus.utils

import android.content.Context

/**
 * Native library of the application.
 */
object Native {

    /** Name of the native library. */
    private const val LIBRARY = "locus"

    // result of the first load
    private var loaded: Boolean? = null

    /**
     * Load the native library once.
     *
     * @return `true` if the library is loaded and usable
     */
    @JvmStatic
    @Synchronized
    fun isValid(context: Context): Boolean {
        loaded?.let { return it }
        val ok = try {
            System.loadLibrary(LIBRARY)
            true
        } catch (e: UnsatisfiedLinkError) {
            false
        }
        loaded = ok
        return ok
    }

    /**
     * Version type of the application, read from the native library; `-1` when the library is
     * not usable.
     */
    @JvmStatic
    fun getVersionType(context: Context): Int {
        if (!isValid(context)) {
            return -1
        }
        return nativeGetVersionType(context)
    }

    @JvmStatic
    private external fun nativeGetVersionType(context: Context): Int
}
