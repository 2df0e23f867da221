/*
 * Immutable entry that adds a revision, timestamp, author and description to the id and name kept
 * by PackKey.
 */
package o;

final class NamedEntry extends PackKey {
    final int revision;
    final long timestamp;
    final String author;
    final String description;

    NamedEntry(int id, String name, int revision, long timestamp, String author, String description, long size) {
        super(id, name);
        this.revision = revision;
        this.timestamp = timestamp;
        this.author = author;
        this.description = description;
    }
}
