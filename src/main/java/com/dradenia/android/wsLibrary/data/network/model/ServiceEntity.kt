/*
 * Mutable record for one service: its type, title, abstract and URL, liveness data and reputation
 * and rating counters, filled field by field.
 */
package com.dradenia.android.wsLibrary.data.network.model

import java.util.Date

class ServiceEntity {

    /**
     * Until filled, an entry has id 0, type WMS, RED status, DEAD check, null lastSeenAlive and
     * zero counters, so it reads as a dead service.
     */
    var id: Long = 0
    var type = ServiceTypeEntity.WMS
    var title = ""
    var abstract = ""
    var url = ""
    var lastSeenAlive: Date? = null
    var longTermStatus = WMServiceStatus.RED
    var lastCheck = WMServiceCheck.DEAD
    var reputationPositive = 0
    var reputationNegative = 0
    var rating = 0.0
    var rated = 0
    var relevantTags: Array<String> = arrayOf()

    override fun toString(): String {
        return ("ServiceEntity(" +
                "id=$id, " +
                "type=$type, " +
                "title='$title', " +
                "abstract='$abstract', " +
                "url='$url', " +
                "lastSeenAlive=$lastSeenAlive, " +
                "longTermStatus=$longTermStatus, " +
                "lastCheck=$lastCheck, " +
                "reputationPositive=$reputationPositive, " +
                "reputationNegative=$reputationNegative)")
    }
}
