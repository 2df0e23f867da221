package o;

public class ArrayMatcher {
    private Category category;
    private Answer answer;

    public ArrayMatcher(Category category2, Answer answer2) {
        this.category = category2;
        this.answer = answer2;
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

        private Category(String str) {
            this.label = str;
        }

        /**
         * Matches labels exactly and case-sensitively. Unknown or null labels return UNDEFINED
         * instead of throwing.
         */
        public static Category fromLabel(String str) {
            for (Category category : values()) {
                if (category.getLabel().equals(str)) {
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
         * Matches names case-insensitively. Null or unknown names return UNDEFINED, unlike
         * valueOf.
         */
        public static Answer fromName(String str) {
            for (Answer answer : values()) {
                if (answer.name().equalsIgnoreCase(str)) {
                    return answer;
                }
            }
            return UNDEFINED;
        }
    }
}
