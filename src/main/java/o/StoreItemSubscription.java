package o;

/**
 * Subscription option with a period, a coin price and a free period. Its fields are set only by
 * setDefaults() and readFrom.
 */
public class StoreItemSubscription extends JsonModel {
    private int period;
    private float loCoins;
    private int freePeriod;

    public int getPeriod() {
        return period;
    }

    public float getLoCoins() {
        return loCoins;
    }

    public int getFreePeriod() {
        return freePeriod;
    }

    @Override
    protected void setDefaults() {
        // Unset periods are -1, while the price defaults to 0.
        this.period = -1;
        this.loCoins = 0.0f;
        this.freePeriod = -1;
    }

    @Override
    public ValueMap toJsonObject() {
        ValueMap jsonObject = new ValueMap();

        jsonObject.put("period", period);
        jsonObject.put("loCoins", loCoins);
        jsonObject.put("freePeriod", freePeriod);

        return jsonObject;
    }

    @Override
    protected void readFrom(ValueMap jsonObject) {
        // Periods must be Integer values for the casts. The price goes through getNumber, so any
        // numeric type is accepted.
        period = (int)jsonObject.get("period");
        loCoins = jsonObject.read("loCoins").floatValue();
        freePeriod = (int)jsonObject.get("freePeriod");
    }
}
