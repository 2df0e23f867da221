/*
 * Holds a server reply that carries the user's profile together with a response status. The
 * profile starts as null, and the lateinit status must be assigned before anything reads it.
 */
package com.dradenia.android.library.store.data.network.model.response

import com.dradenia.android.library.store.data.network.model.dto.StatusEntityDto
import com.dradenia.android.library.store.data.network.model.dto.profile.UserProfileDto

/**
 * A no-argument holder that is filled after construction.
 */
class UserProfileResponse {

    /** user profile */
    var userProfile: UserProfileDto? = null

    /** server response state */
    lateinit var responseStatus: StatusEntityDto

    /**
     * The profile is rendered through its own toString, or as "null" when it is missing; an unset
     * status throws.
     */
    override fun toString(): String {
        return "UserProfileResponse[" +
                "userProfile: $userProfile, " +
                "responseStatus: $responseStatus" +
                "]"
    }
}
