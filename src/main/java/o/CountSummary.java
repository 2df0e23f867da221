/*
 * Holds four counts that start at zero and a limit read once from AppSettings at construction.
 * hasAnyCount is true as soon as one count is above zero, so four counts at zero or below give
 * false.
 */
package o;

public class CountSummary {
    private int limit;
    private int primaryCount = 0;
    private int secondaryCount = 0;
    private int tertiaryCount = 0;
    private int quaternaryCount = 0;

    public CountSummary() {
        this.limit = AppSettings.INSTANCE.getScanLimit();
    }

    public boolean hasAnyCount() {
        return getPrimaryCount() > 0 || getSecondaryCount() > 0 || getTertiaryCount() > 0 || getQuaternaryCount() > 0;
    }

    public int getPrimaryCount() {
        return this.primaryCount;
    }

    public int getSecondaryCount() {
        return this.secondaryCount;
    }

    public int getTertiaryCount() {
        return this.tertiaryCount;
    }

    public int getQuaternaryCount() {
        return this.quaternaryCount;
    }

    public int getLimit() {
        return this.limit;
    }
}
