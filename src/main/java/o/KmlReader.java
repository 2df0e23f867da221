package o;

import java.io.File;

/**
 * The KML parser as a feature reads its elements from it: the XML reader ({@link #getNode()})
 * standing on the element being read, and the file it reads ({@link #getSourceFile()}, null when
 * it reads no file of its own).
 */
public class KmlReader extends KmlNode {

    private final File sourceFile;

    public KmlReader(Node node) {
        this(node, null);
    }

    public KmlReader(Node node, File sourceFile) {
        super(node);
        this.sourceFile = sourceFile;
    }

    public Node getNode() {
        return node;
    }

    /** The XML reader, as the style and geometry readers name it. */
    public Node getParser() {
        return node;
    }

    /** The XML reader, as the ring reader names it. */
    public Node getReader() {
        return node;
    }

    public File getSourceFile() {
        return sourceFile;
    }

    /** Directory of the file read, with a trailing separator; "" when it reads no file of its own. */
    public String getDirectory() {
        return sourceFile == null || sourceFile.getParent() == null ? "" : sourceFile.getParent() + File.separator;
    }
}
