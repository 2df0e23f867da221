/*
 * Serializable types implementing this report a dirty flag through isDirty.
 */
package o;

import java.io.Serializable;

public interface Dirtyable extends Serializable {
   boolean isDirty();
}
