package o

/**
 * Base of the handlers of an area's state (as [AreaStateHandler]); it holds nothing of its own.
 */
abstract class ExceptionBase
