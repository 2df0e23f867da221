/*
 * Stand-in for the SpatiaLite Java binding (package jsqlite), a native library that no package
 * registry serves. See Database.
 */
package jsqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** A compiled statement: bind parameters (from 1), step through rows, read columns (from 0). */
public class Stmt {

    private final PreparedStatement ps;
    private ResultSet rs;
    private boolean done;

    Stmt(PreparedStatement ps) {
        this.ps = ps;
    }

    /** Runs the statement or moves to its next row; true while a row is available. */
    public boolean step() throws Exception {
        try {
            if (done) {
                return false;
            }
            if (rs == null) {
                if (!ps.execute()) {
                    done = true;
                    return false;
                }
                rs = ps.getResultSet();
            }
            if (rs.next()) {
                return true;
            }
            done = true;
            return false;
        } catch (SQLException e) {
            throw new Exception(e);
        }
    }

    /** Makes the statement ready to run again (bindings stay). */
    public void reset() throws Exception {
        closeResult();
        done = false;
    }

    public void close() throws Exception {
        try {
            closeResult();
            ps.close();
        } catch (SQLException e) {
            throw new Exception(e);
        }
    }

    private void closeResult() throws Exception {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                throw new Exception(e);
            }
            rs = null;
        }
    }

    public void bind(int pos, String value) throws Exception {
        set(pos, value);
    }

    public void bind(int pos, int value) throws Exception {
        set(pos, value);
    }

    public void bind(int pos, long value) throws Exception {
        set(pos, value);
    }

    public void bind(int pos, double value) throws Exception {
        set(pos, value);
    }

    public void bind(int pos, byte[] value) throws Exception {
        set(pos, value);
    }

    /** Binds NULL. */
    public void bind(int pos) throws Exception {
        set(pos, null);
    }

    private void set(int pos, Object value) throws Exception {
        try {
            reset();
            ps.setObject(pos, value);
        } catch (SQLException e) {
            throw new Exception(e);
        }
    }

    public int bind_parameter_count() throws Exception {
        try {
            return ps.getParameterMetaData().getParameterCount();
        } catch (SQLException e) {
            throw new Exception(e);
        }
    }

    public int column_count() throws Exception {
        try {
            return rs != null ? rs.getMetaData().getColumnCount() : ps.getMetaData().getColumnCount();
        } catch (SQLException e) {
            throw new Exception(e);
        }
    }

    public String column_string(int col) throws Exception {
        try {
            return row().getString(col + 1);
        } catch (SQLException e) {
            throw new Exception(e);
        }
    }

    public int column_int(int col) throws Exception {
        try {
            return row().getInt(col + 1);
        } catch (SQLException e) {
            throw new Exception(e);
        }
    }

    public long column_long(int col) throws Exception {
        try {
            return row().getLong(col + 1);
        } catch (SQLException e) {
            throw new Exception(e);
        }
    }

    public double column_double(int col) throws Exception {
        try {
            return row().getDouble(col + 1);
        } catch (SQLException e) {
            throw new Exception(e);
        }
    }

    public byte[] column_bytes(int col) throws Exception {
        try {
            return row().getBytes(col + 1);
        } catch (SQLException e) {
            throw new Exception(e);
        }
    }

    /** The column's value as Long, Double, String, byte[] or null. */
    public Object column(int col) throws Exception {
        try {
            Object o = row().getObject(col + 1);
            if (o instanceof Integer) {
                return ((Integer) o).longValue();
            }
            return o;
        } catch (SQLException e) {
            throw new Exception(e);
        }
    }

    private ResultSet row() throws Exception {
        if (rs == null) {
            throw new Exception("no row");
        }
        return rs;
    }
}
