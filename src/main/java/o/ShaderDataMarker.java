/*
 * Interface with no members whose implementers are also Serializable.
 */
package o;

import java.io.Serializable;

public interface ShaderDataMarker extends Serializable {

}
