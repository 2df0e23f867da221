/*
 * Stand-in for the SpatiaLite Java binding (package jsqlite), a native library that no package
 * registry serves. See Database.
 */
package jsqlite;

/** Receives the rows of {@link Database#exec(String, Callback)}. */
public interface Callback {

    void columns(String[] coldata);

    void types(String[] types);

    /** @return true to stop reading further rows */
    boolean newrow(String[] rowdata);
}
