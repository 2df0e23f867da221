package o;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth_api.zzaaj;
import com.google.android.gms.internal.firebase_auth_api.zztm;
import com.google.android.gms.internal.firebase_auth_api.zzzd;
import com.google.android.gms.internal.firebase_auth_api.zzzr;
import com.google.android.gms.internal.firebase_auth_api.zzzy;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseUser;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

// Base class for asynchronous Firebase auth operations.
abstract class AuthOperation implements AsyncRequest {

  protected final int type;
  /**
   * The holder receives this before the constructor body runs, so type is not yet assigned while
   * ResultHolder is being constructed.
   */
  final ResultHolder holder = new ResultHolder(this);
  Object result; // Contains result on completion without error.
  Status status; // Contains status if operation failed.
  protected PendingRequest pendingRequest;
  private boolean completed;

  // Constructor for subclasses to call.
  public AuthOperation(int type) {
    this.type = type;
  }

  /**
   * Required method to be filled in by subclasses.
   */
  public abstract void execute();

  /**
   * Runs the operation and checks that it reported either success or failure.
   *
   * @throws IllegalStateException if the operation set neither a result nor a failure.
   */
  static void executeAndCheck(AuthOperation operation) {
    operation.execute();
    // execute must end by calling finishWithResult, finishWithFailure or markCompleted; otherwise
    // completed is still false and this throws IllegalStateException.
    Preconditions.checkState(operation.completed, "no success or failure set on method implementation");
  }

  // Notifies the failure callback, if one is set, of an error.
  static void notifyFailure(AuthOperation operation, Status status) {
    FailureCallback failureCallback = operation.failureCallback;
    if (failureCallback != null) {
      failureCallback.onFailure(status);
    }
  }

  // Marks the operation as completed; the flag argument is not used.
  static void markCompleted(AuthOperation operation, boolean flag) {
    operation.completed = true;
  }

  protected FirebaseApp app;

  /**
   * Each setter rejects null and returns this, so calls can be chained.
   */
  public final AuthOperation setApp(FirebaseApp app) {
    this.app = Preconditions.checkNotNull(app, "firebaseApp cannot be null");
    return this;
  }

  protected Object externalCallback;

  public final AuthOperation setExternalCallback(Object callback) {
    this.externalCallback = Preconditions.checkNotNull(callback, "external callback cannot be null");
    return this;
  }

  protected FirebaseUser user;

  public final AuthOperation setUser(FirebaseUser user) {
    this.user = Preconditions.checkNotNull(user, "firebaseUser cannot be null");
    return this;
  }

  // Optional failure callback.
  protected FailureCallback failureCallback;
  /**
   * Sets the callback that is notified when this operation fails.
   */
  public final AuthOperation setFailureCallback(FailureCallback failureCallback) {
    this.failureCallback = Preconditions.checkNotNull(failureCallback,
            "external failure callback cannot be null");
    return this;
  }

  protected zzzy authApi;

  protected zzzr apiResult;

  protected zzzd apiResponse;

  protected zztm apiPayload;

  protected zzaaj apiDetails;

  protected String providerId;

  protected String tenantId;

  protected AuthCredential credential;

  protected Executor executor;

  /**
   * Accessed under its own monitor; PendingResultRunnable locks this list before reading from it.
   */
  protected final List pendingResults = new ArrayList();

  public final void finishWithFailure(Status status) {
    this.completed = true;
    this.status = status;
    // pendingRequest must already be set; on failure the result argument is null.
    this.pendingRequest.complete(null, status);
  }
  
  public final void finishWithResult(Object result) {
    this.completed = true;
    this.result = result;
    // On success the status argument is null; a null result is forwarded as it is, so both
    // arguments can be null.
    this.pendingRequest.complete(result, null);
  }
}
