/*
 * Builder over a ConfigMessage. It reads the name, the sequence and the keys straight from the
 * wrapped instance and edits the key list. Each mutator calls copyOnWrite before it hands the
 * instance to a ConfigMessage static accessor, and it returns this so calls can be chained.
 */
package o;

import java.util.Collections;
import java.util.List;

public final class GroupBuilder extends BuilderBase {
    public final String getName() {
        return ((ConfigMessage) instance).getName();
    }

    public final List getKeys() {
        // The list is wrapped as unmodifiable, so callers must change keys through setKey or
        // clearKeys and not through the returned list.
        return Collections.unmodifiableList(((ConfigMessage) instance).getKeys());
    }

    public final int getSequence() {
        return ((ConfigMessage) instance).getSequence();
    }

    public final Settings4 getKeyAt(int index) {
        return ((ConfigMessage) instance).getKeyAt(index);
    }

    public final GroupBuilder clearKeys() {
        copyOnWrite();
        ConfigMessage.access$600((ConfigMessage) instance);
        return this;
    }

    public final GroupBuilder setKey(int index, SettingsBuilder2 builderForValue) {
        copyOnWrite();
        // builderForValue is built at call time, and its result is cast to Settings4 and stored at
        // index.
        ConfigMessage.access$500((ConfigMessage) instance, index, (Settings4) builderForValue.build());
        return this;
    }

    public final List getKeysList() {
        return Collections.unmodifiableList(((ConfigMessage) instance).getKeysList());
    }

    private GroupBuilder() {
        super(ConfigMessage.DEFAULT_INSTANCE);
    }

    GroupBuilder(EnumMapping mapping) {
        super(ConfigMessage.DEFAULT_INSTANCE);
    }
}
