package o;

/**
 * How a {@link DrawListener} draws a shape.
 */
public interface DrawStyle {
}
