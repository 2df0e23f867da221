package o;

import androidx.lifecycle.SavedStateHandle;

/** Builds a {@link RenderHandle} from a state handle and an event target. */
public interface ModuleBuilder {
  /** Sets the state handle. */
  ModuleBuilder module(SavedStateHandle module);

  /** Sets the event target */
  ModuleBuilder eventTarget(EventTarget eventTarget);

  /** Builds a {@link RenderHandle}. */
  RenderHandle renderHandle();
}
