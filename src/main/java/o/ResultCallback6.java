package o;

// Callback that hands a result to a PhoneAuthCallbacks.Callback.
interface ResultCallback6 {

  /**
   * Delivers a result to the given callback.
   *
   * @param callback the callback that receives the result.
   * @param args additional arguments for the delivery.
   */
  void deliver(PhoneAuthCallbacks.Callback callback, Object... args);
}
