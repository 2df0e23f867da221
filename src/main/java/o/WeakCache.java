package o;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;

/**
 * Extended data of a KML feature (its ExtendedData element): its Data entries by name, as the
 * KML export writes them. The address entries go into the point's fields, the others are shown
 * after the description.
 */
public class WeakCache {

    /** Names of the address entries and the point's fields they fill (as the KML export writes them). */
    private static final String[] ADDRESS = {"locus_address_street", "locus_address_city",
            "locus_address_region", "locus_address_psc", "locus_address_country"};
    private static final int[] FIELDS = {50, 51, 52, 53, 54};

    private final Map<String, String> data = new LinkedHashMap<>();

    /** Reads the ExtendedData element the feature's reader stands on, up to its end. */
    public static WeakCache write(KmlNode feature) {
        WeakCache extended = new WeakCache();
        String[] name = new String[1];
        feature.getElement().parseChildren("ExtendedData", (n, tag) -> {
            if (tag.equalsIgnoreCase("Data")) {
                name[0] = n.attribute("name");
            } else if (tag.equalsIgnoreCase("value") && name[0] != null) {
                extended.data.put(name[0], n.getText().trim());
            }
            return Unit.INSTANCE;
        });
        return extended;
    }

    /** The entries other than the address, one "name: value" a line (HTML). */
    public String read() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : data.entrySet()) {
            if (addressField(e.getKey()) < 0 && StringUtils.isNotEmpty(e.getValue())) {
                if (sb.length() > 0) {
                    sb.append("<br />");
                }
                sb.append(e.getKey()).append(": ").append(e.getValue());
            }
        }
        return sb.toString();
    }

    /** Writes the address entries into the point's fields. */
    public void read(EntryBuilder entryBuilder) {
        for (Map.Entry<String, String> e : data.entrySet()) {
            int field = addressField(e.getKey());
            if (field >= 0 && StringUtils.isNotEmpty(e.getValue())) {
                entryBuilder.setString(field, e.getValue());
            }
        }
    }

    private static int addressField(String name) {
        for (int i = 0; i < ADDRESS.length; i++) {
            if (ADDRESS[i].equals(name)) {
                return FIELDS[i];
            }
        }
        return -1;
    }
}
