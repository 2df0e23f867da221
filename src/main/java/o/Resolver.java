package o;

/**
 * Looks up an object by name. What null means is up to the implementation.
 */
interface Resolver {
    java.lang.Object resolve(String name);
}
