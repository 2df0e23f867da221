/*
 * Abstract view of a path entry, with directory and emptiness checks built on its abstract
 * accessors.
 */
package o;

abstract class PathEntry {
    /**
     * An entry is a directory only when its path is non-null and ends with "/".
     */
    final boolean isDirectory() {
        if (path() == null) {
            return false;
        }
        return path().endsWith("/");
    }

    abstract String path();

    abstract int length();

    final boolean isEmpty() {
        // True when length() is zero, whatever content() returns.
        return length() == 0;
    }

    abstract byte[] content();

    abstract boolean isHidden();

    abstract long lastModified();

    abstract boolean exists();
}
