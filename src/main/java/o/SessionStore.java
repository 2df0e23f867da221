/*
 * Key-based store contract: check, load and save records with a time and listener.
 */
package o;

public interface SessionStore
{
    boolean exists(String key);
    
    boolean isEmpty();
    
    SessionRecord load(String key);
    
    void save(String key, String value, long time, SessionListener sessionListener);
}
