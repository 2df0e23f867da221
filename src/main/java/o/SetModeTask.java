/*
 * Task that, when run, updates the index status with the stored mode and the fixed value 5, then
 * returns null.
 */
package o;

public final class SetModeTask implements Task {
    public final Index index;
    public final int mode;

    public SetModeTask(Index index, int mode, int extra) {
        this.index = index;
        this.mode = mode;
    }

    @Override
    public final Object execute() {
        this.index.updateStatus(this.mode, 5);
        return null;
    }
}
