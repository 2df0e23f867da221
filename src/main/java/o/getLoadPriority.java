/*
 * Runnable that calls read on the held fold with BuiltInsLoader.RatingCompat and null.
 */
package o;

public final class getLoadPriority implements Runnable {
    public final fold read;

    public getLoadPriority(fold read) {
        this.read = read;
    }

    @Override
    public final void run() {
        this.read.read(BuiltInsLoader.RatingCompat, null);
    }
}
