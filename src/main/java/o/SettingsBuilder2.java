/*
 * Builder for Settings4 whose getters and has-checks read the wrapped instance, so they reflect
 * the edits made so far. setName calls copyOnWrite first and then stores the name through
 * Settings4.access$500. That helper rejects null and sets the name's presence bit.
 */
package o;

import com.google.protobuf.GeneratedMessageLite;

public final class SettingsBuilder2 extends GeneratedMessageLite.Builder<Settings4, SettingsBuilder2> {
    public final boolean isActive() {
        return ((Settings4) instance).isActive();
    }

    public final String getName() {
        return ((Settings4) instance).getName();
    }

    public final boolean hasCount() {
        return ((Settings4) instance).hasCount();
    }

    public final boolean hasVisible() {
        return ((Settings4) instance).hasVisible();
    }

    public final int getCount() {
        return ((Settings4) instance).getCount();
    }

    public final SettingsBuilder2 setName(String value) {
        copyOnWrite();
        // After this call, hasName-style checks on bit 1 of the instance would see the name as
        // present, even when it is empty.
        Settings4.access$500((Settings4) instance, value);
        return this;
    }

    public final boolean hasActive() {
        return ((Settings4) instance).hasActive();
    }

    public final boolean isVisible() {
        return ((Settings4) instance).isVisible();
    }

    private SettingsBuilder2() {
        super(Settings4.DEFAULT_INSTANCE);
    }

    /**
     * The EnumMapping argument is ignored, and Settings4 passes null for it.
     */
    SettingsBuilder2(EnumMapping mapping) {
        super(Settings4.DEFAULT_INSTANCE);
    }
}
