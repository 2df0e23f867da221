package o;

/**
 * Base of {@link AppPaths}, the holder of the application's root folder; it adds nothing that
 * the application calls.
 */
public abstract class FileRootBase {
}
