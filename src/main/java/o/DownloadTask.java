/*
 * Deferred unit of work that, when run, registers its stored pack name, version and timestamp with
 * an Index, and returns null because it has no result.
 */
package o;

public final class DownloadTask implements Task {
    public final Index index;
    public final String name;
    public final int version;
    public final long timestamp;

    public DownloadTask(Index index, String name, int version, long timestamp) {
        this.index = index;
        this.name = name;
        this.version = version;
        this.timestamp = timestamp;
    }

    @Override
    public final java.lang.Object run() {
        this.index.register(this.name, this.version, this.timestamp);
        return null;
    }
}
