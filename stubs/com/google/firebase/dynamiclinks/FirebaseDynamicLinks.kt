/*
 * Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links, not in this
 * build; its server resolves short links and can't be reached from here): a long dynamic link
 * (https://<link domain>/?link=<deep link>&...) is read on the device, its deep link is its
 * "link" parameter; a short link (no "link" parameter) can't be resolved here and fails.
 */
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

abstract class FirebaseDynamicLinks {

    /**
     * The dynamic link of [intent]: a result without a link when the intent has no data, the deep
     * link of a long dynamic link, and a failure for a link whose deep link isn't in it.
     */
    abstract fun getDynamicLink(intent: Intent?): Task<PendingDynamicLinkData>

    companion object {

        private val instance: FirebaseDynamicLinks = object : FirebaseDynamicLinks() {
            override fun getDynamicLink(intent: Intent?): Task<PendingDynamicLinkData> {
                val data: Uri = intent?.data ?: return Tasks.forResult(null)
                val deepLink = if (data.isHierarchical) data.getQueryParameter("link") else null
                return if (deepLink.isNullOrEmpty()) {
                    Tasks.forException(IllegalStateException(
                            "dynamic link $data can't be resolved: no link server here"))
                } else {
                    Tasks.forResult(PendingDynamicLinkData(Uri.parse(deepLink)))
                }
            }
        }

        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = instance
    }
}
