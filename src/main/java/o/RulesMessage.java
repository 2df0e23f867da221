/*
 * Message holding a repeated RuleMessage list and an optional EntriesMessage config, registered
 * with MessageBase through its default instance; dispatch serves the framework and the getters
 * expose the fields.
 */
package o;

import java.util.List;

public final class RulesMessage extends MessageBase {
    static final RulesMessage DEFAULT_INSTANCE = new RulesMessage();
    private EntriesMessage config;
    private int bits;
    private RepeatedList<RuleMessage> rules = emptyProtobufList();

    static {
        MessageBase.registerDefaultInstance(RulesMessage.class, DEFAULT_INSTANCE);
    }

    public final EntriesMessage getConfig() {
        // An unset config is null internally, so the getter substitutes the EntriesMessage default
        // and callers never receive null.
        EntriesMessage current = config;
        return current == null ? EntriesMessage.getDefaultInstance() : current;
    }

    @Override
    protected final Object dispatch(int itemNumber, Object itemInstance, Object o2) {
        // Codes shift down by one as in EntriesMessage: 1 yields byte 1, 3 message info, 4 a new
        // RulesMessage, 5 a RulesBuilder, 6 the default, anything else null.
        int index = itemNumber - 1;
        if (index == 0) {
            return Byte.valueOf(((byte)1));
        }
        if (index != 2) {
            if (index != 3) {
                if (index != 4) {
                    if (index != 5) {
                        return null;
                    }
                    return RulesMessage.DEFAULT_INSTANCE;
                }
                return new RulesBuilder(null);
            }
            return new RulesMessage();
        }

        Object[] flattenedFieldReferences = new Object[]
                {
                        "",
                        "",
                        RuleMessage.class,
                        ""
                };
        return newMessageInfo(RulesMessage.DEFAULT_INSTANCE, "", flattenedFieldReferences);
    }

    public final List<RuleMessage> getRules() {
        return rules;
    }

    private RulesMessage() {}
}
