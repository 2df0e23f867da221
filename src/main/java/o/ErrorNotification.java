/*
 * A dimension node whose kind follows its run: a horizontal run gives a horizontal dimension, any
 * other run a vertical one.
 */
package o;

class ErrorNotification extends ResolutionNode
{
  public int priority;
  
  ErrorNotification(AxisRun run)
  {
    super(run);
    if ((run instanceof HorizontalAxisRun)) {
      kind = ResolutionNode.Kind.HORIZONTAL_DIMENSION;
    } else {
      kind = ResolutionNode.Kind.VERTICAL_DIMENSION;
    }
  }
  
  @Override
  public void resolve(int resolvedValue)
  {
    // Resolving happens once; later calls leave the value unchanged and notify no dependent.
    if (resolved) {
      return;
    }
    resolved = true;
    value = resolvedValue;
    for (NodeDependent dependent : dependents) {
      dependent.update(dependent);
    }
  }
}
