/*
 * Creates FactoryFieldException errors, passing the factory itself to each.
 */
package app

class FieldErrorFactory: BaseErrorFactory() {

    override fun createError(): NoSuchFieldException = FactoryFieldException(this)

}
