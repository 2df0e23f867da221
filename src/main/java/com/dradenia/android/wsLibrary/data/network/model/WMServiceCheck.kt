/*
 * Result of a service's last check; ServiceEntity defaults to DEAD.
 */
package com.dradenia.android.wsLibrary.data.network.model

enum class WMServiceCheck {
    ALIVE, DEAD
}
