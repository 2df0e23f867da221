package o

/**
 * Shared instance of [PropertiesSearchContinueErrorException].
 */
val defaultError = PropertiesSearchContinueErrorException(false)
