package o;

import android.os.StatFs;

import com.dradenia.locus.core.R;

/**
 * Text of the warning about a folder the app can't work in: not enough disk space, the folder and
 * its free space (as the start's file system check words it).
 */
public final class FileAccessHelper {

    public static final FileAccessHelper INSTANCE = new FileAccessHelper();

    private FileAccessHelper() {
    }

    /** The message for the folder [path]; the free space is left out when it can't be read. */
    public CharSequence getMessage(String path) {
        StringBuilder sb = new StringBuilder();
        sb.append(ResourceUtils.getString(R.string.not_enough_disk_space)).append("\n\n");
        sb.append(ResourceUtils.getString(R.string.directory)).append(": ").append(path);
        try {
            long freeMb = new StatFs(path).getAvailableBytes() / (1024L * 1024L);
            sb.append("\n").append(ResourceUtils.getString(R.string.free_disk_space))
                    .append(": ").append(freeMb).append(" MB");
        } catch (IllegalArgumentException e) {
            // the folder doesn't exist or can't be read
        }
        return sb;
    }
}
