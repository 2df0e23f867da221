package o;

/**
 * Something that holds resources until it is released.
 */
public interface Releasable {

    /**
     * Release held resources.
     */
    void release();
}
