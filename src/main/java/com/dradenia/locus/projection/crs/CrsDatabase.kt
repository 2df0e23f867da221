package com.dradenia.locus.projection.crs

import o.CrsRepository
import o.setErrorIconOnClickListener

/**
 * Root database for CRS management.
 */
abstract class CrsDatabase : setErrorIconOnClickListener() {

    /**
     * Access to CRS repository.
     */
    abstract val crsRepository: CrsRepository
}
