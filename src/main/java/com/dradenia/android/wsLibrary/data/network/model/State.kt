/*
 * The two outcomes a StatusEntity reports; StatusEntity defaults to FAILURE.
 */
package com.dradenia.android.wsLibrary.data.network.model

enum class State {
    SUCCESS, FAILURE
}
