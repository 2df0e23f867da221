/*
 * Stand-in for the SpatiaLite Java binding (package jsqlite), a native library that no package
 * registry serves. See Database. This part stands in for SpatiaLite's SQL functions, only those
 * the app's SQL calls, written over JTS. Geometries are stored as plain WKB blobs; ST_Transform
 * keeps the coordinates (no reprojection).
 */
package jsqlite;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;
import org.locationtech.jts.io.WKTReader;
import org.sqlite.Function;

final class SpatialFunctions {

    private static final GeometryFactory FACTORY = new GeometryFactory();

    private static final Pattern ADD_GEOMETRY_COLUMN = Pattern.compile(
            "^\\s*SELECT\\s+AddGeometryColumn\\s*\\(\\s*'((?:[^']|'')*)'\\s*,\\s*'((?:[^']|'')*)'\\s*,"
                    + "\\s*(-?\\d+)\\s*,\\s*'([A-Za-z]+)'\\s*(?:,\\s*'?([A-Za-z0-9]+)'?\\s*)?\\)\\s*;?\\s*$",
            Pattern.CASE_INSENSITIVE);

    private SpatialFunctions() {
    }

    /** Adds the spatial functions to the connection and, when writable, the spatial metadata tables. */
    static void register(Connection conn, boolean writable) throws SQLException {
        if (writable) {
            try (Statement st = conn.createStatement()) {
                st.executeUpdate("CREATE TABLE IF NOT EXISTS geometry_columns ("
                        + "f_table_name TEXT NOT NULL, f_geometry_column TEXT NOT NULL, "
                        + "geometry_type INTEGER NOT NULL, coord_dimension INTEGER NOT NULL, "
                        + "srid INTEGER NOT NULL, spatial_index_enabled INTEGER NOT NULL, "
                        + "PRIMARY KEY (f_table_name, f_geometry_column))");
                st.executeUpdate("CREATE TABLE IF NOT EXISTS spatial_ref_sys ("
                        + "srid INTEGER NOT NULL PRIMARY KEY, auth_name TEXT NOT NULL, "
                        + "auth_srid INTEGER NOT NULL, ref_sys_name TEXT NOT NULL DEFAULT 'Unknown', "
                        + "proj4text TEXT NOT NULL, srtext TEXT NOT NULL DEFAULT 'Undefined')");
            }
        }
        Function.create(conn, "GeomFromWKB", new Function() {
            @Override
            protected void xFunc() throws SQLException {
                byte[] wkb = value_blob(0);
                result(wkb == null ? null : toWkb(fromWkb(wkb)));
            }
        });
        Function geomFromText = new Function() {
            @Override
            protected void xFunc() throws SQLException {
                String wkt = value_text(0);
                if (wkt == null) {
                    result((byte[]) null);
                    return;
                }
                try {
                    result(toWkb(new WKTReader(FACTORY).read(wkt)));
                } catch (ParseException e) {
                    result((byte[]) null);
                }
            }
        };
        Function.create(conn, "GeomFromText", geomFromText);
        Function.create(conn, "ST_GeomFromText", geomFromText);
        Function.create(conn, "AsBinary", new Function() {
            @Override
            protected void xFunc() throws SQLException {
                byte[] wkb = value_blob(0);
                result(wkb == null ? null : toWkb(fromWkb(wkb)));
            }
        });
        Function.create(conn, "ST_X", new Function() {
            @Override
            protected void xFunc() throws SQLException {
                Geometry g = args() > 0 && value_blob(0) != null ? fromWkb(value_blob(0)) : null;
                if (g instanceof Point) {
                    result(((Point) g).getX());
                } else {
                    result();
                }
            }
        });
        Function.create(conn, "ST_Y", new Function() {
            @Override
            protected void xFunc() throws SQLException {
                Geometry g = args() > 0 && value_blob(0) != null ? fromWkb(value_blob(0)) : null;
                if (g instanceof Point) {
                    result(((Point) g).getY());
                } else {
                    result();
                }
            }
        });
        Function.create(conn, "ST_Transform", new Function() {
            @Override
            protected void xFunc() throws SQLException {
                result(value_blob(0));
            }
        });
        Function.create(conn, "Contains", new Function() {
            @Override
            protected void xFunc() throws SQLException {
                byte[] a = value_blob(0);
                byte[] b = value_blob(1);
                if (a == null || b == null) {
                    result();
                    return;
                }
                result(fromWkb(a).contains(fromWkb(b)) ? 1 : 0);
            }
        });
        Function.create(conn, "MbrIntersects", new Function() {
            @Override
            protected void xFunc() throws SQLException {
                byte[] a = value_blob(0);
                byte[] b = value_blob(1);
                if (a == null || b == null) {
                    result();
                    return;
                }
                result(fromWkb(a).getEnvelopeInternal().intersects(fromWkb(b).getEnvelopeInternal()) ? 1 : 0);
            }
        });
        Function.create(conn, "BuildMbr", new Function() {
            @Override
            protected void xFunc() throws SQLException {
                org.locationtech.jts.geom.Envelope env = new org.locationtech.jts.geom.Envelope(
                        value_double(0), value_double(2), value_double(1), value_double(3));
                result(toWkb(FACTORY.toGeometry(env)));
            }
        });
        Function.create(conn, "MbrMinX", envelopeFunction(0));
        Function.create(conn, "MbrMinY", envelopeFunction(1));
        Function.create(conn, "MbrMaxX", envelopeFunction(2));
        Function.create(conn, "MbrMaxY", envelopeFunction(3));
        // without an R*Tree index the spatial filters scan the table, so these only succeed
        Function.create(conn, "CreateSpatialIndex", constant(1));
        Function.create(conn, "DisableSpatialIndex", constant(1));
    }

    /**
     * Statements that change the schema, which an SQL function may not do while its query runs.
     * Returns null when the statement was carried out here, else the SQL to run.
     */
    static String execSpecial(Connection conn, String sql) throws Exception {
        Matcher m = ADD_GEOMETRY_COLUMN.matcher(sql);
        if (!m.matches()) {
            return sql;
        }
        String table = m.group(1).replace("''", "'");
        String column = m.group(2).replace("''", "'");
        int srid = Integer.parseInt(m.group(3));
        String type = m.group(4).toUpperCase();
        String dims = m.group(5) == null ? "XY" : m.group(5).toUpperCase();
        try (Statement st = conn.createStatement()) {
            st.executeUpdate("ALTER TABLE \"" + table.replace("\"", "\"\"") + "\" ADD COLUMN \""
                    + column.replace("\"", "\"\"") + "\" " + type);
            try (java.sql.PreparedStatement ps = conn.prepareStatement(
                    "INSERT OR REPLACE INTO geometry_columns (f_table_name, f_geometry_column, "
                            + "geometry_type, coord_dimension, srid, spatial_index_enabled) "
                            + "VALUES (Lower(?), Lower(?), ?, ?, ?, 0)")) {
                ps.setString(1, table);
                ps.setString(2, column);
                ps.setInt(3, geometryTypeCode(type));
                ps.setInt(4, dims.equals("XYZ") || dims.equals("3") ? 3 : 2);
                ps.setInt(5, srid);
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            throw new Exception(e);
        }
        return null;
    }

    private static int geometryTypeCode(String type) {
        switch (type) {
            case "POINT": return 1;
            case "LINESTRING": return 2;
            case "POLYGON": return 3;
            case "MULTIPOINT": return 4;
            case "MULTILINESTRING": return 5;
            case "MULTIPOLYGON": return 6;
            case "GEOMETRYCOLLECTION": return 7;
            default: return 0;
        }
    }

    private static Function envelopeFunction(final int which) {
        return new Function() {
            @Override
            protected void xFunc() throws SQLException {
                byte[] a = value_blob(0);
                if (a == null) {
                    result();
                    return;
                }
                org.locationtech.jts.geom.Envelope env = fromWkb(a).getEnvelopeInternal();
                result(which == 0 ? env.getMinX() : which == 1 ? env.getMinY()
                        : which == 2 ? env.getMaxX() : env.getMaxY());
            }
        };
    }

    private static Function constant(final int value) {
        return new Function() {
            @Override
            protected void xFunc() throws SQLException {
                result(value);
            }
        };
    }

    static Geometry fromWkb(byte[] wkb) throws SQLException {
        try {
            return new WKBReader(FACTORY).read(wkb);
        } catch (ParseException e) {
            throw new SQLException("invalid geometry blob: " + e.getMessage());
        }
    }

    static byte[] toWkb(Geometry g) {
        return new WKBWriter(3).write(g);
    }
}
