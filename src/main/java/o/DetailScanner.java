package o;

/**
 * A name-value pair used in HTTP requests to describe individual parameters.
 */
public class DetailScanner implements Comparable<DetailScanner> {

    private final String name;
    private final String value;

    /**
     * Flag for encoding of current name and value
     */
    private boolean encodeValue;

    public DetailScanner(String name, String value) {
        this.name = name;
        this.value = value;
        encodeValue = true;
    }

    String format(boolean escaped) {
        // prepare value
        if (escaped && encodeValue) {
            // Escaping needs both the caller's flag and encodeValue, and then applies to name and
            // value alike.
            return UrlCoder.encode(name).concat("=").concat(UrlCoder.encode(value));
        } else {
            return name.concat("=").concat(value);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // check for null value
        if (obj == null) {
            return false;
        }

        // check if same object
        if (obj == this) {
            return true;
        }

        // check for same class type
        if (!(obj instanceof DetailScanner)) {
            return false;
        }

        // compare values
        DetailScanner other = (DetailScanner) obj;
        // Name and value must be non-null; equals, hashCode and compare all dereference them.
        return other.name.equals(name) && other.value.equals(value);
    }

    @Override
    public int hashCode() {
        // Consistent with equals. Swapped name and value give the same hash.
        return name.hashCode() + value.hashCode();
    }

    @Override
    public int compareTo(DetailScanner another) {
        return compare(another);
    }

    public int compare(DetailScanner another) {
        // Ordered by name first, then by value, matching equals.
        int result = name.compareTo(another.name);
        if (result == 0) {
            result = value.compareTo(another.value);
        }
        return result;
    }
}
