package o;

import java.io.File;

/**
 * Where the files attached to one item live: a root folder that attachment urls are relative to,
 * the view mode of the attachments panel, and the place new files are named in.
 */
public abstract class FilePathProvider {

    /** Kind of change of one attachment, reported by the attachments panel. */
    public enum Change { ADD, UPDATE, DELETE }

    /** Hears of the later changes of an attached file. */
    public interface Receiver {
        void onChange(String path, Change change);
    }

    private final File root;

    protected FilePathProvider(File root) {
        this.root = root;
    }

    /** Folder the attachments are stored in (created when missing). */
    public File root() {
        if (!root.exists()) {
            root.mkdirs();
        }
        return root;
    }

    /** Mode the attachments panel shows its items in. */
    public abstract PanelAttachments.Mode getMode();

    /** Called by the panel after an attachment at [path] was added, updated or removed. */
    public void update(String path, Change change) {
    }

    /** Path of [filePath] relative to the root folder, or the path itself when outside of it. */
    public String relativePath(String filePath) {
        String base = root().getAbsolutePath() + File.separator;
        String absolutePath = new File(filePath).getAbsolutePath();
        return absolutePath.startsWith(base) ? absolutePath.substring(base.length()) : filePath;
    }

    /** Folder files of [type] are copied into. */
    public String relativePath(Attachment.Type type) {
        return root().getAbsolutePath();
    }

    /** Absolute path of a new, not yet existing file of [type] with extension [ext]. */
    public String newName(Attachment.Type type, String ext) {
        String suffix = ext.startsWith(".") || ext.isEmpty() ? ext : "." + ext;
        String prefix = type.name().toLowerCase();
        File file = new File(root(), prefix + "_" + System.currentTimeMillis() + suffix);
        for (int i = 1; file.exists(); i++) {
            file = new File(root(), prefix + "_" + System.currentTimeMillis() + "_" + i + suffix);
        }
        return file.getAbsolutePath();
    }

    /** Absolute path of an attachment [url]; web and absolute paths stay as they are. */
    public String getPath(String url) {
        if (url.contains("://") || new File(url).isAbsolute()) {
            return url;
        }
        return new File(root(), url).getAbsolutePath();
    }

    public String getAbsolutePath(String url) {
        return getPath(url);
    }
}
