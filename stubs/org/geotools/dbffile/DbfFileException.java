/*
 * Stand-in for GeoTools' DBF file exception (org.geotools.dbffile.DbfFileException), which the
 * project's DBF writer throws; GeoTools is not served by Maven Central. Only the member the
 * project calls: an exception with a message.
 */
package org.geotools.dbffile;

/** Error in writing or reading a DBF file. */
public class DbfFileException extends Exception {

    public DbfFileException(String message) {
        super(message);
    }
}
