package o;

import java.util.List;

/**
 * A source of a list of strings.
 */
public interface StringListSource {
    /**
     * Returns the list of strings.
     *
     * @return the list of strings
     */
    List<String> getStrings();
}
