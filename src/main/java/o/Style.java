package o;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that contain complete info about one item version.
 */
public class Style extends JsonStorable {

    // ITEM VERSION DATA
    /** Version ID. */
    private long versionId;
    /** Name of version. */
    private String versionName;
    /** Map of supported APK (key) and min version code (value) */
    private Map<Integer, Integer> supportedApkTypes;

    private Verbosity storeItemFile;
    private long created;

    /**
     * Default constructor.
     */
    public Style() {
        super();
    }

    /**
     * Public constructor.
     * @param json map with new values
     */
    public Style(JsonObject json) {
        super(json);
    }

    /**
     * @return the versionId
     */
    public long getVersionId() {
        return versionId;
    }

    /**
     * @return the storeItemFile
     */
    public Verbosity getStoreItemFile() {
        return storeItemFile;
    }

    /**
     * @return the versionName
     */
    public String getVersionName() {
        return versionName;
    }

    /**
     * @param versionName the versionName to set
     */
    public void setVersionName(String versionName) {
        // Null is ignored, so the previous name ("" after reset()) is kept.
        if(versionName != null) {
            this.versionName = versionName;
        }
    }

    @Override
    public String toString() {
        return "StoreItemVersion [versionId=" + versionId + ", versionName=" + versionName
                + ", supportedApkTypes=" + supportedApkTypes + ", storeItemFile="
                + storeItemFile + ", created=" + created + "]";
    }

    /**
     * Check if given APK is supported for item with specific version.
     * @param apkId ID of APK, its type
     * @param apkVersion version code of APK to check
     * @return returns 'true' in case given APK version can be used for
     *      store item (specific version)
     */
    public boolean isApkTypeSupported(int apkId, int apkVersion) {
        // An APK type that is not listed is unsupported; otherwise the minimum is inclusive. For
        // example, with a minimum of 300, version 300 passes and 299 fails.
        Integer minApkVersion = supportedApkTypes.get(apkId);
        if (minApkVersion  == null) {
            return false;
        } else {
            return apkVersion >= minApkVersion;
        }
    }

    @Override
    public JsonObject write() {
        JsonObject obj = new JsonObject();
        obj.put("versionId", versionId);
        obj.put("versionName", versionName);
        obj.put("supportedApkTypes", supportedApkTypes);
        // storeItemFile must be non-null here; reset() supplies an empty one.
        obj.put("storeItemFile", storeItemFile.write());
        obj.put("created", created);

        return obj;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void loadFromJson(JsonObject jsonAA) {
        versionId = jsonAA.read("versionId").longValue();
        setVersionName((String) jsonAA.get("versionName"));
        Map<Integer, Integer> tempMap =  (Map<Integer, Integer>) jsonAA.get("supportedApkTypes");
        // Entries are merged into the existing map, which reset() creates. Keys and values go
        // through their text form, so a string key "3" and a numeric value both end up as Integer.
        for (Object key : tempMap.keySet()) {
            this.supportedApkTypes.put(Integer.parseInt(String.valueOf(key)), Integer.parseInt(String.valueOf(tempMap.get(key))));
        }
        storeItemFile = new Verbosity((JsonObject) jsonAA.get("storeItemFile"));
        created = jsonAA.read("created").longValue();
    }

    @Override
    public void reset() {
        // -1 marks a version that has not been loaded yet.
        versionId = -1;
        versionName = "";
        supportedApkTypes = new HashMap<>();
        storeItemFile = new Verbosity();
        created = 0;
    }
}
