/*
 * Converter that unwraps a Result into its value. The input must be a ValueResult.
 */
package o;

final class ResultTransformer
  implements AsyncOperations.Converter
{
  private ResultTransformer() {}

  ResultTransformer(EmptyHolder unused) {}

  @Override
  public final Object convert(Result result)
  {
    return ((ValueResult) result).getValue();
  }
}
