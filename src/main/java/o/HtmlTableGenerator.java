package o;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import app.Logger4;

/**
 * Html table generator for showing informations in table form
 * Define header, columns
 * For specific coloring use html tags (ie. <font color="red">text</font>)
 **/

public class HtmlTableGenerator {

    /**
     * With the public constructor this stays null, so all content is kept in the buffer and
     * returned by build().
     */
    private OutputStream output;
    private StringBuilder buffer;
    /** Defines current state of document */
    private State state;
    /** Defines new table width */
    private final String tableWidth;

    /** For table rendering, number of columns */
    private int columnCount = 0;
    /** For table rendering, width of columns */
    private String[] columnWidths = null;
    /** For table rendering, aligns of columns */
    private String[] columnAligns = null;

    /**
     * State of document
     */
    enum State {
        /** Nothing has been written yet */
        STATE_START,
        /** Document is in header state */
        STATE_HEADER,
        /** Document is in body state */
        STATE_BODY,
        /** Document is closed */
        STATE_CLOSED
    }
    
    /** Creates a generator without output stream */
    public HtmlTableGenerator() {
        this(null, null);
    }
    
    /** Full constructor */
    private HtmlTableGenerator(OutputStream os, String tableWidth) {
        if (os != null) {
            this.output = os;
        }
        this.buffer = new StringBuilder();
        this.tableWidth = tableWidth;
        
        // set start state and print header
        this.state = State.STATE_START;
        // The head is written right away, so the buffer always starts with the html and head tags
        // and the state moves from START to HEADER.
        writeHeader();
    }
    
    /**
     * Builds HTML and return output
     * @return HTML output
     */
    public String build() {
        // Any content method called after build() still appends, after the closing html tag.
        closeDocument();
        return buffer.toString();
    }

    private void writeHeader() {
        if (this.state != State.STATE_START) {
            return;
        }
        buffer.append("<html>\n");
        buffer.append("<head>\n");
        buffer.append("	<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">\n");
        flushIfNeeded();
        
        this.state = State.STATE_HEADER;
    }
    
    /**
     * This only acts in HEADER state, so every content method can call it. The first call closes
     * the head and opens the body div, and later calls do nothing.
     */
    private void openBody() {
        if (this.state != State.STATE_HEADER) {
            return;
        }
        buffer.append("</head><body>");
        if (!TextUtils.isEmpty(tableWidth)) {
            // tableWidth is inserted as given into the CSS width, so it must carry its unit, e.g.
            // "90%".
            buffer.append("<div style=\"margin: 2px; width: " + tableWidth + ";\">\n");
        } else {
            buffer.append("<div style=\"margin: 2px;\">\n");
        }
        flushIfNeeded();

        this.state = State.STATE_BODY;
    }
    
    private void closeDocument() {
        // The body is opened first so that a document with no content still gets a body before it
        // is closed.
        openBody();
        // Only BODY state closes. A second build() finds CLOSED, appends nothing and returns the
        // same text.
        if (this.state != State.STATE_BODY) {
            return;
        }
        buffer.append("</div></body></html>");
        flushIfNeeded();
        
        this.state = State.STATE_CLOSED;
    }
    
    /** 
     * Uses default colors for heading.
     */
    public void heading(String heading) {
        openBody();
        heading(heading, "#0099cc");
    }
    
    /**
     * Adds a new heading with <i>color</i> and makes a horizontal line under it..
     * Color have to be in web hex format: ie. #aaffff.
     * <p>Heading will be uppercase.</p>
     * @param heading heading text
     * @param color color
     */
    public void heading(String heading, String color) {
        openBody();
    	// The heading and color are appended without escaping, so markup passes through. The
    	// heading is uppercased, including any tags in it.
    	buffer
    		.append("<b style=\"color:" + color + ";\">&nbsp;&nbsp;&nbsp;<small>")
    		.append(heading.toUpperCase())
    		.append("</small></b>");
    	buffer.append("<hr noshade color=\"" + color + "\" size=\"1.5px\" />\n");
        flushIfNeeded();
    }
    
    /**
     * Creates only <br />
     */
    public void lineBreak() {
        openBody();
        buffer.append("<br />");
        flushIfNeeded();
    }
    
    /**
     * Default <code>startTable</code> method, 2 columns in 30%, 70% size 
     * @see #startTable(int, String[], String[])
     */
    public void twoColumns() {
        this.startTable(2, new String[] {"30%", "70%"});
    }
    
    /** @see #startTable(int, String[], String[]) */
    public void startTable(int columnCount, String[] columnWidths) {
        startTable(columnCount, columnWidths, null);
    }
    
    /**
     * Starts a new table.
     * To end table uses <code>endTable</code> table
     * @param columnCount number of columns
     * @param columnWidths array table width for columns must be in columnCount size!
     * @param columnAligns array for aligning columns, if null all left
     */
    public void startTable(int columnCount, String[] columnWidths, String[] columnAligns) {
        openBody();        
        buffer.append("<tr><td><table width=\"100%\" margins=\"8px\">");
        flushIfNeeded();
        
        // save columns information
        this.columnCount = columnCount;
        this.columnWidths = columnWidths;
        // Widths become equal shares when null or of the wrong length. Integer division applies: 3
        // columns give "33%" each, 99% in total.
        if (columnWidths == null || columnWidths.length != columnCount) {
        	this.columnWidths = new String[columnCount];
        	for (int j = 0; j < this.columnCount; j++) {
        		this.columnWidths[j] = (100 / this.columnCount) + "%";
        	}
        }
        this.columnAligns = columnAligns;
        // Alignments follow the same rule and default to "left".
        if (this.columnAligns == null || this.columnAligns.length != this.columnCount) {
        	this.columnAligns = new String[this.columnCount];
        	for (int j = 0; j < this.columnCount; j++) {
        		this.columnAligns[j] = "left";
        	}
        }
    }
    
    /**
     * End created table, use only when <code>startTable</code> was called before.
     */
    public void endTable() {
        openBody();
        buffer.append("</table></td></tr>");
        flushIfNeeded();
        // Only the count is reset. Widths and alignments stay until the next startTable, and
        // addRule now writes colspan 0.
        this.columnCount = 0;
    }
    
    /**
     * Creates a horizontal line between tables - ie. <hr />
     */
    public void addRule() {
        openBody();
        // The colspan is the column count of the currently open table.
        buffer.append("<tr><td colspan=\"" + this.columnCount + "\"><hr></td></tr>");
        flushIfNeeded();
    }

    /**
     * Add two parameters to table, rendered as a table row, when-ever table has been created.
     * The key is rendered in small bold font.
     * @param key key text
     * @param value value text
     */
    public void addRow(String key, String value) {
        // A column mismatch is only logged. The row always uses fixed 30%/70% cells, whatever
        // widths startTable set.
        if (this.columnCount != 2) {
            Logger4.w("HtmlTableGenerator", "addTableValue(" + key + ", " + value + "), for table with " + this.columnCount + " columns");
        }
        buffer.append("<tr>");
        buffer.append("<td width=\"30%\" align=\"right\" valign=\"center\"><small><b>").append(key).append("</b></small></td>");
        buffer.append("<td width=\"70%\" align=\"center\" valign=\"center\">").append(value).append("</td>");
        buffer.append("</tr>\n");
        flushIfNeeded();
    }

    /**
     * Add line of values to the table
     * @param values values of the row
     */
    public void addRow(String[] values) {
        if (values == null) {
            return;
        }

        // A mismatch is only logged. startTable must have run and values.length must not exceed
        // its column count, because columnWidths[i] and columnAligns[i] are read for each value.
        if (values.length != this.columnCount) {
            Logger4.w("HtmlTableGenerator", "addTableValue(" + values + "), for table with " + this.columnCount + " columns");
        }
        buffer.append("<tr>");
        for (int i = 0; i < values.length; i++) {
        	buffer.append("<td ");
        	// An empty width or alignment entry leaves that attribute out.
        	if (!TextUtils.isEmpty(this.columnWidths[i])) {
        		buffer.append("width=\"").append(this.columnWidths[i]).append("\" ");
        	}
        	if (!TextUtils.isEmpty(this.columnAligns[i])) {
        		buffer.append("align=\"").append(this.columnAligns[i]).append("\" ");
        	}
        	buffer
        		.append("valign=\"center\">")
        		.append(values[i])
        		.append("</td>");
        }
        buffer.append("</tr>\n");
        flushIfNeeded();
    }

    /**
     * Outputs body to output, if needed
     **/
    private void flushIfNeeded() {
        flush(false);
    }

    private void flush(boolean force) {
        if (this.output == null) {
            return;
        }

        if (this.buffer.length() >= 10000 && force) {
            try {
                output.write(this.buffer.toString().getBytes());
                this.buffer = new StringBuilder();
            }
            catch (IOException e) {
                System.err.println("HtmlTableGenerator, outputData(), e:" + e);
            }
        }
    }


}
