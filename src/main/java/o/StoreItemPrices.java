/*
 * Mutable holder for an item's coin price, discounted coin price, two discount ratios and two
 * flags. Before any setter runs, the prices are -1, the ratios are 0 and the flags are false.
 * StoreDataItemDetail.fromJson fills it through the setters, and toJson reads it back through the
 * getters.
 */
package o;

public class StoreItemPrices {
    private float loCoins = -1.0f;
    private float discountLC = -1.0f;
    private float firstPurchaseDiscountRatio = 0.0f;
    private float updateDiscountRatio = 0.0f;
    private boolean canBeWelcomePresent = false;
    private boolean gpSubscriptionBenefit = false;

    public float getLoCoins() {
        return loCoins;
    }

    public void setLoCoins(float loCoins) {
        this.loCoins = loCoins;
    }

    public float getDiscountLC() {
        return discountLC;
    }

    public void setDiscountLC(float discountLC) {
        this.discountLC = discountLC;
    }

    public float getFirstPurchaseDiscountRatio() {
        return firstPurchaseDiscountRatio;
    }

    public void setFirstPurchaseDiscountRatio(float firstPurchaseDiscountRatio) {
        this.firstPurchaseDiscountRatio = firstPurchaseDiscountRatio;
    }

    public float getUpdateDiscountRatio() {
        return updateDiscountRatio;
    }

    public void setUpdateDiscountRatio(float updateDiscountRatio) {
        this.updateDiscountRatio = updateDiscountRatio;
    }

    public boolean isCanBeWelcomePresent() {
        return canBeWelcomePresent;
    }

    public void setCanBeWelcomePresent(boolean canBeWelcomePresent) {
        this.canBeWelcomePresent = canBeWelcomePresent;
    }

    public boolean isGpSubscriptionBenefit() {
        return gpSubscriptionBenefit;
    }

    /**
     * Only this setter returns this for chaining. The caller shown in StoreDataItemDetail ignores
     * the result.
     */
    public StoreItemPrices setGpSubscriptionBenefit(boolean gpSubscriptionBenefit) {
        this.gpSubscriptionBenefit = gpSubscriptionBenefit;
        return this;
    }
}
