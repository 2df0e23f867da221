package com.dradenia.locus.projection.crs

import androidx.room.RoomDatabase
import o.CrsRepository

/**
 * Root database for CRS management.
 */
abstract class CrsDatabase : RoomDatabase() {

    /**
     * Access to CRS repository.
     */
    abstract val crsRepository: CrsRepository

    /** Access to the CRS repository ([crsRepository]). */
    fun dao(): CrsRepository = crsRepository
}
