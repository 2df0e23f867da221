/*
 * Read access to the synthetic-data mitigation flag.
 */
package o;

public interface SyntheticDataFlagReader {
    boolean isSyntheticDataMitigationEnabled();
}
