package o;

import android.content.Context;

import java.util.Set;

/** Reads the flag value bound for the Fragment#getContext() fix. */
public final class FragmentContextFlag {

  /** Entry point for the bound values of the flag. */
  public interface FixFlag {
    // Returns the values bound for this flag.
    Set<Boolean> flagValues();
  }

  /** Returns the single bound value, or true if none is bound. */
  public static boolean isEnabled(Context context) {
    // A Set can hold at most true and false, so two entries means conflicting bindings.
    Set<Boolean> flags = ContextEntryPoints.get(context, FixFlag.class).flagValues();
    Checks.checkState(
        flags.size() <= 1, "Cannot bind the flag @DisableFragmentGetContextFix more than once.");
    // With no binding the fix stays enabled.
    return flags.isEmpty() ? true : flags.iterator().next();
  }
}
