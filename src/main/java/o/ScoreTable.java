/*
 * Keeps a progress score between 0 and 1 per name. Every method locks on the table, so updates
 * from several threads do not interleave. Names with no entry read as 0.
 */
package o;

import java.util.HashMap;
import java.util.Map;

public final class ScoreTable {
    private final Map scores = new HashMap();

    ScoreTable() {
    }

    final void resetScore(String name) {
        synchronized (this) {
            this.scores.put(name, 0.0D);
        }
    }

    final double updateScore(String name, PackKey key) {
        synchronized (this) {
            // For chunk 2 of 4 the score is (2 + 1) / 4 = 0.75. The last chunk gives 1.0.
            double score = (((SliceDownload) key).chunkIndex + 1.0D) / ((SliceDownload) key).chunkCount;
            this.scores.put(name, score);
            return score;
        }
    }

    public final double getScore(String name) {
        synchronized (this) {
            Double score = (Double) this.scores.get(name);
            return score != null ? score : 0.0D;
        }
    }
}
