package common

import o.ErrorResult

/** Events of the file browser's storages, posted on the event bus. */
object MapEventBuilder {

    /** A storage operation ended: [data] says whether it went well, [message] what failed. */
    class Event(val data: Result, val message: ErrorResult) {
        class Result(val isValid: Boolean)
    }
}
