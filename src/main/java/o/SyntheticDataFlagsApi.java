/*
 * Read access to five synthetic-data flags.
 */
package o;

public interface SyntheticDataFlagsApi {
    boolean getFifthFlag();

    boolean getFirstFlag();

    boolean getFourthFlag();

    boolean getSecondFlag();

    boolean getThirdFlag();
}
