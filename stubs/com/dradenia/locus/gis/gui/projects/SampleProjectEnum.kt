package com.dradenia.locus.gis.gui.projects

import o.SpinnerItem

/*
 * STAND-IN for the sample projects offered for download by the app maker's server (a service
 * that can't be had here): no sample is offered, so the list of projects shows none.
 */

/**
 * Sample projects that can be downloaded into the list of projects (none here).
 */
enum class SampleProjectEnum(
    /** Name of the sample (string resource). */
    val title: Int
) {
    ;

    /** True if the sample can be offered (downloaded or available for download). */
    fun isAvailable(): Boolean = false

    /** Row of the sample in the list, null if it has none. */
    fun toItem(): SpinnerItem? = null

    /** Remove the downloaded data of the sample. */
    fun remove() {}

    /** Address the sample is downloaded from (none here). */
    val url: String
        get() = ""

    /** The sample was downloaded and unpacked. */
    fun onDownloaded() {}
}
