package o;

/**
 * Marker interface.
 */
public interface ShaderTag {

}
