/*
 * Implementers supply a ComponentBuilder2 through builder().
 */
package o;

public interface HasComponent {

  ComponentBuilder2 builder();
}
