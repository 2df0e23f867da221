package o;

import java.util.ArrayList;
import java.util.List;

/**
 * One country or special-region record, read from the definition JSON or from the binary cache.
 */
public class CountryInfo extends Element {

    private String cca2 = "";               // country code (2 chars)
    private String cca3 = "";               // country code (3 chars)
    private String name = "";               // name
    private String nativeName = "";         // name in native language
    private List<String> altSpellings;   // other possible alternatives
    private String region = "";             // which region contains country
    private List<String> languages;      // list of languages
    private List<String> languageCodes;  // list of language codes
    private Geometry geometry;         // country geometry

    // constructors ////////////////////////////////////////////////////////////////////////////////
    public CountryInfo() {
        this.altSpellings = new ArrayList<String>();
        this.languages = new ArrayList<String>();
        this.languageCodes = new ArrayList<String>();
        this.geometry = null;
    }

    protected CountryInfo(ValueMap jo) {
        this();

        // String.valueOf never yields null, so these four fields are never null after this
        // constructor. A value of null becomes the text "null".
        this.cca2 = String.valueOf(jo.get("cca2"));
        this.cca3 = String.valueOf(jo.get("cca3"));
        this.name = String.valueOf(jo.get("name"));
        this.nativeName = String.valueOf(jo.get("nativeName"));

        // get alternative spellings of country name
        if (jo.containsKey("altSpellings")) {
            ArrayReader alts = (ArrayReader) jo.get("altSpellings");
            for (java.lang.Object o : alts) {
                this.altSpellings.add(String.valueOf(o));
            }
        }

        // get region
        if (jo.containsKey("region"))
            this.region = String.valueOf(jo.get("region"));

        // get list of main languages
        if (jo.containsKey("language")) {
            for (java.lang.Object o : (ArrayReader) jo.get("language")) {
                this.languages.add(String.valueOf(o));
            }
        }

        // get list of language codes
        if (jo.containsKey("languageCodes")) {
            for (java.lang.Object o : (ArrayReader) jo.get("languageCodes")) {
                this.languageCodes.add(String.valueOf(o));
            }
        }
    }


    // class methods

    /**
     * Validate loaded country
     */
    protected void validate() {
        // Only the two codes and the name are checked. nativeName, region and the lists are
        // optional.
        StringUtils.validateNotNull(cca2, "'cca2' cannot be 'null'");
        StringUtils.validateNotNull(cca3, "'cca3' cannot be 'null'");
        StringUtils.validateNotNull(name, "'name' cannot be 'null'");
    }

    /**
     * Get code of country based on ISO-3166 alpha-2
     */
    public String getCca2() {
        return cca2;
    }

    /**
     * Get name of country
     */
    /** Name of the country as shown to the user (its name). */
    public String displayName() {
        return name;
    }

    public String getName() {
        return name;
    }

    /**
     * Get string representation of general region
     */
    public String getRegion() {
        return region;
    }

    /**
     * Geometry connected to country
     */
    public Geometry getGeometry() {
        return geometry;
    }

    /**
     * Set geometry to country
     */
    protected void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    /**
     * Check if this country matches desired name
     * @param name  name to match (we accept name, native name, alternative spellings and ISO codes)
     * @return  if this country matches desired name
     */
    protected boolean matchesName(String name) {
        // basic validation
        if (!StringUtils.isValid(name)) {
            // An input the validator rejects never matches. Every comparison below ignores case.
            // Of the two codes only cca2 is compared, so a three-letter code finds nothing.
            return false;
        }

        // internal name
        if (name.equalsIgnoreCase(this.name)) {
            return true;
        }

        // ISO2
        if (name.equalsIgnoreCase(this.cca2)) {
            return true;
        }

        // native name
        if (this.nativeName != null && name.equalsIgnoreCase(this.nativeName)) {
            // nativeName is checked for null because readObject takes it straight from the cache.
            return true;
        }

        // alternative spellings
        for (String altName : altSpellings) {
            if (name.equalsIgnoreCase(altName)) {
                return true;
            }
        }

        // here we know that there no other option
        return false;
    }


    // Serializable ////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void readObject(int version, ByteReader r) {
        // Fields are read in exactly the order writeObject writes them, and any change to one must
        // be mirrored in the other. While getVersion stays 0, existing cache files would be read
        // with the new layout.
        cca2 = r.readString();
        cca3 = r.readString();
        name = r.readString();
        nativeName = r.readString();
        altSpellings = r.readStringList();
        region = r.readString();
        languages = r.readStringList();
        languageCodes = r.readStringList();
        // A boolean flag comes before the optional geometry. When it is false, no geometry bytes
        // follow.
        if (r.readBoolean()) {
            geometry = UtilsGeometry.serializer.read(r);
        }
    }

    @Override
    protected void writeObject(ByteWriter w) {
        w.writeString(cca2);
        w.writeString(cca3);
        w.writeString(name);
        w.writeString(nativeName);
        w.writeStringList(altSpellings);
        w.writeString(region);
        w.writeStringList(languages);
        w.writeStringList(languageCodes);

        if (geometry != null) {
            w.writeBoolean(true);
            UtilsGeometry.serializer.write(geometry, w);
        } else {
            w.writeBoolean(false);
        }
    }

    @Override
    protected int getVersion() {
        // This is the version passed to readObject. readObject ignores it, so layout changes are
        // not detected through it.
        return 0;
    }
}
