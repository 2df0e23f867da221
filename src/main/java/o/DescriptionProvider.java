/*
 * Supplies a description string on request, which TitledItem appends to its title.
 */
package o;

public interface DescriptionProvider {
    String getDescription();
}
