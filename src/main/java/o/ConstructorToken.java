/*
 * An empty final class, the parameter type of ZigZagCodec's constructor.
 */
package o;

public final class ConstructorToken {
}
