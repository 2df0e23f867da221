package o;

import com.google.protobuf.GeneratedMessageLite;

public final class FlagMessageBuilder extends GeneratedMessageLite.Builder<FlagMessage, FlagMessageBuilder> {
    private FlagMessageBuilder() {
        super(FlagMessage.getDefaultInstance());
    }

    FlagMessageBuilder(EnumMapping map) {
        super(FlagMessage.getDefaultInstance());
    }
}
