/*
 * String-keyed store of WriterException values that supports membership tests, insertion and
 * removal.
 */
package o;

public interface KeyValueStore {
   boolean contains(String key);

   void put(String key, WriterException value);

   void remove(String key);
}
