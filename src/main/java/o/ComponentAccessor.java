/*
 * Interface whose single method returns a Component from the implementing object.
 */
package o;

public interface ComponentAccessor {
   Component getComponent();
}
