package o

import com.facebook.FacebookRequestError

/**
 * Handles errors reported for an event.
 */
interface PollErrorException {

    /**
     * @param event name of the event
     * @param error error
     */
    fun handleError(event: String, error: FacebookRequestError): String
}
