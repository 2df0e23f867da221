/*
 * Outcome of an overall communication, read through StatusEntity.state.
 */
package com.dradenia.locus.maps.services.library.entities

enum class State {
    SUCCESS,
    FAILURE,
}
