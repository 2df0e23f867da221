/*
 * Converts values into ScriptValue objects from two sources. Rule messages are dispatched on their
 * type number, and plain Java objects are dispatched on their runtime class. Lists, maps and child
 * rules are converted recursively, and unsupported input throws IllegalArgumentException.
 */
package o;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class EntityConverter {
    public static ScriptValue fromRule(RuleMessage ruleMessage) {
        if (ruleMessage == null) {
            return ScriptValue.NO_ENTITY;
        }
        // Type numbers 2 to 5 map to cases 1 to 4. For example, type number 3 gives case 2, a
        // number. Every other type number throws.
        switch (ruleMessage.getTypeNumber() - 1) {
            case 1:
                if (ruleMessage.hasStringValue()) {
                    return new StringValue(ruleMessage.getStringValue());
                }
                return ScriptValue.NO_STRING;
            case 2:
                if (ruleMessage.hasNumberValue()) {
                    return new NumberValue(ruleMessage.getNumberValue());
                }
                // A rule with no number value still yields a NumberValue, holding null. Missing
                // strings instead give the shared NO_STRING.
                return new NumberValue(null);
            case 3:
                if (ruleMessage.hasBooleanValue()) {
                    return new BooleanValue(Boolean.valueOf(ruleMessage.getBooleanValue()));
                }
                return new BooleanValue(null);
            case 4:
                // Each child rule is converted by the same method, so nesting depth follows the
                // rule tree.
                List<RuleMessage> children = ruleMessage.getChildList();
                ArrayList arrayList = new ArrayList();
                for (RuleMessage child : children) {
                    arrayList.add(fromRule(child));
                }
                String name = ruleMessage.getName();
                return new ContinueSignal(name, arrayList);
            default:
                throw new java.lang.IllegalArgumentException("Unknown type found. Cannot convert entity");
        }
    }

    public static ScriptValue fromObject(java.lang.Object obj) {
        if (obj == null) {
            return ScriptValue.NULL_VALUE;
        }
        if (obj instanceof String) {
            return new StringValue((String) obj);
        }
        if (obj instanceof java.lang.Double) {
            return new NumberValue((java.lang.Double) obj);
        }
        // Long and Integer are widened to double. For example, Integer 5 becomes NumberValue(5.0),
        // and longs beyond 2^53 lose precision.
        if (obj instanceof Long) {
            return new NumberValue(((Long) obj).doubleValue());
        }
        if (obj instanceof Integer) {
            return new NumberValue(((Integer) obj).doubleValue());
        }
        if (obj instanceof Boolean) {
            return new BooleanValue((Boolean) obj);
        }
        if (obj instanceof Map) {
            MapValue mapValue = new MapValue();
            Map map = (Map) obj;
            for (java.lang.Object key : map.keySet()) {
                // The value is converted before the key is checked, so an unsupported value throws
                // even under a null key. Entries with a null key are then dropped.
                ScriptValue value = fromObject(map.get(key));
                if (key != null) {
                    if (!(key instanceof String)) {
                        // Non-string keys are stored under their toString() text, so key 1 becomes
                        // "1". Two keys with the same text overwrite each other.
                        key = key.toString();
                    }
                    mapValue.put((String) key, value);
                }
            }
            return mapValue;
        } else if (obj instanceof List) {
            ArrayValue2 arrayValue = new ArrayValue2();
            List list = (List) obj;
            for (java.lang.Object item : list) {
                ScriptValue itemValue = fromObject(item);
                // Writing at the current length appends, which keeps list order.
                arrayValue.setAt(arrayValue.length(), itemValue);
            }
            return arrayValue;
        } else {
            throw new java.lang.IllegalArgumentException("Invalid value type");
        }
    }
}
