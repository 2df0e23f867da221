/*
 * Delivers one stored Status, converted by StatusConverter, to a callback's onResult.
 */
package o;

import com.google.android.gms.common.api.Status;

final class StatusResultCallback2 implements ResultCallback6 {
  final Status status;

  StatusResultCallback2(ResultHolder holder, Status status)
  {
    this.status = status;
  }
  
  @Override
  public final void deliver(PhoneAuthCallbacks.Callback callback, Object... args)
  {
    // Extra args are ignored, so every call gives the same converted status.
    callback.onResult(StatusConverter.convert(status));
  }
}
