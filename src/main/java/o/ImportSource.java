package o;

import java.io.File;

public class ImportSource {
    private File file = null;
    private String name = null;
    private String dir = null;
    private String prefix = "L:";
    private Node node = null;

    private int count = 0;

    private Options options = new Options();

    /**
     * Unlike create, this leaves node null. The prefix is taken as given, and a null prefix
     * replaces the default "L:".
     */
    static ImportSource open(File file, String dir, String prefix) {
        ImportSource result = new ImportSource();
        result.file = file;
        result.dir = normalizeDir(dir);
        result.prefix = prefix;

        return result;
    }

    static ImportSource create(File file, String dir, String prefix) {
        ImportSource result = new ImportSource();
        result.file = file;
        result.dir = normalizeDir(dir);
        result.prefix = prefix;
        result.node = new Node(file);

        return result;
    }

    /**
     * A null or empty dir falls back to the default, and a trailing slash is added when missing:
     * "x" becomes "x/".
     */
    private static String normalizeDir(String dir) {
        if (dir == null || dir.length() == 0) {
            dir = "data/import/";
        }

        if (!dir.endsWith("/"))
            dir += "/";

        return dir;
    }

    private ImportSource() {
    }

    /** Source of an import given by its path or URI (a local path also sets the file). */
    public ImportSource(String name) {
        this.name = name;
        if (name != null && !name.contains(":/") && !name.startsWith("content:")) {
            this.file = new File(name);
        }
    }

    /** Source of an import given by its local file. */
    public ImportSource(File file) {
        this.file = file;
        this.name = file.getAbsolutePath();
    }

    /** Path or URI the source was given by. */
    public String getName() {
        return name != null ? name : (file != null ? file.getAbsolutePath() : null);
    }

    /** Path of the source's file (its URI when it has no local file). */
    public String getMediaPath() {
        return file != null ? file.getAbsolutePath() : name;
    }

    /** Key of the source: the path or URI it was given by. */
    public String key() {
        return getName();
    }

    /** Title of the source: the name of its file (the last part of its path or URI). */
    public String title() {
        String path = getMediaPath();
        if (path == null) {
            return "";
        }
        int end = path.endsWith("/") ? path.length() - 1 : path.length();
        return path.substring(path.lastIndexOf('/', end - 1) + 1, end);
    }

    public File getFile() {
        return file;
    }

    /** Opens the content of the source: its local file. */
    public java.io.InputStream openStream() throws java.io.IOException {
        if (file == null) {
            throw new java.io.FileNotFoundException(getName());
        }
        return new java.io.FileInputStream(file);
    }

    public String getDir() {
        return dir;
    }

    public String getPrefix() {
        return prefix;
    }

    public Node getNode() {
        return node;
    }

    int getCount() {
        return count;
    }

    void setCount(int count) {
        this.count = count;
    }

    public Options getOptions() {
        return options;
    }

    public static class Options {

        private boolean enabled = false;

        public boolean isEnabled() {
            return enabled;
        }

    }
}
