/*
 * Pairs a Category with an Answer. Both enums parse strings leniently and fall back to UNDEFINED
 * instead of throwing.
 */
package o;

public class ArrayMatcher {
    private Category category;
    private Answer answer;

    public ArrayMatcher(Category category, Answer answer) {
        this.category = category;
        this.answer = answer;
    }

    public Category getCategory() {
        return this.category;
    }

    public Answer getAnswer() {
        return this.answer;
    }

    public enum Category {
        UNDEFINED("undefined"),
        PBL_TRANSPORT("pblTransport"),
        REFRESHMENTS("refreshments"),
        WITH_CHILDREN("withChildren");
        
        private String label;

        private Category(String label) {
            this.label = label;
        }

        /**
         * Exact, case-sensitive match on the label. For example, "pblTransport" gives
         * PBL_TRANSPORT, but "PblTransport", an unknown label or null gives UNDEFINED, since
         * equals(null) is false.
         */
        public static Category fromLabel(String text) {
            for (Category category : values()) {
                if (category.getLabel().equals(text)) {
                    return category;
                }
            }
            return UNDEFINED;
        }

        public String getLabel() {
            return this.label;
        }
    }

    public enum Answer {
        POSITIVE,
        NEGATIVE,
        UNDEFINED;

        private static final Answer[] ANSWERS = {POSITIVE, NEGATIVE, UNDEFINED};

        /**
         * Compares the constant names ignoring case, so "positive" or "Positive" gives POSITIVE.
         * An unknown name or null gives UNDEFINED.
         */
        public static Answer fromName(String name) {
            for (Answer answer : values()) {
                if (answer.name().equalsIgnoreCase(name)) {
                    return answer;
                }
            }
            return UNDEFINED;
        }
    }
}
