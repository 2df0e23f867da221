package app

import o.ProfileRecord

/** Takes the place a search screen found and chose (the search screen's host). */
interface ResultsHolder {

    /** [record] was chosen. */
    fun showRecord(record: ProfileRecord?)
}
