/*
 * A concrete BaseImplementation subclass that adds no members of its own.
 */
package o

class DefaultImplementation : BaseImplementation()
