/*
 * Long-term service health levels; ServiceEntity defaults to RED.
 */
package com.dradenia.android.wsLibrary.data.network.model

enum class WMServiceStatus {
    GREEN, ORANGE, RED
}
