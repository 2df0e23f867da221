package o;

/**
 * Easing curve made of two rational segments that meet at a pivot.
 * <p/>
 * The parameters are (sharpness, pivot) with pivot in the range 0 to 1;
 * sharpness is the slope of the curve at the pivot.
 */
public class EasingCurve extends EasingBase {
    /**
     * normalised position where the two segments meet
     * set equal to 0.5 for symmetric curve
     */
    double pivot;
    /**
     * "sharpness" factor for curve
     */
    double sharpness;

    /**
     * @param string definition of the form name(sharpness, pivot, ...)
     */
    EasingCurve(String string) {
        this.definition = string;
        // 40 and 44 are the character codes of '(' and ','.
        int startParenthesis = string.indexOf(40);
        int firstComma = string.indexOf(44, startParenthesis);
        this.sharpness = Double.parseDouble(string.substring(startParenthesis + 1, firstComma).trim());
        // The pivot ends at the next comma, or at the closing parenthesis (41) when there are
        // only two arguments.
        int secondComma = string.indexOf(44, firstComma + 1);
        if (secondComma == -1) {
            secondComma = string.indexOf(41, firstComma + 1);
        }
        this.pivot = Double.parseDouble(string.substring(firstComma + 1, secondComma).trim());
    }

    /**
     * Returns the value of the easing curve evaluated at x
     *
     * @param x must lie between 0 and 1
     */
    private double computeValue(double x) {
        double d = this.pivot;
        if (x < d) {
            // Both segments pass through (pivot, pivot) and end at 0 and 1, and sharpness 1 gives
            // the identity. With sharpness 2, pivot 0.5 and x 0.25 the result is 0.125 / 0.75 ≈
            // 0.167.
            return (d * x) / (((d - x) * this.sharpness) + x);
        }
        return ((1.0d - d) * (x - 1.0d)) / ((1.0d - x) - ((d - x) * this.sharpness)) + 1.0d;
    }

    /**
     * Returns the derivative of the curve at x
     *
     * @param x must lie between 0 and 1
     */
    private double computeDerivative(double x) {
        double d = this.pivot;
        if (x < d) {
            // At x = pivot both branches give slope sharpness, so the two segments join smoothly.
            double denominator = ((d - x) * this.sharpness) + x;
            return (this.sharpness * d * d) / (denominator * denominator);
        }
        double denominator = ((-this.sharpness) * (d - x)) - x + 1.0d;
        return ((d - 1.0d) * this.sharpness * (d - 1.0d)) / (denominator * denominator);
    }

    @Override
    public double getDerivative(double x) {
        return computeDerivative(x);
    }

    @Override
    public double getValue(double t) {
        return computeValue(t);
    }
}
