/*
 * Declares an internal subclass of Items.Item that adds no members.
 */
package o

internal class CompositeItem : Items.Item() {

}
