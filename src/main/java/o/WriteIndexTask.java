/*
 * Task that, when run, writes the index for the stored generation and returns null as its result.
 */
package o;

public final class WriteIndexTask implements Task {
    public final Index index;
    public final int generation;

    public WriteIndexTask(Index index, int generation) {
        this.index = index;
        this.generation = generation;
    }

    @Override
    public final Object execute() {
        this.index.write(this.generation);
        return null;
    }
}
