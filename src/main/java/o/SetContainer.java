/*
 * A bare holder exposing one public, mutable raw Set.
 */
package o;

import java.util.Set;

public final class SetContainer {
    public Set elements;
}
