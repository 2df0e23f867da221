/*
 * Orders items by trimmed name: names starting with digits sort before all others, and among
 * themselves by the value of their leading number and then by the text after it, while other names
 * compare by locale collation that ignores case and accents. Each item splits its name once and
 * caches the parts for later comparisons; reversed flips every outcome.
 */
package o;

import java.text.Collator;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Deprecated
public class ItemContainer {
    /**
     * Splits a name into its non-digit prefix, its first run of digits and the remainder; names
     * without digits do not match.
     */
    private static final Pattern PATTERN = Pattern.compile("^(\\D*)(\\d+)(.*)");
    private static final Collator COLLATOR = Collator
            .getInstance(LocaleProvider.INSTANCE.getLocale()
    );

    static {
        COLLATOR.setStrength(Collator.PRIMARY);
    }

    public final long id;
    public final UUID uuid;
    public final String name;
    /**
     * Null until getSortParts first runs, so toString prints null before any comparison.
     */
    private String[] sortParts;

    public ItemContainer(long id, UUID uuid, String name) {
        this.id = id;
        this.uuid = uuid;
        this.name = name.trim();
        sortParts = null;
    }

    /**
     * Example: "10 kg" vs "9 kg" both start with digits, so 10 > 9 gives 1, or -1 when reversed.
     */
    public int compare(ItemContainer itemToSortWith, boolean reversed) {
        String[] s1 = getSortParts();
        String[] s2 = itemToSortWith.getSortParts();
        // A name counts as numeric when nothing precedes its leading digits
        boolean number1 = s1.length > 1 && s1[1].length() == 0;
        boolean number2 = s2.length > 1 && s2[1].length() == 0;

        if (!number1 && !number2) {
            return compareStrings(s1[0], s2[0], reversed);
        }
        if (number1 && !number2) {
            return reversed ? 1 : -1;
        }
        if (!number1 && number2) {
            return reversed ? -1 : 1;
        }

        // Compare numbers
        int i1 = NumberParser.INSTANCE.parseInt(s1[2]);
        int i2 = NumberParser.INSTANCE.parseInt(s2[2]);

        if (i1 < i2) {
            return reversed ? 1 : -1;
        }
        if (i1 > i2) {
            return reversed ? -1 : 1;
        }

        // Equal leading numbers fall back to the remainder, so "7a" sorts before "7b".
        return compareStrings(s1[3], s2[3], reversed);
    }

    private int compareStrings(String s1, String s2, boolean reversed) {
        return reversed ? -1 * COLLATOR.compare(s1, s2) : COLLATOR.compare(s1, s2);
    }

    private String[] getSortParts() {
        if (sortParts != null) {
            return sortParts;
        }

        String s = name.trim();
        Matcher m = PATTERN.matcher(s);

        if (m.find()) {
            sortParts = new String[] {
                    s,
                    m.group(1), // The string before the digits
                    m.group(2), // The digits
                    m.group(3), // The remainder
            };
        } else {
            // With no digits the array holds one element, which compare treats as non-numeric.
            sortParts = new String[] {
                    s,
            };
        }

        return sortParts;
    }

    @Override
    public String toString() {
        return "ItemContainer [id: " + id + ", name: " + name + ", nameForSort: " +
                Arrays.toString(sortParts) + "]";
    }
}
