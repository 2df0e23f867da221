package o;

import android.view.View;

/** Builds a {@link ViewHandle} for a view. */
public interface ViewBinder {
  /** Sets the view. */
  ViewBinder bind(View view);

  /** Builds the {@link ViewHandle}. */
  ViewHandle viewHandle();
}
