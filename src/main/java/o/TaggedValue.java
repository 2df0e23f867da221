/*
 * Holds a name and an integer id, readable only through package-private getters.
 */
package o;

final class TaggedValue {
    private String name;
    private int id;

    final String getName() {
        return this.name;
    }

    final int getId() {
        return this.id;
    }
}
