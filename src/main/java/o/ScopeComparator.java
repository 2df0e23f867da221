/*
 * Orders Google API Scope objects by the natural string order of their scope URIs.
 */
package o;

import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

public final class ScopeComparator
  implements Comparator<Scope>
{
  @Override
  public final int compare(Scope first, Scope second)
  {
    return first.getScopeUri().compareTo(second.getScopeUri());
  }
}
