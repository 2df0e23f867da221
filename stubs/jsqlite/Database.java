/*
 * Stand-in for the SpatiaLite Java binding (package jsqlite: Database, Stmt, Callback, Exception),
 * a native library that no package registry serves. Only the members the app calls. SQL runs on
 * SQLite through org.xerial:sqlite-jdbc; the spatial SQL functions the app's SQL calls are Java
 * functions over JTS (see SpatialFunctions). Geometry values are stored as WKB blobs.
 */
package jsqlite;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.sqlite.SQLiteConfig;

/** One SQLite database connection. */
public class Database {

    private Connection conn;

    public Database() {
    }

    /**
     * Opens the database file. {@code mode} holds SQLite's open flags; without the write flag the
     * connection is read-only.
     */
    public void open(String filename, int mode) throws Exception {
        if (conn != null) {
            close();
        }
        try {
            SQLiteConfig config = new SQLiteConfig();
            if ((mode & Constants.SQLITE_OPEN_READWRITE) == 0) {
                config.setReadOnly(true);
            }
            conn = DriverManager.getConnection("jdbc:sqlite:" + filename, config.toProperties());
            SpatialFunctions.register(conn, (mode & Constants.SQLITE_OPEN_READWRITE) != 0);
        } catch (SQLException e) {
            conn = null;
            throw new Exception(e);
        }
    }

    public void close() throws Exception {
        if (conn == null) {
            return;
        }
        try {
            conn.close();
        } catch (SQLException e) {
            throw new Exception(e);
        } finally {
            conn = null;
        }
    }

    /** True when the open file is an SQLite 3 database. */
    public boolean is3() {
        return conn != null;
    }

    public String dbversion() {
        try {
            return conn == null ? "unknown" : conn.getMetaData().getDatabaseProductVersion();
        } catch (SQLException e) {
            return "unknown";
        }
    }

    /** Runs the SQL (one or more statements); rows of a query go to the callback. */
    public void exec(String sql, Callback cb) throws Exception {
        Connection c = connection();
        String handled = SpatialFunctions.execSpecial(c, sql);
        if (handled == null) {
            return;
        }
        try (Statement st = c.createStatement()) {
            if (cb == null) {
                st.executeUpdate(handled);
                return;
            }
            if (st.execute(handled)) {
                try (ResultSet rs = st.getResultSet()) {
                    ResultSetMetaData md = rs.getMetaData();
                    int n = md.getColumnCount();
                    String[] cols = new String[n];
                    String[] types = new String[n];
                    for (int i = 0; i < n; i++) {
                        cols[i] = md.getColumnName(i + 1);
                        types[i] = md.getColumnTypeName(i + 1);
                    }
                    cb.columns(cols);
                    cb.types(types);
                    while (rs.next()) {
                        String[] row = new String[n];
                        for (int i = 0; i < n; i++) {
                            row[i] = rs.getString(i + 1);
                        }
                        if (cb.newrow(row)) {
                            break;
                        }
                    }
                }
            }
        } catch (SQLException e) {
            throw new Exception(e);
        }
    }

    /** Compiles one SQL statement. */
    public Stmt prepare(String sql) throws Exception {
        try {
            return new Stmt(connection().prepareStatement(sql));
        } catch (SQLException e) {
            throw new Exception(e);
        }
    }

    /** Row id of the last inserted row. */
    public long last_insert_rowid() {
        try (Statement st = connection().createStatement();
             ResultSet rs = st.executeQuery("SELECT last_insert_rowid()")) {
            return rs.next() ? rs.getLong(1) : 0L;
        } catch (java.lang.Exception e) {
            return 0L;
        }
    }

    private Connection connection() throws Exception {
        if (conn == null) {
            throw new Exception("database not open");
        }
        return conn;
    }
}
