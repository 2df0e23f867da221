package model;

import java.util.ArrayList;
import java.util.List;

public class VoucherOrder extends JsonEntity {
    private String voucherCode;

    private String name;

    private float loCoins;

    /**
     * Store items contained in this order.
     */
    private List<StoreDataItem> storeDataItems;

    public VoucherOrder() {
        // Required for creation of bean.
    }

    public VoucherOrder(JsonData json) {
        super(json);
    }

    /**
     * Returns whether this order contains coins but no store items.
     */
    public boolean hasCoinsOnly() {
        // Zero coins counts as no coins here, so an order with loCoins of 0 and no items is
        // neither coins-only nor items-only.
        return loCoins > 0 && storeDataItems.size() == 0;
    }

    public boolean hasItemsWithoutCoins(){
        // -1 is the value reset() sets for no coin amount. Only that exact value counts as having
        // no coins, not 0 or other negatives.
        if (loCoins == -1){
            return  storeDataItems.size() > 0;
        }
        return false;
    }

    /**
     * Get voucher code.
     *
     * @return voucher code.
     */
    public String voucherCode() {
        return voucherCode;
    }

    /**
     * Sets the voucher code.
     *
     * @param voucherCode voucher code, ignored if null
     * @return instance of itself.
     */
    public VoucherOrder voucherCode(String voucherCode) {
        if (voucherCode != null) {
            this.voucherCode = voucherCode;
        }
        return this;
    }

    /**
     * Sets the name.
     *
     * @param name name, ignored if null
     * @return instance of itself.
     */
    public VoucherOrder name(String name) {
        if (name != null) {
            this.name = name;
        }
        return this;
    }

    /**
     * How many coins
     * @return coin amount
     */
    public float loCoins(){
        return loCoins;
    }

    /**
     * Get contained store data items.
     */
    public List<StoreDataItem> storeDataItems() {
        // This is the internal list, so changes made by the caller change this order.
        return storeDataItems;
    }

    @Override
    public void reset() {
        // Non-null defaults. Because the setters ignore null, a missing string in readFrom leaves
        // these in place.
        voucherCode = "";
        name = "";
        loCoins = -1;

        // A fresh empty list lets hasCoinsOnly and hasItemsWithoutCoins call size() without a null
        // check.
        storeDataItems = new ArrayList<>();
    }

    @Override
    public JsonData write() {
        JsonData json = new JsonData();
        json.put("voucherCode", voucherCode);
        json.put("name", name);
        json.put("loCoins", loCoins);

        json.put("storeDataItems", toJsonArray(storeDataItems));

        return json;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void readFrom(JsonData json) {
        voucherCode(json.getString("voucherCode"));
        name(json.getString("name"));
        loCoins = json.read("loCoins").floatValue();
        // The element type is given as StoreDataItem.class, so the unchecked cast matches the list
        // contents.
        storeDataItems = (List<StoreDataItem>) fromJsonArray(StoreDataItem.class, (JsonList) json.get("storeDataItems"));
    }
}
