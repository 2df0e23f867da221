package o;

/**
 * Evaluation of simple integer arithmetic as tile sources write it, e.g. "(3+5)%4":
 * numbers, + - * / %, unary minus and parentheses.
 */
public final class Expression {

    private final String text;
    private int pos;

    private Expression(final String text) {
        this.text = text;
    }

    /**
     * @param text expression
     * @return value of the expression
     * @throws IllegalArgumentException if the text is not a valid expression
     */
    public static double evaluate(final String text) {
        Expression e = new Expression(text.replace(" ", ""));
        double value = e.sum();
        if (e.pos != e.text.length()) {
            throw new IllegalArgumentException("Invalid expression: " + text);
        }
        return value;
    }

    private double sum() {
        double value = product();
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (c == '+') {
                pos++;
                value += product();
            } else if (c == '-') {
                pos++;
                value -= product();
            } else {
                break;
            }
        }
        return value;
    }

    private double product() {
        double value = factor();
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (c == '*') {
                pos++;
                value *= factor();
            } else if (c == '/') {
                pos++;
                value = (long) value / (long) factor();
            } else if (c == '%') {
                pos++;
                value = (long) value % (long) factor();
            } else {
                break;
            }
        }
        return value;
    }

    private double factor() {
        if (pos >= text.length()) {
            throw new IllegalArgumentException("Invalid expression: " + text);
        }
        char c = text.charAt(pos);
        if (c == '-') {
            pos++;
            return -factor();
        }
        if (c == '(') {
            pos++;
            double value = sum();
            if (pos >= text.length() || text.charAt(pos) != ')') {
                throw new IllegalArgumentException("Invalid expression: " + text);
            }
            pos++;
            return value;
        }
        int start = pos;
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
            pos++;
        }
        if (start == pos) {
            throw new IllegalArgumentException("Invalid expression: " + text);
        }
        return Double.parseDouble(text.substring(start, pos));
    }
}
