/*
 * Protobuf-lite message whose field presence is tracked in the bits mask; LabelBuilder changes it
 * only through the static setters and clearers here, and the has* getters read the same bits back.
 */
package o;

import com.google.protobuf.GeneratedMessageLite;

public final class FlagMessage2 extends GeneratedMessageLite<FlagMessage2, LabelBuilder> {
    static final FlagMessage2 DEFAULT_INSTANCE = new FlagMessage2();
    /**
     * Presence mask: 1 timestamp, 2 name, 4 label, 8 durationMillis, 0x20 score.
     */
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
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        // Ordinals follow GeneratedMessageLite.MethodToInvoke: 0 returns 1 so the message always
        // reports itself initialized, 2 builds message info, 3 a new instance, 4 a LabelBuilder, 5
        // the default; other ordinals get null.
        int ordinal = method.ordinal();
        if (ordinal == 0) {
            return (byte) 1;
        }
        if (ordinal != 2) {
            if (ordinal != 3) {
                if (ordinal != 4) {
                    if (ordinal != 5) {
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

    static void setTimestamp(FlagMessage2 settings, long value) {
        settings.bits |= 1;
        settings.timestamp = value;
    }

    static void setName(FlagMessage2 settings, String value) {
        // Calling getClass() on a null value throws NullPointerException before the bit or the
        // field changes.
        value.getClass();
        settings.bits |= 2;
        settings.name = value;
    }

    static void setScore(FlagMessage2 settings, double value) {
        settings.bits |= 0x20;
        settings.score = value;
    }

    static void clearScore(FlagMessage2 settings) {
        // Clearing drops the bit and restores the zero value, e.g. setScore(m, 1.5) sets bit 0x20,
        // then clearScore leaves hasScore() false and getScore() 0.0.
        settings.bits &= ~0x20;
        settings.score = 0.0d;
    }

    static void setDurationMillis(FlagMessage2 settings, long value) {
        settings.bits |= 8;
        settings.durationMillis = value;
    }

    static void clearDurationMillis(FlagMessage2 settings) {
        settings.bits &= ~8;
        settings.durationMillis = 0L;
    }

    static void clearLabel(FlagMessage2 settings) {
        settings.bits &= ~4;
        // Resets to the default instance's label, so a cleared message reads the same as one whose
        // label was never set.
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

    static void setLabel(FlagMessage2 settings, String value) {
        // Same null rejection as setName.
        value.getClass();
        settings.bits |= 4;
        settings.label = value;
    }
}
