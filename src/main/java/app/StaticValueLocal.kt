/*
 * A generic subclass of getResource that passes its aYG argument to the parent constructor, with
 * null as the second argument.
 */
package app

import o.aYG
import o.getResource

class StaticValueLocal<T>(
    androidProjection: aYG<out T>
) : getResource<T>(androidProjection, null)
