package o;

import java.io.File;

/**
 * Features made for a file as a whole.
 */
public final class FileTransforms {

    private FileTransforms() {
    }

    /** Tag name of the root feature of {@code file} (its id is made from it): the file's name. */
    public static String forFile(File file) {
        return file.getName();
    }
}
