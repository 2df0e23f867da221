/*
 * Holds one item's id, pricing, type, provider, version id, labels, featured-image switch,
 * tracking data, flags, custom parameters and a geometry string, on top of the name and icon URL
 * kept by BaseItem, and converts all of it to and from JsonObject. fromJson applies only the keys
 * present in its input and writes the price keys into the existing pricing object instead of
 * replacing it. That object must therefore exist first, and initDefaults creates it along with
 * empty collections. toJson writes the same keys back, leaving some out when they are empty or
 * unset.
 */
package o;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class StreamProvider extends BaseItem {
   private long itemId;
   private StreamReader$Text pricing;
   private int itemType;
   private String providerName;
   private long actVerId;
   private List<StreamReader$End> labels;
   private boolean isFeatImg;
   private AtomicIntegerTransform trackStats;
   private Set<ArrayMatcher> itemFlags;
   private JsonObject customParams;
   private String geom;

   public StreamProvider() {
   }

   /**
    * Does not assign trackStats, itemFlags or customParams. labels is stored as given, even if
    * null, unlike setLabels, which skips null.
    */
   public StreamProvider(String name, String iconUrl, long itemId, StreamReader$Text pricing, int itemType, String providerName, long actVerId, List<StreamReader$End> labels, boolean featImg, String geom) {
      super(name, iconUrl);
      this.itemId = itemId;
      this.pricing = pricing;
      this.itemType = itemType;
      this.providerName = providerName;
      this.actVerId = actVerId;
      this.labels = labels;
      this.setFeatImg(featImg);
      this.geom = geom;
   }

   public StreamProvider(JsonObject json) {
      super(json);
   }

   public long getItemId() {
      return this.itemId;
   }

   public void setItemId(long itemId) {
      this.itemId = itemId;
   }

   public StreamReader$Text getPricing() {
      return this.pricing;
   }

   public int getItemType() {
      return this.itemType;
   }

   public void setItemType(int itemType) {
      this.itemType = itemType;
   }

   public String getProviderName() {
      return this.providerName;
   }

   /**
    * Null becomes an empty string, so toJson never writes a null provider name. The other
    * reference setters ignore null instead.
    */
   public void setProviderName(String providerName) {
      if (providerName == null) {
         this.providerName = "";
      } else {
         this.providerName = providerName;
      }
   }

   public long getActVerId() {
      return this.actVerId;
   }

   public void setActVerId(long actVerId) {
      this.actVerId = actVerId;
   }

   public List<StreamReader$End> getLabels() {
      return this.labels;
   }

   /**
    * A null argument is ignored and keeps the current list, so a list created by initDefaults
    * stays non-null for the size check in toJson.
    */
   public void setLabels(List<StreamReader$End> labels) {
      if (labels != null) {
         this.labels = labels;
      }

   }

   public boolean isFeatImg() {
      return this.isFeatImg;
   }

   public void setFeatImg(boolean featImg) {
      this.isFeatImg = featImg;
   }

   public AtomicIntegerTransform getTrackStats() {
      return this.trackStats;
   }

   public void setTrackStats(AtomicIntegerTransform trackStats) {
      this.trackStats = trackStats;
   }

   public Set<ArrayMatcher> getItemFlags() {
      return this.itemFlags;
   }

   /**
    * Ignores null for the same reason as setLabels, because toJson and itemFlagsToJson both read
    * this set without a null check.
    */
   public void setItemFlags(Set<ArrayMatcher> itemFlags) {
      if (itemFlags != null) {
         this.itemFlags = itemFlags;
      }

   }

   public JsonObject getCustomParams() {
      return this.customParams;
   }

   /**
    * Ignores null so that toJson can call size on the stored object.
    */
   public void setCustomParams(JsonObject customParams) {
      if (customParams != null) {
         this.customParams = customParams;
      }

   }

   public String getGeom() {
      return this.geom;
   }

   public void setGeom(String geom) {
      if (geom != null) {
         this.geom = geom;
      }

   }

   // Maps each flag key to the name of its state.
   public JsonObject itemFlagsToJson() {
      JsonObject json = new JsonObject();
      // Requires itemFlags to be non-null. A set with two matchers for the same flag key keeps
      // only the state of whichever the iterator reaches last.
      Iterator flags = this.itemFlags.iterator();

      while(flags.hasNext()) {
         ArrayMatcher matcher = (ArrayMatcher)flags.next();
         json.put(matcher.getFlag().getKey(), matcher.getState().name());
      }

      return json;
   }

   /**
    * Reverses itemFlagsToJson by turning each key into a Flag and each value into a State by name,
    * then pairing them in a new ArrayMatcher. An empty object gives an empty set. The set is
    * returned and is not stored here.
    */
   public Set<ArrayMatcher> jsonToItemFlags(JsonObject json) {
      HashSet flags = new HashSet();
      Iterator keys = json.keySet().iterator();

      while(keys.hasNext()) {
         String key = (String)keys.next();
         String stateName = json.getString(key);
         ArrayMatcher.Flag flag = ArrayMatcher.Flag.fromKey(key);
         ArrayMatcher.State state = ArrayMatcher.State.fromName(stateName);
         ArrayMatcher matcher = new ArrayMatcher(flag, state);
         flags.add(matcher);
      }

      return flags;
   }

   @Override
   protected void fromJson(JsonObject json) {
      if (json.containsKey("name")) {
         this.setName((String)json.get("name"));
      }

      if (json.containsKey("iconUrl")) {
         this.setIconUrl((String)json.get("iconUrl"));
      }

      if (json.containsKey("itemId")) {
         this.setItemId(json.getNumber("itemId").longValue());
      }

      if (json.containsKey("loCoins")) {
         // These six keys update fields of the current pricing object in place, so pricing must
         // already be non-null before this method runs.
         this.pricing.setLoCoins(json.getNumber("loCoins").floatValue());
      }

      if (json.containsKey("discountLC")) {
         this.pricing.setDiscountLC(json.getNumber("discountLC").floatValue());
      }

      if (json.containsKey("firstPurchaseDiscountRatio")) {
         this.pricing.setFirstPurchaseDiscountRatio(json.getNumber("firstPurchaseDiscountRatio").floatValue());
      }

      if (json.containsKey("updateDiscountRatio")) {
         this.pricing.setUpdateDiscountRatio(json.getNumber("updateDiscountRatio").floatValue());
      }

      if (json.containsKey("canBeWelcomePresent")) {
         this.pricing.setCanBeWelcomePresent((Boolean)json.get("canBeWelcomePresent"));
      }

      if (json.containsKey("gpSubscriptionBenefit")) {
         this.pricing.setGpSubscriptionBenefit((Boolean)json.get("gpSubscriptionBenefit"));
      }

      if (json.containsKey("itemType")) {
         this.setItemType(json.getNumber("itemType").intValue());
      }

      if (json.containsKey("providerName")) {
         this.setProviderName((String)json.get("providerName"));
      }

      if (json.containsKey("actVerId")) {
         this.setActVerId(json.getNumber("actVerId").longValue());
      }

      if (json.containsKey("labels")) {
         JsonArray labelsJson = (JsonArray)json.get("labels");
         // The element class is passed so that listFromJson can build StreamReader$End entries
         // from the array.
         List labelList = (List)this.listFromJson(StreamReader$End.class, labelsJson);
         this.setLabels(labelList);
      }

      if (json.containsKey("isFeatImg")) {
         this.setFeatImg((Boolean)json.get("isFeatImg"));
      }

      if (json.containsKey("trackStats")) {
         this.setTrackStats(new AtomicIntegerTransform((JsonObject)json.get("trackStats")));
      }

      if (json.containsKey("itemFlags")) {
         // The whole flag set is replaced by the decoded one, not merged with the existing flags.
         this.setItemFlags(this.jsonToItemFlags((JsonObject)json.get("itemFlags")));
      }

      if (json.containsKey("customParams")) {
         this.setCustomParams((JsonObject)json.get("customParams"));
      }

      if (json.containsKey("geom")) {
         this.setGeom((String)json.get("geom"));
      }

   }

   @Override
   public JsonObject toJson() {
      JsonObject json = new JsonObject();
      json.put("name", this.getName());
      json.put("iconUrl", this.getIconUrl());
      json.put("itemId", this.itemId);
      json.put("loCoins", this.pricing.getLoCoins());
      json.put("discountLC", this.pricing.getDiscountLC());
      json.put("firstPurchaseDiscountRatio", this.pricing.getFirstPurchaseDiscountRatio());
      json.put("updateDiscountRatio", this.pricing.getUpdateDiscountRatio());
      json.put("canBeWelcomePresent", this.pricing.isCanBeWelcomePresent());
      json.put("gpSubscriptionBenefit", this.pricing.hasGpSubscriptionBenefit());
      json.put("itemType", this.itemType);
      json.put("providerName", this.providerName);
      json.put("actVerId", this.actVerId);
      // An empty label list is left out. Reading the output back then keeps the reader's own list,
      // which is empty after initDefaults.
      if(this.labels.size() > 0) {
         json.put("labels", this.listToJson(this.labels));
      }

      json.put("isFeatImg", this.isFeatImg());
      // trackStats has no default, so it is written only after one has been assigned.
      if(this.trackStats != null) {
         json.put("trackStats", this.trackStats.toJson());
      }

      // itemFlags and customParams must be non-null here. Like labels, they are omitted when empty
      // rather than written as empty objects.
      if(this.itemFlags.size() > 0) {
         json.put("itemFlags", this.itemFlagsToJson());
      }

      if(this.customParams.size() > 0) {
         json.put("customParams", this.customParams);
      }

      json.put("geom", this.getGeom());
      return json;
   }

   @Override
   public void initDefaults() {
      super.initDefaults();
      this.itemId = -1L;
      this.pricing = new StreamReader$Text();
      this.itemType = 1;
      this.providerName = "";
      this.actVerId = 0L;
      this.labels = new ArrayList();
      this.isFeatImg = false;
      this.itemFlags = new HashSet();
      this.customParams = new JsonObject();
      this.geom = "";
   }
}
