/*
 * Renders a title, adding the provider's description in parentheses when non-empty.
 */
package o;

public abstract class TitledItem {
    private String title;
    private DescriptionProvider descriptionProvider;

    @Override
    public String toString() {
        String description = getDescription();
        // Title "Box" with description "red" gives "Box (red)"; an empty description gives "Box".
        return description.length() > 0 ? title + " (" + description + ")" : title;
    }

    public String getDescription() {
        return getDescriptionProvider().getDescription();
    }

    public DescriptionProvider getDescriptionProvider() {
        return descriptionProvider;
    }
}
