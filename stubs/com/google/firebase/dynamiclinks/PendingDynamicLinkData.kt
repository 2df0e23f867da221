/*
 * Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links, not in this
 * build): the data of a resolved dynamic link, only its deep link. See FirebaseDynamicLinks.
 */
package com.google.firebase.dynamiclinks

import android.net.Uri

/** A resolved dynamic link: the deep link it carries. */
class PendingDynamicLinkData(val link: Uri?)
