package o

/**
 * Input field of a form, under the name some view models use.
 */
typealias InputField<T> = FormField<T>
