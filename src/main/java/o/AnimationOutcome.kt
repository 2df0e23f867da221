package o

internal class AnimationOutcome<T,V: setSwitchTextAppearance> (
  private val value : T,
  private val state: setSuggestionsAdapter<T,V>
){
  fun getState(): setSuggestionsAdapter<T, V>{
    return state
  }
  fun getValue(): T {
    return value
  }

  /**
   * Returns the same object as getState().
   */
  fun state(): setSuggestionsAdapter<T, V>{
    return state
  }
}
