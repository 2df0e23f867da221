package com.dradenia.locus.maps.services.library.entities

import com.dradenia.locus.maps.services.Type

import o.DateFormatting

import java.util.Date

/**
 * Defaults describe an unchecked service: id 0, WMS, long-term RED, last check DEAD and zero
 * reputation. The abstract_ accessors are exposed to the JVM as getAbstract and setAbstract,
 * without the trailing underscore.
 */
class ServiceEntity {

    /**
     * Used unique ID.
     */
    var id: Long = 0

    /**
     * Supported type.
     */
    var type: Type = Type.WMS

    /**
     * Map's title.
     */
    var title: String = ""

    /**
     * Map's abstract.
     */
    @get:JvmName("getAbstract")
    @set:JvmName("setAbstract")
    var abstract_: String = ""

    /**
     * Map service URL.
     */
    var url: String = ""

    /**
     * Last time service was seen alive.
     */
    @field:DateFormatting(shape = DateFormatting.Type.STRING, pattern = "yyyy-MM-dd")
    var lastSeenAlive: Date? = null

    /**
     * Current long-term status.
     */
    var longTermStatus: WMServiceStatus = WMServiceStatus.RED

    /**
     * Last check of a service.
     */
    var lastCheck: WMServiceCheck = WMServiceCheck.DEAD

    /**
     * Positive points earned.
     */
    var reputationPositive: Int = 0

    /**
     * Negative points earned.
     */
    var reputationNegative: Int = 0

    /**
     * Labels the field as abstract, matching its JVM accessor name rather than the Kotlin
     * property.
     */
    override fun toString() =
            "ServiceEntity(" +
                    "id=$id" +
                    ", type=$type" +
                    ", title='$title'" +
                    ", abstract='$abstract_'" +
                    ", url='$url'" +
                    ", lastSeenAlive=$lastSeenAlive" +
                    ", longTermStatus=$longTermStatus" +
                    ", lastCheck=$lastCheck" +
                    ", reputationPositive=$reputationPositive" +
                    ", reputationNegative=$reputationNegative" +
                    ')'
}
