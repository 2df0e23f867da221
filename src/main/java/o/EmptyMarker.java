/*
 * Holds no state; ApiKeyFeaturePair's constructor takes it as an extra parameter.
 */
package o;

public final class EmptyMarker {
}
