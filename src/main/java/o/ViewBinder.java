package o;

import android.view.View;

/** Builds a {@link ViewHandle} for a view. */
public interface ViewBinder {
  /** Sets the view. */
  ViewBinder bind(View view);

  /** Builds the {@link ViewHandle}. */
  ViewHandle viewHandle();

  /** Draws a divider between the rows of the list {@code view}. */
  static void attachTo(androidx.recyclerview.widget.RecyclerView view) {
    view.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(
        view.getContext(), androidx.recyclerview.widget.DividerItemDecoration.VERTICAL));
  }
}
