package o;

import android.view.View;

/** Builds a {@link ViewScope} for a view. */
public interface ViewScopeBuilder {
  /** Sets the view. */
  ViewScopeBuilder viewBuilder(View viewBuilder);

  /** Builds a {@link ViewScope}. */
  ViewScope view();
}
