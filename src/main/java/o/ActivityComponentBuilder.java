package o;

import android.app.Activity;

/** Builds a {@link ScopeMarker} for an activity. */
public interface ActivityComponentBuilder {
  /** Sets the activity. */
  ActivityComponentBuilder activity(Activity activity);

  /** Builds a scope marker instance. */
  ScopeMarker scopeMarker();
}
