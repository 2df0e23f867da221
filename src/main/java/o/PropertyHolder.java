/*
 * Named property storage, which ObjectOps reads through has and get.
 */
package o;

public interface PropertyHolder {
    void put(final String p0, final ScriptValue p1);
    
    boolean has(final String p0);
    
    ScriptValue get(final String p0);
}
