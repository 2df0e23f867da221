/*
 * Abstract record with an int type and two strings. EMPTY is a shared TypedRecordImpl built from 1
 * and two nulls.
 */
package o;

public abstract class TypedRecord
{
    private static final TypedRecord EMPTY;
    
    public abstract String value();
    
    public abstract int type();
    
    public abstract String extra();
    
    static {
        EMPTY = new TypedRecordImpl(1, null, null);
    }
}
