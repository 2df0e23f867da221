/*
 * Turns text content into entries for its PointFileReader base: parse wraps the string in a
 * BufferedReader, and parseLines reads it line by line until the end. Every accepted line feeds
 * two addEntry calls, so entries arrive in pairs and in file order.
 */
package app;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import o.NumberParser;

public class CptReader extends PointFileReader {
    private final String content;

    CptReader(String content) {
        this.content = content;
    }

    @Override
    protected void parse() throws IOException {
        StringReader stringReader = new StringReader(content);
        BufferedReader bufferedReader = new BufferedReader(stringReader);
        parseLines(bufferedReader);
    }

    private void parseLines(BufferedReader bufferedReader) throws IOException {
        while (true) {
            String line = bufferedReader.readLine();
            if (line == null) {
                break;
            }
            // Lines are trimmed first, so indented '#' comments and whitespace-only lines are
            // skipped too.
            line = line.trim();
            if (line.length() != 0) {
                if (!line.startsWith("#")) {
                    String[] columns = StringUtils2.split(line, " \t");
                    // A line must split into exactly eight space- or tab-separated columns; any
                    // other count is logged and skipped without stopping the read.
                    if (columns.length != 8) {
                        Logger4.w("readFileCpt(), invalid line: " + line);
                    } else {
                        // Columns 0 to 3 form the first entry and columns 4 to 7 the second. In
                        // each group the first value is parsed as a double and the other three as
                        // floats.
                        double lat1 = NumberParser.INSTANCE.parseDouble(columns[0]);
                        float lon1 = NumberParser.INSTANCE.parseFloat(columns[1]);
                        float lat2 = NumberParser.INSTANCE.parseFloat(columns[2]);
                        float lon2 = NumberParser.INSTANCE.parseFloat(columns[3]);
                        addEntry(lat1, lon1, lat2, lon2);
                        double elevation = NumberParser.INSTANCE.parseDouble(columns[4]);
                        float x = NumberParser.INSTANCE.parseFloat(columns[5]);
                        float y = NumberParser.INSTANCE.parseFloat(columns[6]);
                        float z = NumberParser.INSTANCE.parseFloat(columns[7]);
                        addEntry(elevation, x, y, z);
                    }
                }
            }
        }
    }
}
