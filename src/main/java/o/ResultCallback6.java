package o;

// Callback that hands a result to a PhoneAuthCallbacks.Callbacks.
interface ResultCallback6 {

  /**
   * Delivers a result to the given callback.
   *
   * @param callback the callback that receives the result.
   * @param args additional arguments for the delivery.
   */
  void deliver(PhoneAuthCallbacks.Callbacks callback, Object... args);
}
