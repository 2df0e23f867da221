package o;

import androidx.fragment.app.Fragment;

/** Builds a {@link ComponentProvider} for a fragment. */
public interface FragmentComponentBuilder {
  /** Sets the fragment. */
  FragmentComponentBuilder fragment(Fragment fragment);

  /** Builds a {@link ComponentProvider}. */
  ComponentProvider componentProvider();
}
