/*
 * Concrete Validatable with no overrides, so isValid always returns true.
 */
package o

class DefaultValidatable internal constructor() : Validatable
