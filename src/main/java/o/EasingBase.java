package o;

/**
 * Base of an easing curve of a motion (ConstraintLayout's Easing): maps a progress of 0 to 1
 * to the eased progress; {@link #definition} is the text the curve was read from.
 */
public abstract class EasingBase {

    /**
     * Text the curve was read from, such as "schlick(2, 0.5, 0)".
     */
    String definition = "identity";

    /**
     * @return the eased progress at progress {@code x}
     */
    public abstract double getValue(double x);

    /**
     * @return the slope of the curve at progress {@code x}
     */
    public abstract double getDerivative(double x);

    @Override
    public String toString() {
        return definition;
    }
}
