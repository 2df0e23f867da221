package o;

import com.google.protobuf.GeneratedMessageLite;

public final class FlagMessage2 extends GeneratedMessageLite<FlagMessage2, LabelBuilder> {
    static final FlagMessage2 DEFAULT_INSTANCE = new FlagMessage2();
    int bits;
    long durationMillis;
    String label = "";
    String name = "";
    double score;
    private long timestamp;
    private float floatValue;

    static {
        GeneratedMessageLite.registerDefaultInstance(FlagMessage2.class, DEFAULT_INSTANCE);
    }

    private FlagMessage2() {
    }

    public static LabelBuilder newBuilder() {
        return (LabelBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke i, Object obj, Object obj2) {
        int i2 = i.ordinal();
        if (i2 == 0) {
            return (byte) 1;
        }
        if (i2 != 2) {
            if (i2 != 3) {
                if (i2 != 4) {
                    if (i2 != 5) {
                        return null;
                    }
                    return DEFAULT_INSTANCE;
                }
                return new LabelBuilder(null);
            }
            return new FlagMessage2();
        }
        return newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", "", ""});
    }

    static FlagMessage2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static void setTimestamp(FlagMessage2 settings, long j) {
        settings.bits |= 1;
        settings.timestamp = j;
    }

    static void setName(FlagMessage2 settings, String str) {
        str.getClass();
        settings.bits |= 2;
        settings.name = str;
    }

    static void setScore(FlagMessage2 settings, double d) {
        settings.bits |= 0x20;
        settings.score = d;
    }

    static void clearScore(FlagMessage2 settings) {
        settings.bits &= ~0x20;
        settings.score = 0.0d;
    }

    static void setDurationMillis(FlagMessage2 settings, long j) {
        settings.bits |= 8;
        settings.durationMillis = j;
    }

    static void clearDurationMillis(FlagMessage2 settings) {
        settings.bits &= ~8;
        settings.durationMillis = 0L;
    }

    static void clearLabel(FlagMessage2 settings) {
        settings.bits &= ~4;
        settings.label = DEFAULT_INSTANCE.label;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final String getLabel() {
        return label;
    }

    public final boolean hasScore() {
        return (bits & 32) != 0;
    }

    public final boolean hasTimestamp() {
        return (bits & 1) != 0;
    }

    public final String getName() {
        return name;
    }

    public final boolean hasDurationMillis() {
        return (bits & 8) != 0;
    }

    public final boolean hasLabel() {
        return (bits & 4) != 0;
    }

    public final double getScore() {
        return score;
    }

    public final long getDurationMillis() {
        return durationMillis;
    }

    static void setLabel(FlagMessage2 settings, String str) {
        str.getClass();
        settings.bits |= 4;
        settings.label = str;
    }
}
