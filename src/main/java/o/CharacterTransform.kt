/*
 * Abstract base exposing a nullable name that only this class itself can assign.
 */
package o

abstract class CharacterTransform {

    var name: String? = null
        private set
}
