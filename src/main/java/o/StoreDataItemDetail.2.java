/*
 * Describes a store item in detail: the fields reached through CategoryDataItem's accessors (name,
 * icon, id, prices, type, provider, active version, labels, geometry and others), plus
 * description, terms, versions, images, video, subscriptions and content language codes. fromJson
 * applies each key only when it is present, writes price keys into the object returned by
 * getPrices(), and parses nested arrays with parseList. toJson writes them back under the same
 * keys, leaving a few out when empty. reset restores empty strings, false flags and new empty
 * lists, and findMatchingStoreItemVersion links the inherited actVerId to one entry of
 * storeItemVersions.
 */
package o;

import java.util.ArrayList;
import java.util.List;

public class StoreDataItemDetail extends CategoryDataItem {

    /**
     * managed and featured have no accessors; they change only in fromJson and reset and are read
     * only by toJson.
     */
    private boolean managed;
    private boolean featured;
    private String description;
    private String terms;
    private List<StoreItemVersion> storeItemVersions;
    private List<String> imgUrls;
    private String featuredImgUrl;
    private String promoVideoUrl;
    private List<StoreItemSubscription> storeItemSubscriptions;
    private List<String> contentLangCodes;

    public StoreDataItemDetail() {}

    public StoreDataItemDetail(JsonObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Passes the ten listed values of the given item to the superclass constructor. Track stats,
     * item flags and custom params are not among them, and none of this class's own fields are set
     * here.
     */
    public StoreDataItemDetail(CategoryDataItem categoryDataItem) {
        super(
                categoryDataItem.getName(),
                categoryDataItem.getIconUrl(),
                categoryDataItem.getItemId(),
                categoryDataItem.getPrices(),
                categoryDataItem.getItemType(),
                categoryDataItem.getProviderName(),
                categoryDataItem.getActVerId(),
                categoryDataItem.getLabels(),
                categoryDataItem.isFeatImg(),
                categoryDataItem.getGeom()
        );
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        if (description != null)
            this.description = description;
    }

    public String getTerms() {
        return terms;
    }

    /**
     * Like the other list and text setters here, a null argument leaves the current value
     * unchanged.
     */
    public void setTerms(String terms) {
        if (terms != null)
            this.terms = terms;
    }

    // Returns the version whose id equals this item's actVerId, or null if none does.
    public StoreItemVersion findMatchingStoreItemVersion() {
        StoreItemVersion result;

        // Scans in list order and returns the first hit. For example, with actVerId 7 and versions
        // whose ids are 5, 7, 7, the second element is returned. An empty list gives null.
        for (int i = 0, len = storeItemVersions.size(); i < len; i++) {
            result = storeItemVersions.get(i);
            if (result.getActVerId() == getActVerId()) {
                return result;
            }
        }

        return null;
    }

    public List<StoreItemVersion> getStoreItemVersions() {
        return storeItemVersions;
    }

    public void setStoreItemVersions(List<StoreItemVersion> storeItemVersions) {
        if (storeItemVersions != null)
            this.storeItemVersions = storeItemVersions;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public void setImgUrls(List<String> imgUrls) {
        if (imgUrls != null)
            this.imgUrls = imgUrls;
    }

    public String getFeaturedImgUrl() {
        return featuredImgUrl;
    }

    /**
     * Unlike description and terms, this setter and setPromoVideoUrl accept null, so a JSON null
     * is stored and later written out as null.
     */
    public void setFeaturedImgUrl(String featuredImgUrl) {
        this.featuredImgUrl = featuredImgUrl;
    }

    public String getPromoVideoUrl() {
        return promoVideoUrl;
    }

    public void setPromoVideoUrl(String promoVideoUrl) {
        this.promoVideoUrl = promoVideoUrl;
    }

    public List<StoreItemSubscription> getStoreItemSubscriptions() {
        return storeItemSubscriptions;
    }

    public void setStoreItemSubscriptions(List<StoreItemSubscription> storeItemSubscriptions) {
        if (storeItemSubscriptions != null)
            this.storeItemSubscriptions = storeItemSubscriptions;
    }

    public List<String> getContentLangCodes() {
        return contentLangCodes;
    }

    /**
     * Returns this so calls can be chained. A null code is skipped, but duplicates are kept
     * because the code is added to a plain List.
     */
    public StoreDataItemDetail addContentLangCode(String contentLangCode) {
        if (contentLangCode != null)
            contentLangCodes.add(contentLangCode);

        return this;
    }

    @Override
    public String toString() {
        // Prints only description, terms, versions, image and video URLs and subscriptions;
        // managed, featured, contentLangCodes and every inherited field are not shown.
        return "StoreDataItemDetail [" +
                "description=" + description +
                ", terms=" + terms +
                ", storeItemVersions=" + storeItemVersions +
                ", imgUrls=" + imgUrls +
                ", featuredImgUrl=" + featuredImgUrl +
                ", promoVideoUrl=" + promoVideoUrl +
                ", storeItemSubscriptions=" + storeItemSubscriptions +
                "]";
    }

    @Override
    protected void fromJson(final JsonObject jsonObject) {
        // Every key is guarded by containsKey, so a key missing from the input leaves the current
        // value in place rather than resetting it.
        if (jsonObject.containsKey("name")) {
            setName((String) jsonObject.get("name"));
        }
        if (jsonObject.containsKey("iconUrl")) {
            setIconUrl((String) jsonObject.get("iconUrl"));
        }
        if (jsonObject.containsKey("itemId")) {
            setItemId(jsonObject.getNumber("itemId").longValue());
        }
        // The price keys update fields of the object returned by getPrices() in place, so a
        // partial input such as only discountLC changes that one price and keeps the rest.
        if (jsonObject.containsKey("loCoins")) {
            getPrices().setLoCoins(jsonObject.getNumber("loCoins").floatValue());
        }
        if (jsonObject.containsKey("discountLC")) {
            getPrices().setDiscountLC(jsonObject.getNumber("discountLC").floatValue());
        }
        if (jsonObject.containsKey("firstPurchaseDiscountRatio")) {
            getPrices().setFirstPurchaseDiscountRatio(jsonObject.getNumber("firstPurchaseDiscountRatio").floatValue());
        }
        if (jsonObject.containsKey("updateDiscountRatio")) {
            getPrices().setUpdateDiscountRatio(jsonObject.getNumber("updateDiscountRatio").floatValue());
        }
        if (jsonObject.containsKey("canBeWelcomePresent")) {
            getPrices().setCanBeWelcomePresent((Boolean) jsonObject.get("canBeWelcomePresent"));
        }
        if (jsonObject.containsKey("gpSubscriptionBenefit")) {
            getPrices().setGpSubscriptionBenefit((Boolean) jsonObject.get("gpSubscriptionBenefit"));
        }
        if (jsonObject.containsKey("itemType")) {
            setItemType(jsonObject.getNumber("itemType").intValue());
        }
        if (jsonObject.containsKey("providerName")) {
            setProviderName(jsonObject.getString("providerName"));
        }
        if (jsonObject.containsKey("actVerId")) {
            setActVerId(jsonObject.getNumber("actVerId").longValue());
        }
        if (jsonObject.containsKey("labels")) {
            // Labels, versions and subscriptions are each rebuilt from their array through
            // parseList with the element class given, and replace the whole current list.
            setLabels((List) parseList(StoreItemLabel.class, (JsonArray) jsonObject.get("labels")));
        }
        if (jsonObject.containsKey("isFeatImg")) {
            setFeatImg((Boolean) jsonObject.get("isFeatImg"));
        }
        if (jsonObject.containsKey("trackStats")) {
            // A new TrackStats is built from the nested object, replacing any earlier one instead
            // of merging into it.
            setTrackStats(new TrackStats((JsonObject) jsonObject.get("trackStats")));
        }
        if (jsonObject.containsKey("itemFlags")) {
            setItemFlags(parseItemFlags((JsonObject) jsonObject.get("itemFlags")));
        }
        if (jsonObject.containsKey("customParams")) {
            setCustomParams((JsonObject) jsonObject.get("customParams"));
        }
        if (jsonObject.containsKey("geom")) {
            setGeom((String) jsonObject.get("geom"));
        }
        if (jsonObject.containsKey("managed")) {
            // These two flags are assigned directly, since the class has no setter for them.
            this.managed = (Boolean) jsonObject.get("managed");
        }
        if (jsonObject.containsKey("featured")) {
            this.featured = (Boolean) jsonObject.get("featured");
        }
        if (jsonObject.containsKey("description")) {
            this.setDescription((String) jsonObject.get("description"));
        }
        if (jsonObject.containsKey("terms")) {
            this.setTerms((String) jsonObject.get("terms"));
        }
        if (jsonObject.containsKey("storeItemVersions")) {
            this.setStoreItemVersions((List) parseList(StoreItemVersion.class, (JsonArray) jsonObject.get("storeItemVersions")));
        }
        if (jsonObject.containsKey("imgUrls")) {
            // The decoded value itself becomes the list. The generic cast does not check that its
            // elements are strings.
            this.setImgUrls((List<String>) jsonObject.get("imgUrls"));
        }
        if (jsonObject.containsKey("featuredImgUrl")) {
            this.setFeaturedImgUrl(jsonObject.getString("featuredImgUrl"));
        }
        if (jsonObject.containsKey("promoVideoUrl")) {
            this.setPromoVideoUrl(jsonObject.getString("promoVideoUrl"));
        }
        if (jsonObject.containsKey("storeItemSubscriptions")) {
            this.setStoreItemSubscriptions((List) parseList(StoreItemSubscription.class, (JsonArray) jsonObject.get("storeItemSubscriptions")));
        }
        if (jsonObject.containsKey("contentLangCodes")) {
            // Appends to the current list instead of replacing it, so a second call adds the codes
            // again. Each entry is turned into text by String.valueOf, while a JSON null is passed
            // on as null and so skipped.
            JsonArray langCodes = (JsonArray) jsonObject.get("contentLangCodes");
            for (java.lang.Object langCode : langCodes) {
                addContentLangCode(langCode == null ? null : String.valueOf(langCode));
            }
        }
    }

    @Override
    public JsonObject toJson() {
        // Writes the inherited fields first, then this class's own, under the same keys fromJson
        // reads. trackStats, itemFlags, customParams and contentLangCodes are the only keys that
        // can be left out.
        final JsonObject jsonObject = new JsonObject();

        jsonObject.put("name", getName());
        jsonObject.put("iconUrl", getIconUrl());
        jsonObject.put("itemId", getItemId());
        jsonObject.put("loCoins", getPrices().getLoCoins());
        jsonObject.put("discountLC", getPrices().getDiscountLC());
        jsonObject.put("firstPurchaseDiscountRatio", getPrices().getFirstPurchaseDiscountRatio());
        jsonObject.put("updateDiscountRatio", getPrices().getUpdateDiscountRatio());
        jsonObject.put("canBeWelcomePresent", getPrices().isCanBeWelcomePresent());
        jsonObject.put("gpSubscriptionBenefit", getPrices().isGpSubscriptionBenefit());
        jsonObject.put("itemType", getItemType());
        jsonObject.put("providerName", getProviderName());
        jsonObject.put("actVerId", getActVerId());
        jsonObject.put("labels", toJsonArray(getLabels()));
        jsonObject.put("isFeatImg", isFeatImg());
        if (getTrackStats() != null) {
            jsonObject.put("trackStats", getTrackStats().toJson());
        }
        // Whether the list is empty is judged from getItemFlagList, while the value written comes
        // from getItemFlags.
        if (getItemFlagList().size() > 0) {
            jsonObject.put("itemFlags", getItemFlags());
        }
        if (getCustomParams().size() > 0) {
            jsonObject.put("customParams", getCustomParams());
        }
        jsonObject.put("geom", getGeom());
        // votes is always written as -1. fromJson never reads it.
        jsonObject.put("votes", -1);

        jsonObject.put("managed", managed);
        jsonObject.put("featured", featured);
        jsonObject.put("description", description);
        jsonObject.put("terms", terms);
        jsonObject.put("storeItemVersions", toJsonArray(storeItemVersions));
        jsonObject.put("imgUrls", imgUrls);
        jsonObject.put("featuredImgUrl", featuredImgUrl);
        jsonObject.put("promoVideoUrl", promoVideoUrl);
        jsonObject.put("storeItemSubscriptions", toJsonArray(storeItemSubscriptions));

        // Leaving the key out when the list is empty means that reading this output back through
        // fromJson appends nothing.
        if (contentLangCodes.size() > 0) {
            jsonObject.put("contentLangCodes", contentLangCodes);
        }

        return jsonObject;
    }

    /**
     * Runs the superclass reset first, then gives every list field a new empty list. Lists handed
     * out earlier by the getters are not cleared; they just stop being the ones this object uses.
     */
    @Override
    public void reset() {
        super.reset();

        this.managed = false;
        this.featured = false;
        this.description = "";
        this.terms = "";
        this.storeItemVersions = new ArrayList<>();
        this.imgUrls = new ArrayList<>();
        this.featuredImgUrl = "";
        this.promoVideoUrl = "";
        this.storeItemSubscriptions = new ArrayList<>();
        this.contentLangCodes = new ArrayList<>();
    }
}
