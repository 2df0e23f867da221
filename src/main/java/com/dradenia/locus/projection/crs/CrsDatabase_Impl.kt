package com.dradenia.locus.projection.crs

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import o.CrsRepository
import o.SpatialRefSysDaoImpl

/**
 * The implementation of [CrsDatabase] that Room's builder loads. Its file comes ready (the
 * spatial_ref_sys table unpacked from the app's assets), so opening it creates or migrates nothing.
 */
class CrsDatabase_Impl : CrsDatabase() {

    override val crsRepository: CrsRepository by lazy { SpatialRefSysDaoImpl(this) }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper =
        config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(object : SupportSQLiteOpenHelper.Callback(1) {
                override fun onCreate(db: SupportSQLiteDatabase) {}

                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}

                override fun onOpen(db: SupportSQLiteDatabase) {
                    mDatabase = db
                    internalInitInvalidationTracker(db)
                }
            }).build())

    override fun createInvalidationTracker(): InvalidationTracker = InvalidationTracker(this, "spatial_ref_sys")

    override fun clearAllTables() {
        openHelper.writableDatabase.execSQL("DELETE FROM spatial_ref_sys")
    }
}
