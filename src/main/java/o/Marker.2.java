package o;

/**
 * This type declares no members; implementing it only tags a class with this type.
 */
public interface Marker {}
