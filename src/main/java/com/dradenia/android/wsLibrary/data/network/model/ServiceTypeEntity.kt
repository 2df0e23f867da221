/*
 * Service kinds; ServiceEntity and ShareServiceRequestEntity both default to WMS.
 */
package com.dradenia.android.wsLibrary.data.network.model

enum class ServiceTypeEntity {
    WFS, WMS, WMTS
}
