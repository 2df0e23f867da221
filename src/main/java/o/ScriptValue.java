/*
 * Shared constants and the contract that every script value implements. UNDEFINED and NULL are
 * singletons that their own copy methods return. The conversion methods asString, asBoolean and
 * asNumber supply the script's type coercions.
 */
package o;

import java.util.Iterator;
import java.util.List;

public interface ScriptValue
{
    public static final ScriptValue UNDEFINED = new UndefinedValue();
    public static final ScriptValue NULL = new NullValue();
    public static final ScriptValue CONTINUE = new ControlSignal("continue");
    public static final ScriptValue BREAK = new ControlSignal("break");
    public static final ScriptValue RETURN = new ControlSignal("return");
    /**
     * TRUE and FALSE are ordinary BooleanValue instances, and equality compares their flag, so
     * other instances with the same flag compare equal to them.
     */
    public static final ScriptValue TRUE = new BooleanValue(true);
    public static final ScriptValue FALSE = falseValue();
    public static final ScriptValue EMPTY_STRING = new StringValue("");
    
    ScriptValue copy();
    
    Iterator iterator();
    
    String asString();
    
    Boolean asBoolean();
    
    ScriptValue callMethod(final String p0, final Scope p1, final List p2);
    
    Double asNumber();

    static ScriptValue falseValue() {
        return new BooleanValue(false);
    }
    
}
