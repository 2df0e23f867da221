package o;

import java.io.File;

/**
 * Features made for a file as a whole.
 */
public final class FileTransforms {

    private FileTransforms() {
    }

    /** Id of the root feature of {@code file}: its name. */
    public static String forFile(File file) {
        return file.getName();
    }
}
