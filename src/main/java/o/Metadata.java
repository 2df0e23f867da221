/*
 * Message with a label, an enabled flag and two nested messages, each tracked by a bit in
 * presenceBits. Getters for the nested fields fall back to the default instances of their types
 * when the field is unset. dispatch serves the runtime's requests for a new instance, a builder or
 * the registered default.
 */
package o;

public final class Metadata extends GeneratedMessage {
    static final Metadata DEFAULT_INSTANCE;
    /**
     * Bit 1 marks sourceInfo, bit 2 contextInfo, bit 4 enabled and bit 8 label.
     */
    private int presenceBits;
    private String label;
    private boolean enabled;
    private RuleData sourceInfo;
    private DetailData contextInfo;

    @Override
    protected final Object dispatch(int method, Object arg1, Object arg2) {
        // Codes 1 to 6 map to cases 0 to 5, so code 1 returns 1 for initialized and code 6 returns
        // the default instance. Any other code returns null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return buildMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", ""});
            case 3:
                return new Metadata();
            case 4:
                return new MetadataBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
        }
        return null;
    }

    public static Metadata getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public boolean hasSourceInfo() {
        return (presenceBits & 1) != 0;
    }

    public RuleData getSourceInfo() {
        // Returns the RuleData default instead of null when the field is unset. Use hasSourceInfo
        // to tell an unset field from a default one.
        return sourceInfo == null ? RuleData.getDefaultInstance() : sourceInfo;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean hasContextInfo() {
        return (presenceBits & 2) != 0;
    }

    public DetailData getContextInfo() {
        return contextInfo == null ? DetailData.getDefaultInstance() : contextInfo;
    }

    public boolean hasEnabled() {
        return (presenceBits & 4) != 0;
    }

    public String getLabel() {
        return label;
    }

    public boolean hasLabel() {
        return (presenceBits & 8) != 0;
    }

    private Metadata() {
        // label starts as "" while bit 8 stays clear, so hasLabel is false until setLabel runs.
        label = "";
    }

    static void setLabel(Metadata instance, String value) {
        // Bit 8 is set even when the new label is empty, so hasLabel then returns true.
        instance.presenceBits |= 8;
        instance.label = value;
    }

    static {
        DEFAULT_INSTANCE = new Metadata();
        registerDefaultInstance(Metadata.class, DEFAULT_INSTANCE);
    }
}
