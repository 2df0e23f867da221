/*
 * Stand-in for the SpatiaLite Java binding (package jsqlite), a native library that no package
 * registry serves. See Database.
 */
package jsqlite;

/** Open flags, as in SQLite's sqlite3_open_v2. */
public final class Constants {

    public static final int SQLITE_OPEN_READONLY = 0x00000001;
    public static final int SQLITE_OPEN_READWRITE = 0x00000002;
    public static final int SQLITE_OPEN_CREATE = 0x00000004;

    private Constants() {
    }
}
