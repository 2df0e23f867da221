/*
 * Builder for LabelMessage that starts from its default instance. The EnumMapping argument is
 * unused.
 */
package o;

import com.google.protobuf.GeneratedMessageLite;

public final class TypeBuilder extends GeneratedMessageLite.Builder<LabelMessage, TypeBuilder> {
    private TypeBuilder() {
        super(LabelMessage.DEFAULT_INSTANCE);
    }

    TypeBuilder(EnumMapping mapping) {
        super(LabelMessage.DEFAULT_INSTANCE);
    }
}
