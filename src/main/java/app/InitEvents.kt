package app

import o.ErrorResult

/**
 * Events of the init process, posted on EventBus.
 */
object InitEvents {

    /**
     * The init process has a result.
     *
     * @param result result of the process, `null` if none
     * @param res resource of the text that tells of it
     */
    class ResultEvent(private val result: ErrorResult?, private val res: Int) {

        fun getResult(): ErrorResult? = result

        fun getRes(): Int = res

        override fun toString(): String = "ResultEvent [result: $result, res: $res]"
    }
}
