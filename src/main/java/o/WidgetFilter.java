/*
 * A single-method predicate that decides whether a FilterTarget is accepted; it can be written as
 * a lambda.
 */
package o;

@FunctionalInterface
public abstract interface WidgetFilter
{
  boolean accept(FilterTarget target);
}
