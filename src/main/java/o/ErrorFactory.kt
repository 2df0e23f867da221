/*
 * Creates a RequestError for a language tag, or returns a fallback message list.
 */
package o

interface ErrorFactory {

    fun create(languageTag: String): RequestError

    fun fallback(): ErrorMessageList
}
