/*
 * Holds a label, index, bounds and dirty and visible flags.
 */
package o;

public class RenderEntry {
  String label;

  int index;

  float[] bounds;

  boolean dirty;

  boolean visible;


  public boolean isVisible() {
    return visible;
  }
}
