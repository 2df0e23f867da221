/*
 * Stand-in for the SpatiaLite Java binding (package jsqlite: Database, Stmt, Callback, Exception),
 * a native library that no package registry serves. SQL runs on SQLite through
 * org.xerial:sqlite-jdbc; the spatial SQL functions the app calls are Java functions (SpatialFunctions).
 */
package jsqlite;

/** Error of a database call (the binding's checked exception). */
public class Exception extends java.lang.Exception {

    public Exception(String message) {
        super(message);
    }

    Exception(java.lang.Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
