package o;

// Marker type that gives access to the package-private ExecutorFactory constructor.
public final class DistanceMath {
}
