/*
 * Stand-in for the Facebook SDK's FacebookRequestError (com.facebook:facebook-core), which is not
 * in this build: the error of a Graph request, its code and message as the server sent them (named
 * by o/PollErrorException.kt).
 */
package com.facebook

/** Error of a Graph request: the server's error code and message. */
class FacebookRequestError(val errorCode: Int, val errorMessage: String?)
