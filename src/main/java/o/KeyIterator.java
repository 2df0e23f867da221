/*
 * Wraps an iterator of String keys and returns each key as a StringValue. hasNext is passed
 * straight through, and a non-String element causes a ClassCastException.
 */
package o;

import java.util.Iterator;

final class KeyIterator implements Iterator
{
    final Iterator iterator;
    
    @Override
    public final boolean hasNext() {
        return this.iterator.hasNext();
    }
    
    @Override
    public final Object next() {
        return new StringValue((String)this.iterator.next());
    }
    
    KeyIterator(final Iterator iterator) {
        this.iterator = iterator;
    }
}
