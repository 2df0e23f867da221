/*
 * A single stateless instance of MapItemLayer's Kind type.
 */
package o

import o.MapItemLayer.Kind

object DefaultKind : Kind
