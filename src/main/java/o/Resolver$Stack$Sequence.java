package o;

/**
 * Time of a KML feature (its TimeStamp or TimeSpan element); {@link WeakCache$1} is a time stamp.
 */
public abstract class Resolver$Stack$Sequence {
}
